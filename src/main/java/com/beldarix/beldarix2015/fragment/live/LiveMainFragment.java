/*
 * Lists the live matches of the current round and refreshes them whenever the LiveData singleton
 * changes. The fragment is an Observer from onAttach to onDetach. onViewCreated triggers a fetch,
 * onResume sets up the periodic fetch task, and each update pushes Calendar.Partite into the
 * adapter and rewrites the title with the round number. Tapping a row opens LivePagerFragment at
 * that row's position, and so does a pending match index given to create. That index is consumed
 * by the first update that finds the adapter in place, then reset to -1 both in the field and in
 * the arguments.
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.LiveArrayAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.LiveData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LiveMainFragment extends Fragment implements Observer {

  private BeldaRixHome activity;

  /**
   * -1 means no pending match; any other value is the page LivePagerFragment opens on the first
   * data update.
   */
  private int matchIndex;

  private EmptyRecyclerView liveList;
  private LiveArrayAdapter adapter;
  private LinearLayoutManager layoutManager;

  public LiveMainFragment() {
  }

  /**
   * General purpose factory for building the fragment
   */
  public static LiveMainFragment create(int matchIndex) {
    LiveMainFragment fragment = new LiveMainFragment();
    Bundle args = new Bundle();
    args.putInt("indexPartita", matchIndex);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * General purpose factory for building the fragment
   */
  public static LiveMainFragment create() {
    // Stores -1, so the list is shown without jumping to a match.
    LiveMainFragment fragment = new LiveMainFragment();
    Bundle args = new Bundle();
    args.putInt("indexPartita", -1);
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
    // Registered here and removed in onDetach, so updates arrive only while attached.
    LiveData.getInstance().addObserver(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Defaults to -1 if the key is absent.
    matchIndex=getArguments().getInt("indexPartita",-1);
    // The retained instance keeps matchIndex across configuration changes, and onCreate does not
    // run again, while views are rebuilt in onCreateView.
    setRetainInstance(true);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is not cleared here, so this item is added to whatever the menu already holds.
    MenuItem notificationMenu=menu.add(0, R.id.action_notification_prefs, 0, R.string.acquista);
    notificationMenu.setIcon(R.drawable.ic_bell_white_48dp);
    notificationMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    // The round suffix appears only when Giornata is non-zero: for round 12 the title is the
    // upper-cased voti_live text plus " - 12°".
    activity.setTitle(this,getString(R.string.voti_live).toUpperCase()+(LiveData.getInstance().Calendar.Giornata!=0?" - "+LiveData.getInstance().Calendar.Giornata+"°":""),"Redazione Example");

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout containing a title and body text.
    View rootView=inflater.inflate(R.layout.fragment_live_list, container, false);

    // Init recycler view
    liveList=rootView.findViewById(R.id.live_list);
    liveList.setHasFixedSize(true);
    // Starts empty; update fills it from LiveData.
    adapter=new LiveArrayAdapter(activity,new ArrayList<>());
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // A row position maps directly to a page, since the list and the pager both index
        // Calendar.Partite.
        activity.showFragment(LivePagerFragment.create(position));
      }
    });

    layoutManager=new LinearLayoutManager(activity);
    liveList.setLayoutManager(layoutManager);

    // set empty view
    liveList.setEmptyView(rootView.findViewById(R.id.emptyview), R.string.form_non_ufficializzate);

    // set adapter
    liveList.setAdapter(adapter);

    return rootView;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fetching only once the adapter exists lets the resulting update fill the list.
    LiveData.doGetLive(activity);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Only the observer is removed; the activity field is left set.
    LiveData.getInstance().deleteObserver(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    final int itemId=item.getItemId();

    switch (itemId) {
      case R.id.action_notification_prefs:
        Fragments.showNotificationPrefsFragment(activity,"live");
        return true;
      case R.id.action_refresh:
        // Runs the same fetch as onViewCreated.
        LiveData.doGetLive(activity);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Called on every resume, so the periodic fetch is set up again each time the screen returns.
    LiveData.setupGetLivePeriodicTask(activity);

    // Analytics
    Analytics.Screen.with(activity).name("s_live").send();
  }

  @Override
  public void update(Observable observable, Object data) {
    // An update may arrive before onCreateView has built the adapter; the pending index then waits
    // for a later update.
    if (adapter != null) {
      adapter.setData(LiveData.getInstance().Calendar.Partite);
      if (matchIndex!=-1) {
        activity.showFragment(LivePagerFragment.create(matchIndex));
        matchIndex=-1;
        // The argument is reset as well, so a fragment recreated from its arguments does not
        // reopen the pager.
        getArguments().putInt("indexPartita", -1);
      }
    }
    // The title is rebuilt on each update so the round number follows the latest data.
    activity.setTitle(this,getString(R.string.voti_live).toUpperCase()+(LiveData.getInstance().Calendar.Giornata!=0?" - "+LiveData.getInstance().Calendar.Giornata+"°":""),"Redazione Example");
  }

}
