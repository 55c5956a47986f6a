package com.beldarix.beldarix2015.view.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Sweeps a light band across a ShimmerTextView's text, repeating until the view's shimmering is
 * turned off: new Shimmer().setStartDelay(0).setDuration(1500).start(view).
 */
public class Shimmer
{
    private long duration = 1000;
    private long startDelay = 0;

    public Shimmer setDuration(int duration)
    {
        this.duration = duration;
        return this;
    }

    public Shimmer setStartDelay(long startDelay)
    {
        this.startDelay = startDelay;
        return this;
    }

    public void start(final ShimmerTextView view)
    {
        // A running shimmer on the same view is replaced, not stacked.
        view.setShimmering(false);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The band travels from off the left edge to off the right edge of the text.
                view.setGradientX(2 * view.getWidth() * (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.animator == animator)
                    view.setShimmering(false);
            }
        });
        view.animator = animator;
        view.setShimmering(true);
        animator.start();
    }
}
