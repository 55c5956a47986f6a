package android.support.v7;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ObjectSanitizerPredicate implements Predicate {
    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return Predicates.and(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return Predicates.not(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        // The object goes on uncast, unlike the String and Uri predicates, so a value of any type
        // reaches this check.
        return IntentSanitizer.Builder.l(obj);
    }
}
