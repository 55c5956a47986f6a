/*
 * Forwards slider touch start and stop events to a listener.
 */
package android.support.v7;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

public final class lt0 {
    /**
     * Casts obj to Slider first, so a non-Slider argument throws ClassCastException before the
     * listener is called.
     */
    public static void a(Slider.OnSliderTouchListener onSliderTouchListener, @NonNull Object obj) {
        onSliderTouchListener.onStartTrackingTouch((Slider) obj);
    }

    public static void b(Slider.OnSliderTouchListener onSliderTouchListener, @NonNull Object obj) {
        onSliderTouchListener.onStopTrackingTouch((Slider) obj);
    }
}
