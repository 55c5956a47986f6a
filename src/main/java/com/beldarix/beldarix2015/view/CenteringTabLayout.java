/*
 * After each layout, pads the tab strip at both ends by half the view width less half the end
 * tab's width, so scrolling fully to either end puts that tab at the centre. The constructors fix
 * scrollable mode, which this scrolling needs.
 */
package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;

/**
 * Scrollable TabLayout whose first and last tabs can also be scrolled to the centre, so the
 * selected tab always sits in the middle of the strip.
 */
public class CenteringTabLayout extends TabLayout
{
    public CenteringTabLayout(Context context) { super(context); setTabMode(MODE_SCROLLABLE); }

    public CenteringTabLayout(Context context, AttributeSet attrs) { super(context, attrs); setTabMode(MODE_SCROLLABLE); }

    public CenteringTabLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); setTabMode(MODE_SCROLLABLE); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup))
            return;
        ViewGroup strip = (ViewGroup) getChildAt(0);
        if (strip.getChildCount() == 0)
            return;
        View first = strip.getChildAt(0);
        View last = strip.getChildAt(strip.getChildCount() - 1);
        // In a view 400 wide with a first tab 120 wide, the start padding is 200 - 60 = 140; a tab
        // wider than the view gives 0.
        int start = Math.max(0, getWidth() / 2 - first.getWidth() / 2);
        int end = Math.max(0, getWidth() / 2 - last.getWidth() / 2);
        // Padding is written only when it differs, so a settled layout doesn't set it again on
        // every pass.
        if (ViewCompat.getPaddingStart(strip) != start || ViewCompat.getPaddingEnd(strip) != end)
            ViewCompat.setPaddingRelative(strip, start, 0, end, 0);
    }
}
