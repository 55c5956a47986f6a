package android.support.v7;

import android.net.Uri;

import androidx.core.util.Predicate;

/**
 * Predicate over Uri values whose decision is IntentSanitizer.Builder's
 * default for ClipData URIs: none allowed.
 */
public final class mt implements Predicate {
    @Override
    public final boolean test(Object obj) {
        // Any argument that is not a Uri throws ClassCastException instead of returning false.
        Uri uri = (Uri) obj;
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
