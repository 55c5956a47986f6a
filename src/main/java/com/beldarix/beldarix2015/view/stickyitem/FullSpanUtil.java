/*
 * Provides two helpers for an adapter's matching callbacks. One wraps a GridLayoutManager's span
 * lookup, and the other marks staggered-grid items of the pinned type as full span. Other layout
 * managers are left as they are.
 */
package com.beldarix.beldarix2015.view.stickyitem;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Makes the rows of one view type span the whole width in grid layouts.
 */
public class FullSpanUtil
{
    public static void onAttachedToRecyclerView(RecyclerView recyclerView, final RecyclerView.Adapter<?> adapter, final int pinnedType)
    {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // The previous lookup is kept and asked about every other type, so earlier span rules
            // still hold. For example, with 3 spans a pinned row takes 3, and any other row takes
            // what the old lookup says, or 1 when there is none.
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position) == pinnedType)
                        return grid.getSpanCount();
                    return (old != null) ? old.getSpanSize(position) : 1;
                }
            });
        }
    }

    public static void onViewAttachedToWindow(RecyclerView.ViewHolder holder, RecyclerView.Adapter<?> adapter, int pinnedType)
    {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // A StaggeredGridLayoutManager's params are present only once the item sits in such a
        // list, so the check runs at attach time on the holder's own params.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams && holder.getItemViewType() == pinnedType)
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
    }
}
