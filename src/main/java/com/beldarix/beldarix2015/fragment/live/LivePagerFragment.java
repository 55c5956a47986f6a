/*
 * Pages through the live matches, one LiveMatchFragment per entry of LiveData's Calendar.Partite,
 * starting at the index given to create. The fragment observes LiveData from onAttach to onDetach;
 * each change makes the pager adapter rebuild, so the page count follows the list size. Swipes,
 * the bound arrow indicator and the previous/next menu actions all act on the same ViewPager2. An
 * ad is shown on every page selection and on every resume unless the host reports the no-ads
 * purchase.
 */
package com.beldarix.beldarix2015.fragment.live;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.LiveData;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.view.ViewPager2ArrowIndicator;

import java.util.Observable;
import java.util.Observer;

public class LivePagerFragment extends Fragment implements Observer {

  // parent activity
  private BeldaRixHome activity;

  /**
   * Read once in onCreate and then updated by the page callback; since the instance is retained,
   * onCreateView restores the last selected page after a configuration change.
   */
  private int position;

  // Page pager
  private ViewPager2 pager;
  private LivePagerAdapter pagerAdapter;
  private ViewPager2ArrowIndicator arrowIndicator;

  public LivePagerFragment() {

  }

  public static LivePagerFragment create(int index) {
    LivePagerFragment fragment=new LivePagerFragment();
    Bundle args=new Bundle();
    args.putInt("position",index);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      activity=(BeldaRixHome) context;
    }
    catch (final ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement onViewSelected");
    }
    LiveData.getInstance().addObserver(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getInt without a default yields 0 if the key is missing, which opens the first match.
    position= getArguments().getInt("position");
    setRetainInstance(true);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    setupMenu();
    activity.setTitle(this,getString(R.string.voti_live).toUpperCase()+(LiveData.getInstance().Calendar.Giornata!=0?" - "+LiveData.getInstance().Calendar.Giornata+"°":""),"Redazione Example");
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout containing a title and body text.
    View rootView=inflater.inflate(R.layout.fragment_pager_live, container, false);

    // Locate the ViewPager
    pager=rootView.findViewById(R.id.view_pager);

    arrowIndicator=rootView.findViewById(R.id.viewPagerArrowIndicator);
    arrowIndicator.bind(pager);

    // init ArrowIndicator style
    arrowIndicator.setArrowIndicatorRes(R.drawable.icon_minore_dark_30,R.drawable.icon_maggiore_dark_30,0);

    // Fill adapter
    pagerAdapter=new LivePagerAdapter(this);
    // The adapter must be set before the setCurrentItem call below; passing false jumps to that
    // page without animation.
    pager.setAdapter(pagerAdapter);

    // setup position
    pager.setCurrentItem(position,false);

    pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int selectedPos) {
        // Saving the page here is what the retained instance restores in onCreateView.
        position=selectedPos;
        // show ad (if it was visible)
        if (getActivity() !=null) {
          if (!activity.purchaseNoAds()) {
            Ads.show(activity);
          }
        }
      }
    });

    return rootView;
  }


  @Override
  public void onDetach() {
    super.onDetach();
    LiveData.getInstance().deleteObserver(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int itemID=item.getItemId();

    switch (itemID) {
      case R.id.action_refresh:
        LiveData.doGetLive(activity);
        return true;
      case R.id.action_previous:
        // Stays put on the first page rather than going below 0.
        if (pager.getCurrentItem()>0) {
          pager.setCurrentItem(pager.getCurrentItem()-1);
        }
        return true;
      case R.id.action_next:
        // With 5 matches, next moves only while the current page is below 4.
        if (pager.getCurrentItem()<pagerAdapter.getItemCount()-1) {
          pager.setCurrentItem(pager.getCurrentItem()+1);
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    LiveData.setupGetLivePeriodicTask(activity);
    // show ad (if it was visible)
    if (!activity.purchaseNoAds()) Ads.show(activity);
  }

  @Override
  public void update(Observable observable, Object data) {
    // notifyDataSetChanged makes the pager re-read getItemCount; pagerAdapter is null until the
    // first onCreateView, hence the check.
    RecyclerView.Adapter adapter = pagerAdapter;
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  private class LivePagerAdapter extends FragmentStateAdapter {

    public LivePagerAdapter(Fragment fragment) {
      super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
      // The page index is also the index into Calendar.Partite, the same index the live list
      // passes to create.
      return LiveMatchFragment.create(position);
    }

    @Override
    public int getItemCount() {
      // Read on every call, so the count tracks the list as it currently stands in LiveData.
      return LiveData.getInstance().Calendar.Partite.size();
    }
  }

  private void setupMenu() {
  }
}
