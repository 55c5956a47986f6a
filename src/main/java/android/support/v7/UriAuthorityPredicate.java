/*
 * Matches Uri objects whose authority is exactly the stored string, for use as an androidx
 * Predicate.
 */
package android.support.v7;

import android.net.Uri;

import androidx.core.util.Predicate;

public final class UriAuthorityPredicate implements Predicate {

    /**
     * Compared case-sensitively against each tested Uri's authority.
     */
    public final String uriAuthority;

    public UriAuthorityPredicate(String uriAuthority) {
        this.uriAuthority = uriAuthority;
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
    public final boolean test(Object obj) {
        // The argument is cast to Uri, so other types throw ClassCastException; a Uri with no
        // authority yields false rather than throwing.
        return this.uriAuthority.equals(((Uri) obj).getAuthority());
    }
}
