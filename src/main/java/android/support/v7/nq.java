/*
 * Always returns the shared empty CreationExtras instance and never reads the factory argument it
 * is given.
 */
package android.support.v7;

import androidx.annotation.NonNull;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class nq {
    @NonNull
    public static CreationExtras a(HasDefaultViewModelProviderFactory factory) {
        return CreationExtras.Empty.INSTANCE;
    }
}
