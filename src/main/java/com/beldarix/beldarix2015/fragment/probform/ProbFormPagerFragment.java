/*
 * Pages through every entry of ProbFormData's ProbFormList with a ViewPager2, one
 * ProbFormMatchFragment per entry. Each tab is titled with the home and away club names. The pager
 * starts at the position given to create. A bottom toolbar offers refresh, previous and next, all
 * routed through onOptionsItemSelected. The fragment observes ProbFormData and MainStatusData;
 * update() makes the pager recount its pages and refreshes the title. Ads.show runs when the
 * fragment is created and on each page selection, unless purchaseNoAds() is true.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.ProbFormData;
import com.beldarix.beldarix2015.model.ProbForm;
import com.beldarix.beldarix2015.model.core.Calendario;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.view.CenteringTabLayout;
import com.beldarix.beldarix2015.view.SplitToolbar;
import com.beldarix.beldarix2015.view.ViewPager2ArrowIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ProbFormPagerFragment extends Fragment implements Observer {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private ProbFormPagerAdapter pagerAdapter;
    /**
     * Initialised from the arguments and kept in step with the selected page by the page-change
     * callback.
     */
    private int currentPosition;
    private BeldaRixHome activity;
    private SplitToolbar bottomToolbar;
    private ViewPager2ArrowIndicator arrowIndicator;

    public static ProbFormPagerFragment create(int position) {
        ProbFormPagerFragment fragment = new ProbFormPagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    private void configureToolbar() {
        bottomToolbar.setVisibility(View.VISIBLE);
        // The menu is cleared before it is inflated, so a repeated onCreateOptionsMenu does not
        // add the items twice.
        bottomToolbar.getMenu().clear();
        bottomToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Toolbar clicks share the options-menu handler, so refresh, previous and next
                // behave the same from either place.
                return onOptionsItemSelected(menuItem);
            }
        });
        bottomToolbar.inflateMenu(R.menu.pager_tb_menu);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        ProbFormData.getInstance().addObserver(this);
        MainStatusData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the argument is missing.
        currentPosition = getArguments().getInt("position");

        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Because the instance is retained, this creation-time ad is not shown again on a
        // configuration change.
        if (!activity.purchaseNoAds()) Ads.show(activity);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        configureToolbar();
        activity.setTitle(this, getString(R.string.prob_form), (ProbFormData.getInstance().Giornata.id != 0 ? getString(R.string.giornata) + " " + ProbFormData.getInstance().Giornata.id : ""));
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        var view = inflater.inflate(R.layout.fragment_pager_minitab, container, false);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tablayout);

        arrowIndicator = view.findViewById(R.id.viewPagerArrowIndicator);
        arrowIndicator.setColor(R.color.white);
        arrowIndicator.bind(viewPager);

        pagerAdapter = new ProbFormPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // With false the pager jumps straight to the start page instead of scrolling through the
        // pages before it.
        viewPager.setCurrentItem(currentPosition, false);
        // The mediator creates one tab per page and fills each tab through bindTabTitle.
        new TabLayoutMediator(tabLayout, viewPager, this::bindTabTitle).attach();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Checks getActivity so that no ad is shown for a selection that happens after the
                // fragment has left its activity.
                if (getActivity() != null && !activity.purchaseNoAds()) {
                    Ads.show(activity);
                }
            }
        });

        bottomToolbar = view.findViewById(R.id.bottom_toolbar);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ProbFormData.getInstance().deleteObserver(this);
        MainStatusData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                ProbFormData.doGetProbabiliFormazioni(activity);
                MainStatusData.doGetMainStatus(activity, 0);
                return true;
            case R.id.action_previous:
                // Previous stops at page 0 and next stops at the last page. For example, with 10
                // entries next does nothing on page 9.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                return true;
            case R.id.action_next:
                if (viewPager.getCurrentItem() < pagerAdapter.getItemCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(Observable obs, Object obj) {
        // Calling notifyDataSetChanged makes the pager read getItemCount again, so the number of
        // pages follows the current list size.
        if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
        if (ProbFormData.getInstance().Giornata.id != 0) {
            activity.setTitle(this, getString(R.string.prob_form), getString(R.string.giornata) + " " + ProbFormData.getInstance().Giornata.id);
        }
    }

    private void bindTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(pagerAdapter.getPageTitle(position));
    }

    private class ProbFormPagerAdapter extends FragmentStateAdapter {
        public ProbFormPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        /**
         * Titles are read live from the list; a position past the end gives a null title.
         */
        public CharSequence getPageTitle(int position) {
            Vector<ProbForm> list = ProbFormData.getInstance().ProbFormList;
            if (position < list.size()) {
                // Each ProbForm entry is read as a Calendario.Partita to get the two club names.
                Calendario.Partita partita = list.get(position);
                return partita.nomeClubH + " - " + partita.nomeClubA;
            } else return null;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Only the index is passed; the match fragment looks its entry up in ProbFormList when
            // its view is created.
            return ProbFormMatchFragment.create(position);
        }

        @Override
        public int getItemCount() {
            return ProbFormData.getInstance().ProbFormList.size();
        }
    }
}
