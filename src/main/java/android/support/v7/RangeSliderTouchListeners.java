/*
 * Forwards start and stop touch-tracking events to a RangeSlider touch listener, casting the
 * slider argument to RangeSlider first, so another type throws ClassCastException.
 */
package android.support.v7;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderTouchListeners{

	public static void notifyStartTrackingTouch(RangeSlider.OnSliderTouchListener instance, @NonNull Object slider) {
		instance.onStartTrackingTouch((RangeSlider) slider);
	}

	public static void notifyStopTrackingTouch(RangeSlider.OnSliderTouchListener instance, @NonNull Object slider) {
		instance.onStopTrackingTouch((RangeSlider) slider);
	}

}
