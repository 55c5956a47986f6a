/*
 * Lists the entries of ProbFormData's ProbFormList in an EmptyRecyclerView. Tapping a row opens
 * ProbFormPagerFragment at that row's position. The fragment observes the ProbFormData singleton
 * from attach to detach. Each resume and each refresh action requests both ProbFormData and
 * MainStatusData again. When ProbFormData notifies its observers, update() pushes the current list
 * into the adapter and refreshes the title. If the fragment was built with a match index, that
 * same update also opens the pager once at that index.
 */
package com.beldarix.beldarix2015.fragment.probform;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.ProbFormArrayAdapter;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.ProbFormData;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.view.DividerItemDecoration;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ProbFormMainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Observer {

    private EmptyRecyclerView recyclerView;
    private ProbFormArrayAdapter adapter;
    private LinearLayoutManager layoutManager;
    private BeldaRixHome activity;
    /**
     * Pending pager position: -1 means none. Any other value is opened on the first update() that
     * finds the adapter built, and is then reset to -1.
     */
    private int matchIndex;

    /**
     * Builds the list with no pending match, the same as create(-1).
     */
    public static ProbFormMainFragment create() {
        ProbFormMainFragment fragment = new ProbFormMainFragment();
        Bundle args = new Bundle();
        args.putInt("indexPartita", -1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list so that the pager opens at index as soon as the first data update arrives
     * after the view exists.
     */
    public static ProbFormMainFragment create(int index) {
        ProbFormMainFragment fragment = new ProbFormMainFragment();
        Bundle args = new Bundle();
        args.putInt("indexPartita", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        // Registered here and removed in onDetach, so update() can arrive before onCreateView has
        // run; update() checks for a null adapter for that reason.
        ProbFormData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the argument is absent, so no pager is opened.
        matchIndex = getArguments().getInt("indexPartita", -1);

        // A retained instance skips onCreate on configuration changes, so matchIndex is not
        // re-read from the arguments after it has been cleared.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The subtitle is the "giornata" string plus the id only when Giornata.id is nonzero;
        // otherwise it is empty.
        activity.setTitle(this, getString(R.string.prob_form), (ProbFormData.getInstance().Giornata.id != 0 ? getString(R.string.giornata) + " " + ProbFormData.getInstance().Giornata.id : ""));
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var view = inflater.inflate(R.layout.fragment_prob_form_list, container, false);

        recyclerView = view.findViewById(R.id.probform_list);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        // Starts with an empty Vector; real rows arrive only through update() calling setData.
        adapter = new ProbFormArrayAdapter(activity, new Vector<>());
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row position is passed straight to the pager, whose pages index the same
                // ProbFormList that update() gives this adapter.
                activity.showFragment(ProbFormPagerFragment.create(position));
            }
        });

        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setEmptyView(view.findViewById(R.id.emptyview), R.string.prob_form_non_disponibili);

        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ProbFormData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Refresh issues the same two requests as onResume; the list changes later,
                // through update().
                ProbFormData.doGetProbabiliFormazioni(activity);
                MainStatusData.doGetMainStatus(activity, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-requests both datasets, so returning from the pager reloads the list
        // before the screen view is logged.
        ProbFormData.doGetProbabiliFormazioni(activity);
        MainStatusData.doGetMainStatus(activity, 0);
        Analytics.Screen.with(activity).name("s_probForm").send();
    }

    @Override
    public void update(Observable obs, Object obj) {
        // Before onCreateView the adapter is null, so neither the list nor a pending jump is
        // handled yet, although the title below is still updated.
        if (adapter != null) {
            adapter.setData(ProbFormData.getInstance().ProbFormList);
            if (matchIndex != -1) {
                activity.showFragment(ProbFormPagerFragment.create(matchIndex));
                // Clears both the argument and the field so the jump fires once. For example,
                // after create(3) the first update opens page 3 and later updates only refresh the
                // rows.
                getArguments().putInt("indexPartita", -1);
                matchIndex = -1;
            }
        }
        // The title is only overwritten when a nonzero id has loaded, so an earlier title stays
        // until then.
        if (ProbFormData.getInstance().Giornata.id != 0) {
            activity.setTitle(this, getString(R.string.prob_form), getString(R.string.giornata) + " " + ProbFormData.getInstance().Giornata.id);
        }
    }
}
