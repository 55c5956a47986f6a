/*
 * Static forwarders to the three submit overloads of a Guava ListeningExecutorService, each
 * returning the executor's Future. For b the future yields the supplied object after the runnable
 * ends, and for a it yields null.
 */
package android.support.v7;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class wu
{
  public static Future c(ListeningExecutorService paramListeningExecutorService, Callable paramCallable)
  {
    return paramListeningExecutorService.submit(paramCallable);
  }
  
  public static Future a(ListeningExecutorService paramListeningExecutorService, Runnable paramRunnable)
  {
    return paramListeningExecutorService.submit(paramRunnable);
  }
  
  public static Future b(ListeningExecutorService paramListeningExecutorService, Runnable paramRunnable, Object paramObject)
  {
    return paramListeningExecutorService.submit(paramRunnable, paramObject);
  }
}
