/*
 * A predicate built from two other predicates that are fixed when it is constructed. test passes
 * both stored predicates and the tested object to ym0.f, which decides the result. and, or and
 * negate pass this predicate to ym0, so combining it yields whatever ym0 builds around it.
 */
package android.support.v7;

import androidx.core.util.Predicate;

public final class tm0 implements Predicate {
    /**
     * Both final fields are set only by the constructor and are read on every test call; neither
     * is checked for null here.
     */
    public final Predicate a;
    public final Predicate b;

    public tm0(Predicate predicate, Predicate predicate2) {
        this.a = predicate;
        this.b = predicate2;
    }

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

    /**
     * Evaluation is left entirely to ym0.f, which receives the predicates in field order, a then
     * b.
     */
    @Override
    public final boolean test(Object obj) {
        return ym0.f(this.a, this.b, obj);
    }
}
