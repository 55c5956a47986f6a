// Stand-in for material-stepper 4.x (com.stepstone.stepper.adapter), because that library isn't served here: what
// StepperLayout needs from its adapter.
package com.stepstone.stepper.adapter;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

public interface StepAdapter {
    Step createStep(int position);

    /** The step already created for position, or null. */
    @Nullable
    Step findStep(int position);

    @NonNull
    StepViewModel getViewModel(@IntRange(from = 0) int position);

    int getCount();

    PagerAdapter getPagerAdapter();
}
