/*
 * Holds its RecyclerView while attached. After each vertical scroll step it checks whether an
 * upward scroll was cut short. If so, it walks up the view tree to a CoordinatorLayout that has an
 * AppBarLayout child and expands that bar with animation.
 */
package com.beldarix.beldarix2015.view.stickyitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * LinearLayoutManager for a list under a collapsing AppBarLayout: when a scroll or fling up
 * reaches the top of the list, the app bar is expanded again (it otherwise stays collapsed after
 * a fling).
 */
public class FixedForAppBarLayoutManager extends LinearLayoutManager
{
    private RecyclerView recyclerView;

    public FixedForAppBarLayoutManager(Context context)
    {
        super(context);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view)
    {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler)
    {
        super.onDetachedFromWindow(view, recycler);
        // Once the field is cleared, scrolls made while detached skip the app-bar lookup.
        recyclerView = null;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        // An upward scroll has a negative dy. Getting back less than was asked means the list
        // reached its top: for dy -50, a result of -20 or 0 is greater than -50 and triggers the
        // expansion, while a full -50 does not.
        if (dy < 0 && scrolled > dy && recyclerView != null) {
            // The app bar is looked up on every such scroll rather than kept, so it follows the
            // current parents.
            AppBarLayout appBar = findAppBar(recyclerView);
            if (appBar != null)
                appBar.setExpanded(true, true);
        }
        return scrolled;
    }

    private static AppBarLayout findAppBar(View view)
    {
        View child = view;
        // Climbs until a parent is not a View. The first CoordinatorLayout found with an
        // AppBarLayout child wins, and a CoordinatorLayout without one does not stop the search.
        while (child.getParent() instanceof View) {
            View parent = (View) child.getParent();
            if (parent instanceof CoordinatorLayout) {
                ViewGroup group = (ViewGroup) parent;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof AppBarLayout)
                        return (AppBarLayout) group.getChildAt(i);
                }
            }
            child = parent;
        }
        return null;
    }
}
