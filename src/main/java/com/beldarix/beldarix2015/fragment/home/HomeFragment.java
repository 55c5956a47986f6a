/*
 * Builds the home dashboard: a team spinner, a navigation drawer, live match results, market and
 * deadline cards, contest cards and dismissible tip panels, all driven by the selected team in
 * NavigationData. The fragment observes five singletons (LocalData, LegheData, UpdateManager,
 * NavigationData, LiveData) from onAttach to onDetach, and update() routes each notification: live
 * data refills the live list, league or local team data rebuild the spinner, and a NavigationData
 * notification with value 1 rebuilds the drawer and every panel. onStart requests teams and live
 * data, and their results return only through update(), so views are refreshed asynchronously
 * rather than on the calling path. Panel visibility is derived from per-league booleans in a
 * private SharedPreferences file, which loadDashboardPrefs reads and each hide button writes
 * before reloading.
 */
package com.beldarix.beldarix2015.fragment.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.LiveArrayAdapter;
import com.beldarix.beldarix2015.adapter.NavExpandableListAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.TeamArrayAdapter;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.LiveData;
import com.beldarix.beldarix2015.data.LocalData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.data.UpdateManager;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.fragment.live.LivePagerFragment;
import com.beldarix.beldarix2015.fragment.mercato.MercatoMainFragment;
import com.beldarix.beldarix2015.model.core.Lega;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.nav.NavigationItem;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.CustomSpinner;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Also serves as back-press handler, so the host can close the drawer first, and as selection
 * listener for the forecasts and ratings NavigationView built in onCreateView.
 */
public class HomeFragment extends Fragment implements Observer, IOnBackPressed, NavigationView.OnNavigationItemSelectedListener
{
   // Drawer groups, in display order, with their optional sub-entries
   private static LinkedHashMap<Fragments.Tag, List<Fragments.Tag>> tagGroups = new LinkedHashMap<>();

   /**
    * At most one countdown runs: updateMercatoPanel cancels the previous timer before creating a
    * new one, and onPause cancels it; it restarts only when updateMercatoPanel runs again.
    */
   private CountDownTimer deadlineTimer;
   /**
    * Set in onAttach and cleared in onDetach; most methods dereference it without a check, so they
    * must run while attached, while the countdown tick checks it because the timer can outlive
    * detachment.
    */
   private BeldaRixHome homeActivity;
   private TextView invioDeadlineLabel;
   private Button svincolatiButton;
   private Button invioButton;
   private Button classificheButton;
   private LiveArrayAdapter liveAdapter;
   private EmptyRecyclerView votiLiveList;
   private ImageButton votiLiveRefresh;
   private ImageButton votiLiveNotifications;
   private MaterialButton votiLiveAllButton;
   private CustomSpinner teamSpinner;
   /**
    * Id of the team last chosen in the spinner; 0 means none chosen yet, which makes
    * setupTeamSpinner re-set the spinner adapter. It is reset to 0 by a manual refresh and after
    * the roster dialog closes.
    */
   private long selectedSquadraId;
   private TeamArrayAdapter teamAdapter;
   private ImageView gazzettaButton;
   private Button mercatoDefaultButton;
   private Button mercatoLocalButton;
   private ImageButton mercatoEditButton;
   private TextView mercatoDefaultLabel;
   private RelativeLayout mercatoDefaultPanel;

   private LinearLayout concorsoPanel;
   private MaterialButton rulesButton;
   private MaterialButton prizesButton;
   private LinearLayout rulesPanel;
   private SwitchMaterial rulesSwitch;
   private TextView invitesCount;
   private LinearLayout invitesPanel;
   private MaterialButton inviteButton;
   private RelativeLayout floatingConcorso;

   private LinearLayout sharePanel;

   private RelativeLayout inviteLegaPanel;
   private RelativeLayout adminLegaPanel;
   private RelativeLayout guidaAstaPanel;
   private RelativeLayout probFormLivePanel;

   /**
    * Filled by loadDashboardPrefs from keys suffixed with the current league id, defaulting to
    * true, so each panel shows until the user hides it for that league.
    */
   private boolean showInvitaPanel;
   private boolean showAdminLegaPanel;
   private boolean showGuidaAstaPanel;
   private boolean showProbFormLivePanel;

   private NavigationView dashboardNavigation;
   private NavigationView probVotiNavigation;
   private RelativeLayout loSapeviPanel;

   private boolean showLoSapeviPanel;
   /**
    * Read from the stored "selectedComp" integer, defaulting to 0.
    */
   private int selectedComp;

   /**
    * League id stored under "ID_LegaConcorso", 0 when absent; the contest panel shows only for
    * this league, and the invite and admin panels are hidden for it.
    */
   private long concorsoLegaId;
   /**
    * Initial checked state of the rules switch, defaulting to true.
    */
   private boolean showConcorsoRules;

   /**
    * True only when the stored "showFloatingConcorso" integer equals 1.
    */
   private boolean showFloatingConcorso;
   /**
    * Ad views are destroyed and nulled in onDestroyView because the retained fragment outlives its
    * views; onCreateView binds fresh ones.
    */
   private AdManagerAdView menuLegaAd;
   private MaterialButton convertiButton;
   private FrameLayout ficContainer;
   private AdManagerAdView menuSerieAAd;
   private DrawerLayout drawerLayout;
   private ExpandableListView navExpandableList;
   private ExpandableListAdapter navAdapter;
   private LinearLayout drawerSquadraPanel;

   /**
    * Drawer groups in display order; a group's index here is its position in the expandable list,
    * which the click listeners rely on.
    */
   List<NavigationItem>              navItems    = new ArrayList<>();
   /**
    * Each group in navItems has an entry, an empty list when it has no sub-entries, so lookups by
    * group return null only for items not built by buildNavDrawer.
    */
   HashMap<NavigationItem, List<NavigationItem>> navChildren = new HashMap<>();

   /**
    * Insertion order into the LinkedHashMap fixes drawer order; a null value marks a group with no
    * sub-entries, and only GESTIONE_LEGA has any. The map is static, so it is filled once per
    * class load and shared by all instances.
    */
   static
   {
      tagGroups.put(Fragments.Tag.AGGIUNGI_LEGA, null);
      tagGroups.put(Fragments.Tag.GESTIONE_SQUADRA, null);
      tagGroups.put(Fragments.Tag.GESTIONE_LEGA, Arrays.asList(Fragments.Tag.REGISTRO_LEGA, Fragments.Tag.REGOLE_LEGA, Fragments.Tag.MODIFICHE_ADMIN));
      tagGroups.put(Fragments.Tag.CALCOLA_RIS, null);
      tagGroups.put(Fragments.Tag.AREA_MERCATO, null);
      tagGroups.put(Fragments.Tag.INVIO_FORM, null);
      tagGroups.put(Fragments.Tag.CLASSIFICHE, null);
      tagGroups.put(Fragments.Tag.FORM_IN_CAMPO, null);
      tagGroups.put(Fragments.Tag.SQUADRE_PARTECIPANTI, null);
      tagGroups.put(Fragments.Tag.ROSE, null);
      tagGroups.put(Fragments.Tag.CHAT_LEGA, null);
      tagGroups.put(Fragments.Tag.INVITA_ALLA_LEGA, null);
   }

   /**
    * Registration here is undone one-for-one in onDetach, so the singletons never hold a detached
    * fragment.
    */
   @Override public void onAttach (Context context)
   {
      super.onAttach(context);
      try
      {
         // If the host activity is not a BeldaRixHome, the cast fails and a ClassCastException is
         // thrown.
         homeActivity = (BeldaRixHome)context;
      }
      catch (ClassCastException e)
      {
         throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
      }

      // Registering before onStart requests data ensures the responses to those requests reach
      // update().
      LocalData.getInstance().addObserver(this);
      LegheData.getInstance().addObserver(this);
      UpdateManager.getInstance().addObserver(this);
      NavigationData.getInstance().addObserver(this);
      LiveData.getInstance().addObserver(this);

      // Clears the main-status periodic task kept by MainStatusData while the dashboard is
      // attached.
      MainStatusData.clearGetMainStatusPeriodicTask();
   }

   /**
    * Returns true to consume Back only when the drawer is open, closing it; false lets the host
    * handle Back. drawerLayout is null until onCreateView, so a Back press before then is never
    * consumed.
    */
   @Override public boolean onBackPressed ()
   {
      if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
      {
         drawerLayout.closeDrawer(GravityCompat.START);
         return true;
      }
      else
         return false;
   }

   /**
    * Adapters are created here, not in onCreateView, because setRetainInstance keeps this object
    * across configuration changes, so onCreate is not re-run and the same adapters are reattached
    * to each new view.
    */
   @Override public void onCreate (Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Starts empty; update() fills it when LiveData notifies.
      liveAdapter = new LiveArrayAdapter(homeActivity, new ArrayList<>());
      liveAdapter.setOnItemClickListener(new OnItemClickListener() {
         @Override public void onItemClick (View view, int position)
         {
            // The adapter position is handed to LivePagerFragment, which opens on the match at
            // that index.
            homeActivity.showFragment(LivePagerFragment.create(position));
         }
      });

      // Starts empty; setupTeamSpinner fills it from remote and local teams.
      teamAdapter = new TeamArrayAdapter(homeActivity, new Vector<Squadra>());
      teamAdapter.setOnItemClickListener(new OnItemClickListener() {
         @Override public void onItemClick (View view, int position)
         {
            // One listener serves two views in the spinner row, told apart by view id.
            int id = view.getId();
            if (id == R.id.spinner_btn_refresh)
            {
               // Passing true resets selectedSquadraId and forces a fresh remote fetch, so the
               // spinner is rebuilt from the new data.
               processLeghe(true);
               Analytics.Event.with(homeActivity).name("e_listaSquadreUtenteRefresh").send();
            }
            else if (id == R.id.teamSpinnerPanel)
            {
               // With two or more teams the dropdown opens; with one or none, opening it offers no
               // choice, so the join-league dialog is shown instead. Example: a user with a single
               // team gets the dialog.
               if(teamAdapter.getData().size() > 1)
               {
                  teamSpinner.performClick();
               }
               else
               {
                  Dialogs.showIscrizioneLegaDialog(homeActivity, null);
               }
            }
         }
      });

      // Menu participation lets onCreateOptionsMenu clear the toolbar and set the title; instance
      // retention keeps adapters and fields across rotations.
      setHasOptionsMenu(true);
      setRetainInstance(true);

      // Loads the saved team id before any data arrives, so later spinner matching can find the
      // previous selection.
      NavigationData.loadSquadraIdFromSP(homeActivity);

      // Needs homeActivity, so it must follow onAttach; the key suffix comes from whichever team
      // NavigationData holds now.
      loadDashboardPrefs();


      // Full-screen ads are shown only to users without the no-ads purchase.
      if(!homeActivity.purchaseNoAds())
      {
         Ads.showFV(homeActivity);
      }
   }

   /**
    * The menu is cleared so no items from another fragment remain on the dashboard toolbar, then
    * the title is reset.
    */
   @Override public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
   {
      Log.v("HomeFragment", "onCreateOptionsMenu");

      menu.clear();
      updateTitle();

      super.onCreateOptionsMenu(menu, inflater);
   }

   /**
    * Binding order matters: the panel fields used by the visibility block, and the drawer views
    * used by buildNavDrawer, are found before those calls, and the market and contest views are
    * found before updateMercatoPanel and updateConcorsoPanel run.
    */
   @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View        view        = inflater.inflate(R.layout.fragment_home, container, false);
      NestedScrollView nestedScrollView = view.findViewById(R.id.scrollView);
      AppBarLayout appBarLayout = view.findViewById(R.id.appbar);

      //Dash Local
      convertiButton = view.findViewById(R.id.converti_lega);
      // Exports the device-only league through MercatoMainFragment; the button is visible only for
      // a local team.
      convertiButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            MercatoMainFragment.doExport(homeActivity);
         }
      });

      //Squadre - Mercato - Classifica

      svincolatiButton = view.findViewById(R.id.svincolati_btn);
      // This button, the form button and the standings button all route through the host's
      // tag-based navigation.
      svincolatiButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.onNavigationItemSelected(Fragments.Tag.AREA_MERCATO);
         }
      });

      invioButton = view.findViewById(R.id.invio_btn);
      invioButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.onNavigationItemSelected(Fragments.Tag.INVIO_FORM);
         }
      });

      invioDeadlineLabel = view.findViewById(R.id.invio_deadline);

      classificheButton = view.findViewById(R.id.classifiche_btn);
      classificheButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.onNavigationItemSelected(Fragments.Tag.CLASSIFICHE);
         }
      });

      // Tapping the whole share panel starts the host's app-sharing flow.
      sharePanel = view.findViewById(R.id.share_panel);
      sharePanel.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.startShareApp();
         }
      });

      // Visibility is set after buildNavDrawer and again on each NavigationData update.
      inviteLegaPanel = view.findViewById(R.id.invita_alla_lega_panel);

      MaterialButton inviteLegaButton = view.findViewById(R.id.invita_alla_lega);
      inviteLegaButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.onNavigationItemSelected(Fragments.Tag.INVITA_ALLA_LEGA);
         }
      });

      // Hiding stores false under "showInvita_" plus the league id, then reloads preferences so
      // the field and the panel agree.
      MaterialButton inviteLegaHideButton = view.findViewById(R.id.invita_alla_lega_hide);
      inviteLegaHideButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            Squadra squadra = NavigationData.getInstance().mSquadra;
            // Local teams and no team use id 0, so they share one key; a team in league 1234
            // writes "showInvita_1234".
            long legaID = squadra != null && !squadra.isLocal() ? squadra.Lega.ID_Lega : 0L;

            SharedPreferences dash = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = dash.edit();
            edit.putBoolean("showInvita_" + legaID, false);
            // apply() updates the in-memory preferences at once and writes to disk later, so the
            // immediate loadDashboardPrefs call already sees false.
            edit.apply();

            loadDashboardPrefs();

            inviteLegaPanel.setVisibility(showInvitaPanel ? View.VISIBLE : View.GONE);
         }
      });

      adminLegaPanel = view.findViewById(R.id.adminlega_panel);

      // Same hide pattern as the invite panel, under "showAdminLega_" plus the league id.
      MaterialButton adminLegaHideButton = view.findViewById(R.id.adminlega_hide);
      adminLegaHideButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            Squadra squadra = NavigationData.getInstance().mSquadra;
            long legaID = squadra != null && !squadra.isLocal() ? squadra.Lega.ID_Lega : 0L;

            SharedPreferences dash = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = dash.edit();
            edit.putBoolean("showAdminLega_" + legaID, false);
            edit.apply();

            loadDashboardPrefs();

            adminLegaPanel.setVisibility(showAdminLegaPanel ? View.VISIBLE : View.GONE);
         }
      });

      guidaAstaPanel = view.findViewById(R.id.guidaasta_panel);

      // Same hide pattern, under "showGuidaAsta_" plus the league id.
      MaterialButton guidaAstaHideButton = view.findViewById(R.id.guidaasta_hide);
      guidaAstaHideButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            Squadra squadra = NavigationData.getInstance().mSquadra;
            long legaID = squadra != null && !squadra.isLocal() ? squadra.Lega.ID_Lega : 0L;

            SharedPreferences dash = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = dash.edit();
            edit.putBoolean("showGuidaAsta_" + legaID, false);
            edit.apply();

            loadDashboardPrefs();

            guidaAstaPanel.setVisibility(showGuidaAstaPanel ? View.VISIBLE : View.GONE);
         }
      });

      probFormLivePanel = view.findViewById(R.id.probformlive_panel);

      // Same hide pattern, under "showProbFormLive_" plus the league id.
      MaterialButton probFormLiveHideButton = view.findViewById(R.id.probformlive_hide);
      probFormLiveHideButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            Squadra squadra = NavigationData.getInstance().mSquadra;
            long legaID = squadra != null && !squadra.isLocal() ? squadra.Lega.ID_Lega : 0L;

            SharedPreferences dash = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = dash.edit();
            edit.putBoolean("showProbFormLive_" + legaID, false);
            edit.apply();

            loadDashboardPrefs();

            probFormLivePanel.setVisibility(showProbFormLivePanel ? View.VISIBLE : View.GONE);
         }
      });

      loSapeviPanel = view.findViewById(R.id.losapevi_panel);

      // Same hide pattern, under "showLoSapevi_" plus the league id.
      MaterialButton loSapeviHideButton = view.findViewById(R.id.losapevi_hide);
      loSapeviHideButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            Squadra squadra = NavigationData.getInstance().mSquadra;
            long    legaID  = squadra != null && !squadra.isLocal() ? squadra.Lega.ID_Lega : 0L;

            SharedPreferences      dash = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = dash.edit();
            edit.putBoolean("showLoSapevi_" + legaID, false);
            edit.apply();

            loadDashboardPrefs();

            loSapeviPanel.setVisibility(showLoSapeviPanel ? View.VISIBLE : View.GONE);
         }
      });

      //spinner
      teamSpinner = view.findViewById(R.id.teamSpinner);
      // Only records an analytics event on touch-down; returning false lets the spinner still
      // handle the touch and open its dropdown.
      teamSpinner.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
               Analytics.Event.with(homeActivity).name("s_listaSquadreUtente").send();
            }
            return false;
         }
      });

      teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         // Acts only when the chosen id differs from selectedSquadraId, so programmatic
         // re-selection of the same team, as setupTeamSpinner does, does not save or select again.
         @Override public void onItemSelected (AdapterView<?> adapterView, View view, int spinnerPosition, long id)
         {
            Squadra squadra = teamAdapter.getData().get(spinnerPosition);
            // Example: selectedSquadraId is 5 and the user picks team 8; id 8 is saved to
            // preferences and passed to NavigationData.selectSquadra.
            if (squadra != null && selectedSquadraId != squadra.ID_Squadra)
            {
               selectedSquadraId = squadra.ID_Squadra;
               NavigationData.saveSquadraIdToSP(homeActivity, squadra.ID_Squadra);
               NavigationData.selectSquadra(squadra);
            }
         }

         @Override public void onNothingSelected (AdapterView<?> adapterView)
         {
         }
      });
      // Setting the adapter here binds the retained adapter to the new spinner; setupTeamSpinner
      // may set it again when selectedSquadraId is 0.
      teamSpinner.setAdapter(teamAdapter);
      //dash local
      ficContainer = view.findViewById(R.id.dashboard_fic_cnt);
      // the widget made for an earlier view comes back by itself when the dashboard returns
      if (getChildFragmentManager().findFragmentById(R.id.dashboard_fic_cnt) == null)
         getChildFragmentManager().beginTransaction().add(R.id.dashboard_fic_cnt, HomeFICMatchFragment.create(0, 0, 0, 0)).commit();

      dashboardNavigation = view.findViewById(R.id.dashboard_navigationView);
      drawerSquadraPanel = view.findViewById(R.id.drawer_sqpanel);
      drawerLayout = view.findViewById(R.id.dashboard_drawerLayout);
      navExpandableList = view.findViewById(R.id.expandableListView);
      // Groups without children navigate at once, closing the drawer without animation; returning
      // false keeps the list's default expand and collapse for groups that have children.
      navExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
         @Override public boolean onGroupClick (ExpandableListView expandableListView, View view, int groupPosition, long id)
         {
            // navItems and the adapter share group order, so groupPosition indexes navItems
            // directly.
            List<NavigationItem> children = navChildren.get(navItems.get(groupPosition));

            // groups without children navigate directly
            if(children == null || children.size() == 0)
            {
               drawerLayout.closeDrawer(GravityCompat.START, false);

               NavigationItem item = navItems.get(groupPosition);
               homeActivity.onNavigationItemSelected(item.getTag());
            }

            return false;
         }
      });
      // Child positions index the sub-item list stored for the group, built in the same order as
      // the adapter's children.
      navExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
         @Override public boolean onChildClick (ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
         {
            List<NavigationItem> children = navChildren.get(navItems.get(groupPosition));

            if(children != null)
            {
               drawerLayout.closeDrawer(GravityCompat.START, false);
               NavigationItem item = navChildren.get(navItems.get(groupPosition)).get(childPosition);
               homeActivity.onNavigationItemSelected(item.getTag());
            }

            return false;
         }
      });

      // Fills the drawer for the team NavigationData holds now; update() rebuilds it when the
      // selection changes.
      buildNavDrawer();

      // May be null when no team is selected; every use below checks it first.
      Squadra squadra = NavigationData.getInstance().mSquadra;

      // Invite and admin panels need the stored flag, a selected remote team, and a league other
      // than the contest league; guide, forecast and tip panels depend on their flags alone.
      inviteLegaPanel.setVisibility(showInvitaPanel && squadra != null && !squadra.isLocal() && squadra.Lega.ID_Lega != concorsoLegaId ? View.VISIBLE : View.GONE);
      adminLegaPanel.setVisibility(showAdminLegaPanel && squadra != null && !squadra.isLocal() && squadra.Lega.ID_Lega != concorsoLegaId ? View.VISIBLE : View.GONE);
      guidaAstaPanel.setVisibility(showGuidaAstaPanel ? View.VISIBLE : View.GONE);
      probFormLivePanel.setVisibility(showProbFormLivePanel ? View.VISIBLE : View.GONE);
      loSapeviPanel.setVisibility(showLoSapeviPanel ? View.VISIBLE : View.GONE);
      // The export button shows only for a local team, while the match-widget container shows for
      // remote teams and when no team is selected.
      convertiButton.setVisibility(squadra != null && squadra.isLocal() ? View.VISIBLE : View.GONE);
      ficContainer.setVisibility(squadra != null && squadra.isLocal() ? View.GONE : View.VISIBLE);

      //mercato
      mercatoLocalButton = view.findViewById(R.id.mercato_local_btn);
      mercatoDefaultPanel = view.findViewById(R.id.mercato_default_panel);
      mercatoDefaultButton = view.findViewById(R.id.mercato_default_btn);
      mercatoDefaultLabel = view.findViewById(R.id.mercato_default_lbl);
      mercatoEditButton = view.findViewById(R.id.mercato_default_edit_btn);
      // After the roster dialog closes, selectedSquadraId is reset so the refetched teams re-set
      // the spinner adapter and reselect from the saved id.
      mercatoEditButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View v)
         {
            Dialogs.showCreaRoseDialog(homeActivity, new OnDismissListener() {
               @Override public void onDismiss (DialogInterface dialog)
               {
                  selectedSquadraId = 0;
                  LegheData.doGetLgSquadre(homeActivity, true, false);
               }
            });
         }
      });

      //concorso
      concorsoPanel = view.findViewById(R.id.concorso_panel);
      rulesPanel = view.findViewById(R.id.regolamento_premi_panel);
      rulesSwitch = view.findViewById(R.id.mostra_regolamento_e_premi);
      // The listener is attached before setChecked, so restoring the stored state also sets the
      // rules panel visibility whenever that changes the switch.
      rulesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
         {
            rulesPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            SharedPreferences.Editor edit = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE).edit();
            edit.putBoolean("mostraRegolamentoConcorso", isChecked);
            edit.apply();
         }
      });
      rulesSwitch.setChecked(showConcorsoRules);

      rulesButton = view.findViewById(R.id.regole_lega_concorso);
      rulesButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            // Requires a selected team whose league is an LgLega; the page is addressed by
            // appending the league's ID_Lega to a fixed path.
            Lega lega = (LgLega) NavigationData.getInstance().mSquadra.Lega;
            homeActivity.showWebDialogWithOTT("https://www.league-app.example/fantacalcio/lega/regolamento/" + lega.ID_Lega, null);
         }
      });

      prizesButton = view.findViewById(R.id.regolamento_lega_concorso);
      prizesButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            LgLega lega = (LgLega) NavigationData.getInstance().mSquadra.Lega;
            // A null or empty prizes URL makes the tap do nothing.
            if (lega.urlRegolamentoEPremi != null && lega.urlRegolamentoEPremi.length() > 0)
            {
               homeActivity.startBrowserIntent(lega.urlRegolamentoEPremi);
            }
         }
      });

      invitesPanel = view.findViewById(R.id.inviti_panel);
      invitesCount = view.findViewById(R.id.n_inviti);
      inviteButton = view.findViewById(R.id.invita_lega);
      inviteButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.onNavigationItemSelected(Fragments.Tag.INVITA_ALLA_LEGA);
         }
      });

      // Opens the contest sign-up dialog; its visibility is set by updateConcorsoPanel.
      floatingConcorso = view.findViewById(R.id.floating_concorso);
      floatingConcorso.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            Dialogs.showIscrizioneConcorsoDialog(homeActivity, null);
         }
      });

      // Both need the market and contest views bound above, so they run only after those lookups.
      updateMercatoPanel(squadra);
      updateConcorsoPanel(squadra);

      gazzettaButton = view.findViewById(R.id.gazzetta_btn);
      gazzettaButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.onNavigationItemSelected(Fragments.Tag.GAZZETTA);
         }
      });
      // The button keeps its listener but starts hidden, and nothing in this class shows it again.
      gazzettaButton.setVisibility(View.GONE);

      //voti live
      votiLiveList = view.findViewById(R.id.voti_live_list);
      // When the adapter holds no items, the empty view shows the not-yet-official message
      // instead.
      votiLiveList.setHasFixedSize(true);
      LinearLayoutManager layoutManager = new LinearLayoutManager(homeActivity);
      votiLiveList.setLayoutManager(layoutManager);
      votiLiveList.setEmptyView(view.findViewById(R.id.emptyview), R.string.form_non_ufficializzate);
      votiLiveList.setAdapter(liveAdapter);

      votiLiveRefresh = view.findViewById(R.id.voti_live_refresh);
      // A manual refresh only requests data; the list changes when LiveData notifies update().
      votiLiveRefresh.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            LiveData.doGetLive(homeActivity);
         }
      });

      // Opens notification preferences filtered to the "live" category.
      votiLiveNotifications = view.findViewById(R.id.voti_live_notifiche);
      votiLiveNotifications.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            Fragments.showNotificationPrefsFragment(homeActivity, "live");
         }
      });

      votiLiveAllButton = view.findViewById(R.id.voti_live_all);
      votiLiveAllButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick (View view)
         {
            homeActivity.onNavigationItemSelected(Fragments.Tag.VOTI_LIVE);
         }
      });

      // Null tint keeps the icons' own colours; this fragment is the listener, so selections reach
      // onNavigationItemSelected below.
      probVotiNavigation = view.findViewById(R.id.prob_voti_navigation_view);
      probVotiNavigation.setItemIconTintList(null);
      probVotiNavigation.setNavigationItemSelectedListener(this);

      Menu menu = probVotiNavigation.getMenu();
      menu.clear();
      // All three items use group 0 and order 1; the menu is cleared first so a recreated view
      // never duplicates them.
      menu.add(0, R.id.nav_probabili_formazioni, 1, R.string.prob_form).setIcon(R.drawable.icon_campo_acid);
      menu.add(0, R.id.nav_voti_ufficiali, 1, R.string.voti_ufficiali).setIcon(R.drawable.icon_confronto_voti_acid);
      menu.add(0, R.id.nav_fantaballottaggi, 1, R.string.fantaballottaggi).setIcon(R.drawable.icon_fantaballottaggi_acid);

      // Banner ads load only for users without the no-ads purchase.
      if(!homeActivity.purchaseNoAds())
      {
         loadMenuAds(view);
      }

      return view;
   }

   /**
    * Each banner becomes visible only in onAdLoaded; a failed league-menu load is just logged, and
    * the other banner has no failure handler.
    */
   private void loadMenuAds(View view)
   {
      menuLegaAd = view.findViewById(R.id.adManagerAdView_MenuLega);
      AdManagerAdRequest menuLegaRequest = new AdManagerAdRequest.Builder().build();
      menuLegaAd.setAdListener(new AdListener() {
         @Override public void onAdFailedToLoad (@NonNull LoadAdError loadAdError)
         {
            super.onAdFailedToLoad(loadAdError);
            Log.v("HomeFragment", loadAdError.toString());
         }

         @Override public void onAdLoaded ()
         {
            super.onAdLoaded();
            menuLegaAd.setVisibility(View.VISIBLE);
         }
      });
      menuLegaAd.loadAd(menuLegaRequest);

      menuSerieAAd = view.findViewById(R.id.adManagerAdView_MenuSerieA);
      AdManagerAdRequest menuSerieARequest = new AdManagerAdRequest.Builder().build();
      menuSerieAAd.setAdListener(new AdListener() {
         @Override public void onAdLoaded ()
         {
            super.onAdLoaded();
            menuSerieAAd.setVisibility(View.VISIBLE);
         }
      });
      menuSerieAAd.loadAd(menuSerieARequest);
   }

   /**
    * Walks tagGroups in order, keeps tags visible for the current team, and counts i only for kept
    * groups, so selectedGroup equals the market group's position. Example: if AGGIUNGI_LEGA,
    * GESTIONE_SQUADRA and CALCOLA_RIS are kept but GESTIONE_LEGA is not, AREA_MERCATO gets
    * position 3.
    */
   private void buildNavDrawer()
   {
      Squadra mSquadra = NavigationData.getInstance().mSquadra;
      // The header shows the team when one is selected and hides itself otherwise.
      bindSquadraPanel(mSquadra, drawerSquadraPanel);

      // Both collections are reused by the click listeners, so they are emptied before rebuilding
      // rather than replaced.
      navItems.clear();
      navChildren.clear();

      int i = 0;
      int selectedGroup = -1;
      for (Fragments.Tag tag : tagGroups.keySet())
      {
         if(Fragments.isVisible(tag, mSquadra))
         {
            if(tag == Fragments.Tag.AREA_MERCATO)
               selectedGroup = i;

            NavigationItem item = NavigationItem.create(tag, 2);
            // Only the add-league group is drawn dark; every sub-entry is dark too.
            if(tag == Fragments.Tag.AGGIUNGI_LEGA)
               item.setDark(true);

            List<NavigationItem> subItems = new ArrayList<>();

            // Sub-entries are built only for groups with a list and when a team exists, because
            // the filter reads the team's league type.
            if(tagGroups.get(tag) != null && mSquadra != null)
            {
               // League type 1 keeps every sub-tag; other types drop the live-auction, auction
               // free-agent, trade and pre-auction sale entries; the quotation free-agent entry
               // needs type 2. Example: in a type-3 league a SCAMBI sub-tag fails the first clause
               // and is skipped.
               for (Fragments.Tag subTag : tagGroups.get(tag))
               {
                  // some market entries are shown only for a given league type
                  if(Fragments.isVisible(subTag, mSquadra) &&
                     (mSquadra.Lega.getType() == 1 || !(subTag == Fragments.Tag.ASTA_LIVE || subTag == Fragments.Tag.MERCATO_SVINCOLATI_ASTA || subTag == Fragments.Tag.SCAMBI || subTag == Fragments.Tag.CESSIONI_PREASTA)) &&
                     (mSquadra.Lega.getType() == 2 || subTag != Fragments.Tag.MERCATO_SVINCOLATI_QUOTAZIONE))
                  {
                     NavigationItem subItem = NavigationItem.create(subTag, 2);
                     subItem.setDark(true);

                     subItems.add(subItem);
                  }
               }
            }

            // Every kept group gets a children entry, an empty list when it has none, matching
            // what the click listeners expect.
            navItems.add(item);
            navChildren.put(item, subItems);
            i++;
         }
      }

      // A new adapter is built on every rebuild, so the list always reflects the current navItems
      // and navChildren.
      navAdapter = new NavExpandableListAdapter(this.homeActivity, navItems, navChildren);
      navExpandableList.setAdapter(navAdapter);
      navExpandableList.expandGroup(selectedGroup);
   }

   /**
    * Labels are found from the window's root view, not inside the panel, so these ids resolve
    * anywhere in the hierarchy. Local teams get a fixed device icon and label; remote teams show
    * their league id and a crest fetched by Picasso.
    */
   private void bindSquadraPanel(Squadra squadra, LinearLayout squadraPanel)
   {
      if(squadra != null)
      {
         squadraPanel.setVisibility(View.VISIBLE);

         View sqView = squadraPanel.getRootView();
         TextView nome = sqView.findViewById(R.id.drawer_sqteam);
         TextView lega = sqView.findViewById(R.id.drawer_sqlega);
         TextView legaID = sqView.findViewById(R.id.drawer_sqidlega);
         ImageView stemma = sqView.findViewById(R.id.drawer_sqlogo);

         nome.setText(squadra.name);
         lega.setText(squadra.Lega.nome);

         if (squadra.isLocal())
         {
            stemma.setImageResource(R.drawable.smartphone_android_white);
            legaID.setText("Lega su dispositivo");
         }
         else
         {
            legaID.setText(String.valueOf(squadra.Lega.ID_Lega));
            // The crest is resized to a 38 dp square in pixels, centred inside, then cropped to a
            // circle.
            int size = Utils.dpToPx(38);

            Picasso.get()
               .load(squadra.stemma)
               .resize(size, size)
               .centerInside()
               .transform(new CropCircleTransformation())
               .into(stemma);
         }
      }
      else
      {
         // With no team the whole header is hidden, and the labels keep whatever text they had.
         squadraPanel.setVisibility(View.GONE);
      }
   }

   @Override public boolean onOptionsItemSelected (MenuItem item)
   {
      return super.onOptionsItemSelected(item);
   }

   /**
    * Only the ad views are released here; other view fields are rebound by the next onCreateView.
    */
   @Override public void onDestroyView ()
   {
      if (menuLegaAd != null)
      {
         menuLegaAd.destroy();
         menuLegaAd = null;
      }
      if (menuSerieAAd != null)
      {
         menuSerieAAd.destroy();
         menuSerieAAd = null;
      }
      super.onDestroyView();
   }

   /**
    * Mirrors onAttach: each singleton drops this observer, then the activity reference is cleared
    * so late callbacks can detect detachment.
    */
   @Override public void onDetach ()
   {
      super.onDetach();
      LocalData.getInstance().deleteObserver(this);
      LegheData.getInstance().deleteObserver(this);
      UpdateManager.getInstance().deleteObserver(this);
      NavigationData.getInstance().deleteObserver(this);
      LiveData.getInstance().deleteObserver(this);
      homeActivity = null;
   }

   /**
    * Maps the three menu ids to navigation tags; any other id does nothing, and returning true
    * marks the tapped item as selected.
    */
   @Override public boolean onNavigationItemSelected (@NonNull MenuItem item)
   {
      int itemId = item.getItemId();
      if (itemId == R.id.nav_fantaballottaggi)
      {
         homeActivity.onNavigationItemSelected(Fragments.Tag.FANTABALLOTTAGGI);
      }
      else if (itemId == R.id.nav_probabili_formazioni)
      {
         homeActivity.onNavigationItemSelected(Fragments.Tag.PROB_FORM);
      }
      else if (itemId == R.id.nav_voti_ufficiali)
      {
         homeActivity.onNavigationItemSelected(Fragments.Tag.VOTI_UFFICIALI);
      }

      return true;
   }

   /**
    * Stops the countdown while not visible, so ticks do not update a hidden label.
    */
   @Override public void onPause ()
   {
      super.onPause();
      if(deadlineTimer != null)
         deadlineTimer.cancel();
   }

   /**
    * Starts the periodic live refresh with the host activity and logs the dashboard screen view.
    */
   @Override public void onResume ()
   {
      super.onResume();
      LiveData.setupGetLivePeriodicTask(homeActivity);

      Analytics.Screen.with(homeActivity).name("s_dashboard").send();
   }

   /**
    * Requests remote and local teams, checks the profile, and fetches live matches; the results
    * reach the views only through update().
    */
   @Override public void onStart ()
   {
      super.onStart();
      processLeghe(false);
      checkUserProfile();
      LiveData.doGetLive(homeActivity);
   }

   /**
    * An incomplete profile sends the user to the account-completion screen on each start until it
    * is complete.
    */
   private void checkUserProfile ()
   {
      if (UserData.getInstance(homeActivity).incompleteUserProfile())
      {
         Fragments.showUserAccountCompleteFragment(homeActivity);
      }
   }

   /**
    * Does nothing before onCreateView binds the drawer.
    */
   public void openNavDrawer()
   {
      if(drawerLayout != null)
      {
         drawerLayout.openDrawer(GravityCompat.START);
      }
   }

   /**
    * A refresh resets selectedSquadraId so the spinner is rebuilt. With a valid session remote
    * teams are fetched; without one the cached list is cleared and the selection set to null.
    * Local teams load in both cases.
    */
   public void processLeghe (boolean refreshPressed)
   {
      if (refreshPressed)
         selectedSquadraId = 0;

      if (UserData.getInstance(homeActivity).isValidSession())
      {
         LegheData.doGetLgSquadre(homeActivity, refreshPressed, true);
      }
      else
      {
         LegheData.getInstance().Teams.clear();
         NavigationData.selectSquadra(null);
      }

      LocalData.doGetLcSquadre(homeActivity);
   }

   /**
    * One observable matches at most one branch, since each check tests a different class.
    */
   @Override public void update (Observable observable, Object data)
   {
      if (observable instanceof LiveData)
      {
         // The live adapter gets the calendar's matches and the ids of matches already final,
         // taken from the LiveData singleton rather than the notification argument.
         liveAdapter.setData(LiveData.getInstance().Calendar.Partite, LiveData.getInstance().ID_PartiteDef);
      }

      if(observable instanceof LegheData || observable instanceof LocalData)
      {
         // League and local team updates both rebuild the spinner, since the adapter merges both
         // lists.
         setupTeamSpinner();
      }

      if (observable instanceof NavigationData)
      {
         // Expects an Integer argument; only 1 triggers the full rebuild, and other values leave
         // the dashboard unchanged.
         if((Integer)data == 1)
         {
            buildNavDrawer();
            Squadra mSquadra = NavigationData.getInstance().mSquadra;
            updateMercatoPanel(mSquadra);
            updateConcorsoPanel(mSquadra);

            // Preferences are reloaded because their keys depend on the newly selected team's
            // league.
            loadDashboardPrefs();

            inviteLegaPanel.setVisibility(showInvitaPanel && mSquadra != null && !mSquadra.isLocal() && mSquadra.Lega.ID_Lega != concorsoLegaId ? View.VISIBLE : View.GONE);
            adminLegaPanel.setVisibility(showAdminLegaPanel && mSquadra != null && !mSquadra.isLocal() && mSquadra.Lega.ID_Lega != concorsoLegaId ? View.VISIBLE : View.GONE);
            guidaAstaPanel.setVisibility(showGuidaAstaPanel ? View.VISIBLE : View.GONE);
            probFormLivePanel.setVisibility(showProbFormLivePanel ? View.VISIBLE : View.GONE);
            loSapeviPanel.setVisibility(showLoSapeviPanel ? View.VISIBLE : View.GONE);
            convertiButton.setVisibility(mSquadra != null && mSquadra.isLocal() ? View.VISIBLE : View.GONE);

            ficContainer.setVisibility(mSquadra != null && mSquadra.isLocal() ? View.GONE : View.VISIBLE);
         }
      }
   }

   /**
    * Returns early when the view does not exist, since the spinner and adapter binding need it.
    */
   private void setupTeamSpinner ()
   {
      Log.v("AAAAAA", "setupSpinner");

      if (getView() == null)
         return;

      // Refreshes NavigationData's saved team id from preferences, so the posted matching below
      // uses the latest stored choice.
      NavigationData.loadSquadraIdFromSP(homeActivity);

      // Remote teams and device-only teams are merged into one spinner list.
      teamAdapter.setData(LegheData.getInstance().Teams, LocalData.getInstance().MieSquadre);
      int     length = teamAdapter.getData().size();

      final AppCompatSpinner selectedSpinner = teamSpinner;
      if (selectedSpinner != null)
      {
         // The adapter is set again only when no team was chosen yet, after a refresh or after the
         // roster dialog.
         if (selectedSquadraId == 0)
         {
            selectedSpinner.setAdapter(teamAdapter);
         }

         if (length > 0)
         {
            // The selection is posted so that it runs after the spinner has taken the new data. It
            // matches a probe Squadra built from the saved id, and falls back to the first entry
            // when nothing matches (-1). The reloaded copy of the selected team replaces the old one.
            selectedSpinner.post(new Runnable() {
               @Override public void run ()
               {
                  int index = teamAdapter.getData().indexOf(new Squadra(NavigationData.getInstance().mSelectedIdSquadra));
                  // With no match, position 0 is selected, and onItemSelected then saves and
                  // selects that first team if its id differs from selectedSquadraId.
                  teamSpinner.setSelection(index == -1 ? 0 : index, true);
                  Squadra reloaded = index == -1 ? null : teamAdapter.getData().get(index);
                  if (reloaded != null && reloaded != NavigationData.getInstance().mSquadra && reloaded.equals(NavigationData.getInstance().mSquadra))
                     NavigationData.selectSquadra(reloaded);
               }
            });
         }
         else
         {
            // With no entry, no team is selected.
            NavigationData.selectSquadra(null);
         }
      }
   }

   /**
    * Takes no arguments; all state comes from the data singletons and preferences.
    */
   public static HomeFragment create ()
   {
      HomeFragment f = new HomeFragment();
      return f;
   }

   /**
    * Three cases: a local team gets one market button and no deadline; a remote team gets a button
    * chosen by its league's default market plus a submission countdown; no team gets the generic
    * market button with the exclusive label.
    */
   private void updateMercatoPanel(Squadra squadra)
   {
      if(squadra != null)
      {
         if (squadra.isLocal())
         {
            mercatoDefaultPanel.setVisibility(View.GONE);
            mercatoLocalButton.setVisibility(View.VISIBLE);
            mercatoLocalButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  homeActivity.onNavigationItemSelected(Fragments.Tag.AREA_MERCATO);
               }
            });

            // Local teams hide the deadline, free-agent and standings controls, keeping only the
            // form button.
            invioDeadlineLabel.setVisibility(View.GONE);
            svincolatiButton.setVisibility(View.GONE);
            classificheButton.setVisibility(View.GONE);
            invioButton.setText(R.string.invio_form);
         }
         else
         {
            // Both market controls and the label start hidden, so a mercatoDefault outside 1 to 4
            // leaves them all hidden.
            mercatoDefaultPanel.setVisibility(View.GONE);
            mercatoLocalButton.setVisibility(View.GONE);

            mercatoDefaultLabel.setVisibility(View.GONE);

            LgLega lgLega = (LgLega)squadra.Lega;
            Log.v("HomeFragment", lgLega.nome + " " + lgLega.mercatoDefault);
            // Values 1 to 3 use the default panel with their own text and target, and 1 and 2 also
            // show a coloured badge; value 4 uses the plain market button instead.
            switch (lgLega.mercatoDefault)
            {
               case 1:// asta live
               {
                  mercatoDefaultPanel.setVisibility(View.VISIBLE);
                  mercatoDefaultButton.setText(R.string.asta_live);

                  mercatoDefaultLabel.setVisibility(View.VISIBLE);
                  mercatoDefaultLabel.setText(R.string.esclusiva);
                  mercatoDefaultLabel.setBackgroundResource(R.drawable.rounded_shape_filled_orange);

                  mercatoDefaultButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        homeActivity.onNavigationItemSelected(Fragments.Tag.ASTA_LIVE);
                     }
                  });
               }
               break;
               case 2: //busta chiusa
               {
                  mercatoDefaultPanel.setVisibility(View.VISIBLE);
                  mercatoDefaultButton.setText(R.string.busta_chiusa);

                  mercatoDefaultLabel.setVisibility(View.VISIBLE);
                  mercatoDefaultLabel.setText(R.string.novita);
                  mercatoDefaultLabel.setBackgroundResource(R.drawable.rounded_shape_filled_red_dark);

                  mercatoDefaultButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        homeActivity.onNavigationItemSelected(Fragments.Tag.BUSTA_CHIUSA);
                     }
                  });
               }
               break;
               case 3: //acquisti cessioni
               {
                  mercatoDefaultPanel.setVisibility(View.VISIBLE);
                  mercatoDefaultButton.setText(R.string.acquista_cedi);

                  mercatoDefaultButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        homeActivity.onNavigationItemSelected(Fragments.Tag.MERCATO_SVINCOLATI_ASTA);
                     }
                  });
               }
               break;
               // This case reuses the local-style button rather than the default panel, which
               // stays hidden.
               case 4: //svincolati
               {
                  mercatoLocalButton.setVisibility(View.VISIBLE);
                  mercatoLocalButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        homeActivity.onNavigationItemSelected(Fragments.Tag.MERCATO_SVINCOLATI_QUOTAZIONE);
                     }
                  });
               }
               break;
            }

            // tsLimitInvio is in seconds and is scaled to milliseconds before subtracting the
            // current time. Example: a deadline 90 seconds ahead gives diff 90000.
            long diff = squadra.tsLimitInvio * 1000 - System.currentTimeMillis();
            // The old timer is cancelled even when no new one starts, so a passed deadline stops
            // any earlier countdown.
            if (deadlineTimer != null)
               deadlineTimer.cancel();
            // When the deadline has passed, no timer starts and the label's visibility is left
            // unchanged.
            if (diff > 0)
            {
               // Ticks once per second for the whole remaining time.
               deadlineTimer = new CountDownTimer(diff, 1000) {
                  @Override public void onTick (long millisUntilFinished)
                  {
                     if (homeActivity != null)
                     {
                        // Under one hour the label is coral with a countdown, under one day
                        // accent-coloured with a countdown, otherwise green text showing the
                        // deadline date. Example: 5400 seconds left selects the accent branch.
                        long seconds = millisUntilFinished / 1000;
                        if (seconds < 3600)
                        {
                           invioDeadlineLabel.setBackground(ContextCompat.getDrawable(homeActivity, R.drawable.rounded_shape_filled_coral));
                           invioDeadlineLabel.setTextColor(ContextCompat.getColor(homeActivity, R.color.white));
                           invioDeadlineLabel.setText(Utils.DateTime.countDown(seconds));
                        }
                        else if (seconds < 86400)
                        {
                           invioDeadlineLabel.setBackground(ContextCompat.getDrawable(homeActivity, R.drawable.rounded_shape_filled_accent));
                           invioDeadlineLabel.setTextColor(ContextCompat.getColor(homeActivity, R.color.white));
                           invioDeadlineLabel.setText(Utils.DateTime.countDown(seconds));
                        }
                        else
                        {
                           invioDeadlineLabel.setBackground(null);
                           invioDeadlineLabel.setTextColor(ContextCompat.getColor(homeActivity, R.color.fp_verde_1));
                           // The pattern gives an abbreviated weekday, day, abbreviated month and
                           // 24-hour time.
                           invioDeadlineLabel.setText(Utils.DateTime.formatDate(squadra.tsLimitInvio, "EEE. dd MMM HH:mm"));
                        }
                     }
                  }

                  // The label keeps the text of the last tick when the countdown ends.
                  @Override public void onFinish ()
                  {
                  }
               };
               deadlineTimer.start();
               invioDeadlineLabel.setVisibility(View.VISIBLE);
               invioButton.setText(R.string.invio_form);
            }

            // Remote teams always get the free-agent and standings buttons, whatever the market
            // type.
            svincolatiButton.setVisibility(View.VISIBLE);
            classificheButton.setVisibility(View.VISIBLE);
         }
      }
      else
      {
         mercatoDefaultPanel.setVisibility(View.GONE);
         mercatoLocalButton.setVisibility(View.VISIBLE);
         mercatoLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               homeActivity.onNavigationItemSelected(Fragments.Tag.AREA_MERCATO);
            }
         });

         // With no team the exclusive badge is shown next to the generic market button, and the
         // deadline is hidden.
         mercatoDefaultLabel.setVisibility(View.VISIBLE);
         mercatoDefaultLabel.setText(R.string.esclusiva);
         mercatoDefaultLabel.setBackgroundResource(R.drawable.rounded_shape_filled_orange);

         invioDeadlineLabel.setVisibility(View.GONE);
       }
   }

   /**
    * Only a remote team changes these panels; for a local team or none they keep their previous
    * visibility. The contest panel needs a positive stored contest id equal to this league's id.
    */
   private void updateConcorsoPanel(Squadra squadra)
   {
      if(squadra != null && !squadra.isLocal())
      {
         LgLega lega = (LgLega) squadra.Lega;
         concorsoPanel.setVisibility(concorsoLegaId > 0 && concorsoLegaId == lega.ID_Lega ? View.VISIBLE : View.GONE);
         // The floating contest entry shows when the stored flag is on and the user is not
         // enrolled in the contest league.
         floatingConcorso.setVisibility(showFloatingConcorso && !LegheData.utenteIscritto(concorsoLegaId) ? View.VISIBLE : View.GONE);

         // Invite tracking is on only when trackInviti is 1, in which case the panel shows the
         // league's affiliate count.
         if(lega.trackInviti == 1)
         {
            invitesCount.setText(String.valueOf(lega.nAffiliati));
            invitesPanel.setVisibility(View.VISIBLE);
         }
         else
         {
            invitesPanel.setVisibility(View.GONE);
         }
      }
   }

   private void updateTitle ()
   {
      // Sets the app name as title with an empty subtitle through the host activity.
      homeActivity.setTitle(this, getString(R.string.app_name), "");
   }

   /**
    * Per-panel keys carry the league id suffix, 0 for local or absent teams, and default to true;
    * the contest values use fixed keys, so they are the same for every league.
    */
   private void loadDashboardPrefs ()
   {
      Squadra squadra = NavigationData.getInstance().mSquadra;
      long    legaID  = squadra != null && !squadra.isLocal() ? squadra.Lega.ID_Lega : 0L;

      SharedPreferences dash = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
      showInvitaPanel = dash.getBoolean("showInvita_" + legaID, true);
      showAdminLegaPanel = dash.getBoolean("showAdminLega_" + legaID, true);
      showGuidaAstaPanel = dash.getBoolean("showGuidaAsta_" + legaID, true);

      dash.getBoolean("showProbFormLive_" + legaID, true);
      showProbFormLivePanel = false;

      showLoSapeviPanel = dash.getBoolean("showLoSapevi_" + legaID, true);

      // Default 0 when no competition choice was stored.
      selectedComp = dash.getInt("selectedComp", 0);

      SharedPreferences concorsoPref = homeActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
      concorsoLegaId = concorsoPref.getLong("ID_LegaConcorso", 0);
      // Stored as an integer rather than a boolean, so it is read with getInt and compared with 1.
      showFloatingConcorso = concorsoPref.getInt("showFloatingConcorso", 0) == 1;
      showConcorsoRules = concorsoPref.getBoolean("mostraRegolamentoConcorso", true);
   }
}
