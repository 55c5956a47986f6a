/*
 * Shows a team's trade proposals, with the ScambiData singleton as the single source of state.
 * Attaching registers the fragment as an observer of that singleton, and detaching unregisters it.
 * Tab changes, the header switch, menu items and row buttons all call static ScambiData methods.
 * update() then redraws the list, header, tabs, button and menu from the singleton's mStatus and
 * mScambi. Status values 0, 1 and 2 match the three tab positions, and values of 6 or more (the
 * menu passes 67) switch to a tab-less view. onViewCreated resets the shared state and selects tab
 * 0, and that selection triggers the first load.
 */
package com.beldarix.beldarix2015.fragment.scambi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.ScambiListAdapter;
import com.beldarix.beldarix2015.data.ScambiData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.fragment.mercato.MercatoSettingsFragment;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.scambi.Scambio;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.Observable;
import java.util.Observer;

/**
 * Nullability lint is silenced for the whole class, because results such as getArguments(),
 * getTabAt() and the found views are dereferenced without checks.
 */
@SuppressWarnings("ConstantConditions")
public class ScambiMainFragment extends Fragment implements Observer, IOnBackPressed {

  /**
   * Class.toString() gives "class " followed by the fully qualified name, so the tag carries that
   * prefix.
   */
  private static final String TAG =
      ScambiMainFragment.class.toString();

  /**
   * The adapter is built on the singleton's own mScambi list, so it reflects whatever that list
   * holds after notifyDataSetChanged().
   */
  private ScambiListAdapter         adapter;
  private EmptyRecyclerView         scambiList;
  private FloatingActionButton      newScambioButton;
  private AppBarLayout              appBar;
  private Squadra                   squadra;
  /**
   * Set in onAttach and nulled in onDetach, so it is only usable while the fragment is attached.
   */
  private BeldaRixHome             activity;
  private TabLayout                 slidingTabs;
  private TextView                  headerText;
  private Switch                    headerSwitch;

  /**
   * The team travels in the arguments Bundle under "fsquadra" so that the framework can restore it
   * on recreation; Squadra must therefore be Serializable.
   */
  public static ScambiMainFragment create(Squadra squadra) {

    ScambiMainFragment fragment = new ScambiMainFragment();

    Bundle args = new Bundle();
    args.putSerializable("fsquadra", squadra);
    fragment.setArguments(args);

    return fragment;
  }

  /*
    LIFE CYCLE methods
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host must be a BeldaRixHome, or attaching fails with a ClassCastException.
      activity = (BeldaRixHome) context;
    }
    catch (final ClassCastException e) {
      throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
    }
    // Paired with deleteObserver in onDetach; between the two, every notification from ScambiData
    // reaches update().
    ScambiData.getInstance().addObserver(this);
  }

  @Override
  public boolean onBackPressed() {
    // In the tab-less view (mStatus of 6 or more), back selects tab 0 and is consumed. That
    // selection fires onTabSelected or onTabReselected, either of which reloads status 0.
    // Otherwise false lets the host handle back.
    if(ScambiData.getInstance().mStatus >= 6) {
      TabLayout.Tab tab = slidingTabs.getTabAt(0);
      tab.select();
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Throws if the fragment was built without create(), since getArguments() would be null.
    squadra = (Squadra) getArguments().getSerializable("fsquadra");
    // activity is already set here because onAttach runs before onCreate.
    ScambiData.getInstance().loadFromSP(activity);
    // Retained across configuration changes, so onCreate and its load do not run again.
    // onCreateView and onViewCreated still do, so the reset in onViewCreated repeats on rotation.
    setRetainInstance(true);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

    // Cleared first so that only this fragment's items show. Because update() invalidates the
    // menu, this runs after every data change and swaps title and items when mStatus crosses 6.
    menu.clear();
    if(ScambiData.getInstance().mStatus < 6) {
      activity.setTitle(this, getString(R.string.scambi), "");
      inflater.inflate(R.menu.scambi_ab_menu, menu);
    }
    else {
      activity.setTitle(this, getString(R.string.scambi_invalidati_annullati), "");
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_scambi_main, container, false);

    appBar = view.findViewById(R.id.id_appbar);
    appBar.setExpanded(true);

    slidingTabs = view.findViewById(R.id.sliding_tabs);
    // Tab order matters: the listener passes tab.getPosition() as the status, so positions 0, 1
    // and 2 must match the status cases in update(). The second argument preselects the tab equal
    // to the current mStatus.
    slidingTabs.addTab(slidingTabs.newTab().setIcon(R.drawable.ic_help_36dp).
        setText(R.string.scambi_in_corso), ScambiData.getInstance().mStatus==0);
    slidingTabs.addTab(slidingTabs.newTab().setIcon(R.drawable.ic_check_black_48dp).
        setText(R.string.scambi_accettati), ScambiData.getInstance().mStatus==1);
    slidingTabs.addTab(slidingTabs.newTab().setIcon(R.drawable.ic_close_black_48dp).
        setText(R.string.scambi_rifiutati), ScambiData.getInstance().mStatus==2);

    slidingTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab requests the list for that status, passing false where refresh and the
        // switch pass true.
        ScambiData.doGetScambi(activity, tab.getPosition(), false);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // Reselection also reloads, so a programmatic select() of the already-selected tab still
        // triggers a fetch.
        ScambiData.doGetScambi(activity, tab.getPosition(), false);
      }
    });

    scambiList = view.findViewById(R.id.scambi_list);
    scambiList.setHasFixedSize(true);
    adapter = new ScambiListAdapter(activity, ScambiData.getInstance().mScambi, squadra.ID_Squadra);
    adapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        // The trade is captured now, so a confirmed dialog acts on this item even if the shared
        // list changes while the dialog is open.
        final Scambio scambio = ScambiData.getInstance().mScambi.get(position);
        // Only the three action buttons react; clicks on any other view id fall through the switch
        // and do nothing.
        switch(v.getId()) {
          case R.id.scambi_accetta:
            new MaterialDialog.Builder(activity)
                .setTitle(R.string.accetta)
                .setMessage(R.string.confirm)
                .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener() {
                  @Override
                  public void onClick(@NonNull DialogInterface dialogInterface, int which) {
                    ScambiData.doAccettaScambio(activity, scambio);
                    dialogInterface.dismiss();
                  }
                })
                .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                  @Override
                  public void onClick(@NonNull DialogInterface dialogInterface,
                      int which) {
                    dialogInterface.dismiss();
                  }
                })
                .build()
                .show();
            break;
          case R.id.scambi_annulla:
            new MaterialDialog.Builder(activity)
                .setTitle(R.string.annulla)
                .setMessage(R.string.confirm)
                .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener() {
                  @Override
                  public void onClick(@NonNull DialogInterface dialogInterface, int which) {
                    ScambiData.doAnnullaScambio(activity, scambio);
                    dialogInterface.dismiss();
                  }
                })
                .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                  @Override
                  public void onClick(@NonNull DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                  }
                })
                .build()
                .show();
            break;
          case R.id.scambi_rifiuta:
            new MaterialDialog.Builder(activity)
                .setTitle(R.string.rifiuta)
                .setMessage(R.string.confirm)
                .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener() {
                  @Override
                  public void onClick(@NonNull DialogInterface dialogInterface, int which) {
                    ScambiData.doRifiutaScambio(activity, scambio);
                    dialogInterface.dismiss();
                  }
                })
                .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                  @Override
                  public void onClick(@NonNull DialogInterface dialogInterface,
                      int which) {
                    dialogInterface.dismiss();
                  }
                })
                .build()
                .show();
            break;
        }
      }
    });

    scambiList.setAdapter(adapter);
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    scambiList.setLayoutManager(layoutManager);
    // Registers the placeholder view and message that EmptyRecyclerView uses for an empty list.
    scambiList.setEmptyView(view.findViewById(R.id.emptyview), R.string.no_scambi_found);

    newScambioButton = view.findViewById(R.id.new_scambio_btn);
    newScambioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the screen for creating a new trade for this team.
        Fragments.showScambiNewFragment(activity, squadra);
      }
    });

    headerSwitch = view.findViewById(R.id.scambi_header_switch);
    // The state comes from the singleton (restored by loadFromSP) and is set before the listener
    // is attached, so restoring it does not fire a reload.
    headerSwitch.setChecked(ScambiData.getInstance().mSwitch);
    headerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Store, persist, then reload the current status with true; the reload reads mSwitch, so
        // it must be updated first.
        ScambiData.getInstance().mSwitch = isChecked;
        ScambiData.getInstance().saveToSP(activity);
        ScambiData.doGetScambi(activity, ScambiData.getInstance().mStatus, true);
      }
    });

    headerText = view.findViewById(R.id.scambi_header_text);

    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the activity and stops observing, so ScambiData no longer calls update() on a fragment
    // whose activity is gone.
    activity = null;
    ScambiData.getInstance().deleteObserver(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {
      case R.id.action_invalidati_annullati:
        // 67 selects the list that update() labels with proposte_annullate. Because 67 is at least
        // 6, tabs and the new-trade button are hidden and the title changes.
        ScambiData.doGetScambi(activity, 67, false);
        return true;
      case R.id.action_refresh:
        // Reloads the currently shown status with true, the same as toggling the switch.
        ScambiData.doGetScambi(activity, ScambiData.getInstance().mStatus, true);
        return true;
      case R.id.action_settings:
        // Opens the settings screen for the team's league, tagged with the context string
        // "scambiContextualMenu".
        activity.showFragment(MercatoSettingsFragment.create(squadra.Lega.ID_Lega, "scambiContextualMenu"));
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Sends a screen event on every resume, then shows an ad unless the no-ads purchase is active.
    Analytics.Screen.with(activity)
        .name("s_scambi")
        .send();

    if (!activity.purchaseNoAds()) {
      Ads.show(activity);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The singleton outlives this view, so its status, lists and team are reset before loading;
    // otherwise another team's trades could show. Clearing mScambi also empties the adapter's
    // list, since both share the same object.
    ScambiData.getInstance().mStatus = 0;
    ScambiData.getInstance().mScambi.clear();
    ScambiData.getInstance().mScambiHM.clear();
    ScambiData.getInstance().mNewScambio.clear();
    ScambiData.getInstance().mSquadra = squadra;

    // mStatus was just set to 0, so tab 0 is selected, and the tab listener performs the initial
    // fetch.
    TabLayout.Tab tab = slidingTabs.getTabAt(ScambiData.getInstance().mStatus);
    tab.select();
  }

  @Override
  public void update(Observable observable, Object o) {
    // Below 6 is one of the three tab statuses; 6 or more is the tab-less view where tabs and the
    // new-trade button are hidden.
    if(ScambiData.getInstance().mStatus < 6) {
      slidingTabs.setVisibility(View.VISIBLE);
      newScambioButton.setVisibility(View.VISIBLE);
    }
    else {
      slidingTabs.setVisibility(View.GONE);
      newScambioButton.setVisibility(View.GONE);
    }
    adapter.notifyDataSetChanged();
    // Re-runs onCreateOptionsMenu so that the title and menu follow the new status.
    activity.invalidateOptionsMenu();
    // Header per status: 0 and 2 show a text label, 1 shows only the switch, and 67 shows the
    // cancelled label; any other value leaves the header as it was.
    switch (ScambiData.getInstance().mStatus) {
      case 0:
        headerText.setText(R.string.proposte_incorso);
        headerText.setVisibility(View.VISIBLE);
        headerSwitch.setVisibility(View.GONE);
        break;
      case 1:
        headerSwitch.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.GONE);
        break;
      case 2:
        headerSwitch.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(R.string.proposte_rifiutate);
        break;
      case 67:
        headerSwitch.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(R.string.proposte_annullate);
        break;
      default:
        break;
    }
  }
}
