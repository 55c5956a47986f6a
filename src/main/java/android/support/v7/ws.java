/*
 * Predicate matching strings equal to the stored string a. test casts its input to String, so an
 * input of any other type throws ClassCastException and a null input yields false.
 */
package android.support.v7;

import androidx.core.util.Predicate;

public final class ws
  implements Predicate
{
  public final String a;
  
  public ws(String paramString)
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
  
  public final boolean test(Object paramObject)
  {
    return a.equals((String)paramObject);
  }
}
