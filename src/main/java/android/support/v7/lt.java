package android.support.v7;

import android.content.ComponentName;

import androidx.core.util.Predicate;

/**
 * Predicate over ComponentName values whose decision is IntentSanitizer.Builder's
 * default for components: none allowed.
 */
public final class lt implements Predicate {
    @Override
    public final boolean test(Object obj) {
        // The cast means any argument that is not a ComponentName throws ClassCastException
        // instead of returning false.
        ComponentName component = (ComponentName) obj;
        return false;
    }

    @Override
    public Predicate and(Predicate target) {
        // Combination is handed to ym0 together with this predicate and the other operand.
        return ym0.a(this, target);
    }

    @Override
    public Predicate negate() {
        return ym0.b(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return ym0.c(this, other);
    }
}
