/*
 * Tests whether a ComponentName's package name equals a fixed string, as an androidx Predicate;
 * and, negate and or hand composition to ym0.
 */
package android.support.v7;

import android.content.ComponentName;

import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {

    public final String componentName;

    public ComponentNamePredicate(String componentName) {
        this.componentName = componentName;
    }

    @Override
    public final Predicate and(Predicate predicate) {
        return ym0.a(this, predicate);
    }

    @Override
    public final Predicate negate() {
        return ym0.b(this);
    }

    @Override
    public final Predicate or(Predicate predicate) {
        return ym0.c(this, predicate);
    }

    @Override
    public final boolean test(Object o) {
        // Compares against getPackageName, case-sensitively; a non-ComponentName argument throws
        // ClassCastException and a null argument throws NullPointerException.
        return this.componentName.equals(((ComponentName) o).getPackageName());
    }
}
