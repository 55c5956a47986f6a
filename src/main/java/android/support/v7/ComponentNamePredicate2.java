/*
 * Tests whether an object equals one fixed ComponentName, as an androidx Predicate. Combining it
 * with other predicates is delegated to ym0 helpers.
 */
package android.support.v7;

import android.content.ComponentName;

import androidx.core.util.Predicate;

public final class ComponentNamePredicate2 implements Predicate {

    /**
     * The component that every tested value is compared against. It is set once in the constructor
     * and never checked for null.
     */
    public final ComponentName componentName;

    public ComponentNamePredicate2(ComponentName componentName) {
        this.componentName = componentName;
    }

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
        // A non-ComponentName argument throws ClassCastException at the cast. A null field throws
        // NullPointerException here.
        return this.componentName.equals((ComponentName) obj);
    }
}
