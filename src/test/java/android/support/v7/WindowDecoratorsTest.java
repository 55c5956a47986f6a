/*
 * Robolectric test that installs counting decorators for WindowInfoTracker and
 * WindowMetricsCalculator, obtains each once, and expects one decorate call for each. A second
 * round after resetting must leave both counts at 1.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowInfoTrackerDecorator;
import androidx.window.layout.WindowMetricsCalculator;
import androidx.window.layout.WindowMetricsCalculatorDecorator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowDecoratorsTest {
    @Test
    public void decoratorsApplyUntilReset() {
        // Slot 0 counts tracker decorations and slot 1 counts calculator decorations; both
        // decorators return their input unchanged.
        final int[] decorated = new int[2];
        m51.b(new WindowInfoTrackerDecorator() {
            @Override
            public WindowInfoTracker decorate(WindowInfoTracker tracker) {
                decorated[0]++;
                return tracker;
            }
        });
        WindowMetricsCalculatorKt.overrideDecorator(new WindowMetricsCalculatorDecorator() {
            @Override
            public WindowMetricsCalculator decorate(WindowMetricsCalculator calculator) {
                decorated[1]++;
                return calculator;
            }
        });
        m51.a(RuntimeEnvironment.getApplication());
        WindowMetricsCalculatorKt.getWindowMetricsCalculator();
        assertEquals(1, decorated[0]);
        assertEquals(1, decorated[1]);

        m51.c();
        WindowMetricsCalculatorKt.resetWindowMetricsCalculator();
        m51.a(RuntimeEnvironment.getApplication());
        WindowMetricsCalculatorKt.getWindowMetricsCalculator();
        // Counts still at 1 mean that neither decorator ran in the second round.
        assertEquals(1, decorated[0]);
        assertEquals(1, decorated[1]);
    }
}
