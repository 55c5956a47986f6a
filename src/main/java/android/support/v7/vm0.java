/*
 * Predicate holding one object a and matching inputs for which a.equals(input) holds, through
 * ym0.i; and, negate and or delegate to ym0 combinators.
 */
package android.support.v7;

import androidx.core.util.Predicate;

public final class vm0
  implements Predicate
{
  public final Object a;
  
  public vm0(Object paramObject)
  {
    a = paramObject;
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
    return ym0.i(a, paramObject);
  }
}
