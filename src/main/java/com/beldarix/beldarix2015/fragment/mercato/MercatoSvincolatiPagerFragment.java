/*
 * Pages through the same mSvincolati list as the list screen, one ScCalciatoreFragment per player,
 * starting at the position passed to create. Selecting a page stores the new position, marks that
 * player as read through GuidaData and invalidates the options menu. Rebuilding the menu runs
 * setupToolbar, which enables the buy action only when the current player is not in the cart. Any
 * MercatoData notification refreshes the pages and the menu the same way. Bottom-toolbar clicks go
 * through onOptionsItemSelected like activity menu items.
 */
package com.beldarix.beldarix2015.fragment.mercato;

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
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.guida.ScCalciatoreFragment;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.view.SplitToolbar;

import java.util.Observable;
import java.util.Observer;

public class MercatoSvincolatiPagerFragment extends Fragment implements Observer {

    private BeldaRixHome home;
    /**
     * Index of the page in mSvincolati. It starts from the argument and follows page changes, and
     * setupToolbar reads it.
     */
    private int position;
    private ViewPager2 viewPager;
    private SplitToolbar bottomToolbar;
    private SvincolatiPagerAdapter adapter;

    public static MercatoSvincolatiPagerFragment create(int p) {
        MercatoSvincolatiPagerFragment f = new MercatoSvincolatiPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", p);
        f.setArguments(bundle);
        return f;
    }

    /**
     * The toolbar is cleared and reinflated on every menu rebuild, so items never pile up. The buy
     * item is only added while position is inside mSvincolati. Its enabled state is checked
     * against a Calciatore built from the id alone.
     */
    private void setupToolbar() {
        bottomToolbar.setVisibility(View.VISIBLE);
        bottomToolbar.getMenu().clear();
        bottomToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onOptionsItemSelected(menuItem);
            }
        });

        bottomToolbar.inflateMenu(R.menu.pager_tb_menu);
        if (position < MercatoData.getInstance().mSvincolati.size()) {
            int id_calciatore = MercatoData.getInstance().mSvincolati.get(position).getId();
            // buy action, disabled when the player is already in the cart
            MenuItem item = bottomToolbar.getMenu().add(0, R.id.action_assign, 1, R.string.acquista);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setEnabled(!MercatoData.getInstance().mCarrello.Acquisti.contains(new Calciatore(id_calciatore)));
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity is not a BeldaRixHome, throw an exception
        try {
            home = (BeldaRixHome) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        MercatoData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        setHasOptionsMenu(true);
    }

    /**
     * Clearing the menu drops the activity's top-bar items, so this screen only offers the
     * bottom-toolbar actions. setupToolbar needs bottomToolbar, which onCreateView sets.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        home.setTitle(this, getString(R.string.acquisti_cessioni), "");
        setupToolbar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pager_schede, container, false);
        viewPager = v.findViewById(R.id.view_pager);
        adapter = new SvincolatiPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // The page-change callback is registered only after this jump. The starting player is
        // therefore marked as read here, and an out-of-range position leaves the pager on its
        // first page.
        if (position >= 0 && position < MercatoData.getInstance().mSvincolati.size()) {
            viewPager.setCurrentItem(position, false);
            GuidaData.doSetScCalciatoreRead(home, MercatoData.getInstance().mSvincolati.get(position).getId());
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(final int position) {
                // Assigns the field, which the parameter hides, so later menu rebuilds use the
                // page now shown.
                MercatoSvincolatiPagerFragment.this.position = position;
                if (MercatoSvincolatiPagerFragment.this.position < MercatoData.getInstance().mSvincolati.size()) {
                    GuidaData.doSetScCalciatoreRead(home, MercatoData.getInstance().mSvincolati.get(MercatoSvincolatiPagerFragment.this.position).getId());
                }
                if (home != null) {
                    home.supportInvalidateOptionsMenu();
                }
            }
        });
        bottomToolbar = v.findViewById(R.id.bottom_toolbar);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MercatoData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_assign:
                // Uses the pager's current item, not the stored position, to pick the player for
                // the assign dialog.
                Dialogs.Popup.showAssegnaDialog(home, MercatoData.getInstance().mSvincolati.get(viewPager.getCurrentItem()));
                return true;
            case R.id.action_next:
                // Next and previous stay within 0 and getItemCount() minus one, so nothing happens
                // at either end.
                if (viewPager.getCurrentItem() < (adapter.getItemCount() - 1))
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            case R.id.action_previous:
                if (viewPager.getCurrentItem() > 0) viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every MercatoData notification refreshes the pages and rebuilds the menu, whatever code it
     * carries.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (adapter != null) adapter.notifyDataSetChanged();
        if (home != null) home.supportInvalidateOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The page count is read from mSvincolati each time it is asked for, so a reloaded list
     * changes the pages after notifyDataSetChanged. Each page is created with its position and the
     * value 1.
     */
    private class SvincolatiPagerAdapter extends FragmentStateAdapter {
        public SvincolatiPagerAdapter(Fragment f) {
            super(f);
        }

        @Override
        @NonNull
        public Fragment createFragment(int position) {
            return ScCalciatoreFragment.create(position, 1);
        }

        @Override
        public int getItemCount() {
            return MercatoData.getInstance().mSvincolati.size();
        }
    }
}
