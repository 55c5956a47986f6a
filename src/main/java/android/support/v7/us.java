package android.support.v7;

import androidx.core.util.Predicate;

/**
 * Stateless predicate whose test is the start value of IntentSanitizer.Builder.allowExtra
 * (false); and, or and negate go
 * through ym0.
 */
public final class us implements Predicate {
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
    public final boolean test(Object obj) {
        return false;
    }
}
