/*
 * A predicate with no fields: test hands the tested object to ym0.h for the answer, while and, or
 * and negate pass this predicate to ym0 to be combined.
 */
package android.support.v7;

import androidx.core.util.Predicate;

public final class um0 implements Predicate {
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
        return ym0.h(obj);
    }
}
