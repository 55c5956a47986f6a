/*
 * Shows a filterable list of player cards taken from the shared GuidaData singleton, with four
 * role tabs, a text search, a filter bottom sheet and a long-press dialog that overrides a
 * player's role. Each user action writes into GuidaData's Filter or the database and then calls
 * GuidaData.doGetSchedeCalciatori to reload. The fragment observes GuidaData and MainStatusData
 * between attach and detach, and update only tells the list adapter to redraw; that adapter holds
 * GuidaData's Players vector directly. The spType argument picks the title and, when nonzero, a
 * preset filter that is applied on top of the saved one.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.FilterArrayAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.SchedeCalciatoriArrayAdapter;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.UpdateManager;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Constants;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.util.rvadapter.RecyclerViewAdAdapter;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.SplitToolbar;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.BottomSheetMaterialDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.tabs.TabLayout;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ScCalciatoreMainFragment extends Fragment implements Observer, IOnBackPressed
    {
    private BeldaRixHome activity;
    /**
     * Last text typed into the search view. Because the instance is retained, it outlives menu
     * re-creation, so onCreateOptionsMenu can reopen the search with the same query.
     */
    private String searchQuery;

    private SchedeCalciatoriArrayAdapter schedeAdapter;
    private FilterArrayAdapter filterAdapter;

    /**
     * Read from the "sp" argument in onCreate. Zero is the general guide; any other value is
     * passed to Filter.setFiltering. Every saved-filter call also gets spType == 0 as its flag.
     */
    private int spType;
    private TabLayout tabLayout;
    private SearchView searchView;
    private EmptyRecyclerView recyclerView;
    private SplitToolbar bottomToolbar;

    /**
     * Builds the general guide view, with spType 0.
     */
    public static ScCalciatoreMainFragment create()
        {
        return create(0);
        }

    /**
     * spType is stored in the arguments under "sp" so it survives re-creation by the framework;
     * onCreate reads it back.
     */
    public static ScCalciatoreMainFragment create(int spType)
        {
        ScCalciatoreMainFragment fragment = new ScCalciatoreMainFragment();
        Bundle args = new Bundle();
        args.putInt("sp", spType);
        fragment.setArguments(args);

        return fragment;
        }

    private void updateTitle()
        {
        // Default for values not matched below: spType 2 or 32, for example, keeps the guide
        // title.
        int id = R.string.guida;

        switch (spType)
            {
            case 0:
                id = R.string.guida;
                break;
            case 1:
                id = R.string.top_players;
                break;
            case 4:
                id = R.string.porta_sempre_voto;
                break;
            case 8:
                id = R.string.possibili_rivelazioni;
                break;
            case 16:
                id = R.string.azzardi;
                break;
            case 64:
                id = R.string.infortunio_facile;
                break;
            case 128:
                id = R.string.cartellino_facile;
                break;
            }

        activity.setTitle(this, getString(id), "");
        }

    /**
     * Adds the four role tabs in order, so tab position p stands for role p + 1, as onTabSelected
     * assumes. Only the tab matching the filter's current role is added as selected, and selecting
     * it fires the listener registered in onCreateView, which loads the list.
     */
    private void addRoleTabs()
        {
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.id_ruolo_1), GuidaData.getInstance().Filter.getRuolo() == 1);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.id_ruolo_2), GuidaData.getInstance().Filter.getRuolo() == 2);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.id_ruolo_3), GuidaData.getInstance().Filter.getRuolo() == 3);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.id_ruolo_4), GuidaData.getInstance().Filter.getRuolo() == 4);
        }


    /**
     * Reloads the saved filter and reapplies the spType preset each time the sheet opens, so the
     * adapter rows are rebuilt from the stored state.
     */
    private void showFilterDialog()
        {
        GuidaData.getInstance().Filter.loadFromSP(activity, spType == 0);

        if (spType != 0)
            GuidaData.getInstance().Filter.setFiltering(spType, false);

        filterAdapter.build(GuidaData.getInstance().Filter, spType == 0);

        AbstractDialog md = new BottomSheetMaterialDialog.Builder(activity)
                .setCustomLayout(R.layout.fragment_recyclerview)
                .showCloseBtn(true)
                .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK reloads the list with the edited filter, saves it, sends an analytics
                        // event describing the filter and closes the sheet.
                        GuidaData.doGetSchedeCalciatori(activity);
                        GuidaData.getInstance().Filter.saveToSP(activity, spType == 0);
                        GuidaData.getInstance().Filter.toEvent(activity).referral("gafListaCalciatori").send();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.reset, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reset clears the saved filter, reloads it and reapplies the preset. It
                        // then selects the first tab (role 1), whose listener reloads the list
                        // through onTabSelected or, if that tab was already selected,
                        // onTabReselected.
                        GuidaData.getInstance().Filter.cleanSP(activity);
                        GuidaData.getInstance().Filter.loadFromSP(activity, spType == 0);

                        if (spType != 0)
                            GuidaData.getInstance().Filter.setFiltering(spType, false);
                        GuidaData.getInstance().Filter.toEvent(activity).referral("gafListaCalciatori").send();
                        tabLayout.getTabAt(0).select();
                        dialogInterface.dismiss();
                    }
                })
                .build();

        // The sheet reuses the generic list layout, and its list is bound to filterAdapter as
        // built just above.
        View dialog = md.getCustomView();
        RecyclerView rv_list = dialog.findViewById(R.id.recyclerview_list);
        rv_list.setLayoutManager(new LinearLayoutManager(activity));
        rv_list.setAdapter(filterAdapter);

        md.show();
        }

    /**
     * Appends one line per player for at most the first ten entries of Players, as "role - name
     * (SHORT CLUB)", then a blank line; a list of 3 players gives 3 lines. The role label indexes
     * Constants.Ruoli_s by the custom role id, so that id must be a valid index.
     */
    public void appendFormazioneToStringBuilder(StringBuilder sb)
        {
        Vector<SchedaCalciatore> Players = GuidaData.getInstance().Players;

        // at most the first ten players of the current list
        for (int i = 0; i < 10 && i < Players.size(); i++)
            {
            SchedaCalciatore sc = Players.get(i);
            sb.append(Constants.Ruoli_s[sc.getIdRuoloCustom()] + " - " + sc.getCalciatore() + " (" + Utils.getShortName(sc.nome_club.toUpperCase()) + ")\n");
            }

        sb.append("\n");
        }

    public ScCalciatoreMainFragment()
        {
        // Required empty public constructor
        }

    /**
     * The host must be BeldaRixHome, otherwise a ClassCastException is thrown. Both observer
     * registrations are removed again in onDetach.
     */
    @Override
    public void onAttach(Context context)
        {
        super.onAttach(context);
        try
            {
            activity = (BeldaRixHome) context;
            }
        catch (ClassCastException e)
            {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
            }

        // update treats notifications from both singletons the same way.
        GuidaData.getInstance().addObserver(this);
        MainStatusData.getInstance().addObserver(this);
        }

    @Override
    public boolean onBackPressed()
        {
        if (!searchView.isIconified())
            {
            searchView.onActionViewCollapsed();
            return true;
            }
        else
            return false;
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        // Assumes non-null arguments, so the fragment must be built through create.
        Bundle args = getArguments();
        spType = args.getInt("sp");
        // Retained across configuration changes, so fields such as searchQuery and spType keep
        // their values.
        setRetainInstance(true);

        setHasOptionsMenu(true);
        // An ad is shown on creation unless the no-ads purchase is owned.
        if(!activity.purchaseNoAds()) Ads.show(activity);


        }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
        {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item;
        // Clears items left by other fragments so only this list's actions appear.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.sc_cal_list_ab_menu, menu);

        item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
            @Override
            public boolean onQueryTextSubmit(String query)
                {
                return false;
                }

            @Override
            public boolean onQueryTextChange(String newText)
                {
                searchQuery = "";
                searchQuery = newText;
                GuidaData.getInstance().Filter.setSubstring(searchQuery);
                GuidaData.doGetSchedeCalciatori(activity);
                return false;
                }
            });

        // Reopens and refills the search when the menu is rebuilt while a query is active, for
        // example after rotation.
        if (searchQuery != null && searchQuery.length() > 0)
            {
            searchView.setIconified(false);
            searchView.setQuery(searchQuery, false);
            }

        updateTitle();

        super.onCreateOptionsMenu(menu, inflater);
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_schede_cal_list, container, false);

        recyclerView = v.findViewById(R.id.sc_cal_list);
        recyclerView.setHasFixedSize(true);

        // The adapter works on GuidaData's Players and Filter themselves, so it shows whatever the
        // last query loaded.
        schedeAdapter = new SchedeCalciatoriArrayAdapter(activity, GuidaData.getInstance().Players, GuidaData.getInstance().Filter, 1);
        schedeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the pager at the clicked list position, with type 0.
                activity.showFragment(ScCalciatorePagerFragment.create(position, 0));
            }
        });

        schedeAdapter.setOnItemLongClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Long press opens a dialog for choosing a custom role for this player.
                final SchedaCalciatore sc = GuidaData.getInstance().Players.get(position);
                AbstractDialog dialog = new MaterialDialog.Builder(activity)
                        .setTitle(getString(R.string.ruolo) + " " + sc.getCalciatore())
                        .showCloseBtn(true)
                        .setCustomLayout(R.layout.dialog_schede_cal_ruolo)
                        .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MaterialDialog dial = ((MaterialDialog) dialogInterface);
                                View viewDialog = dial.getCustomView();
                                RadioGroup rgRuoli = viewDialog.findViewById(R.id.pl_ruolo_radiogroup);
                                // The new role comes from the checked radio button. The database
                                // is written only when it differs from the current custom role,
                                // and the list is reloaded only if that write reports success.
                                int newRole = Utils.getRoleByRadioID(rgRuoli.getCheckedRadioButtonId());
                                if (sc.getIdRuoloCustom() != newRole) {
                                    if (DBManager.getInstance(activity).setPlayerCustomRuolo(sc.getId(), newRole)) {
                                        GuidaData.doGetSchedeCalciatori(activity);
                                    }
                                }
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.reset_all, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Resetting every custom role needs a second confirmation before
                                // the database is changed and the list reloaded.
                                new MaterialDialog.Builder(activity)
                                        .setMessage(R.string.reset_all_confirm)
                                        .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                DBManager.getInstance(activity).resetAllRuoliPlayers();
                                                GuidaData.doGetSchedeCalciatori(activity);
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .build()
                                        .show();
                            }
                        })
                        .build();

                View dialogView = dialog.getCustomView();
                RadioGroup rgRuoli = dialogView.findViewById(R.id.pl_ruolo_radiogroup);
                // Marks the radio button of the player's original role with " (*)" and pre-checks
                // the current custom role, so the dialog shows both.
                TextView originalRuolo = (RadioButton) dialogView.findViewById(Utils.getRadioIDByRole(sc.getIdRuolo()));
                originalRuolo.setText(originalRuolo.getText() + " (*)");
                rgRuoli.check(Utils.getRadioIDByRole(sc.getIdRuoloCustom()));
                dialog.show();
            }
        });

        // Without the no-ads purchase, the player adapter is wrapped so that an ad row appears
        // every 3 items.
        if(!activity.purchaseNoAds()){
            RecyclerViewAdAdapter adAdapter = RecyclerViewAdAdapter.Builder
                    .with(new String[]{getString(R.string.moving_leaderboard_player_1), getString(R.string.moving_leaderboard_player_2)}, schedeAdapter)
                    .adItemInterval(3)
                    .build();

            recyclerView.setAdapter(adAdapter);
        }else{
            recyclerView.setAdapter(schedeAdapter);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setEmptyView(v.findViewById(R.id.emptyview), R.string.no_players_found);

        // Built here from the current filter so it is ready before the filter sheet is first
        // opened.
        filterAdapter = new FilterArrayAdapter(activity);

        GuidaData.getInstance().Filter.loadFromSP(activity, spType == 0);
        if (spType != 0)
            GuidaData.getInstance().Filter.setFiltering(spType, false);

        filterAdapter.build(GuidaData.getInstance().Filter, spType == 0);

        tabLayout = v.findViewById(R.id.sliding_tabs);
            // Registered before addRoleTabs so that adding the initially selected tab triggers the
            // first load.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tab position 0 to 3 becomes role 1 to 4. The list is reloaded and the role
                    // saved with the rest of the filter.
                    GuidaData.getInstance().Filter.setRuolo(tab.getPosition() + 1);
                    GuidaData.doGetSchedeCalciatori(activity);
                    GuidaData.getInstance().Filter.saveToSP(activity, spType == 0);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Tapping the active tab again just reloads the list.
                    GuidaData.doGetSchedeCalciatori(activity);
                }
            });

        addRoleTabs();

        bottomToolbar = v.findViewById(R.id.bottom_toolbar);

        // Requests an update in MODE_VF_ONLY each time the view is created.
        UpdateManager.doUpdate(activity, UpdateManager.MODE_VF_ONLY, false, false);

        return v;
        }

    @Override
    public void onStart()
        {
        super.onStart();
        }

    @Override
    public void onDetach()
        {
        super.onDetach();
        // Unregisters in the opposite order to onAttach, so no more updates reach this fragment.
        MainStatusData.getInstance().deleteObserver(this);
        GuidaData.getInstance().deleteObserver(this);
        }

    @Override
    public void onDestroy()
        {
        super.onDestroy();
        }

    @Override
    public void onStop()
        {
        super.onStop();
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        switch (item.getItemId())
            {
            case android.R.id.home:
                // Home closes the whole activity, not just this fragment.
                getActivity().finish();
                return true;

            case R.id.action_allread:
                {
                // Marks every card as read through GuidaData and logs the action.
                GuidaData.doSegnaSchedeCalLette(activity);
                Analytics.Event.with(activity).name("e_segnaTuttiLetti").referral("gafListaCalciatori").send();
                return true;
                }
            case R.id.action_filter:
                {
                showFilterDialog();
                return true;
                }
            // Both share items build the same text, the app name and then up to ten players, and
            // hand it to the activity's share intent.
            case R.id.menu_share_fb_form:
            case R.id.menu_share_form:
                {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.app_name));
                sb.append("\n");
                appendFormazioneToStringBuilder(sb);
                activity.startShareIntent(sb.toString());
                }
            }
        return super.onOptionsItemSelected(item);

        }

    @Override
    public void onResume()
        {
        super.onResume();
        Analytics.Screen.with(activity).name("s_gafListaCalciatore").send();
        }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
        {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the main status when the view is ready; the result arrives through update via
        // the MainStatusData observer.
        MainStatusData.doGetMainStatus(activity, 0);
        }

    @Override
    public void update(Observable o, Object arg)
        {
        // Observers are added in onAttach, before onCreateView creates the adapter, so a
        // notification can arrive while it is still null.
        if (schedeAdapter != null)
            schedeAdapter.notifyDataSetChanged();
        }

    }
