package com.beldarix.beldarix2015.view;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when fewer than VISIBLE_THRESHOLD rows are left below the last visible one.
 * A new request is made only after the previous one has added items.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener
{
    private static final int VISIBLE_THRESHOLD = 5;

    private final RecyclerView.LayoutManager layoutManager;
    private int visibleThreshold = VISIBLE_THRESHOLD;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(RecyclerView.LayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
        // A grid fills several items per row, so the threshold counts rows.
        if (layoutManager instanceof GridLayoutManager)
            visibleThreshold = VISIBLE_THRESHOLD * ((GridLayoutManager) layoutManager).getSpanCount();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy)
    {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = (layoutManager instanceof LinearLayoutManager)
                ? ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() : 0;

        // The list was cleared or replaced by a shorter one: start over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0)
                loading = true;
        }
        // The last request has added items.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public void resetState()
    {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
