// Stand-in for material-stepper 4.x (com.stepstone.stepper), because that library isn't served here: one page of
// a StepperLayout.
package com.stepstone.stepper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Step {
    /** Null when the step may be left forward, otherwise why not. */
    @Nullable
    VerificationError verifyStep();

    /** The step has become the one shown. */
    void onSelected();

    /** verifyStep refused to let the user go on. */
    void onError(@NonNull VerificationError error);
}
