// Stand-in for material-stepper 4.x (com.stepstone.stepper), because that library isn't served here: a step that
// decides itself, through the callback, when the stepper may move on after a button press.
package com.stepstone.stepper;

public interface BlockingStep extends Step {
    void onNextClicked(StepperLayout.OnNextClickedCallback callback);

    void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback);

    void onBackClicked(StepperLayout.OnBackClickedCallback callback);
}
