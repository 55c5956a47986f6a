/*
 * Pages through the player cards in GuidaData's Players list with a ViewPager2, one
 * ScCalciatoreFragment per card, opening at the position given to create. Each page selection
 * marks that card read, rebuilds the options menu and may show an ad. Rebuilding the menu runs
 * setupToolbar, which refills the bottom SplitToolbar with the pager menu and a preference bar
 * bound to the current card; toolbar clicks go to onOptionsItemSelected for previous and next.
 * From onAttach to onDetach the fragment observes UserData and refreshes its pages and menu when
 * notified with 0.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.view.PlayerPrefBar;
import com.beldarix.beldarix2015.view.SplitToolbar;

import java.util.Observable;
import java.util.Observer;

public class ScCalciatorePagerFragment extends Fragment implements Observer {
    private static final String ARG_POSITION = "position";
    private static final String ARG_TYPE = "type";
    private BeldaRixHome homeActivity;
    private ViewPager2 viewPager;
    private PlayerPagerAdapter pagerAdapter;
    /**
     * currentPosition starts as the position argument and then follows the last selected page;
     * pageType is passed unchanged to every child page.
     */
    private int currentPosition, pageType;
    private SplitToolbar bottomToolbar;

    public static ScCalciatorePagerFragment create(int position, int type) {
        ScCalciatorePagerFragment fragment = new ScCalciatorePagerFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private class PlayerPagerAdapter extends FragmentStateAdapter {
        public PlayerPagerAdapter(Fragment fragment) {
            super(fragment);
        }
        @NonNull
        @Override
        public Fragment createFragment(int i) {
            // FragmentStateAdapter builds pages on demand and may destroy and rebuild them, so
            // each child is recreated from just its index and pageType.
            return ScCalciatoreFragment.create(i, pageType);
        }

        @Override
        public int getItemCount() {
            // The count is read live from the shared Players list, so the adapter has to be
            // notified when that list changes.
            return GuidaData.getInstance().Players.size();
        }
    }

    /**
     * Runs on every options-menu rebuild, so it clears the toolbar menu first; otherwise each page
     * change would add another copy of the items.
     */
    private void setupToolbar() {
        bottomToolbar.setVisibility(View.VISIBLE);
        bottomToolbar.getMenu().clear();
        bottomToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return ScCalciatorePagerFragment.this.onOptionsItemSelected(menuItem);
            }
        });

        Menu pagerMenu = bottomToolbar.getMenu();
        bottomToolbar.inflateMenu(R.menu.pager_tb_menu);
        // The preference item is added with order 1 next to the items inflated from pager_tb_menu,
        // and its action view hosts the preference bar.
        MenuItem prefMenuItem = pagerMenu.add(Menu.NONE, R.id.action_pref_bar, 1, R.string.action_inv_form);
        prefMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        prefMenuItem.setActionView(R.layout.schede_cal_pref_bar);
        final View mActionView = prefMenuItem.getActionView();
        // Skips wiring the bar when the current index has no card, e.g. an empty Players list,
        // where index 0 is not below size 0.
        if (viewPager.getCurrentItem() < GuidaData.getInstance().Players.size()) {
            final SchedaCalciatore scheda = GuidaData.getInstance().Players.get(viewPager.getCurrentItem());
            PlayerPrefBar.setupPlayerPrefBarItems(mActionView, scheda.preferenza, new PlayerPrefBar.PlayerPrefBarListener() {
                @Override
                public boolean onClicked(int newPreferenza) {
                    // The in-memory preferenza changes only when the database write succeeds; the
                    // click counts as handled either way.
                    if (DBManager.getInstance(homeActivity).setPlayerPreferenza(scheda.getId(), newPreferenza)) {
                        scheda.preferenza = newPreferenza;

                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a BeldaRixHome. Any other context fails here.
            homeActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        // Registration here is paired with deleteObserver in onDetach, so updates arrive only
        // while a host activity is attached.
        UserData.getInstance(homeActivity).addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as create does; the fragment has no defaults.
        currentPosition = getArguments().getInt(ARG_POSITION);
        pageType = getArguments().getInt(ARG_TYPE);
        // Needed so onCreateOptionsMenu runs, which is the only place the bottom toolbar gets
        // built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        homeActivity.setTitle(this, getString(R.string.guida), "");
        setupToolbar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager_schede, container, false);
        viewPager = rootView.findViewById(R.id.view_pager);
        pagerAdapter = new PlayerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // An out-of-range start, e.g. position 5 with 3 players, leaves the pager on page 0 and
        // marks nothing read.
        if ((currentPosition >= 0) && (currentPosition < GuidaData.getInstance().Players.size())) {
            viewPager.setCurrentItem(currentPosition, false);
            GuidaData.doSetScCalciatoreRead(homeActivity, GuidaData.getInstance().Players.get(currentPosition).getId());
        }
        // The callback is registered after the initial setCurrentItem, which is why the first card
        // is marked read explicitly above.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (currentPosition < GuidaData.getInstance().Players.size())
                    GuidaData.doSetScCalciatoreRead(homeActivity, GuidaData.getInstance().Players.get(currentPosition).getId());

                if (homeActivity != null) {
                    // Rebuilding the menu rebinds the preference bar to the newly selected card.
                    homeActivity.supportInvalidateOptionsMenu();
                    // An ad is shown only when neither purchase holds.
                    if (!homeActivity.purchaseNoAds() && !homeActivity.purchaseGuida(false))
                        Ads.show(homeActivity);
                }
            }
        });
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // homeActivity is still set here and is needed to reach UserData before it is cleared.
        UserData.getInstance(homeActivity).deleteObserver(this);
        homeActivity = null;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_previous:
                // Stops at the first page, so index 0 stays put.
                if (viewPager.getCurrentItem() > 0)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            case R.id.action_next:
                // With 10 cards, next does nothing on index 9.
                if (viewPager.getCurrentItem() < pagerAdapter.getItemCount()-1)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof UserData) {
            // Only notification 0 is acted on, and data must be an Integer for this cast; other
            // codes are ignored.
            switch ((Integer) data) {
                case 0:
                    if (pagerAdapter != null)
                        pagerAdapter.notifyDataSetChanged();
                    if (homeActivity != null)
                        homeActivity.supportInvalidateOptionsMenu();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


}
