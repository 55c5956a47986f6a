package android.support.v7;

import android.net.Uri;

import androidx.core.util.Predicate;

/**
 * Tests a Uri's authority against the stored string (IntentSanitizer.Builder.allowExtraStreamUriWithAuthority).
 */
public final class xs
  implements Predicate
{
  public final String a;
  
  public xs(String paramString)
  {
    a = paramString;
  }
  
  public Predicate and(Predicate paramPredicate)
  {
    return ym0.a(this, paramPredicate);
  }
  
  public Predicate negate()
  {
    return ym0.b(this);
  }
  
  public Predicate or(Predicate paramPredicate)
  {
    return ym0.c(this, paramPredicate);
  }
  
  /**
   * The cast means a non-Uri input throws ClassCastException before the check.
   */
  public final boolean test(Object paramObject)
  {
    return a.equals(((Uri)paramObject).getAuthority());
  }
}
