/*
 * Gives static access to the shared WindowMetricsCalculator. It also has test-only hooks to
 * install a decorator and restore the default behaviour.
 */
package android.support.v7;

import androidx.annotation.RestrictTo;
import androidx.window.core.ExperimentalWindowApi;
import androidx.window.layout.WindowMetricsCalculator;
import androidx.window.layout.WindowMetricsCalculatorDecorator;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

public final class WindowMetricsCalculatorKt {
    static {
        WindowMetricsCalculator.Companion companion = WindowMetricsCalculator.Companion;
    }

    @JvmStatic
    @NotNull
    public static final WindowMetricsCalculator getWindowMetricsCalculator() {
        // Delegates to getOrCreate, so the result reflects any decorator installed through
        // overrideDecorator.
        return WindowMetricsCalculator.Companion.getOrCreate();
    }

    @JvmStatic
    @RestrictTo({RestrictTo.Scope.TESTS})
    @ExperimentalWindowApi
    public static final void overrideDecorator(@NotNull WindowMetricsCalculatorDecorator decorator) {
        WindowMetricsCalculator.Companion.overrideDecorator(decorator);
    }

    @JvmStatic
    @RestrictTo({RestrictTo.Scope.TESTS})
    @ExperimentalWindowApi
    public static final void resetWindowMetricsCalculator() {
        // Tests that override the decorator call this afterwards, so later calculator lookups stop
        // using the decorator.
        WindowMetricsCalculator.Companion.reset();
    }
}
