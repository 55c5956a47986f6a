package android.support.v7;

import android.net.Uri;

import androidx.core.util.Predicate;

public final class UriSanitizerPredicate implements Predicate {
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
        // The cast throws ClassCastException for non-Uri input, so only Uri values or null reach
        // the check, which allows no data.
        Uri data = (Uri) obj;
        return false;
    }
}
