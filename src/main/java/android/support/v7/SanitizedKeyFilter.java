package android.support.v7;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * Adapts IntentSanitizer.Builder.j to the androidx Predicate interface for String keys.
 */
public final class SanitizedKeyFilter implements Predicate {
    @Override
    public Predicate and(Predicate predicate) {
        return Predicates.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return Predicates.not(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object key) {
        // The cast throws ClassCastException for a non-String key; the result is Builder.j's.
        return IntentSanitizer.Builder.j((String) key);
    }
}
