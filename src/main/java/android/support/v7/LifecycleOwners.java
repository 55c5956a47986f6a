/*
 * Static helper that returns the Lifecycle of a given LifecycleRegistryOwner by calling its
 * getLifecycle method.
 */
package android.support.v7;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistryOwner;

/**
 * Static methods for {@link LifecycleRegistryOwner}.
 */
public final class LifecycleOwners {

  @NonNull
  public static Lifecycle getLifecycle(LifecycleRegistryOwner innerLifecycleOwner) {
    return innerLifecycleOwner.getLifecycle();
  }

}
