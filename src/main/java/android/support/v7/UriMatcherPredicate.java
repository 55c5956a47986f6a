package android.support.v7;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.util.Predicate;

/**
 * Wraps one UriMatcher so that it can be used, and combined, as an androidx Predicate on Uri
 * values.
 */
public final class UriMatcherPredicate implements Predicate {
    /**
     * Set once in the constructor and matched against on every test call.
     */
    public final UriMatcher matcher;

    public UriMatcherPredicate(UriMatcher uriMatcher) {
        this.matcher = uriMatcher;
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

    @Override
    public final boolean test(Object uri) {
        // The cast throws ClassCastException for any non-Uri argument; any match counts.
        return this.matcher.match((Uri) uri) != UriMatcher.NO_MATCH;
    }
}
