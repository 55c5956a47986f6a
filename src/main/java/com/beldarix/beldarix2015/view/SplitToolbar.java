/*
 * Changes only the layout params of the toolbar's action menu child, in place, before the child is
 * added.
 */
package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

/**
 * Bottom toolbar whose menu spreads over the whole width, like a split action bar.
 */
public class SplitToolbar extends Toolbar
{
    public SplitToolbar(Context context) { super(context); }

    public SplitToolbar(Context context, AttributeSet attrs) { super(context, attrs); }

    public SplitToolbar(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        // Forcing MATCH_PARENT gives the menu view the full toolbar width to lay its items across.
        // Every other child passes through with its own params.
        if (child instanceof ActionMenuView)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        super.addView(child, params);
    }
}
