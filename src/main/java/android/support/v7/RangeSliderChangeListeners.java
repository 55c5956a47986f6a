/*
 * Casts the slider argument to RangeSlider and forwards the value change, with its user flag, to
 * the given listener.
 */
package android.support.v7;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderChangeListeners{

	public static void notifyValueChange(RangeSlider.OnChangeListener instance, @NonNull Object slider, float value, boolean fromUser) {
		instance.onValueChange((RangeSlider) slider, value, fromUser);
	}

}
