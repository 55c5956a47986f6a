/*
 * Negation predicate built by ym0.b: test returns the opposite of the wrapped predicate a's
 * result, through ym0.e. Each negate() call here wraps it once more.
 */
package android.support.v7;

import androidx.core.util.Predicate;

public final class xm0
  implements Predicate
{
  public final Predicate a;
  
  public xm0(Predicate paramPredicate)
  {
    a = paramPredicate;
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
    return ym0.e(a, paramObject);
  }
}
