package com.beldarix.beldarix2015.view.stickyitem;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Watches the first row of the sticky view type: while it is fully inside the list the listener
 * hears onInVisible, once it scrolls out (or behind the pinned container) it hears
 * onScrollable(position), so the container keeps a copy of that row on top of the list.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration
{
    private final StickyItemContainer container;
    private final int stickyViewType;
    private OnStickyChangeListener listener;

    public StickyItemDecoration(StickyItemContainer container, int stickyViewType)
    {
        this.container = container;
        this.stickyViewType = stickyViewType;
    }

    public void setOnStickyChangeListener(OnStickyChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
    {
        super.onDrawOver(c, parent, state);
        if (listener == null)
            return;
        int position = findStickyPosition(parent.getAdapter());
        if (position == RecyclerView.NO_POSITION) {
            listener.onInVisible();
            return;
        }
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(position);
        if (holder != null && isFullyVisible(holder.itemView, parent))
            listener.onInVisible();
        else
            listener.onScrollable(position);
    }

    private int findStickyPosition(RecyclerView.Adapter<?> adapter)
    {
        if (adapter == null)
            return RecyclerView.NO_POSITION;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == stickyViewType)
                return i;
        }
        return RecyclerView.NO_POSITION;
    }

    private boolean isFullyVisible(View item, RecyclerView parent)
    {
        int top = 0;
        int bottom = parent.getHeight();
        // A shown container covers the part of the list it overlaps.
        if (container != null && container.getVisibility() == View.VISIBLE && container.getHeight() > 0) {
            int[] listPos = new int[2];
            int[] containerPos = new int[2];
            parent.getLocationInWindow(listPos);
            container.getLocationInWindow(containerPos);
            int containerTop = containerPos[1] - listPos[1];
            int containerBottom = containerTop + container.getHeight();
            if (containerTop <= 0 && containerBottom > 0)
                top = containerBottom;
            else if (containerTop > 0 && containerTop < bottom)
                bottom = containerTop;
        }
        return item.getTop() >= top && item.getBottom() <= bottom;
    }
}
