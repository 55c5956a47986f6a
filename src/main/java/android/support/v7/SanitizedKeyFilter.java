package android.support.v7;

import androidx.core.util.Predicate;

/**
 * Adapts IntentSanitizer.Builder's default category check (nothing allowed)
 * to the androidx Predicate interface for String keys.
 */
public final class SanitizedKeyFilter implements Predicate {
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
    public final boolean test(Object key) {
        // The cast throws ClassCastException for a non-String key; no category is allowed.
        String category = (String) key;
        return false;
    }
}
