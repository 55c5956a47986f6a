package android.support.v7;

import androidx.core.util.Predicate;

/**
 * Adapts IntentSanitizer.Builder's default package check (nothing allowed)
 * to the androidx Predicate interface for String input.
 */
public final class DataStringFilter implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return ym0.a(this, predicate);
    }

    @Override
    public Predicate negate() {
        return ym0.b(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return ym0.c(this, predicate);
    }

    @Override
    public final boolean test(Object str) {
        // The cast throws ClassCastException for any non-String argument.
        String pkg = (String) str;
        return false;
    }
}
