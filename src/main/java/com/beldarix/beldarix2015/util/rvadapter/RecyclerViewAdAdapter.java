/*
 * Maps each list position either to an ad slot or to a position of the wrapped adapter, with the
 * same arithmetic in counting, typing and binding, so all three must change together. Builder
 * collects the ad units, adapter and interval, and the constructor clamps the interval and
 * subscribes to the wrapped adapter. Ad rows are built as empty frames, and each bind fills its
 * frame with a fresh banner whose load result decides whether the frame shows. With a null or
 * empty unit array, every position passes straight through.
 */
package com.beldarix.beldarix2015.util.rvadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * Wraps a list's adapter and puts an ad row after every adItemInterval rows, taking the ad units in
 * turn. An ad row that gets no ad collapses, so the list reads as if it weren't there. Changes of
 * the wrapped adapter are passed on.
 */
public class RecyclerViewAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A view type that the wrapped adapter's own types must never equal, or its rows would be
     * built and bound as ad frames.
     */
    private static final int VIEW_TYPE_AD = Integer.MIN_VALUE + 1;

    private final RecyclerView.Adapter adapter;
    private final String[] adUnits;
    private final int interval;

    private RecyclerViewAdAdapter(String[] adUnits, RecyclerView.Adapter adapter, int interval) {
        this.adUnits = adUnits;
        this.adapter = adapter;
        // Clamped so that a zero or negative interval can't divide by zero in getItemCount; at 1,
        // every item is followed by an ad.
        this.interval = Math.max(1, interval);
        // Every change becomes a full refresh, because ads shift positions and a range in the
        // wrapped adapter doesn't map one to one onto this adapter's positions.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    private boolean isAd(int position) {
        // With interval 3, every fourth position is an ad: positions 3, 7, 11 and so on.
        return adUnits != null && adUnits.length > 0 && (position + 1) % (interval + 1) == 0;
    }

    private int itemPosition(int position) {
        // Subtracts the ads before this position; with interval 3, position 6 has one ad before it
        // and maps to item 5.
        return adUnits != null && adUnits.length > 0 ? position - (position + 1) / (interval + 1) : position;
    }

    @Override
    public int getItemCount() {
        int n = adapter.getItemCount();
        // One ad follows each full group of interval items, the last group included: 6 items at
        // interval 3 give 8 rows with ads at 3 and 7, while 5 items give 6 rows.
        return adUnits != null && adUnits.length > 0 ? n + n / interval : n;
    }

    @Override
    public int getItemViewType(int position) {
        return isAd(position) ? VIEW_TYPE_AD : adapter.getItemViewType(itemPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdHolder(frame);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad slot k, counted from 0, takes unit k modulo the number of units: at interval 3 with
        // two units, position 3 uses unit 0, position 7 unit 1 and position 11 unit 0 again.
        if (holder instanceof AdHolder)
            ((AdHolder) holder).load(adUnits[((position + 1) / (interval + 1) - 1) % adUnits.length]);
        else
            adapter.onBindViewHolder(holder, itemPosition(position));
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final FrameLayout frame;

        AdHolder(FrameLayout frame) {
            super(frame);
            this.frame = frame;
        }

        void load(String unit) {
            // A recycled frame still holds the banner from its last bind, which is destroyed
            // before the new one replaces it.
            for (int i = 0; i < frame.getChildCount(); i++) {
                View child = frame.getChildAt(i);
                if (child instanceof AdManagerAdView)
                    ((AdManagerAdView) child).destroy();
            }
            frame.removeAllViews();
            // The frame stays hidden until the new banner loads, so a slot that gets no ad takes
            // no space.
            frame.setVisibility(View.GONE);
            AdManagerAdView adView = new AdManagerAdView(frame.getContext());
            adView.setAdUnitId(unit);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A banner replaced by a later bind is no longer the frame's child, so its
                    // late result leaves the frame alone.
                    if (adView.getParent() == frame)
                        frame.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    if (adView.getParent() == frame)
                        frame.setVisibility(View.GONE);
                }
            });
            frame.addView(adView);
            adView.loadAd(new AdManagerAdRequest.Builder().build());
        }
    }

    public static class Builder {
        private final String[] adUnits;
        private final RecyclerView.Adapter adapter;
        private int interval = 3;

        private Builder(String[] adUnits, RecyclerView.Adapter adapter) {
            this.adUnits = adUnits;
            this.adapter = adapter;
        }

        public static Builder with(String[] adUnits, RecyclerView.Adapter adapter) {
            return new Builder(adUnits, adapter);
        }

        public Builder adItemInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public RecyclerViewAdAdapter build() {
            return new RecyclerViewAdAdapter(adUnits, adapter, interval);
        }
    }
}
