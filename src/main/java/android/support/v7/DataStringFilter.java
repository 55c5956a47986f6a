package android.support.v7;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * Adapts IntentSanitizer.Builder.h to the androidx Predicate interface for String input.
 */
public final class DataStringFilter implements Predicate {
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
    public final boolean test(Object str) {
        // The cast throws ClassCastException for any non-String argument, before Builder.h is
        // called.
        return IntentSanitizer.Builder.h((String) str);
    }
}
