package android.support.v7;

import androidx.core.util.Predicate;

public final class ObjectSanitizerPredicate implements Predicate {
    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate predicate) {
        return ym0.a(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return ym0.b(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate predicate) {
        return ym0.c(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        // The object goes on uncast, unlike the String and Uri predicates, so a value of any type
        // reaches this check, which allows it.
        return true;
    }
}
