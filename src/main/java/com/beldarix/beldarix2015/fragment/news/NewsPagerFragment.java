/*
 * Shows the loaded news items as swipeable pages, one NewsFragment per item, opening at the index
 * passed to create. While attached it hides the host's action bar and observes the NewsData
 * singleton, and each update makes the pager re-read the shared item count. onDetach shows the bar
 * again and stops observing. On every page change the callback records the new index, asks for
 * more items in the current category once the user is on one of the last two pages, and shows an
 * ad unless the no-ads purchase is active.
 */
package com.beldarix.beldarix2015.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.util.Ads;

import java.util.Observable;
import java.util.Observer;

public class NewsPagerFragment extends Fragment implements Observer {
    public static final String TAG = "FeedPagerFragment";
    private ViewPager2 viewPager;
    private int position;
    private NewsPagerAdapter adapter;
    public BeldaRixHome mActivity;
    
    /**
     * The start index travels in the arguments bundle under "position" so that onCreate can read
     * it back, which means instances must come from this factory for getArguments() to be non-null
     * there.
     */
    public static NewsPagerFragment create(int position) {
        NewsPagerFragment fragment = new NewsPagerFragment();

        //Create a bundle to hold the data passed
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        //Set the bundle data to fragment
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host must be a BeldaRixHome, because later code calls its action bar,
            // purchaseNoAds and onBackPressed through mActivity.
            mActivity = (BeldaRixHome) activity;
            if (mActivity.getSupportActionBar() != null) {
                mActivity.getSupportActionBar().hide();
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onViewSelected");
        }
        // Paired with deleteObserver in onDetach, so updates arrive only while the fragment is
        // attached.
        NewsData.getInstance().addObserver(this); // Observable observer
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        // A retained instance keeps the position field across configuration changes, so a
        // recreated view reopens on the last page viewed.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // onAttach runs before onCreate, so mActivity is already set here.
        if(!mActivity.purchaseNoAds()) {
            Ads.show(mActivity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_news_pager, container, false);
        viewPager = rootView.findViewById(R.id.view_pager);
        adapter = new NewsPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(position,false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                NewsPagerFragment.this.position = position;
                int size = adapter.getItemCount();
                // The next batch is requested when the current index is within two of the end,
                // with the current size as the offset; for example, with 10 items, pages 8 and 9
                // trigger a load from offset 10, but page 7 does not.
                if (size - position < 3)
                    NewsData.doGetRssItems(mActivity, NewsData.getInstance().Category, size, false);
                if(!mActivity.purchaseNoAds()) {
                    Ads.show(mActivity);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mActivity.getSupportActionBar() != null) {
            mActivity.getSupportActionBar().show();
        }
        mActivity = null;
        NewsData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            mActivity.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The adapter is null until onCreateView runs, and a notification may arrive between
        // onAttach and then.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private class NewsPagerAdapter extends FragmentStateAdapter {
        public NewsPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return NewsFragment.create(position);
        }

        @Override
        public int getItemCount() {
            // The count is read live from the singleton's list on every call, so
            // notifyDataSetChanged picks up items appended by a load.
            return NewsData.getInstance().Items.size();
        }
    }
}
