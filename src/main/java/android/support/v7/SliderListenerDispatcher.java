/*
 * Casts the untyped slider argument to Slider and forwards it, with value and fromUser unchanged,
 * to the listener's onValueChange; a non-Slider argument throws ClassCastException.
 */
package android.support.v7;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

public final class SliderListenerDispatcher {
    public static void dispatchValueChange(
            Slider.OnChangeListener listener, @NonNull Object slider, float value, boolean fromUser) {
        listener.onValueChange((Slider) slider, value, fromUser);
    }
}
