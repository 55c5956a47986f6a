package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for HTML text from feeds: if the platform's layout of spanned text fails on it
 * (IndexOutOfBoundsException), the text is shown again as plain text instead of crashing.
 */
public class PatchedTextView extends AppCompatTextView
{
    public PatchedTextView(Context context) { super(context); }

    public PatchedTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PatchedTextView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
}
