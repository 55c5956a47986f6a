package android.support.v7;

import androidx.core.util.Predicate;

/**
 * Adapts IntentSanitizer.Builder's default type check (nothing allowed)
 * to the androidx Predicate interface for String input.
 */
public final class StringIntentFilter implements Predicate {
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
        // This predicate is the first operand passed to ym0.c (or).
        return ym0.c(this, predicate);
    }

    @Override
    public final boolean test(Object str) {
        // The cast throws ClassCastException for any non-String argument.
        String type = (String) str;
        return false;
    }
}
