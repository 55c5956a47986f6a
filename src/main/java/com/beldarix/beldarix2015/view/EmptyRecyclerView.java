/*
 * Keeps the list and its empty view apart in visibility: an observer on the current adapter, and
 * each call to setAdapter or setEmptyView, runs checkIfEmpty, which shows one view and hides the
 * other. The observer moves with the adapter, so only the adapter in use drives the switch.
 */
package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that shows an empty view, with a message, while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView
{
    private View emptyView;

    /**
     * Only the events that can change the item count are handled; changed and moved ranges keep
     * the count.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override public void onChanged() { checkIfEmpty(); }
        @Override public void onItemRangeInserted(int positionStart, int itemCount) { checkIfEmpty(); }
        @Override public void onItemRangeRemoved(int positionStart, int itemCount) { checkIfEmpty(); }
    };

    public EmptyRecyclerView(Context context) { super(context); }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }

    public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void setAdapter(@Nullable Adapter adapter)
    {
        Adapter old = getAdapter();
        // The old adapter is unregistered first, so its later changes no longer toggle the views.
        if (old != null)
            old.unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null)
            adapter.registerAdapterDataObserver(observer);
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView, int textRes)
    {
        this.emptyView = emptyView;
        TextView text = findText(emptyView);
        // A textRes of 0 leaves the text already in the empty view; a view with no TextView gets
        // no text.
        if (text != null && textRes != 0)
            text.setText(textRes);
        checkIfEmpty();
    }

    /**
     * showAds tells whether the empty panel may carry an ad; no ad is loaded into it here, the
     * panel shows its message either way.
     */
    public void setEmptyView(View emptyPanel, int textRes, boolean showAds)
    {
        setEmptyView(emptyPanel, textRes);
    }

    private boolean isEmpty()
    {
        // Having no adapter counts as empty.
        return getAdapter() == null || getAdapter().getItemCount() == 0;
    }

    void checkIfEmpty()
    {
        // Until an empty view is set, the list's own visibility is left as it is.
        if (emptyView == null)
            return;
        boolean empty = isEmpty();
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    private static TextView findText(View view)
    {
        // The search is depth-first and returns the first TextView found, which is the view itself
        // if it is one.
        if (view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null)
                    return text;
            }
        }
        return null;
    }
}
