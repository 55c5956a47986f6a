/*
 * Draws the text through a horizontal gradient shader while shimmering is on. Shimmer's animator
 * calls setGradientX on every frame, and setShimmering(false) cancels that animator through the
 * package-visible field. onDraw rebuilds the gradient only when the text colour or the view size
 * has changed; otherwise it just shifts the existing gradient by gradientX.
 */
package com.beldarix.beldarix2015.view.shimmer;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose text a light band sweeps across while it is shimmering (see Shimmer).
 */
public class ShimmerTextView extends AppCompatTextView
{
    private boolean shimmering;
    private float gradientX;
    private final Matrix gradientMatrix = new Matrix();
    private LinearGradient gradient;
    private int gradientColor;
    /**
     * Shimmer.start sets this field. Keeping it here lets setShimmering stop the run and lets
     * Shimmer's end listener tell a replaced animator from the current one.
     */
    Animator animator;

    public ShimmerTextView(Context context) { super(context); }

    public ShimmerTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    /**
     * Turning it off also stops the animation started by Shimmer.
     */
    public void setShimmering(boolean shimmering)
    {
        this.shimmering = shimmering;
        if (!shimmering && animator != null) {
            // The field is cleared before cancel. cancel fires the end listener, which then finds
            // a different animator and does not call setShimmering again.
            Animator running = animator;
            animator = null;
            running.cancel();
        }
        invalidate();
    }

    void setGradientX(float gradientX)
    {
        this.gradientX = gradientX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // With no width there is no band to place, so the text is drawn plainly.
        if (shimmering && getWidth() > 0) {
            int color = getCurrentTextColor();
            if (gradient == null || gradientColor != color) {
                gradientColor = color;
                // The band runs from the text colour to white and back over one view width.
                gradient = new LinearGradient(-getWidth(), 0, 0, 0,
                        new int[]{color, Color.WHITE, color}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            }
            // For example, with width 200, gradientX 0 leaves the band at -200..0, off the left
            // edge, and CLAMP paints the text colour everywhere. gradientX 200 puts white at x
            // 100, and 400 moves the band past the right edge.
            gradientMatrix.setTranslate(gradientX, 0);
            gradient.setLocalMatrix(gradientMatrix);
            getPaint().setShader(gradient);
        } else {
            // The shader must be cleared because the same paint draws the text normally; left in
            // place, it would keep the band after shimmering stops.
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the gradient makes the next onDraw build it again for the new width.
        gradient = null;
    }
}
