/*
 * Hosts the local league settings as two tabs in a ViewPager: the league form and the teams list.
 * onCreate takes the Squadra passed to create, makes its league LocalData's current Lega, and
 * reloads SquadreLega from DBManager for that league's id; the child fragments work on these
 * shared fields. The fragment observes LocalData from attach to detach, and each notification
 * refreshes the pager adapter so the team count in the second tab's title stays current. The
 * delete menu action confirms through a dialog, removes the league with LocalData.removeLega, and
 * on success logs an analytics event and navigates back.
 */
package com.beldarix.beldarix2015.fragment.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.LocalData;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.tabs.TabLayout;

import java.util.Observable;
import java.util.Observer;

public class SettingsMainFragment extends Fragment implements Observer {

    private BeldaRixHome activity;
    private static final String TAG = SettingsMainFragment.class.toString();

    private ViewPager viewPager;
    private SettingsPagerAdapter pagerAdapter;

    /**
     * The Squadra is passed as a Serializable under "fsquadra", and onCreate reads it back under
     * that key.
     */
    public static SettingsMainFragment create(Squadra squadra) {
        SettingsMainFragment fragment = new SettingsMainFragment();
        Bundle args = new Bundle();
        args.putSerializable("fsquadra", squadra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Any host other than BeldaRixHome makes this cast fail, and the exception is rethrown
            // with a message.
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Activity must implement NavigationDrawerCallbacks.");
        }

        // Registers before onCreate fills LocalData, so changes made through the singleton from
        // then on reach update.
        LocalData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Squadra squadra = null;

        if (getArguments().getSerializable("fsquadra") != null) {
            squadra = (Squadra) getArguments().getSerializable("fsquadra");
        }

        setHasOptionsMenu(true);

        setRetainInstance(false);

        try {
            // If no Squadra was passed, squadra is null and this line throws; the catch below then
            // shows the database error toast instead of crashing.
            LocalData.getInstance().Lega = (LcLega) squadra.Lega;
            // The existing list is cleared and refilled in place rather than replaced, so other
            // holders of the same list see the new teams.
            LocalData.getInstance().SquadreLega.clear();
            LocalData.getInstance().SquadreLega.addAll(DBManager.getInstance(activity).getLcSquadre(LocalData.getInstance().Lega.getID()));
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

        // activity is non-null here because onAttach always runs before onCreate.
        if (!activity.purchaseNoAds()) {
            Ads.show(activity);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from other fragments before inflating this screen's own menu, which holds
        // the delete action.
        menu.clear();

        inflater.inflate(R.menu.league_settings_ab_menu, menu);

        updateTitle();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_main, container, false);

        viewPager = v.findViewById(R.id.viewpager);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabsLayout = v.findViewById(R.id.sliding_tabs);
        tabsLayout.setupWithViewPager(viewPager);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
        LocalData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.delete_lega) {
                new MaterialDialog.Builder(activity)
                        .setTitle(R.string.remove)
                        .setMessage(R.string.league_remove_confirm)
                        .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Navigates back only when removal succeeds, and the dialog is
                                // dismissed in either case.
                                if (LocalData.removeLega(activity, LocalData.getInstance().Lega)) {
                                    Analytics.Event.with(activity).name("e_legaLocaleDeleted").send();
                                    activity.onBackPressed();
                                }
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .build()
                        .show();
        }

        // The delete item also falls through to super, so the result is super's return value even
        // when the dialog was opened.
        return super.onOptionsItemSelected(menuItem);
    }

    private void updateTitle() {
        activity.setTitle(this, getString(R.string.setting_lega), "");
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.Screen.with(activity).name("s_legaLocaleSettings").send();
    }

    @Override
    public void update(Observable observable, Object o) {
        if(pagerAdapter != null) {
            // pagerAdapter is null until onCreateView runs, and notifications can arrive before
            // that because registration happens in onAttach.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh child fragment for each page on request; the two positions map to the two
     * title resources.
     */
    class SettingsPagerAdapter extends FragmentStatePagerAdapter {

        private int[] titles = {R.string.lega, R.string.squadre};
        final int count = 2;
        private Context context;

        public SettingsPagerAdapter(FragmentManager fm, Context ctx) {
            super(fm);

            context = ctx;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return SettingsLeagueFragment.create();
                case 1:
                    return SettingsTeamsFragment.create();

            }

            // With getCount fixed at 2, only positions 0 and 1 are ever requested, so null is not
            // returned in practice.
            return null;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only the second tab shows a count; for example, 8 teams in SquadreLega gives the
            // teams title followed by " (8)". The tabs come from this adapter through
            // setupWithViewPager, so notifyDataSetChanged in update rebuilds them with the new
            // count.
            return getString(titles[position]) + (position == 1 ? (" (" + LocalData.getInstance().SquadreLega.size() + ")") : "");
        }
    }
}
