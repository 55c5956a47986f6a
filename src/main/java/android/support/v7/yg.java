/*
 * Holds six static methods, a to f, that share one signature: an observer plus an owner annotated
 * non-null. Each body is empty, so neither argument is read or changed.
 */
package android.support.v7;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

// No-op lifecycle callbacks for a DefaultLifecycleObserver
public final class yg
{
  public static void a(DefaultLifecycleObserver paramDefaultLifecycleObserver, @NonNull LifecycleOwner paramLifecycleOwner)
  {
  }
  
  public static void b(DefaultLifecycleObserver paramDefaultLifecycleObserver, @NonNull LifecycleOwner paramLifecycleOwner)
  {
  }
  
  public static void c(DefaultLifecycleObserver paramDefaultLifecycleObserver, @NonNull LifecycleOwner paramLifecycleOwner)
  {
  }
  
  public static void d(DefaultLifecycleObserver paramDefaultLifecycleObserver, @NonNull LifecycleOwner paramLifecycleOwner)
  {
  }
  
  public static void e(DefaultLifecycleObserver paramDefaultLifecycleObserver, @NonNull LifecycleOwner paramLifecycleOwner)
  {
  }
  
  public static void f(DefaultLifecycleObserver paramDefaultLifecycleObserver, @NonNull LifecycleOwner paramLifecycleOwner)
  {
  }
}
