/*
 * Robolectric test of three UI helpers in one activity: a value change dispatched to a Slider
 * listener, a start-of-touch notification sent to a RangeSlider listener, and focus handling
 * shared by two EditTexts.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialDispatchKeyboardTest {
    @Test
    public void slidersHearTheDispatchAndTheFirstFieldTakesFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Material sliders require a MaterialComponents theme, so they are built on this themed
        // context.
        ContextThemeWrapper themed = new ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_MaterialComponents_Light);

        final Slider slider = new Slider(themed);
        // One-element arrays let the anonymous listeners write results back, since captured locals
        // must be effectively final.
        final float[] heard = new float[1];
        SliderListenerDispatcher.dispatchValueChange(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider s, float value, boolean fromUser) {
                assertSame(slider, s);
                heard[0] = value;
            }
        }, slider, 0.25f, true);
        assertEquals(0.25f, heard[0], 0f);

        final int[] touches = new int[1];
        RangeSliderTouchListeners.notifyStartTrackingTouch(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(RangeSlider s) {
                touches[0]++;
            }

            @Override
            public void onStopTrackingTouch(RangeSlider s) {
                touches[0]--;
            }
        }, new RangeSlider(themed));
        // Start adds one and stop takes one away, so a count of 1 means only the start callback
        // ran.
        assertEquals(1, touches[0]);

        LinearLayout form = new LinearLayout(activity);
        EditText first = new EditText(activity);
        EditText second = new EditText(activity);
        form.addView(first);
        form.addView(second);
        // The form is attached to the window so that its fields can take focus.
        activity.setContentView(form);
        EditTextFocusHelper.hideKeyboardOnFocusLoss(first, second);
        assertTrue(first.hasFocus());
        // Both fields must carry the very same focus listener.
        assertSame(first.getOnFocusChangeListener(), second.getOnFocusChangeListener());
    }
}
