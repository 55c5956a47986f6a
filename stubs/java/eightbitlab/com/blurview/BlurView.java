// Stand-in for Dimezis' BlurView 1.6 (eightbitlab.com.blurview), because that library isn't served here. No blur
// is computed: once set up, the view covers what lies behind it with a plain frosted (translucent white) layer
// and draws its children on top, which is what the app uses it for (hiding locked content).
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurView extends FrameLayout implements BlurViewFacade {
    private static final int FROST = Color.argb(0xE6, 0xFF, 0xFF, 0xFF);

    private ViewGroup rootView;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts covering rootView's content; the returned facade takes the remaining settings. */
    public BlurViewFacade setupWith(ViewGroup rootView) {
        this.rootView = rootView;
        setWillNotDraw(false);
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (rootView != null) {
            canvas.drawColor(FROST);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
        return this;
    }

    @Override
    public BlurViewFacade setBlurRadius(float radius) {
        return this;
    }

    @Override
    public BlurViewFacade setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    @Override
    public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }
}
