/*
 * Shows existing leagues of one kind (public, private or prize) in a paged grid, and lets the user
 * search, filter, open league details in web dialogs and ask to join. The kind arrives through the
 * arguments set by create and is read in onCreate, and every later callback depends on it. Data
 * lives in the shared LegheData singleton: onStart resets its Filter and list and requests the
 * first page, and scrolling requests further pages. Because the fragment observes LegheData from
 * onAttach to onDetach, each change there refreshes the adapter through update. Search and the
 * filter dialog both edit the same shared Filter and then reload from offset 0.
 */
package com.beldarix.beldarix2015.fragment.leghe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.FilterArrayAdapter;
import com.beldarix.beldarix2015.adapter.LegheArrayAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.model.leghe.LegheCard;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.EndlessRecyclerViewScrollListener;
import com.beldarix.beldarix2015.view.WebViewDialog;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so that LegheData can push list changes to it; the addObserver call in
 * onAttach must stay paired with deleteObserver in onDetach.
 */
public class LegheExistingFragment extends Fragment implements Observer {
    private EmptyRecyclerView legheList;
    private LegheArrayAdapter legheAdapter;
    private FilterArrayAdapter filterAdapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private BeldaRixHome activity;

    /**
     * League kind read from the arguments and compared with "pubbliche", "private" and "aPremi";
     * it must not be null or empty, because several methods call equals or substring on it.
     */
    private String legaType;
    /**
     * Last submitted search query, kept on the fragment so that onCreateOptionsMenu can reopen the
     * search box with it when the menu is rebuilt; closing the search view empties it.
     */
    private String searchText;

    /**
     * Stores the kind under the "tipoLega" argument key, which onCreate reads back; a fragment
     * built without this factory has no arguments, and onCreate then fails.
     */
    public static LegheExistingFragment create(String legaType) {
        LegheExistingFragment f = new LegheExistingFragment();
        Bundle b = new Bundle();
        b.putString("tipoLega", legaType);
        f.setArguments(b);
        return f;
    }

    /**
     * Picks the toolbar title by exact match on the kind; any other value leaves the title
     * unchanged.
     */
    private void updateTitle() {
        if (legaType.equals("pubbliche")) {
            activity.setTitle(this, "Leghe Pubbliche", "");
        }
        if (legaType.equals("private")) {
            activity.setTitle(this, "Leghe Private", "");
        }
        if (legaType.equals("aPremi")) {
            activity.setTitle(this, "Leghe A Premi", "");
        }
    }

    /**
     * Rebuilds the filter rows from the shared Filter each time, so the dialog shows the Filter's
     * current state. OK sends the Filter as an analytics event, reloads from offset 0 and closes
     * the dialog. Reset clears the Filter, refreshes the rows in the still-open dialog and
     * reloads, but leaves the dialog open.
     */
    private void showFilterDialog() {
        filterAdapter.build(LegheData.getInstance().Filter);

        AbstractDialog dialog = new MaterialDialog.Builder(activity)
                .setCustomLayout(R.layout.fragment_recyclerview)
                .showCloseBtn(true)
                .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LegheData.getInstance().Filter.toEvent(activity).send();
                        LegheData.doGetLeghe(activity, LegheData.getInstance().Filter, 0, true);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.reset, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LegheData.getInstance().Filter.clear();
                        LegheData.getInstance().Filter.toEvent(activity).send();
                        filterAdapter.build(LegheData.getInstance().Filter);
                        LegheData.doGetLeghe(activity, LegheData.getInstance().Filter, 0, true);
                    }
                }).build();


        RecyclerView recyclerView = dialog.getCustomView().findViewById(R.id.recyclerview_list);
        // Twelve-span grid in which each filter row claims its own span, so a row with span 12
        // fills the width, span 6 takes half and span 4 a third.
        final GridLayoutManager manager = new GridLayoutManager(activity, 12);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return filterAdapter.getItem(position).span;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(filterAdapter);

        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host must be BeldaRixHome; any other context fails here with a
            // ClassCastException.
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }

        // Registration happens before any view exists, which is why update checks for a null
        // adapter.
        LegheData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        Bundle bundle = this.getArguments();
        legaType = bundle.getString("tipoLega");
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items left by other fragments before this screen's menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.leghe_menu, menu);

        // Prize leagues get no search wiring; for the other two kinds, the search action edits the
        // custom text of the shared Filter.
        if (!legaType.equals("aPremi")) {
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setSubmitButtonEnabled(true);

            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.Event.with(activity).name("e_legheEsistentiCerca").param("tipo", legaType).send();
                }
            });

            // Closing the search empties the Filter's custom text and reloads from offset 0;
            // returning false lets the SearchView collapse as usual.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchText = "";
                    LegheData.getInstance().Filter.setCustomText(searchText);
                    LegheData.doGetLeghe(activity, LegheData.getInstance().Filter, 0, true);

                    return false;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                // A submitted query replaces the Filter's custom text and restarts paging at
                // offset 0; returning false leaves the default submit handling to the SearchView.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchText = "";
                    searchText = query;
                    LegheData.getInstance().Filter.setCustomText(searchText);
                    LegheData.doGetLeghe(activity, LegheData.getInstance().Filter, 0, true);

                    return false;
                }

                // Typing alone sends no request; only a submit does.
                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

            // When the menu is recreated, a previously submitted query is restored, with the box
            // expanded and the query shown but not resubmitted, since the second argument is
            // false.
            if (searchText != null && searchText.length() > 0) {
                searchView.setIconified(false);
                searchView.setQuery(searchText, false);
            }
        }

        // Only public leagues get the filter action, added in code with the action_filter id that
        // onOptionsItemSelected handles.
        if (legaType.equals("pubbliche")) {
            MenuItem filterBtn = menu.add(0, R.id.action_filter, 0, R.string.filter);
            filterBtn.setIcon(R.drawable.ic_filter_outline_white);
            filterBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        updateTitle();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leghe_existing, container, false);

        legheList = view.findViewById(R.id.leghe_list);
        // Tells RecyclerView that adapter changes do not change the list's own size, so it can
        // skip resizing itself.
        legheList.setHasFixedSize(true);

        // The adapter is given LegheData's Leghe list and Filter; update only calls
        // notifyDataSetChanged, so new rows come through these objects.
        legheAdapter = new LegheArrayAdapter(activity, LegheData.getInstance().Leghe, LegheData.getInstance().Filter);
        legheAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int p) {
                // Positions beyond the current list size are ignored.
                if (p < LegheData.getInstance().Leghe.size()) {
                    LegheCard item = LegheData.getInstance().Leghe.get(p);
                    // One listener serves several views inside a card; the id of the clicked view
                    // picks the action, and unlisted ids do nothing.
                    switch (v.getId()) {
                        case R.id.premium_button:
                            WebViewDialog.create(item.urlPremi + "?showContentOnly=1&os=android&token=YOUR_API_TOKEN").show(activity.getSupportFragmentManager(), "webview");
                            break;
                        case R.id.lega_iscriviti_btn:
                            // Joining is allowed only while a slot is free: with a maximum of 10
                            // and 10 teams the click does nothing, while with 9 teams the dialog
                            // opens.
                            if (item.maxNumSquadre > item.curNumSquadre) {
                                showIscrivitiDialog(item, legaType.equals("private"), UserData.getInstance(activity).UserSessionInfo.user_id);
                            }
                            break;
                        case R.id.lega_competizioni_table:
                        case R.id.lega_tipo_competizioni:
                            WebViewDialog.create("https://www.fantasy-app.example/fantacalcio/struttura-competizioni/" + item.ID_Lega + "?showContentOnly=1&os=android&token=YOUR_API_TOKEN").show(activity.getSupportFragmentManager(), "webview");
                            Analytics.Screen.with(activity).name("s_giornateCompetizioni").referral("legheEsistenti").send();
                            break;
                        case R.id.lega_asta_live:
                        case R.id.lega_asta_live_btn:
                            WebViewDialog.create("https://www.fantasy-app.example/pages/asta-live/main.php?ID_Lega=" + item.ID_Lega).show(activity.getSupportFragmentManager(), "webview");
                            break;
                        case R.id.lega_regole:
                            WebViewDialog.create("https://www.fantasy-app.example/fantacalcio/lega/regolamento/" + item.ID_Lega + "?showContentOnly=1&os=android&token=YOUR_API_TOKEN").show(activity.getSupportFragmentManager(), "webview");
                            Analytics.Screen.with(activity).name("s_regoleLega").referral("legheEsistenti").send();
                            break;

                    }
                }
            }
        });

        legheList.setAdapter(legheAdapter);

        // Prize leagues use one column and the other kinds two; the same manager also drives the
        // endless scroll listener.
        GridLayoutManager columnsManager = new GridLayoutManager(activity, (legaType.equals("aPremi") ? 1 : 2));
        legheList.setLayoutManager(columnsManager);
        legheList.setEmptyView(view.findViewById(R.id.emptyview), R.string.no_leghe_found);

        // The offset passed on is the number of items already loaded, so with 20 cards shown the
        // next request starts at offset 20.
        scrollListener = new EndlessRecyclerViewScrollListener(columnsManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadLeghe(totalItemsCount);
            }
        };
        // Adds the scroll listener to RecyclerView
        legheList.addOnScrollListener(scrollListener);

        filterAdapter = new FilterArrayAdapter(activity);
        // Seeded here from GuidaData's Filter; showFilterDialog rebuilds it from LegheData's
        // Filter before showing the dialog.
        filterAdapter.build(GuidaData.getInstance().Filter, true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LegheData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reached only for public leagues, the only kind whose menu gets this item.
            case R.id.action_filter:
                showFilterDialog();

                return true;
            case android.R.id.home:

                // The up button finishes the whole host activity rather than just leaving this
                // fragment.
                getActivity().finish();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the screen name by capitalising the kind, so "pubbliche" gives
        // "s_legheEsistentiPubbliche"; an empty kind would throw at substring.
        Analytics.Screen.with(activity).name("s_legheEsistenti" + legaType.substring(0, 1).toUpperCase() + legaType.substring(1)).send();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the shared Filter to this kind only and empties the list before asking
        // for offset 0, so returning to the screen reloads from scratch and drops any search text
        // or filters held in the shared Filter.
        LegheData.getInstance().Filter.clear();
        LegheData.getInstance().Filter.setCercaIn(legaType);

        LegheData.getInstance().Leghe.clear();
        LegheData.doGetLeghe(activity, LegheData.getInstance().Filter, 0, false);
    }

    /**
     * Sends a join request with the league id, the alias typed in, the password (only when
     * privateLega is true) and the user id. The password panel is shown only when the fragment's
     * own kind is "private".
     */
    public void showIscrivitiDialog(final LegheCard item, final boolean privateLega, final int userID) {
        AbstractDialog dialog = new MaterialDialog.Builder(activity)
                .setCustomLayout(R.layout.leghe_iscriviti_dialog)
                .setPositiveButton(R.string.iscriviti, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MaterialDialog dialog = (MaterialDialog) dialogInterface;
                        View v = dialog.getCustomView();

                        TextInputEditText nameView = v.findViewById(R.id.edt_name);
                        TextInputEditText passwordView = v.findViewById(R.id.edt_password);

                        // On a JSONException the stack trace is printed, no request is sent, and
                        // the dialog is still dismissed.
                        try {
                            JSONObject params = new JSONObject();
                            params.put("ID_Lega", item.ID_Lega);
                            params.put("alias", nameView.getText().toString());
                            if (privateLega) {
                                params.put("password", passwordView.getText().toString());
                            }
                            params.put("uidPresidente", userID);

                            LegheData.doIscriviSquadraNuova(activity, params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setTitle("Iscrizione a \"" + item.nomeLega + "\"")
                .build();

        TextInputLayout passwordlayout = dialog.getCustomView().findViewById(R.id.password_panel);
        passwordlayout.setVisibility((legaType.equals("private") ? View.VISIBLE : View.GONE));

        dialog.show();
    }

    /**
     * Called by LegheData when its data changes; the null check covers updates that arrive after
     * onAttach but before onCreateView has built the adapter.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (legheAdapter != null)
            legheAdapter.notifyDataSetChanged();
    }

    /**
     * Next-page load with the same shared Filter and the offset supplied by the scroll listener.
     */
    private void loadLeghe(int offset) {
        LegheData.doGetLeghe(activity, LegheData.getInstance().Filter, offset, false);
    }
}
