package android.support.v7;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

/**
 * Predicate over Uri values whose decision comes entirely from IntentSanitizer.Builder.b.
 */
public final class mt implements Predicate {
    @Override
    public final boolean test(Object obj) {
        // Any argument that is not a Uri throws ClassCastException instead of returning false.
        return IntentSanitizer.Builder.b((Uri) obj);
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
