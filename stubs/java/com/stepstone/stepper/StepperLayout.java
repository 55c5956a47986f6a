// Stand-in for material-stepper 4.x's StepperLayout (com.stepstone.stepper), because that library isn't served
// here. A working step-by-step pager: the adapter's steps in a ViewPager that only the buttons move, and a bottom
// bar with back / title / next-or-complete buttons labelled from each step's StepViewModel. Next and complete ask
// the step to verifyStep() first (onError on refusal); a BlockingStep then decides through the callback when to
// move. showProgress covers the step with a message and blocks the buttons until hideProgress.
package com.stepstone.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.stepstone.stepper.adapter.StepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Shows the adapter's steps in a ViewPager that ignores touch, under a bottom bar of back, title
 * and next or complete buttons, and changes step only through proceed, onBackClicked and the
 * button callbacks. Each move goes through selectStep, which sets the bar's labels and posts
 * onSelected to the new step after the pager has laid it out, unless another step was chosen in
 * the meantime. setAdapter must be called before any button press, because every path reads the
 * adapter.
 */
public class StepperLayout extends LinearLayout {

    public abstract class AbstractOnButtonClickedCallback {
        public StepperLayout getStepperLayout() {
            return StepperLayout.this;
        }
    }

    public class OnNextClickedCallback extends AbstractOnButtonClickedCallback {
        public void goToNextStep() {
            if (currentStep < adapter.getCount() - 1) {
                selectStep(currentStep + 1);
            }
        }
    }

    public class OnBackClickedCallback extends AbstractOnButtonClickedCallback {
        public void goToPrevStep() {
            if (currentStep > 0) {
                selectStep(currentStep - 1);
            }
        }
    }

    public class OnCompleteClickedCallback extends AbstractOnButtonClickedCallback {
    }

    private final ViewPager pager;
    private final LinearLayout progressOverlay;
    private final TextView progressMessage;
    private final Button backButton;
    private final TextView titleView;
    private final Button nextButton;
    private final Button completeButton;
    private StepAdapter adapter;
    private int currentStep;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        // attrs only reach LinearLayout here, whereas the library's StepperLayout reads its own
        // ms_ attributes from them, such as the stepper type.
        super(context, attrs);
        setOrientation(VERTICAL);

        FrameLayout content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return false;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        pager.setId(View.generateViewId());
        content.addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressOverlay = new LinearLayout(context);
        progressOverlay.setOrientation(VERTICAL);
        progressOverlay.setGravity(Gravity.CENTER);
        progressOverlay.setBackgroundColor(0xCCFFFFFF);
        progressOverlay.setClickable(true);
        progressOverlay.setVisibility(GONE);
        progressOverlay.addView(new ProgressBar(context));
        progressMessage = new TextView(context);
        progressMessage.setGravity(Gravity.CENTER);
        progressOverlay.addView(progressMessage);
        content.addView(progressOverlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        backButton = new Button(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        nextButton = new Button(context);
        completeButton = new Button(context);
        bar.addView(backButton);
        bar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton);
        bar.addView(completeButton);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
        completeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                proceed();
            }
        });
    }

    public void setAdapter(StepAdapter stepAdapter, int currentStepPosition) {
        adapter = stepAdapter;
        pager.setAdapter(stepAdapter.getPagerAdapter());
        selectStep(currentStepPosition);
    }

    /** What the end button does: next on every step but the last, complete on the last. */
    public void proceed() {
        Step step = adapter.findStep(currentStep);
        if (step == null) {
            return;
        }
        VerificationError error = step.verifyStep();
        if (error != null) {
            step.onError(error);
            return;
        }
        boolean last = currentStep == adapter.getCount() - 1;
        if (step instanceof BlockingStep) {
            if (last) {
                ((BlockingStep) step).onCompleteClicked(new OnCompleteClickedCallback());
            } else {
                ((BlockingStep) step).onNextClicked(new OnNextClickedCallback());
            }
        } else if (!last) {
            new OnNextClickedCallback().goToNextStep();
        }
    }

    public void onBackClicked() {
        Step step = adapter.findStep(currentStep);
        if (step instanceof BlockingStep) {
            ((BlockingStep) step).onBackClicked(new OnBackClickedCallback());
        } else {
            new OnBackClickedCallback().goToPrevStep();
        }
    }

    public void showProgress(String message) {
        progressMessage.setText(message);
        progressOverlay.setVisibility(VISIBLE);
        setButtonsEnabled(false);
    }

    public void hideProgress() {
        progressOverlay.setVisibility(GONE);
        setButtonsEnabled(true);
    }

    private void setButtonsEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        completeButton.setEnabled(enabled);
    }

    private void selectStep(final int position) {
        currentStep = position;
        pager.setCurrentItem(position, false);

        StepViewModel viewModel = adapter.getViewModel(position);
        boolean last = position == adapter.getCount() - 1;
        titleView.setText(viewModel.getTitle());
        // When the view model gives no label, this falls back to fixed Italian text, whereas the
        // library takes its default labels from its string resources.
        backButton.setText(viewModel.getBackButtonLabel() != null ? viewModel.getBackButtonLabel() : "Indietro");
        backButton.setVisibility(position > 0 && viewModel.isBackButtonVisible() ? VISIBLE : INVISIBLE);
        CharSequence endLabel = viewModel.getEndButtonLabel();
        nextButton.setText(endLabel != null ? endLabel : "Avanti");
        completeButton.setText(endLabel != null ? endLabel : "Fatto");
        nextButton.setVisibility(last ? GONE : VISIBLE);
        completeButton.setVisibility(last ? VISIBLE : GONE);

        // the pager creates the step's fragment on its next layout pass
        pager.post(new Runnable() {
            @Override
            public void run() {
                Step step = currentStep == position ? adapter.findStep(position) : null;
                if (step != null) {
                    step.onSelected();
                }
            }
        });
    }
}
