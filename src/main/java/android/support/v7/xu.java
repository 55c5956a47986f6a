/*
 * Static forwarders to the scheduling methods of a Guava ListeningScheduledExecutorService, each
 * returning the executor's ScheduledFuture. a and b run their task once after a delay, while c and
 * d repeat it.
 */
package android.support.v7;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class xu
{
  public static ScheduledFuture c(ListeningScheduledExecutorService paramListeningScheduledExecutorService, Runnable paramRunnable, long paramLong1, long paramLong2, TimeUnit paramTimeUnit)
  {
    // Fixed rate times each period from the start of the previous run: with an initial delay of 0,
    // a period of 10 s and a task taking 3 s, runs start at 0, 10 and 20 s.
    return paramListeningScheduledExecutorService.scheduleAtFixedRate(paramRunnable, paramLong1, paramLong2, paramTimeUnit);
  }
  
  public static ScheduledFuture b(ListeningScheduledExecutorService paramListeningScheduledExecutorService, Callable paramCallable, long paramLong, TimeUnit paramTimeUnit)
  {
    return paramListeningScheduledExecutorService.schedule(paramCallable, paramLong, paramTimeUnit);
  }
  
  public static ScheduledFuture a(ListeningScheduledExecutorService paramListeningScheduledExecutorService, Runnable paramRunnable, long paramLong, TimeUnit paramTimeUnit)
  {
    return paramListeningScheduledExecutorService.schedule(paramRunnable, paramLong, paramTimeUnit);
  }
  
  public static ScheduledFuture d(ListeningScheduledExecutorService paramListeningScheduledExecutorService, Runnable paramRunnable, long paramLong1, long paramLong2, TimeUnit paramTimeUnit)
  {
    // Fixed delay waits the given delay after each run ends: with the same numbers, runs start at
    // 0, 13 and 26 s.
    return paramListeningScheduledExecutorService.scheduleWithFixedDelay(paramRunnable, paramLong1, paramLong2, paramTimeUnit);
  }
}
