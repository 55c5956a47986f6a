package android.support.v7;

import android.content.ClipData;

import androidx.core.util.Predicate;

/**
 * Predicate over ClipData values whose decision is IntentSanitizer.Builder's
 * default for ClipData: none allowed.
 */
public final class nt implements Predicate {
    @Override
    public final boolean test(Object obj) {
        // Any argument that is not ClipData throws ClassCastException instead of returning false.
        ClipData clip = (ClipData) obj;
        return false;
    }

    @Override
    public Predicate and(Predicate target) {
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
