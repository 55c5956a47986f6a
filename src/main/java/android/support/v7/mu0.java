/*
 * Sets the content description or tooltip text on a SupportMenuItem. Each method returns the
 * MenuItem the setter returns, so calls can be chained; the text may be null.
 */
package android.support.v7;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

public final class mu0 {
    @NonNull
    public static MenuItem a(SupportMenuItem menuItem, @Nullable CharSequence charSequence) {
        return menuItem.setContentDescription(charSequence);
    }

    @NonNull
    public static MenuItem b(SupportMenuItem menuItem, @Nullable CharSequence charSequence) {
        return menuItem.setTooltipText(charSequence);
    }
}
