/*
 * Sets how a window lays out around the display cutout by writing the mode into its LayoutParams.
 */
package android.support.v7;

import android.view.WindowManager;

public final class WindowLayoutParams {

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }
}
