package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all its rows, for use inside a scrolling parent: it never scrolls
 * itself.
 */
public class NotScrollableListView extends ListView
{
    public NotScrollableListView(Context context) { super(context); }

    public NotScrollableListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public NotScrollableListView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
