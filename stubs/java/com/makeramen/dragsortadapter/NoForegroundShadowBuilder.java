// Stand-in for makeramen's NoForegroundShadowBuilder (com.makeramen:dragsortadapter), because that library isn't
// served here: a drag shadow that draws the row without its foreground (e.g. a pressed ripple), held at the
// point where the finger touched it.
package com.makeramen.dragsortadapter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class NoForegroundShadowBuilder extends View.DragShadowBuilder {
    private final Point touchPoint;

    public NoForegroundShadowBuilder(View view, Point touchPoint) {
        super(view);
        this.touchPoint = touchPoint;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        View view = getView();
        outShadowSize.set(view.getWidth(), view.getHeight());
        outShadowTouchPoint.set(touchPoint.x, touchPoint.y);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        if (Build.VERSION.SDK_INT >= 23) {
            Drawable foreground = view.getForeground();
            view.setForeground(null);
            view.draw(canvas);
            view.setForeground(foreground);
        } else {
            view.draw(canvas);
        }
    }
}
