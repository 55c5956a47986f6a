package android.support.v7;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriAuthorityPredicate2 implements Predicate {

    public final String uriAuthority;

    public UriAuthorityPredicate2(String uriAuthority) {
        this.uriAuthority = uriAuthority;
    }

    @Override
    public final Predicate and(Predicate predicate) {
        return PredicateDefaults.and(this, predicate);
    }

    @Override
    public final Predicate negate() {
        return PredicateDefaults.not(this);
    }

    @Override
    public final Predicate or(Predicate predicate) {
        return PredicateDefaults.or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        return IntentSanitizer.Builder.c(this.uriAuthority, (Uri) obj);
    }
}
