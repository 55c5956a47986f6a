// Stand-in for material-stepper 4.x (com.stepstone.stepper.viewmodel), because that library isn't served here: how
// one step shows in the stepper (title, end and back button labels, back button visibility).
package com.stepstone.stepper.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class StepViewModel {
    private final CharSequence title;
    private final CharSequence endButtonLabel;
    private final CharSequence backButtonLabel;
    private final boolean backButtonVisible;

    private StepViewModel(Builder builder) {
        title = builder.title;
        endButtonLabel = builder.endButtonLabel;
        backButtonLabel = builder.backButtonLabel;
        backButtonVisible = builder.backButtonVisible;
    }

    public CharSequence getTitle() {
        return title;
    }

    /** Label of the next button, or of the complete button on the last step; null for the default. */
    public CharSequence getEndButtonLabel() {
        return endButtonLabel;
    }

    public CharSequence getBackButtonLabel() {
        return backButtonLabel;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence endButtonLabel;
        private CharSequence backButtonLabel;
        private boolean backButtonVisible = true;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder setTitle(@StringRes int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setEndButtonLabel(@StringRes int label) {
            this.endButtonLabel = context.getText(label);
            return this;
        }

        public Builder setBackButtonLabel(@StringRes int label) {
            this.backButtonLabel = context.getText(label);
            return this;
        }

        public Builder setBackButtonVisible(boolean visible) {
            this.backButtonVisible = visible;
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(this);
        }
    }
}
