package android.support.v7;

import android.content.ClipData;

import androidx.core.util.Predicate;

/**
 * Adapts a java.util.function.Predicate over ClipData.Item to the androidx Predicate interface, so
 * it can be combined through ym0.
 */
public final class ClipItemPredicate implements Predicate {
    /**
     * Set once in the constructor; every test call goes straight to it.
     */
    public final java.util.function.Predicate delegate;

    public ClipItemPredicate(java.util.function.Predicate predicate) {
        this.delegate = predicate;
    }

    @Override
    public Predicate and(Predicate predicate) {
        // This predicate is the first operand passed to ym0.a (and).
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
    public final boolean test(Object item) {
        // The cast throws ClassCastException for anything other than a ClipData.Item; a null
        // argument reaches the delegate unchanged.
        return this.delegate.test((ClipData.Item) item);
    }
}
