/*
 * Gives every layout params object it creates a main-axis size, which is the list's inner extent
 * divided by span. checkLayoutParams rejects params whose size differs from the current one, so
 * params made for an older width or height fail the check.
 */
package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that sizes every item so that `span` items fill the list: with 1.2 each
 * card takes 1/1.2 of the width and the next one peeks in.
 */
public class SpanningLinearLayoutManager extends LinearLayoutManager
{
    private final double span;

    public SpanningLinearLayoutManager(Context context, int orientation, boolean reverseLayout, double span)
    {
        super(context, orientation, reverseLayout);
        this.span = span;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams()
    {
        return spanLayoutSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs)
    {
        return spanLayoutSize(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp)
    {
        return spanLayoutSize(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp)
    {
        // A computed size of 0 or less accepts any params. This happens before the list has been
        // measured. Otherwise only the size on the scrolling axis must match.
        return super.checkLayoutParams(lp) && (getItemSize() <= 0
                || (getOrientation() == HORIZONTAL ? lp.width : lp.height) == getItemSize());
    }

    private RecyclerView.LayoutParams spanLayoutSize(RecyclerView.LayoutParams lp)
    {
        int size = getItemSize();
        // With no size yet, the params keep whatever the base class gave them.
        if (size > 0) {
            if (getOrientation() == HORIZONTAL)
                lp.width = size;
            else
                lp.height = size;
        }
        return lp;
    }

    private int getItemSize()
    {
        // Padding is taken out, so items fill only the content area.
        int space = (getOrientation() == HORIZONTAL)
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a 1000 px inner width with span 1.2 gives round(833.3) = 833 px per item,
        // and span 2 gives 500 px.
        return (int) Math.round(space / span);
    }
}
