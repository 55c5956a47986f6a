/*
 * Conjunction of two stored predicates, built by ym0.a: test passes only when a and then b both
 * accept the input, and b is never run once a rejects it.
 */
package android.support.v7;

import androidx.core.util.Predicate;

public final class wm0
  implements Predicate
{
  public final Predicate a;
  public final Predicate b;
  
  public wm0(Predicate paramPredicate1, Predicate paramPredicate2)
  {
    a = paramPredicate1;
    b = paramPredicate2;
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
    return ym0.d(a, b, paramObject);
  }
}
