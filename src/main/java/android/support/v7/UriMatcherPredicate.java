package android.support.v7;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

/**
 * Wraps one UriMatcher so that it can be used, and combined, as an androidx Predicate on Uri
 * values.
 */
public final class UriMatcherPredicate implements Predicate {
    /**
     * Set once in the constructor and passed to UriMatcherCompat.a on every test call.
     */
    public final UriMatcher matcher;

    public UriMatcherPredicate(UriMatcher uriMatcher) {
        this.matcher = uriMatcher;
    }

    @Override
    public Predicate and(Predicate predicate) {
        return Predicates.and(this, predicate);
    }

    @Override
    public Predicate negate() {
        return Predicates.not(this);
    }

    @Override
    public Predicate or(Predicate predicate) {
        return Predicates.or(this, predicate);
    }

    @Override
    public final boolean test(Object uri) {
        // The cast throws ClassCastException for any non-Uri argument; the result is
        // UriMatcherCompat.a's.
        return UriMatcherCompat.a(this.matcher, (Uri) uri);
    }
}
