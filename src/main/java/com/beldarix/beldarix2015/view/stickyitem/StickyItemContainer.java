package com.beldarix.beldarix2015.view.stickyitem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the pinned copy of a list row. scrollChild tells it which row to show; the DataCallback
 * rebinds the copy only when that row changes.
 */
public class StickyItemContainer extends FrameLayout
{
    public interface DataCallback {
        void onDataChange(int childAdapterPosition);
    }

    private DataCallback dataCallback;
    private int position = -1;

    public StickyItemContainer(Context context) { super(context); }

    public StickyItemContainer(Context context, AttributeSet attrs) { super(context, attrs); }

    public StickyItemContainer(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setDataCallback(DataCallback dataCallback)
    {
        this.dataCallback = dataCallback;
    }

    public void scrollChild(int childAdapterPosition)
    {
        if (childAdapterPosition != position) {
            position = childAdapterPosition;
            if (dataCallback != null)
                dataCallback.onDataChange(childAdapterPosition);
        }
    }

    /** Forgets the shown row, so the next scrollChild rebinds the copy. */
    public void reset()
    {
        position = -1;
    }
}
