/*
 * Shows the players in MercatoData's mSvincolati list, split into four ruolo tabs, with a search
 * box, a filter dialog and, unless the user bought the no-ads option, ads mixed into the rows. All
 * filter state lives in the shared MercatoData.mFilter. Each tab, search or dialog change writes
 * that filter and calls doGetCalciatoriDisponibili. The new results come back through update(),
 * which redraws the rows and the per-ruolo counters. The fragment registers with MercatoData and
 * MainStatusData in onAttach and unregisters in onDetach, so notifications only reach it while it
 * is attached. Tapping a row opens MercatoSvincolatiPagerFragment at that position.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.FilterArrayAdapter;
import com.beldarix.beldarix2015.adapter.MercatoCalciatoriArrayAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.mercato.MercatoCarrello;
import com.beldarix.beldarix2015.model.mercato.MercatoLega;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.rvadapter.RecyclerViewAdAdapter;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.BottomSheetMaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.tabs.TabLayout;

import java.util.Observable;
import java.util.Observer;

public class MercatoSvincolatiListFragment extends Fragment implements Observer, IOnBackPressed {

    private static final String TAG = MercatoSvincolatiListFragment.class.toString();
    private BeldaRixHome home;

    private MercatoCalciatoriArrayAdapter adapter;
    private EmptyRecyclerView list;
    private FilterArrayAdapter filterAdapter;
    private TabLayout tabLayout;
    /**
     * Both values come from the arguments in onCreate. When standalone is true, this fragment sets
     * MercatoData.mSquadra, loads the movements and sets the title itself.
     */
    private Squadra squadra;
    private boolean standalone;

    /**
     * Puts the team and the flag in the arguments bundle rather than in fields, so they survive
     * fragment recreation. onCreate reads them back under the same keys.
     */
    public static MercatoSvincolatiListFragment create(Squadra s, boolean standalone) {
        MercatoSvincolatiListFragment f = new MercatoSvincolatiListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fsquadra", s);
        bundle.putSerializable("standalone", standalone);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Reloads mFilter with loadFromSP before building the rows, so the dialog shows the stored
     * filter and not unsaved edits. The list only reloads when one of the two buttons is pressed.
     * Closing the dialog any other way leaves the list as it was.
     */
    private void showFilterDialog() {
        MercatoData.getInstance().mFilter.loadFromSP(home, true);
        filterAdapter.build(MercatoData.getInstance().mFilter, true);
        final AbstractDialog d = new BottomSheetMaterialDialog.Builder(home)
                .setCustomLayout(R.layout.fragment_recyclerview)
                .showCloseBtn(true)
                .setPositiveButton(android.R.string.ok,
                        new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                MercatoData.getInstance().mFilter.saveToSP(home, true);
                                MercatoData.getInstance().mFilter.toEvent(home).referral("svincolati").send();
                                MercatoData.doGetCalciatoriDisponibili(home);
                                dialogInterface.dismiss();
                            }
                        })
                .setNegativeButton(R.string.reset,
                        new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // cleanSP followed by loadFromSP puts the filter back to its
                                // stored defaults. The adapter is then rebuilt so the dialog rows
                                // show the reset before the list is requested again.
                                MercatoData.getInstance().mFilter.cleanSP(home);
                                MercatoData.getInstance().mFilter.loadFromSP(home, true);
                                MercatoData.getInstance().mFilter.toEvent(home).referral("svincolati").send();
                                filterAdapter.build(MercatoData.getInstance().mFilter, true);
                                MercatoData.doGetCalciatoriDisponibili(home);
                                dialogInterface.dismiss();
                            }
                        }).build();
        // The custom layout only supplies an empty RecyclerView. It gets a layout manager and the
        // filter adapter here; without the layout manager no rows would be drawn.
        RecyclerView rv = d.getCustomView().findViewById(R.id.recyclerview_list);
        rv.setLayoutManager(new LinearLayoutManager(home));
        rv.setAdapter(filterAdapter);
        d.show();
        Analytics.Screen.with(home).name("s_filtraOrdina").send();
    }

    /**
     * Builds the custom view for one ruolo tab: a role icon and a counter TextView tinted in that
     * role's colour. onCreateView only passes 1 to 4, matching the four cases. The counter text is
     * filled in later by updateRuoliTabs.
     */
    public View newRuoloTab(int ruolo) {
        View v = LayoutInflater.from(home).inflate(R.layout.mercato_cal_list_tab_indicator, null);
        ImageView icon = v.findViewById(R.id.ruolo_icon);
        TextView acq = v.findViewById(R.id.ruolo_acquisti);
        int res = 0;
        int color = 0;
        switch (ruolo) {
            case 1:
                res = R.drawable.id_ruolo_1_txt;
                color = R.color.color_P;
                break;
            case 2:
                res = R.drawable.id_ruolo_2_txt;
                color = R.color.color_D;
                break;
            case 3:
                res = R.drawable.id_ruolo_3_txt;
                color = R.color.color_C;
                break;
            case 4:
                res = R.drawable.id_ruolo_4_txt;
                color = R.color.color_A;
                break;
        }
        icon.setImageResource(res);
        acq.setTextColor(ContextCompat.getColor(home, color));
        return v;
    }

    /**
     * The host must be a BeldaRixHome, or attaching fails with a ClassCastException. The filter is
     * loaded here, before onCreateView, so the tab preselection there reads the stored ruolo.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            home = (BeldaRixHome) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        MercatoData.getInstance().addObserver(this);
        MainStatusData.getInstance().addObserver(this);
        MercatoData.getInstance().mFilter.loadFromSP(home, true);
    }


    /**
     * substring is the text actually applied to the filter, and is empty while the typed query has
     * two characters or fewer. query keeps the raw typed text so a rebuilt menu can restore the
     * search box.
     */
    private String substring = "";
    private SearchView searchView;
    private String query = "";

    /**
     * Consumes the back press only to collapse an expanded search box. Returning false lets the
     * host handle back as usual. searchView is only set once onCreateOptionsMenu has run.
     */
    @Override
    public boolean onBackPressed() {
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        squadra = (Squadra) getArguments().getSerializable("fsquadra");
        standalone = getArguments().getBoolean("standalone");
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the menu and wires the SearchView to the shared filter. It also restores the last
     * query and, in standalone mode, sets the title.
     */
    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        super.onCreateOptionsMenu(m, inflater);
        inflater.inflate(R.menu.mercato_sc_list_ab_menu, m);
        /* Hooking up the SearchView */
        final MenuItem mi = m.findItem(R.id.action_search);
        searchView = ((SearchView) mi.getActionView());
        searchView.setQueryHint(getString(R.string.search_hint_asta));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                // queries of up to two characters do not filter
                if (newText.length() <= 2) newText = "";
                // A reload is only triggered when the effective text changes. For example, typing
                // "r" then "ro" keeps substring empty and reloads nothing. "ros" sets it and
                // reloads once, and deleting back to "ro" clears it and reloads once more.
                if (!substring.equals(newText)) {
                    substring = newText;
                    MercatoData.getInstance().mFilter.setSubstring(substring);
                    MercatoData.doGetCalciatoriDisponibili(home);
                }
                return true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search always clears the text filter and reloads. Returning false
                // leaves the SearchView to collapse itself as it normally does.
                substring = "";
                MercatoData.getInstance().mFilter.setSubstring(substring);
                MercatoData.doGetCalciatoriDisponibili(home);
                return false;
            }
        });

        // When the menu is rebuilt, for example after an invalidation, the search box is reopened
        // with the text the user had typed.
        if (query != null && query.length() > 0) {
            searchView.setIconified(false);
            searchView.setQuery(query, false);

        }
        if (standalone) {
            home.setTitle(this, getString(R.string.svincolati), "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mercato_cal_list, container, false);

        // Only standalone mode points MercatoData at the team from the arguments and requests
        // movements with false. The refresh menu action makes the same call with true.
        if (standalone) {
            MercatoData.getInstance().mSquadra = squadra;
            MercatoData.doGetGestioneMovimenti(home, false);
        }

        list = v.findViewById(R.id.sc_cal_list);
        list.setHasFixedSize(true);

        // The adapter reads mSvincolati and mFilter directly. That is why update() only needs
        // notifyDataSetChanged after MercatoData reloads.
        adapter = new MercatoCalciatoriArrayAdapter(home, MercatoData.getInstance().mSvincolati, MercatoData.getInstance().mFilter, standalone);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                home.showFragment(MercatoSvincolatiPagerFragment.create(position));
            }
        });
        // Without the no-ads purchase, the player adapter is wrapped so an ad row appears at an
        // interval of four items. Otherwise the plain adapter is used.
        if (!home.purchaseNoAds()) {
            RecyclerViewAdAdapter ad_adapter = RecyclerViewAdAdapter.Builder.with(
                    new String[]{getString(R.string.moving_leaderboard_rose_player_1), getString(R.string.moving_leaderboard_rose_player_2)}, adapter)
                    .adItemInterval(4)
                    .build();
            list.setAdapter(ad_adapter);
        } else {
            list.setAdapter(adapter);
        }

        list.setLayoutManager(new LinearLayoutManager(home));
        list.setEmptyView(v.findViewById(R.id.emptyview), R.string.no_players_found);

        tabLayout = v.findViewById(R.id.sliding_tabs);
        // The listener is attached before the tabs are added. Adding a tab with true selects it,
        // so the tab matching the stored ruolo reaches onTabSelected and triggers the first list
        // load.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0 to 3 map to ruolo 1 to 4; for example, the third tab sets ruolo
                // 3. The choice is saved so the next attach preselects it.
                MercatoData.getInstance().mFilter.setRuolo(tab.getPosition() + 1);
                MercatoData.getInstance().mFilter.saveToSP(home, true);
                MercatoData.doGetCalciatoriDisponibili(home);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Each tab is only selected when it matches mFilter.getRuolo(). With a stored ruolo of 2,
        // only the second tab is added as selected.
        tabLayout.addTab(tabLayout.newTab().setCustomView(newRuoloTab(1)), MercatoData.getInstance().mFilter.getRuolo() == 1);
        tabLayout.addTab(tabLayout.newTab().setCustomView(newRuoloTab(2)), MercatoData.getInstance().mFilter.getRuolo() == 2);
        tabLayout.addTab(tabLayout.newTab().setCustomView(newRuoloTab(3)), MercatoData.getInstance().mFilter.getRuolo() == 3);
        tabLayout.addTab(tabLayout.newTab().setCustomView(newRuoloTab(4)), MercatoData.getInstance().mFilter.getRuolo() == 4);

        // The first entry of mSquadre is used as the team for the counters. An empty list passes
        // null, and updateRuoliTabs then leaves the counters unchanged.
        updateRuoliTabs(MercatoData.getInstance().mLega, MercatoData.getInstance().mCarrello, MercatoData.getInstance().mSquadre.size() > 0 ? MercatoData.getInstance().mSquadre.get(0) : null);

        // Built here so showFilterDialog can reuse it and rebuild its rows each time the dialog
        // opens.
        filterAdapter = new FilterArrayAdapter(home);
        filterAdapter.build(MercatoData.getInstance().mFilter, true);
        return v;
    }

    /**
     * Removes the two registrations made in onAttach, so the singletons stop calling update on a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MercatoData.getInstance().deleteObserver(this);
        MainStatusData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
            case R.id.action_refresh:
                MercatoData.doGetGestioneMovimenti(home, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads squadra from the arguments and mLega from MercatoData. Both must be set before the
        // fragment resumes.
        Analytics.Screen.with(home).name("s_svincolati").param("legaType", squadra.isLocal() ? "offline" : "online")
                .param("tipoAcquisti", MercatoData.getInstance().mLega.tipoAcquisti).send();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Any MainStatusData notification redraws the rows. For MercatoData the argument is unboxed as
     * an int code. Codes 0 and 3 redraw the rows and recompute the counters, code 2 moves the tab
     * selection to the stored ruolo, and other codes are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MainStatusData) {
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if (observable instanceof MercatoData) {
            switch ((int) data) {
                case 0:
                case 3:
                    if (adapter != null) adapter.notifyDataSetChanged();
                    updateRuoliTabs(MercatoData.getInstance().mLega, MercatoData.getInstance().mCarrello, MercatoData.getInstance().mSquadre.size() > 0 ? MercatoData.getInstance().mSquadre.get(0) : null);
                    break;
                case 2:
                    // ruolo minus one gives the tab index. If that tab is already selected,
                    // TabLayout reports a reselection, which does nothing here, so no extra reload
                    // runs.
                    tabLayout.getTabAt(MercatoData.getInstance().mFilter.getRuolo() - 1).select();
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the main status once the view exists. The reply reaches update() through the
        // MainStatusData registration and redraws the rows.
        MainStatusData.doGetMainStatus(home, 0);
    }

    /**
     * For each ruolo, the counter shows the team's count plus the cart's purchases minus its
     * sales, over the league's quota. For example, 6 difensori with 1 bought and 0 sold in role 2
     * against a quota of 8 shows "7/8". With unlimitedRoles the quota is replaced by the infinite
     * string. Nothing changes when lega or squadra is null, or before all four tabs exist.
     */
    public void updateRuoliTabs(MercatoLega lega, MercatoCarrello carrello, Squadra squadra) {
        int dotazione_portieri, dotazione_difensori, dotazione_centrocampisti, dotazione_attaccanti;
        int organico_portieri, organico_difensori, organico_centrocampisti, organico_attaccanti;
        int organico_portieri_mod, organico_difensori_mod, organico_centrocampisti_mod, organico_attaccanti_mod;
        if (lega != null && squadra != null) {
            dotazione_portieri = lega.portieri;
            dotazione_difensori = lega.difensori;
            dotazione_centrocampisti = lega.centrocampisti;
            dotazione_attaccanti = lega.attaccanti;
            organico_portieri = squadra.portieri;
            organico_difensori = squadra.difensori;
            organico_centrocampisti = squadra.centrocampisti;
            organico_attaccanti = squadra.attaccanti;
            organico_portieri_mod = organico_portieri + carrello.getAcquisti(1) - carrello.getCessioni(1);
            organico_difensori_mod = organico_difensori + carrello.getAcquisti(2) - carrello.getCessioni(2);
            organico_centrocampisti_mod = organico_centrocampisti + carrello.getAcquisti(3) - carrello.getCessioni(3);
            organico_attaccanti_mod = organico_attaccanti + carrello.getAcquisti(4) - carrello.getCessioni(4);
            if (tabLayout.getTabCount() == 4) {
                TextView tv = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.ruolo_acquisti);
                tv.setText(lega.unlimitedRoles() ? (organico_portieri_mod + "/" + getString(R.string.infinite)) : organico_portieri_mod + "/" + dotazione_portieri);
                tv = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.ruolo_acquisti);
                tv.setText(lega.unlimitedRoles() ? (organico_difensori_mod + "/" + getString(R.string.infinite)) : organico_difensori_mod + "/" + dotazione_difensori);
                tv = tabLayout.getTabAt(2).getCustomView().findViewById(R.id.ruolo_acquisti);
                tv.setText(lega.unlimitedRoles() ? (organico_centrocampisti_mod + "/" + getString(R.string.infinite)) : organico_centrocampisti_mod + "/" + dotazione_centrocampisti);
                tv = tabLayout.getTabAt(3).getCustomView().findViewById(R.id.ruolo_acquisti);
                tv.setText(lega.unlimitedRoles() ? (organico_attaccanti_mod + "/" + getString(R.string.infinite)) : organico_attaccanti_mod + "/" + dotazione_attaccanti);
            }
        }
    }

}
