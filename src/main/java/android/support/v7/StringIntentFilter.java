package android.support.v7;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * Adapts IntentSanitizer.Builder.a to the androidx Predicate interface for String input.
 */
public final class StringIntentFilter implements Predicate {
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
        // This predicate is the first operand passed to Predicates.or.
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object str) {
        // The cast throws ClassCastException for any non-String argument, before Builder.a is
        // called.
        return IntentSanitizer.Builder.a((String) str);
    }
}
