package android.support.v7;

import androidx.core.util.Predicate;

public final class StringSanitizerPredicate implements Predicate {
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
        // The cast throws ClassCastException for non-String input, while null passes through as
        // null; no action is allowed.
        String action = (String) obj;
        return false;
    }
}
