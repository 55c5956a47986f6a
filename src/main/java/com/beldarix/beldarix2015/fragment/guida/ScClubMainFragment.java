/*
 * Shows the guide's club cards as a list backed by GuidaData's shared Clubs collection, and opens
 * the club pager at the tapped position. The fragment registers as a GuidaData observer in
 * onAttach and removes itself in onDetach. In between, each GuidaData notification refreshes the
 * list adapter through update. onStart asks GuidaData for the club cards on each start. Unless the
 * host reports the no-ads purchase, the club adapter is wrapped in an ad-inserting adapter, and an
 * extra ad is shown through Ads on creation.
 */
package com.beldarix.beldarix2015.fragment.guida;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.SchedeClubArrayAdapter;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.rvadapter.RecyclerViewAdAdapter;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;

import java.util.Observable;
import java.util.Observer;

public class ScClubMainFragment extends Fragment implements Observer
{
    /**
     * Host activity captured in onAttach. onCreate and onCreateView rely on it already being set,
     * which the fragment lifecycle ensures.
     */
    private BeldaRixHome activity;
    private EmptyRecyclerView clubList;
    /**
     * Created in onCreateView, so it is still null for notifications that arrive between onAttach
     * and the first view creation.
     */
    private SchedeClubArrayAdapter clubAdapter;

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try {
            // The host must be a BeldaRixHome; any other host fails here with the host's
            // description in the message.
            this.activity = (BeldaRixHome) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement onViewSelected");
        }

        GuidaData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across host recreation, while onDetach and onAttach
        // still remove and re-add the observer registration.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (!activity.purchaseNoAds())
            Ads.show(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items left by other fragments, so only this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.sc_team_list_ab_menu, menu);
        updateTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_schede_club_list, container, false);
        
        clubList = view.findViewById(R.id.sc_club_list);
        clubList.setHasFixedSize(true);
        
    	// The adapter is given GuidaData's Clubs collection, and later changes reach the list
    	// through notifyDataSetChanged in update.
    	clubAdapter = new SchedeClubArrayAdapter(activity, GuidaData.getInstance().Clubs);
    	clubAdapter.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(View view, int position)
			{
	            // The clicked position is passed on as the pager's start index into the same Clubs
	            // collection.
	            activity.showFragment(ScClubPagerFragment.create(position));
			}
        });

    	if (!activity.purchaseNoAds()) {
            // The builder gets two leaderboard ad unit strings and an ad-item interval of 3, and
            // the resulting adapter wraps clubAdapter.
            RecyclerViewAdAdapter adAdapter = RecyclerViewAdAdapter.Builder.with(new String[]{
                            getString(R.string.moving_leaderboard_squadra_1),
                            getString(R.string.moving_leaderboard_squadra_2),
                    }, clubAdapter)
                            .adItemInterval(3)
                            .build();
            clubList.setAdapter(adAdapter);
        }
        else
            clubList.setAdapter(clubAdapter);

        
    	clubList.setLayoutManager(new LinearLayoutManager(activity));
    	clubList.setEmptyView(view.findViewById(R.id.emptyview), R.string.no_teams_found);

    	return view;
    }
    

    @Override
    public void onDetach()
    {
    	super.onDetach();
    	
    	GuidaData.getInstance().deleteObserver(this);
    }

    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
    	int itemId = item.getItemId();
        switch(itemId)
        {
            case android.R.id.home:
                // The home button finishes the whole host activity rather than popping this
                // fragment.
                getActivity().finish();
        		return true;

            case R.id.action_allread:
                // Handles the mark-all-read menu item by calling GuidaData, then logs an analytics
                // event with this list as the referral.
                GuidaData.doSegnaSchedeClubLette(activity);
                Analytics.Event.with(activity).name("e_segnaTuttiLetti").referral("gafListaClub").send();
               	return true;
        }
        
		return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Analytics.Screen.with(activity).name("s_gafListaClub").send();
    }

    @Override
    public void onStart()
    {
    	super.onStart();
        // Requests the club cards on each start, so returning to the list asks for them again.
        GuidaData.doGetSchedeClub(activity);
    }

    private void updateTitle()
    {
        activity.setTitle(this, getString(R.string.guida), "");
    }
    
    public static ScClubMainFragment create()
    {
    	ScClubMainFragment f = new ScClubMainFragment();
    	return f;
    }
    
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Guards against notifications that arrive before onCreateView has built the adapter.
		if (clubAdapter != null)
			clubAdapter.notifyDataSetChanged();
	}
}
