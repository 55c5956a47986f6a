/*
 * Places two arrow ImageViews at the start and end of a FrameLayout that sits over a pager. bind
 * stores the pager and calls update on each page selection. update recomputes which arrows show
 * and moves the data observer to whichever adapter the pager now holds, so page changes and added
 * or removed pages refresh the arrows. Both arrows start hidden, because with no pager the count
 * is 0.
 */
package com.beldarix.beldarix2015.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;

/**
 * Left and right arrows over a ViewPager2: each shows only when there is a page on its side, and
 * a tap on it moves the pager one page that way.
 */
public class ViewPager2ArrowIndicator extends FrameLayout
{
    private final ImageView leftArrow;
    private final ImageView rightArrow;
    private ViewPager2 pager;
    private RecyclerView.Adapter<?> observedAdapter;

    /**
     * Refreshes on a full data change, an insertion or a removal, the events that can change the
     * page count. Moves and per-item changes are not handled.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() { update(); }
        @Override public void onItemRangeInserted(int positionStart, int itemCount) { update(); }
        @Override public void onItemRangeRemoved(int positionStart, int itemCount) { update(); }
    };

    public ViewPager2ArrowIndicator(Context context) { this(context, null); }

    public ViewPager2ArrowIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The click handler captures the step: -1 goes back one page and 1 goes forward one page.
        leftArrow = addArrow(Gravity.START | Gravity.CENTER_VERTICAL, -1);
        rightArrow = addArrow(Gravity.END | Gravity.CENTER_VERTICAL, 1);
        // Sets the default drawables with no background (0), before the first update, so the
        // arrows already have images when they become visible.
        setArrowIndicatorRes(R.drawable.icon_minore_dark_30, R.drawable.icon_maggiore_dark_30, 0);
        update();
    }

    private ImageView addArrow(int gravity, final int step)
    {
        ImageView arrow = new ImageView(getContext());
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before bind does nothing.
                if (pager != null)
                    pager.setCurrentItem(pager.getCurrentItem() + step, true);
            }
        });
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return arrow;
    }

    public void bind(ViewPager2 viewPager)
    {
        this.pager = viewPager;
        // Page selection, including the moves made by the arrows themselves, triggers update.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        update();
    }

    /**
     * Arrow drawables for the previous and next page, and a background for both (0 for none).
     */
    public void setArrowIndicatorRes(int leftRes, int rightRes, int backgroundRes)
    {
        leftArrow.setImageResource(leftRes);
        rightArrow.setImageResource(rightRes);
        leftArrow.setBackgroundResource(backgroundRes);
        rightArrow.setBackgroundResource(backgroundRes);
    }

    /**
     * Tints both arrows with a colour resource.
     */
    public void setColor(int colorRes)
    {
        int color = ContextCompat.getColor(getContext(), colorRes);
        // SRC_IN keeps each drawable's shape and replaces its colours with the tint.
        leftArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        rightArrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    private void update()
    {
        RecyclerView.Adapter<?> adapter = (pager != null) ? pager.getAdapter() : null;
        // The adapter is usually set after bind, so it is observed from the first update that
        // finds it.
        if (adapter != observedAdapter) {
            // The old adapter is released before the new one is observed, so at most one adapter
            // holds the observer.
            if (observedAdapter != null)
                observedAdapter.unregisterAdapterDataObserver(dataObserver);
            observedAdapter = adapter;
            if (adapter != null)
                adapter.registerAdapterDataObserver(dataObserver);
        }
        // For example, with 5 pages, page 0 shows only the right arrow and page 4 shows only the
        // left arrow. With 1 page or none, both arrows are hidden. INVISIBLE keeps each arrow's
        // view in the frame.
        int count = (adapter != null) ? adapter.getItemCount() : 0;
        int current = (pager != null) ? pager.getCurrentItem() : 0;
        leftArrow.setVisibility(current > 0 ? VISIBLE : INVISIBLE);
        rightArrow.setVisibility(current < count - 1 ? VISIBLE : INVISIBLE);
    }
}
