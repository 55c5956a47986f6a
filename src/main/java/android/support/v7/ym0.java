/*
 * Static helpers behind the predicate classes. a, b and c build combined predicates (wm0, xm0 and
 * a tm0) for and, negate and or. g and j build equality and negated predicates, and d, e, f, i and
 * h hold the test logic that the wrapper classes call back into.
 */
package android.support.v7;

import android.annotation.SuppressLint;

import androidx.core.util.Predicate;

import java.util.Objects;

public final class ym0<T>
{
  @SuppressLint({"MissingNullability"})
  public static Predicate a(Predicate paramPredicate1, @SuppressLint({"MissingNullability"}) Predicate paramPredicate2)
  {
    // A null second predicate fails here, when the combination is built, rather than later during
    // test.
    Objects.requireNonNull(paramPredicate2);
    return new wm0(paramPredicate1, paramPredicate2);
  }
  
  // A null target gets its own predicate, so equality is never called on null
  @SuppressLint({"MissingNullability"})
  public static <T> Predicate<T> g(@SuppressLint({"MissingNullability"}) Object paramObject)
  {
    if (paramObject == null) {
      return new um0();
    }
    return new vm0(paramObject);
  }
  
  @SuppressLint({"MissingNullability"})
  public static <T> Predicate<T> j(@SuppressLint({"MissingNullability"}) Predicate<? super T> paramPredicate)
  {
    Objects.requireNonNull(paramPredicate);
    return (Predicate<T>)paramPredicate.negate();
  }
  
  @SuppressLint({"MissingNullability"})
  public static Predicate b(Predicate paramPredicate)
  {
    return new xm0(paramPredicate);
  }
  
  @SuppressLint({"MissingNullability"})
  public static Predicate c(Predicate paramPredicate1, @SuppressLint({"MissingNullability"}) Predicate paramPredicate2)
  {
    Objects.requireNonNull(paramPredicate2);
    return new tm0(paramPredicate1, paramPredicate2);
  }
  
  public static boolean d(Predicate paramPredicate1, Predicate paramPredicate2, Object paramObject)
  {
    // Short-circuits: when a rejects the input, b.test never runs, so any side effects or
    // exceptions of b occur only after a accepts.
    return (paramPredicate1.test(paramObject)) && (paramPredicate2.test(paramObject));
  }
  
  public static boolean i(Object paramObject1, Object paramObject2)
  {
    // Throws NullPointerException if the first object is null; vm0 passes its stored object a
    // here.
    return paramObject1.equals(paramObject2);
  }
  
  public static boolean e(Predicate paramPredicate, Object paramObject)
  {
    return paramPredicate.test(paramObject) ^ true;
  }
  
  public static boolean f(Predicate paramPredicate1, Predicate paramPredicate2, Object paramObject)
  {
    // Short-circuits: b is tested only when a rejects the input.
    return (paramPredicate1.test(paramObject)) || (paramPredicate2.test(paramObject));
  }
  
  public static boolean h(Object paramObject)
  {
    return Objects.isNull(paramObject);
  }
}
