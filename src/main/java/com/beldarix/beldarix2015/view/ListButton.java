package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.button.MaterialButton;

/**
 * Button inside a list row: it shows as pressed only when it is touched itself, not when the
 * row around it is pressed.
 */
public class ListButton extends MaterialButton
{
    public ListButton(Context context) { super(context); init(); }

    public ListButton(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    public ListButton(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); init(); }

    // Not focusable, so the list still gets the taps on the rest of the row.
    private void init()
    {
        setFocusable(false);
    }

    @Override
    public void setPressed(boolean pressed)
    {
        if (pressed && getParent() instanceof View && ((View) getParent()).isPressed())
            return;
        super.setPressed(pressed);
    }
}
