/*
 * Lets the user build a formation for one team by placing roster players from InvFormData into
 * titolari and panchina slots, shown as two lists and as a field grid, then send it to the server,
 * keep it as a local draft or share it as text or an image. All three adapters are built on the
 * same InvFormData Formazione vector, so an edit made through one must be followed by notify calls
 * on the others. The field adapter maps positions below 11 to the titolari adapter and later
 * positions to panchina. The fragment observes InvFormData and MainStatusData: InvFormData updates
 * call loadFormazione, which restores the last sent formation, else the saved draft, else empty
 * slots for the chosen schema. Sending runs in InviaFormazioneTask, directly or after
 * InvFormDialogFragment collects competitions, the hidden flag and captains and calls back
 * onSendClick.
 */
package com.beldarix.beldarix2015.fragment.invform;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.InvFormArrayAdapter;
import com.beldarix.beldarix2015.adapter.InvFormArrayAdapterExport;
import com.beldarix.beldarix2015.adapter.InvFormFieldAdapter;
import com.beldarix.beldarix2015.adapter.InvFormRosaArrayAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.InvFormData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.guida.ScCalciatorePagerDialogFragment;
import com.beldarix.beldarix2015.helper.DropItemTouchHelperCallback;
import com.beldarix.beldarix2015.helper.OnStartDragListener;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Calendario;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.model.invform.Schema;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Constants;
import com.beldarix.beldarix2015.util.Permissions;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.BottomSheetMaterialDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Observer receives the InvFormData and MainStatusData notifications, OnStartDragListener lets the
 * field adapter (built with this fragment) start drags through itemTouchHelper, and
 * DialogClickListener is the callback InvFormDialogFragment uses to deliver its choices to
 * onSendClick.
 */
public class InvFormFragment extends Fragment
        implements Observer, OnStartDragListener, InvFormDialogFragment.DialogClickListener {
    private static final String TAG = InvFormFragment.class.toString();
    /**
     * Index into InvFormData Schemi of the schema in use; read by the field span lookup,
     * resetLists and the save string, and changed only by the schema spinner or
     * readFormazioneFromString. A value at or past the size of Schemi makes those readers fall
     * back or do nothing.
     */
    private int schemaIndex = 0;
    /**
     * Spinner position of the selected competition, set in update from CompetizioneSelected; the
     * competition listener fetches a new roster only when the user picks a different position.
     */
    private int competizioneIndex = 0;
    private SchemaSpinnerAdapter schemaAdapter;
    private RecyclerView titolariList;
    private InvFormArrayAdapter titolariAdapter;
    private RecyclerView panchinaList;
    private InvFormArrayAdapter panchinaAdapter;
    private RecyclerView fieldList;
    private InvFormFieldAdapter fieldAdapter;
    private ItemTouchHelper itemTouchHelper;
    private AppCompatSpinner schemaSpinner;
    private AppCompatSpinner competizioniSpinner;
    private CompetizioneSpinnerAdapter competizioniAdapter;
    private Squadra team;
    private BeldaRixHome home;
    private FloatingActionButton fab;
    /**
     * Action bar height in whole pixels, resolved from the theme in onCreate; sets the crest size
     * and its corner radius.
     */
    private int actionBarSize;
    private AdManagerAdView topAdView;
    private TabLayout statsTabs;
    private LinearLayout smartAlertLayout;
    /**
     * Pager page last selected; only used to tell analytics whether the field or a list was on
     * screen when a formation is sent.
     */
    private int currentPage;
    private ImageView fieldBackground;
    private AdManagerAdView boxAdView;
    /**
     * Picasso keeps only a weak reference to a Target, so the field holds it strongly; an
     * anonymous target alone could be collected before the crest arrives.
     */
    private Target crestTarget;

    /**
     * The team travels in the arguments bundle under "fsquadra", so onCreate can read it back
     * whenever the fragment is created; putSerializable requires Squadra to be Serializable.
     */
    public static InvFormFragment create(Squadra squadra) {
        InvFormFragment fragment = new InvFormFragment();
        Bundle args = new Bundle();

        args.putSerializable("fsquadra", squadra);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds an HTML snippet of the club's match: short home name, " - ", short away name, with
     * the club's own side wrapped in bold tags, e.g. a clubId equal to idClubH gives "<b>H</b> -
     * A". Returns null when MainStatusData has no match for the club, so callers must handle null.
     */
    public static String getMatch(int clubId) {
        Calendario.Partita partita = MainStatusData.getInstance().Matches.get(clubId);

        if (partita != null) {
            String clubHsn = Utils.getShortName(partita.nomeClubH);
            String clubAsn = Utils.getShortName(partita.nomeClubA);

            if (clubId == partita.idClubH)
                clubHsn = "<b>" + clubHsn + "</b>";
            if (clubId == partita.idClubA)
                clubAsn = "<b>" + clubAsn + "</b>";

            return clubHsn + " - " + clubAsn;
        }

        return null;
    }

    /**
     * Sets the title and icon: local teams get a fixed icon, remote teams with a crest get it
     * loaded by Picasso, the rest a server placeholder. Does nothing without a team; it runs from
     * onCreateOptionsMenu, so it repeats each time the menu is rebuilt.
     */
    private void updateActionBar() {

        if (team != null) {
            home.setTitle(this, team.name, getString(R.string.invio_form));

            home.getSupportActionBar().setDisplayShowHomeEnabled(true);

            if (team.isLocal()) {
                home.getSupportActionBar().setIcon(R.drawable.my_squadra_ab_icon);
            } else if (team.stemma != null) {
                // 10dp in pixels, rounded to nearest by adding 0.5 before the int cast; the crest
                // is shrunk by this amount and the same gap is added on its right.
                final int padding = (int)(Utils.dpToPx(10) + 0.5f);

                Picasso.get()
                        .load(team.stemma)
                        .resize(actionBarSize - padding, actionBarSize - padding)
                        .centerCrop()
                        .placeholder(R.drawable.my_squadra_server_ab_icon)
                        .error(R.drawable.my_squadra_server_ab_icon)
                        .into(crestTarget = new Target() {
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                if (home == null) return; // the fragment left before the crest came
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(home.getResources(), bitmap);
                                // Corners are a tenth of the bar height, e.g. a 168px bar gives
                                // 16.8px corners.
                                roundedBitmapDrawable.setCornerRadius(actionBarSize / 10.0f);

                                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{roundedBitmapDrawable});
                                // Insets the single layer on its right side by padding, leaving a
                                // gap before the title without scaling the bitmap.
                                layerDrawable.setLayerInset(0, 0, 0, padding, 0);

                                home.getSupportActionBar().setIcon(layerDrawable);
                            }
                        });
            } else {
                home.getSupportActionBar().setIcon(R.drawable.my_squadra_server_ab_icon);
            }
        }

    }

    /**
     * The host must be a BeldaRixHome. Observers registered here are removed again in onDetach.
     */
    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Casting once here lets every other method use home directly; a host of any other type
        // fails at attach with a ClassCastException.
        try {
            home = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

        // Both observers are removed in onDetach, so the singletons stop calling update once home
        // is null.
        InvFormData.getInstance().addObserver(this);
        MainStatusData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Requires the bundle set by create; without arguments getArguments returns null and this
        // line throws.
        team = (Squadra) getArguments().getSerializable("fsquadra");

        TypedValue typedValue = new TypedValue();
        // Resolves the theme attribute to a dimension resource id, then converts that resource to
        // whole pixels.
        home.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        actionBarSize = getResources().getDimensionPixelSize(typedValue.resourceId);

        // A retained instance keeps its fields, such as schemaIndex and competizioneIndex, across
        // configuration changes; onCreate does not run again for it, but onCreateView rebuilds all
        // views and adapters.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        updateActionBar();

        // Clearing first removes any items already in the menu, so the inflated inv_form_menu
        // makes up the whole menu.
        menu.clear();

        menuInflater.inflate(R.menu.inv_form_menu, menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Inflates the layout and wires, in order, the schema and competition spinners, the stats
     * tabs, the three-page pager, the titolari and panchina lists, the field grid with drag
     * support, the send button and the rosa button. It then requests the roster and, unless no-ads
     * was bought, the ads. The adapters wrap InvFormData collections directly, so later data
     * updates need only notify calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_inv_form, container, false);

        // Wraps InvFormData Schemi directly with the action bar's themed context, so the
        // notifyDataSetChanged in update picks up new schemas.
        schemaAdapter = new SchemaSpinnerAdapter(home.getSupportActionBar().getThemedContext(), android.R.layout.simple_spinner_item, InvFormData.getInstance().Schemi);
        schemaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        schemaSpinner = rootView.findViewById(R.id.if_spinner_schemi);
        schemaSpinner.setAdapter(schemaAdapter);

        schemaSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                        // Selecting the current position, including the setSelection calls made
                        // elsewhere, does nothing because schemaIndex already matches.
                        if (schemaIndex != position) {
                            // If any player is placed the change is confirmed first: OK rebuilds
                            // with resetLists(false), keeping players whose slot role still fits,
                            // while Cancel moves the spinner back, a reselection the guard above
                            // ignores. With no players placed the slots are rebuilt from scratch.
                            if (titolariAdapter.getSize() + panchinaAdapter.getSize() > 0) {
                                Dialogs.Popup.getDialogBuilder(home, getString(R.string.attenzione), getString(R.string.formazione_modifiche))
                                        .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(com.fp.materialdialog.interfaces.DialogInterface dialog, int which) {
                                                schemaIndex = position;
                                                resetLists(false);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(com.fp.materialdialog.interfaces.DialogInterface dialog, int which) {
                                                schemaSpinner.setSelection(schemaIndex);
                                                dialog.dismiss();
                                            }
                                        })
                                        .build()
                                        .show();
                            } else {
                                schemaIndex = position;
                                resetLists(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        competizioniAdapter = new CompetizioneSpinnerAdapter(home, InvFormData.getInstance().Competizioni);

        competizioniSpinner = rootView.findViewById(R.id.if_spinner_competizioni);
        competizioniSpinner.setAdapter(competizioniAdapter);

        competizioniSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                        if (competizioneIndex != position) {
                            // Spinner items are competition ids, so this cast yields the id
                            // itself, not the position.
                            int competizioneID = (int) parent.getItemAtPosition(position);

                            // competizioneIndex is not changed here; update sets it from
                            // CompetizioneSelected when InvFormData next notifies.
                            InvFormData.doGetRosaRemote(home, team, competizioneID);

                            Analytics.Event.with(home).name("e_invioFormCompetizioneChanged").send();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
        // Hidden for local teams, as are the send button and the fourth stats tab.
        competizioniSpinner.setVisibility(team.isLocal() ? View.GONE : View.VISIBLE);

        statsTabs = rootView.findViewById(R.id.stats_sliding_tabs);

        // Tabs are added in the order of Filter statsType values 0 to 3, so a tab's position is
        // its stats type; the second argument preselects the tab that matches the stored type.
        // Local teams get only three tabs, so type 3 has no tab for them.
        statsTabs.addTab(statsTabs.newTab().setIcon(R.drawable.ic_stats_home), InvFormData.getInstance().Filter.getStatsType() == 0);
        statsTabs.addTab(statsTabs.newTab().setIcon(R.drawable.ic_stats_away), InvFormData.getInstance().Filter.getStatsType() == 1);
        statsTabs.addTab(statsTabs.newTab().setIcon(R.drawable.ic_stats_home_away), InvFormData.getInstance().Filter.getStatsType() == 2);
        if (!team.isLocal()) {
            statsTabs.addTab(statsTabs.newTab().setIcon(R.drawable.ic_stats_smart), InvFormData.getInstance().Filter.getStatsType() == 3);
        }

        statsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Local teams also call doRefreshPlayersStats; for every team both lists redraw
                // with the new type.
                InvFormData.getInstance().Filter.setStatsType(tab.getPosition());

                if (team.isLocal()) {
                    InvFormData.doRefreshPlayersStats(home);
                }

                titolariAdapter.notifyDataSetChanged();
                panchinaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        smartAlertLayout = rootView.findViewById(R.id.stats_smart_alert);
        // Dismissing stores smart_alert as false through hideSmartAlert, so showSmartAlert keeps
        // the alert hidden in later dialogs.
        smartAlertLayout.setOnClickListener((v) -> {
            hideSmartAlert();
            smartAlertLayout.setVisibility(View.GONE);
        });

        statsTabs.setVisibility(View.VISIBLE);

        FormationPagerAdapter pagerAdapter = new FormationPagerAdapter();
        ViewPager pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive, in line with FormationPagerAdapter, whose
        // pages are fixed children of the layout.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                currentPage = position;

                // Each page redraws its own adapter when shown, since edits on another page change
                // the shared Formazione it displays; the stats tabs apply only to the two list
                // pages.
                switch (position) {
                    case 0:
                        fieldAdapter.notifyDataSetChanged();
                        statsTabs.setVisibility(View.GONE);
                        break;
                    case 1:
                        titolariAdapter.notifyDataSetChanged();
                        statsTabs.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        panchinaAdapter.notifyDataSetChanged();
                        statsTabs.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        TabLayout tabs = rootView.findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(pager);

        titolariList = rootView.findViewById(R.id.if_titolari_list);
        // The third argument 1 is the value onInvFormItemClick gets as et for this list; the
        // panchina adapter below uses 2 and gets nRuoliPanchina instead of nidsCapitani.
        titolariAdapter = new InvFormArrayAdapter(home, titolariList, 1,
                InvFormData.getInstance().Formazione, null, InvFormData.getInstance().nidsCapitani);
        titolariAdapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // A tap on the voti view requests the player's data and opens the schede
                        // dialog; any other tap opens the chooser for that slot, filtered by role.
                        switch (itemView.getId()) {
                            case R.id.fplayer_voti:
                                GuidaData.doGetSchedeFormInCampo(home, new Integer[]{titolariAdapter.getItem(position).nid_calciatore});
                                ScCalciatorePagerDialogFragment.create(0, 3, 2).show(getChildFragmentManager(), "dialog");
                                break;
                            default:
                                onInvFormItemClick(titolariAdapter, 1, position, true);
                        }
                    }
                });
        titolariList.setAdapter(titolariAdapter);

        titolariList.setLayoutManager(new LinearLayoutManager(home));
        titolariList.setItemAnimator(new DefaultItemAnimator());

        panchinaList = rootView.findViewById(R.id.if_panchinari_list);
        panchinaAdapter = new InvFormArrayAdapter(home, panchinaList, 2,
                InvFormData.getInstance().Formazione, InvFormData.getInstance().nRuoliPanchina, null);
        panchinaAdapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        switch (itemView.getId()) {
                            case R.id.fplayer_voti:
                                GuidaData.doGetSchedeFormInCampo(home, new Integer[]{panchinaAdapter.getItem(position).nid_calciatore});
                                ScCalciatorePagerDialogFragment.create(0, 3, 2).show(getChildFragmentManager(), "dialog");
                                break;
                            default:
                                // Bench slots filter by role only when InvFormData.getRuolo gives
                                // a non-zero role for that index; a zero role lets any unused
                                // player fill the slot.
                                onInvFormItemClick(panchinaAdapter, 2, position, InvFormData.getRuolo(position) != 0);
                        }
                    }
                });
        panchinaList.setAdapter(panchinaAdapter);

        panchinaList.setLayoutManager(new LinearLayoutManager(home));
        panchinaList.setItemAnimator(new DefaultItemAnimator());

        fieldList = rootView.findViewById(R.id.if_field);
        fieldAdapter = new InvFormFieldAdapter(home, InvFormData.getInstance().Formazione,
                this, InvFormData.getInstance().nRuoliPanchina, InvFormData.getInstance().nidsCapitani);
        fieldAdapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // Field positions 0 to 10 are titolari slots; from 11 on they are bench
                        // slots, so 11 is subtracted, e.g. field position 13 is bench index 2.
                        if (position < 11) {
                            onInvFormFieldItemClick(titolariAdapter, 1, position, true);
                        } else {
                            position -= 11;
                            onInvFormFieldItemClick(panchinaAdapter, 2, position, InvFormData.getRuolo(position) != 0);
                        }
                    }
                });

        fieldBackground = rootView.findViewById(R.id.bg_field);

        fieldList.setAdapter(fieldAdapter);
        // Resizes the pitch image after each full data change; posting waits for layout so the
        // first child already has a measured height.
        fieldAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

                fieldList.post(new Runnable() {
                    @Override
                    public void run() {

                        // Skips when the fragment is detached or nothing is laid out yet, since
                        // getChildAt(0) would then be null.
                        if (isAdded() && fieldList.getLayoutManager() != null && fieldList.getChildCount() > 0) {
                            int cellHeight = fieldList.getLayoutManager().getDecoratedMeasuredHeight(fieldList.getChildAt(0));

                            // Height is four cell heights plus 35dp rounded to pixels, e.g. 150px
                            // cells give 600px plus 35dp, one cell row for each of the starting
                            // roles 1 to 4.
                            fieldBackground.setLayoutParams(new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    cellHeight * 4 + (int)(Utils.dpToPx(35) + 0.5f)
                            ));
                            fieldBackground.requestLayout();
                            fieldBackground.setVisibility(View.VISIBLE);
                        }
                    }
                });

                super.onChanged();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 60) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // 60-column grid: each field row is split evenly among the players of its role
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Worked: with schema.d = 4 each role-2 slot spans 15 columns and four fill one
                // row; schema.c = 3 gives 20; schema.p = 1 gives 60, a whole row. Bench slots
                // (position 11 and above) span 12, five to a row. A schemaIndex outside Schemi or
                // a role outside 1 to 4 gets 10, six to a row.
                Calciatore item = fieldAdapter.getData().get(position);
                if (schemaIndex < InvFormData.getInstance().Schemi.size()) {
                    Schema schema = InvFormData.getInstance().Schemi.get(schemaIndex);

                    if (position < 11) {
                        switch (item.id_ruolo) {
                            case 1:
                                return 60 / schema.p;
                            case 2:
                                return 60 / schema.d;
                            case 3:
                                return 60 / schema.c;
                            case 4:
                                return 60 / schema.a;
                        }
                    } else {
                        return 12;
                    }
                }

                return 10;
            }
        });

        fieldList.setLayoutManager(layoutManager);

        // Drag and drop on the field goes through DropItemTouchHelperCallback on fieldAdapter;
        // this fragment was passed to the adapter, and onStartDrag forwards its requests to
        // itemTouchHelper.
        ItemTouchHelper.Callback callback = new DropItemTouchHelperCallback(fieldAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(fieldList);

        fab = rootView.findViewById(R.id.inv_form_btn);

        fab.setVisibility(team.isLocal() ? View.GONE : View.VISIBLE);
        fab.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!team.isLocal()) {
                            // A dialog is shown only when there is something to choose: several
                            // competitions, the hidden-formation option or the captain bonus, and
                            // its result returns through onSendClick. Otherwise the formation is
                            // sent directly to CompetizioneSelected with flag "0" and no captains.
                            if (InvFormData.getInstance().Competizioni.size() > 1 || InvFormData.getInstance().allowFormazioneNascosta == 1 || InvFormData.getInstance().hasBonusCapitano == 1) {
                                InvFormDialogFragment dialog = new InvFormDialogFragment();
                                dialog.setTargetFragment(InvFormFragment.this, 0);
                                dialog.show(getFragmentManager(), "invformdialog");
                            } else {
                                new InviaFormazioneTask(
                                        team,
                                        titolariAdapter.getIDsString(true),
                                        panchinaAdapter.getIDsString(true),
                                        null,
                                        String.valueOf(InvFormData.getInstance().CompetizioneSelected),
                                        String.valueOf(0)
                                ).execute();
                            }
                        } else {
                            Dialogs.Popup.getDialog(home, getString(R.string.invio_form_alert)).show();
                        }

                        // The draft is saved on every press, including local-team presses that
                        // only show the alert.
                        saveFormazione();
                    }
                }
        );

        Button rosaBtn = rootView.findViewById(R.id.rosa_btn);

        rosaBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This dialog lists the whole roster, players already placed included,
                        // unlike the slot chooser, which filters them out.
                        final Vector<IfCalciatore> players = new Vector<>(InvFormData.getInstance().Rosa.values());
                        final InvFormRosaArrayAdapter rosaAdapter = new InvFormRosaArrayAdapter(home, players);

                        BottomSheetMaterialDialog.Builder builder = new BottomSheetMaterialDialog.Builder(home)
                                .setTitle(R.string.rosa)
                                .showCloseBtn(true);

                        AbstractDialog dialog;

                        // An empty roster shows a message instead of the list layout.
                        if (players.size() > 0) {
                            dialog = builder.setCustomLayout(R.layout.invform_rosa_dialog).build();
                            View d = dialog.getCustomView();

                            final LinearLayout smartAlert = d.findViewById(R.id.stats_smart_alert);
                            smartAlert.setOnClickListener((l) -> {
                                hideSmartAlert();
                                smartAlert.setVisibility(View.GONE);
                            });

                            TabLayout tabs = d.findViewById(R.id.sliding_tabs);
                            tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_home), InvFormData.getInstance().Filter.getStatsType() == 0);
                            tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_away), InvFormData.getInstance().Filter.getStatsType() == 1);
                            tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_home_away), InvFormData.getInstance().Filter.getStatsType() == 2);
                            if (!team.isLocal()) {
                                tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_smart), InvFormData.getInstance().Filter.getStatsType() == 3);
                            }
                            tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    InvFormData.getInstance().Filter.setStatsType(tab.getPosition());
                                    // The smart alert shows only on the fourth tab, and only until
                                    // it has been dismissed once.
                                    smartAlert.setVisibility(tab.getPosition() == 3 && showSmartAlert() ? View.VISIBLE : View.GONE);

                                    if (team.isLocal()) {
                                        InvFormData.doRefreshPlayersStats(home);
                                    }

                                    rosaAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }
                            });
                            tabs.setVisibility(View.VISIBLE);

                            ListView listView = d.findViewById(R.id.sc_cal_list);
                            listView.setDivider(null);

                            rosaAdapter.setOnItemClickListener(
                                    new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View itemView, int position) {
                                            switch (itemView.getId()) {
                                                case R.id.fplayer_voti:
                                                    GuidaData.doGetSchedeFormInCampo(home, new Integer[]{((IfCalciatore) rosaAdapter.getItem(position)).nid_calciatore});
                                                    ScCalciatorePagerDialogFragment.create(0, 3, 2).show(getChildFragmentManager(), "dialog");
                                                    break;
                                            }
                                        }
                                    });

                            listView.setAdapter(rosaAdapter);
                        } else {
                            dialog = builder.setMessage(R.string.no_players_available).build();
                        }

                        dialog.show();

                        Analytics.Screen.with(home).name("s_invioFormRosa").send();
                    }
                }
        );

        // Hidden again because the pager opens on page 0, the field, and onPageSelected, which
        // hides the tabs for that page, is not called for the first page.
        statsTabs.setVisibility(View.GONE);

        // Requests the team's roster; readFormazioneFromString needs Rosa to turn saved ids into
        // players, so a formation read before the roster arrives places no players.
        InvFormData.doGetRosa(home, team);

        if (!home.purchaseNoAds()) {
            loadAds(rootView);
        }

        return rootView;
    }

    /**
     * Loads the top and box ad views; each becomes visible only in its onAdLoaded, so a failed
     * load leaves that view as the layout set it.
     */
    private void loadAds(ViewGroup rootViewGroup) {

        topAdView = rootViewGroup.findViewById(R.id.adManagerAdView_LBInvForm);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        topAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                topAdView.setVisibility(View.VISIBLE);
            }
        });
        topAdView.loadAd(adRequest);

        boxAdView = rootViewGroup.findViewById(R.id.adManagerAdView_BoxInvForm);

        AdManagerAdRequest boxAdRequest = new AdManagerAdRequest.Builder().build();
        boxAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                boxAdView.setVisibility(View.VISIBLE);
            }
        });
        boxAdView.loadAd(boxAdRequest);
    }

    @Override
    public void onDestroyView() {

        // Ad views are destroyed with the view and their references cleared, as the retained
        // fragment outlives its views.
        if (topAdView != null) {
            topAdView.destroy();
            topAdView = null;
        }
        if (boxAdView != null) {
            boxAdView.destroy();
            boxAdView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Nulling home lets late callbacks, the crest load and the send result, see that the
        // fragment has gone.
        home = null;
        InvFormData.getInstance().deleteObserver(this);
        MainStatusData.getInstance().deleteObserver(this);
    }

    /**
     * A tap on a field slot: a slot whose type is 1 is emptied at once and its field cell redrawn,
     * and any other type opens the chooser as a list tap does. et 1 means titolari, whose field
     * position equals the index; bench slots sit at index + 11. A null item does nothing.
     */
    public void onInvFormFieldItemClick(final InvFormArrayAdapter parent, int et, int position, boolean useRole) {

        IfCalciatore info = parent.getItem(position);

        if (info == null) {
            return;
        }

        if (info.type == 1) {
            parent.removeCalciatore(position);
            fieldAdapter.notifyItemChanged(et == 1 ? position : position + 11);
        } else {
            onInvFormItemClick(parent, et, position, useRole);
        }
    }

    /**
     * Opens a chooser of unused roster players for slot position of parent, limited to the slot's
     * role when useRole is true; picking one places it with addCalciatore and redraws that field
     * cell. With no candidates only a message dialog is shown.
     */
    public void onInvFormItemClick(final InvFormArrayAdapter parent, final int et, int position, boolean useRole) {

        Calciatore player = parent.getItem(position);

        if (player == null) {
            return;
        }

        // useRole false passes 0, which newFilteredVectorByRuolo treats as every role.
        final Vector<IfCalciatore> players = newFilteredVectorByRuolo(InvFormData.getInstance().Rosa.values(), useRole ? player.id_ruolo : 0);
        final InvFormRosaArrayAdapter rosaAdapter = new InvFormRosaArrayAdapter(home, players);

        // Declared final so the row listener below can dismiss it after a pick.
        final MaterialDialog dialog;

        MaterialDialog.Builder builder = new MaterialDialog.Builder(home)
                .setTitle(et == 1 ? R.string.scegli_titolare : R.string.scegli_panchinaro)
                .showCloseBtn(true);

        if (players.size() > 0) {
            dialog = builder.setCustomLayout(R.layout.invform_rosa_dialog).build();

            View d = dialog.getCustomView();

            final LinearLayout smartAlert = d.findViewById(R.id.stats_smart_alert);
            smartAlert.setOnClickListener((v) -> {
                hideSmartAlert();
                smartAlert.setVisibility(View.GONE);
            });

            TabLayout tabs = d.findViewById(R.id.sliding_tabs);
            tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_home), InvFormData.getInstance().Filter.getStatsType() == 0);
            tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_away), InvFormData.getInstance().Filter.getStatsType() == 1);
            tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_home_away), InvFormData.getInstance().Filter.getStatsType() == 2);
            if (!team.isLocal()) {
                tabs.addTab(tabs.newTab().setIcon(R.drawable.ic_stats_smart), InvFormData.getInstance().Filter.getStatsType() == 3);
            }
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    InvFormData.getInstance().Filter.setStatsType(tab.getPosition());
                    smartAlert.setVisibility(tab.getPosition() == 3 && showSmartAlert() ? View.VISIBLE : View.GONE);

                    if (team.isLocal()) {
                        InvFormData.doRefreshPlayersStats(home);
                    }

                    rosaAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            tabs.setVisibility(View.VISIBLE);

            final LinearLayout capitanoPanel = d.findViewById(R.id.capitano_panel);

            ListView listView = d.findViewById(R.id.sc_cal_list);
            listView.setDivider(null);
            listView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                            // position is the slot index from the method argument, while index is
                            // read as a position in players, so rosaAdapter must list players in
                            // that same order.
                            parent.addCalciatore(players.get(index), position, 0);
                            fieldAdapter.notifyItemChanged(et == 1 ? position : position + 11);
                            dialog.dismiss();
                        }
                    }
            );

            rosaAdapter.setOnItemClickListener(
                    new OnItemClickListener() {
                        // This position is the chooser row, and it hides the slot position of the
                        // outer method.
                        @Override
                        public void onItemClick(View itemView, int position) {
                            switch (itemView.getId()) {
                                case R.id.fplayer_voti:
                                    GuidaData.doGetSchedeFormInCampo(home, new Integer[]{((IfCalciatore) rosaAdapter.getItem(position)).nid_calciatore});
                                    ScCalciatorePagerDialogFragment.create(0, 3, 2).show(getChildFragmentManager(), "dialog");
                                    break;
                            }
                        }
                    });

            listView.setAdapter(rosaAdapter);
        } else {
            dialog = builder.setMessage(R.string.no_players_available).build();
        }

        dialog.show();
    }

    /**
     * Returns a copy of the roster without the players placed in either list and, unless ruolo is
     * 0, without players of other roles, e.g. a roster of 25 with 18 of its players placed leaves
     * 7 before the role filter.
     */
    public Vector<IfCalciatore> newFilteredVectorByRuolo(Collection<IfCalciatore> players, int ruolo) {
        Vector<IfCalciatore> pl = new Vector<>(players);

        // removeAll compares with equals, so a player is left out when IfCalciatore considers it
        // equal to any placed entry.
        pl.removeAll(titolariAdapter.getData());
        pl.removeAll(panchinaAdapter.getData());

        if (ruolo == 0) {
            return pl;
        } else {
            // Iterates the original collection and removes from the copy, so the copy can shrink
            // during the loop; removing a player already gone from the copy changes nothing.
            for (Calciatore ir : players) {
                if (ir.id_ruolo != ruolo) {
                    pl.remove(ir);
                }
            }

            return pl;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The clean action asks first only when players are placed and returns true; the share
        // actions continue to the super call after their work.
        switch (item.getItemId()) {
            case R.id.action_clean_formazione: {

                if (titolariAdapter.getSize() + panchinaAdapter.getSize() > 0) {
                    Dialogs.Popup.getDialogBuilder(home, getString(R.string.modifiche_perse))
                            .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(com.fp.materialdialog.interfaces.DialogInterface dialog, int which) {
                                    resetLists(true);

                                    Analytics.Event.with(home).name("e_invioFormReset").send();

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(com.fp.materialdialog.interfaces.DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                } else {
                    resetLists(true);

                    Analytics.Event.with(home).name("e_invioFormReset").send();
                }

                return true;
            }
            case R.id.menu_share_fb_form:
            case R.id.menu_share_form:
            case R.id.menu_share_as_image_list:
            case R.id.menu_share_as_image_field: {
                // A formation with fewer than 11 starters or an empty bench asks before sharing;
                // its OK button then runs the same share steps as the else branch below.
                if (titolariAdapter.getSize() < 11 || panchinaAdapter.getSize() == 0) {
                    Dialogs.Popup.getDialogBuilder(home, getString((titolariAdapter.getSize() < 11) ? R.string.formazione_incompleta : R.string.panchina_vuota) + " " + getString(R.string.desideri_comunque_inviare))
                            .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(com.fp.materialdialog.interfaces.DialogInterface dialog, int which) {
                                    StringBuilder shareMsg = new StringBuilder();
                                    shareMsg.append(team.name + " (" + team.Lega.nome + ")");
                                    shareMsg.append("\n");

                                    appendFormazioneToStringBuilder(shareMsg);

                                    Analytics.Event event = Analytics.Event.with(home)
                                            .name("e_shareInvioForm")
                                            .param("legaType", team.isLocal() ? "offline" : "online");

                                    switch (item.getItemId()) {
                                        case R.id.menu_share_as_image_list:
                                            // Before Android Q, saving the image needs
                                            // WRITE_EXTERNAL_STORAGE; without it the permission is
                                            // requested with code 1002, onRequestPermissionsResult
                                            // retries the share, and this event is sent without an
                                            // "as" value.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Permissions.checkPermission(home, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                Permissions.requestPermission(InvFormFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1002);
                                            } else {
                                                shareListAsImage();

                                                event.param("as", "asImmagineLista");
                                            }
                                            break;
                                        case R.id.menu_share_as_image_field:
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Permissions.checkPermission(home, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                Permissions.requestPermission(InvFormFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1003);
                                            } else {
                                                shareFieldAsImage();

                                                event.param("as", "asImmagineCampo");
                                            }
                                            break;
                                        case R.id.menu_share_form:
                                            home.startShareIntent(shareMsg.toString());

                                            event.param("as", "asTesto");
                                            break;
                                        case R.id.menu_share_fb_form:
                                            // Passes the share text together with the app's
                                            // launcher icon decoded as a bitmap.
                                            home.sharePhotoToFacebook(shareMsg.toString(), BitmapFactory.decodeResource(getResources(),
                                                    R.mipmap.ic_launcher));

                                            event.param("as", "asTestoSuBacheca");
                                            break;
                                        default:
                                            break;
                                    }

                                    // The event is sent and the formation saved on every share
                                    // path, including the one still waiting for a permission.
                                    event.send();

                                    saveFormazione();

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(com.fp.materialdialog.interfaces.DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                } else {
                    StringBuilder shareMsg = new StringBuilder();
                    shareMsg.append(team.name + " (" + team.Lega.nome + ")");
                    shareMsg.append("\n");

                    appendFormazioneToStringBuilder(shareMsg);

                    Analytics.Event event = Analytics.Event.with(home)
                            .name("e_shareInvioForm")
                            .param("legaType", team.isLocal() ? "offline" : "online");

                    switch (item.getItemId()) {
                        case R.id.menu_share_as_image_list:
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Permissions.checkPermission(home, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Permissions.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1002);
                            } else {
                                shareListAsImage();

                                event.param("as", "asImmagineLista");
                            }
                            break;
                        case R.id.menu_share_as_image_field:
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !Permissions.checkPermission(home, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Permissions.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1003);
                            } else {
                                shareFieldAsImage();

                                event.param("as", "asImmagineCampo");
                            }
                            break;
                        case R.id.menu_share_form:
                            home.startShareIntent(shareMsg.toString());

                            event.param("as", "asTesto");
                            break;
                        case R.id.menu_share_fb_form:
                            home.sharePhotoToFacebook(shareMsg.toString(), BitmapFactory.decodeResource(getResources(),
                                    R.mipmap.ic_launcher));

                            event.param("as", "asTestoSuBacheca");
                            break;
                    }

                    event.send();

                    saveFormazione();
                }

                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The field page is captured on the UI thread, the header and watermark are added on a
     * background thread, and the share starts back on the UI thread. host is copied into a local
     * so the background work and the callback still have the activity after onDetach nulls home.
     */
    private void shareFieldAsImage() {
        home.showProgressOverlay();

        // getView must not be null, so this works only while the fragment's view exists.
        final Bitmap bitmap = Utils.BitmapUtils.createBitmapFromView(getView().findViewById(R.id.page_one));
        final BeldaRixHome host = home;

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap share = Utils.BitmapUtils.appendSquadraHeader(host, bitmap, team, 20, 20);
                final Bitmap result = Utils.BitmapUtils.appendWatermark(host, share);

                // Starting the share and hiding the overlay touch the UI, so they go back to the
                // UI thread.
                host.runOnUiThread(() -> {
                    host.startShareIntent(result);

                    host.hideProgressOverlay();
                });
            }
        });
    }

    /**
     * Renders the titolari rows, and the bench rows under a PANCHINA label when the bench has
     * players, into one bitmap with the team header and watermark; an empty formation only shows a
     * toast.
     */
    private void shareListAsImage() {
        if (titolariAdapter.getSize() == 0 && panchinaAdapter.getSize() == 0) {
            Utils.Toast.show(getView(), R.string.formazione_vuota);
        } else {
            home.showProgressOverlay();

            final BeldaRixHome host = home;

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    InvFormArrayAdapterExport ad1 = new InvFormArrayAdapterExport(host, titolariAdapter.getData());
                    Bitmap titolari = Utils.BitmapUtils.adapterToBitmap(host, ad1, titolariAdapter.getSize(), R.color.colorSky);

                    // The bench image is built and labelled only when the bench has players, then
                    // combined with the titolari image.
                    if (panchinaAdapter.getSize() > 0) {
                        titolari = Utils.BitmapUtils.combineImages(
                                titolari,
                                Utils.BitmapUtils.appendTextToImage(
                                        host,
                                        Utils.BitmapUtils.adapterToBitmap(host, new InvFormArrayAdapterExport(host, panchinaAdapter.getData()), panchinaAdapter.getSize(), R.color.colorSkyLight),
                                        "PANCHINA", 8, 6, 0, R.color.colorSkyLight, R.color.grey, false, false
                                )
                        );
                    }

                    Bitmap share = Utils.BitmapUtils.appendSquadraHeader(host, titolari, team, 10, 20);
                    final Bitmap result = Utils.BitmapUtils.appendWatermark(host, share);

                    host.runOnUiThread(() -> {
                        host.startShareIntent(result);

                        host.hideProgressOverlay();
                    });
                }
            });
        }
    }

    /**
     * Codes 1002 and 1003 are the ones the share actions request with; a grant retries the list or
     * field image share, a denial only logs. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");

                    shareListAsImage();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
            case 1003: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");

                    shareFieldAsImage();
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        Analytics.Screen.with(home)
                .name("s_invioForm")
                .param("legaType", team.isLocal() ? "offline" : "online")
                .send();
    }

    /**
     * Joins competition ids with commas, e.g. [3, 7] builds "3,7," and the trailing comma is then
     * dropped to give "3,7"; an empty list stays "". Captains are sent only when hasBonusCapitano
     * is 1, and the hidden flag goes as "1" or "0".
     */
    @Override
    public void onSendClick(List<Integer> selectedCompetizioni, boolean isCompetizioniHidden, int[] nidsCapitani) {
        String selected = "";
        for (int i = 0; i < selectedCompetizioni.size(); i++) {
            selected += String.valueOf(selectedCompetizioni.get(i));
            selected += ",";
        }

        if (selected.length() > 0) {
            selected = selected.substring(0, selected.length() - 1);
        }

        new InviaFormazioneTask(
                team,
                titolariAdapter.getIDsString(true),
                panchinaAdapter.getIDsString(true),
                InvFormData.getInstance().hasBonusCapitano != 1 ? null : nidsCapitani,
                selected,
                String.valueOf(isCompetizioniHidden ? 1 : 0)
        ).execute();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    /**
     * Called through the field adapter; itemTouchHelper exists only after onCreateView has run.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStop() {

        // Saving on stop keeps the draft whenever the screen leaves the foreground.
        saveFormazione();

        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Requests main status with argument 0; when MainStatusData notifies, update redraws all
        // three adapters.
        MainStatusData.doGetMainStatus(home, 0);
    }

    /**
     * Stores the formation in invformPrefs under the hashCode of "lega-team" as text, e.g. "A-B"
     * hashes to 63926, giving key "63926". An empty string, which an out-of-range schemaIndex
     * produces, is not saved, so the previous draft stays.
     */
    public void saveFormazione() {
        String formazione = writeFormazioneToString();

        if (formazione.length() > 0) {
            String lname = team.Lega.nome + "-" + team.name;
            SharedPreferences settings = home.getSharedPreferences("invformPrefs", BeldaRixHome.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(lname.hashCode() + "", formazione);
            editor.apply();
        }
    }

    /**
     * The last sent formation held by InvFormData wins over the local draft; with neither, empty
     * slots are built for the current schema.
     */
    public void loadFormazione() {
        String lname = team.Lega.nome + "-" + team.name;
        SharedPreferences settings = home.getSharedPreferences("invformPrefs", BeldaRixHome.MODE_PRIVATE);
        String formazione = settings.getString(lname.hashCode() + "", null);

        if (InvFormData.getInstance().UltimaFormazioneInviata != null && InvFormData.getInstance().UltimaFormazioneInviata.length() > 0) {
            readFormazioneFromString(InvFormData.getInstance().UltimaFormazioneInviata);
        } else if (formazione != null && formazione.length() > 0) {
            readFormazioneFromString(formazione);
        } else {
            resetLists(true);
        }
    }

    /**
     * With resetAll or an empty Formazione, rebuilds it as placeholders of roles 1 to 4 in the
     * schema's counts, then nPanchinari bench placeholders whose roles come from getRuolo.
     * Otherwise it walks the starting entries, keeps players already in the right role and swaps
     * the rest for placeholders, zeroing any captain id that pointed at a dropped player; bench
     * entries are left alone. Does nothing when schemaIndex is out of range.
     */
    public void resetLists(boolean resetAll) {
        if (schemaIndex >= InvFormData.getInstance().Schemi.size()) return;

        Schema schema = InvFormData.getInstance().Schemi.get(schemaIndex);
        if (schema != null) {
            Vector<IfCalciatore> formazione = InvFormData.getInstance().Formazione;
            int[] nidsCapitani = InvFormData.getInstance().nidsCapitani;

            // E.g. p = 1, d = 4, c = 4, a = 2 and nPanchinari = 7 give 18 entries: index 0 role 1,
            // 1 to 4 role 2, 5 to 8 role 3, 9 and 10 role 4, then the seven bench slots.
            if (formazione.size() == 0 || resetAll) {
                formazione.clear();

                int i = 0;
                for (; i < schema.p; i++) {
                    formazione.add(new IfCalciatore(0, 1));
                }
                for (i = 0; i < schema.d; i++) {
                    formazione.add(new IfCalciatore(0, 2));
                }
                for (i = 0; i < schema.c; i++) {
                    formazione.add(new IfCalciatore(0, 3));
                }
                for (i = 0; i < schema.a; i++) {
                    formazione.add(new IfCalciatore(0, 4));
                }

                for (i = 0; i < InvFormData.getInstance().nPanchinari; i++) {
                    formazione.add(new IfCalciatore(0, InvFormData.getRuolo(i)));
                }
            } else {
                int p_index = 0;

                // p_index runs through the starting slots in role order, so slot k is checked
                // against the role it must have under the new schema; this path needs at least
                // that many entries in Formazione.
                for (int i = 0; i < schema.p; i++) {
                    if (formazione.get(p_index).id_ruolo != 1) {
                        if (nidsCapitani != null) {
                            if (nidsCapitani[0] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[0] = 0;
                            }
                            if (nidsCapitani[1] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[1] = 0;
                            }
                        }

                        formazione.set(p_index, new IfCalciatore(0, 1));
                    }

                    p_index++;
                }
                for (int i = 0; i < schema.d; i++) {
                    if (formazione.get(p_index).id_ruolo != 2) {
                        if (nidsCapitani != null) {
                            if (nidsCapitani[0] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[0] = 0;
                            }
                            if (nidsCapitani[1] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[1] = 0;
                            }
                        }

                        formazione.set(p_index, new IfCalciatore(0, 2));
                    }

                    p_index++;
                }
                for (int i = 0; i < schema.c; i++) {
                    if (formazione.get(p_index).id_ruolo != 3) {
                        if (nidsCapitani != null) {
                            if (nidsCapitani[0] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[0] = 0;
                            }
                            if (nidsCapitani[1] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[1] = 0;
                            }
                        }

                        formazione.set(p_index, new IfCalciatore(0, 3));
                    }

                    p_index++;
                }
                for (int i = 0; i < schema.a; i++) {
                    if (formazione.get(p_index).id_ruolo != 4) {
                        if (nidsCapitani != null) {
                            if (nidsCapitani[0] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[0] = 0;
                            }
                            if (nidsCapitani[1] == formazione.get(p_index).nid_calciatore) {
                                nidsCapitani[1] = 0;
                            }
                        }

                        formazione.set(p_index, new IfCalciatore(0, 4));
                    }

                    p_index++;
                }
            }

            // Bench role table is pushed to both adapters again, since the bench may just have
            // been rebuilt.
            panchinaAdapter.setRuoliFissi(InvFormData.getInstance().nRuoliPanchina);
            fieldAdapter.setRuoliFissi(InvFormData.getInstance().nRuoliPanchina);

            if (titolariAdapter != null) {
                titolariAdapter.notifyDataSetChanged();
            }
            if (panchinaAdapter != null) {
                panchinaAdapter.notifyDataSetChanged();
            }
            if (fieldAdapter != null) {
                fieldAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Parses schema|titolari|panchina|captains, e.g. "S|101,0,205|330|101,0" selects schema S,
     * puts roster player 101 in slot 0 and 205 in slot 2, leaves slot 1 empty, puts 330 in bench
     * slot 0, sets the first captain to 101 and leaves the second as it was. Ids absent from Rosa
     * or not numeric are skipped. An unknown schema resets to index 0 with empty slots and ignores
     * the rest.
     */
    public void readFormazioneFromString(String formazione) {
        String[] sched = formazione.split("\\|");
        String schema = sched[0];

        int si = Utils.SpinnerUtils.getIndexByValue(schemaSpinner, schema);
        // A result of -1 is treated as no matching schema.
        if (si == -1) {
            schemaIndex = 0;

            if (schemaSpinner != null) {
                schemaSpinner.setSelection(0);
            }

            resetLists(true);
        } else {
            schemaIndex = si;

            if (schemaSpinner != null) {
                schemaSpinner.setSelection(si);
            }

            // Slots are rebuilt before filling, so every slot the string does not name ends up
            // empty.
            resetLists(true);

            if (sched.length > 1) {
                String[] titolari = sched[1].split(",");

                int count = 0;

                // count advances for every entry, empty or not, so an id's place in the string is
                // its slot index.
                for (String item : titolari) {
                    int nid = 0;

                    try {
                        nid = Integer.parseInt(item);
                    } catch (NumberFormatException e) {
                        // We ignore errors.
                    }

                    if (nid != 0) {
                        IfCalciatore player = InvFormData.getInstance().Rosa.get(nid);

                        if (player != null) {
                            titolariAdapter.addCalciatore(player, count, 0);
                        }
                    }

                    count++;
                }
            }

            if (sched.length > 2) {
                String[] panchinari = sched[2].split(",");

                int count = 0;

                for (String item : panchinari) {
                    int nid = 0;

                    try {
                        nid = Integer.parseInt(item);
                    } catch (NumberFormatException e) {
                        // We ignore errors.
                    }

                    if (nid != 0) {
                        IfCalciatore player = InvFormData.getInstance().Rosa.get(nid);

                        if (player != null) {
                            panchinaAdapter.addCalciatore(player, count, 0);
                        }
                    }

                    count++;
                }
            }

            if (sched.length > 3) {
                String[] nidsCapitaniData = sched[3].split(",");

                // Loops over the slots of nidsCapitani, reading the string entry at the same
                // index; only a non-zero id overwrites a slot.
                for (int count = 0; count < InvFormData.getInstance().nidsCapitani.length; count++) {
                    int nid = 0;

                    try {
                        nid = Integer.parseInt(nidsCapitaniData[count]);
                    } catch (NumberFormatException e) {
                        // We ignore errors.
                    }

                    if (nid != 0) {
                        InvFormData.getInstance().nidsCapitani[count] = nid;
                    }
                }
            }

            titolariAdapter.notifyDataSetChanged();
            panchinaAdapter.notifyDataSetChanged();
            fieldAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Produces the string readFormazioneFromString reads: schema text, titolari ids, panchina ids
     * and captain ids joined by ",", separated by "|". Returns "" when schemaIndex is past the
     * schema list, which saveFormazione treats as nothing to save.
     */
    public String writeFormazioneToString() {
        if (schemaIndex < schemaAdapter.getCount()) {
            String str = schemaAdapter.getItem(schemaIndex).toString() + "|";
            str += titolariAdapter.getIDsString(true) + "|";
            str += panchinaAdapter.getIDsString(true) + "|";
            str += Utils.joinStringArray(InvFormData.getInstance().nidsCapitani, ",");
            return str;
        } else {
            return "";
        }
    }

    /**
     * Appends a readable list for text shares: the schema line when schemaIndex is valid, then
     * each titolare of type 1 and each bench entry of non-zero type as the Ruoli_s entry for its
     * role, name and short club in upper case. Entries of other types are left out.
     */
    public void appendFormazioneToStringBuilder(StringBuilder sb) {
        if (schemaIndex < schemaAdapter.getCount()) {
            sb.append("Schema " + schemaAdapter.getItem(schemaIndex).toString() + "\n");
        }

        sb.append("\nTitolari:\n");

        for (int i = 0; i < titolariAdapter.getItemCount(); i++) {
            IfCalciatore ic = titolariAdapter.getItem(i);

            if (ic != null && ic.type == 1) {
                sb.append(Constants.Ruoli_s[ic.id_ruolo] + " - " + ic.calciatore + " (" + Utils.getShortName(ic.nome_club.toUpperCase()) + ")\n");
            }
        }

        sb.append("\nPanchina:\n");

        for (int i = 0; i < panchinaAdapter.getItemCount(); i++) {
            IfCalciatore ic = panchinaAdapter.getItem(i);

            if (ic != null && ic.type != 0) {
                sb.append(Constants.Ruoli_s[ic.id_ruolo] + " - " + ic.calciatore + " (" + Utils.getShortName(ic.nome_club.toUpperCase()) + ")\n");
            }
        }

        sb.append("\n");
    }

    /**
     * Removes the draft stored under the same key saveFormazione writes.
     */
    public void clearFormazione() {
        String lname = team.Lega.nome + "-" + team.name;
        SharedPreferences settings = home.getSharedPreferences("invformPrefs", BeldaRixHome.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(lname.hashCode() + "");
        editor.apply();
    }

    /**
     * Defaults to true, so the smart alert shows until hideSmartAlert stores false.
     */
    public boolean showSmartAlert() {
        SharedPreferences settings = home.getSharedPreferences("invformPrefs", BeldaRixHome.MODE_PRIVATE);
        boolean showSmartAlert = settings.getBoolean("smart_alert", true);

        return showSmartAlert;
    }

    public void hideSmartAlert() {
        SharedPreferences settings = home.getSharedPreferences("invformPrefs", BeldaRixHome.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("smart_alert", false);
        editor.apply();
    }

    /**
     * InvFormData changes refresh the schema list and reload the formation; for remote teams they
     * also refresh the competitions, reapply CompetizioneSelected and move the spinner to it.
     * MainStatusData changes only redraw the three adapters.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof InvFormData) {
            if (schemaAdapter != null) {
                schemaAdapter.notifyDataSetChanged();
            }

            loadFormazione();

            if (!team.isLocal()) {
                if (competizioniAdapter != null) {
                    competizioniAdapter.notifyDataSetChanged();
                }

                InvFormData.setCompetizione(home, team, InvFormData.getInstance().CompetizioneSelected);

                // competizioneIndex is set before setSelection, so the spinner listener sees no
                // change and does not fetch the roster again.
                competizioneIndex = competizioniAdapter.getPosition(InvFormData.getInstance().CompetizioneSelected);
                competizioniSpinner.setSelection(competizioneIndex);
            }
        }
        if (observable instanceof MainStatusData) {
            if (titolariAdapter != null) {
                titolariAdapter.notifyDataSetChanged();
            }
            if (panchinaAdapter != null) {
                panchinaAdapter.notifyDataSetChanged();
            }
            if (fieldAdapter != null) {
                fieldAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Pages are the page_one to page_three views already in the layout; instantiateItem only finds
     * them and destroyItem leaves them in place, so pages are never added or removed. Titles come
     * from pageIds in upper case.
     */
    private class FormationPagerAdapter extends PagerAdapter {

        public final int[] pageIds = new int[]{R.string.campo, R.string.titolari, R.string.panchina};

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            int resID;

            switch (position) {
                case 0:
                    resID = R.id.page_one;
                    break;
                case 1:
                    resID = R.id.page_two;
                    break;
                case 2:
                    resID = R.id.page_three;
                    break;
                default:
                    resID = 0;
                    break;
            }

            return container.findViewById(resID);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public String getPageTitle(int position) {

            return getResources().getString(pageIds[position]).toUpperCase();
        }
    }

    /**
     * Items are competition ids: the closed spinner shows only an icon, and the drop-down shows
     * the name from COMPETIZIONI_STRING at that id next to the icon, so each id must be a valid
     * index there. Icons are found by name, e.g. id 2 loads "drawable/competizione_2". A new view
     * is made on every call, and convertView is not reused.
     */
    class CompetizioneSpinnerAdapter extends ArrayAdapter<Integer> {

        private final ArrayList<Integer> competizioni;
        private Context context;

        public CompetizioneSpinnerAdapter(Context context, ArrayList<Integer> cs) {
            super(context, android.R.layout.simple_spinner_item, cs);

            competizioni = cs;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            int competizioneID = competizioni.get(position);

            TextView rtv = new TextView(context);
            rtv.setText(InvFormData.COMPETIZIONI_STRING[competizioneID]);
            rtv.setPadding(25, 20, 20, 20);
            rtv.setBackgroundResource(R.drawable.shape_circle_white);
            rtv.setCompoundDrawablesWithIntrinsicBounds(Utils.loadDrawable(home, "drawable/competizione_" + competizioneID), null, null, null);

            return rtv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int competizioneID = competizioni.get(position);

            ImageView iv = new ImageView(context);
            iv.setBackgroundResource(R.drawable.shape_circle_white_nopad);
            iv.setImageDrawable(Utils.loadDrawable(home, "drawable/competizione_" + competizioneID));

            return iv;
        }
    }

    /**
     * Colours drop-down rows black when enabled and grey otherwise; isEnabled returns true for
     * every position, so each row is black. areAllItemsEnabled returning false makes the list ask
     * isEnabled row by row.
     */
    class SchemaSpinnerAdapter extends ArrayAdapter<Schema> {

        public SchemaSpinnerAdapter(Context context, int resource, ArrayList<Schema> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) v;

            if (isEnabled(position)) {
                tv.setTextColor(Color.BLACK);
            } else {
                tv.setTextColor(Color.GRAY);
            }

            return v;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    /**
     * Sends one formation to the server off the UI thread: onPreExecute shows the overlay and logs
     * which page type was on screen, doInBackground calls inviaFormazione with the user and
     * session ids from UserData, and onPostExecute hides the overlay and reports the result.
     */
    private class InviaFormazioneTask extends AsyncTask<String, Void, APIResponse> {
        private String titolariIds, panchinaIds, competizioneId, sendFlag;
        private int[] capitaniIds;
        private Squadra team;

        public InviaFormazioneTask(Squadra team, String titolariIds, String panchinaIds, int[] capitaniIds, String competizioneId, String sendFlag) {
            this.team = team;
            this.titolariIds = titolariIds;
            this.panchinaIds = panchinaIds;
            this.capitaniIds = capitaniIds;
            this.competizioneId = competizioneId;
            this.sendFlag = sendFlag;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIUser.inviaFormazione(UserData.getInstance(home).UserSessionInfo.user_id,
                    UserData.getInstance(home).UserSessionInfo.sess_id, String.valueOf(team.getID()), titolariIds, panchinaIds,
                    Utils.joinStringArray(capitaniIds, ","), competizioneId, sendFlag);
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            // The result may arrive after onDetach; with home null nothing is shown.
            if (home == null) {
                return;
            }

            home.hideProgressOverlay();
            if (response != null) {
                Log.v(TAG, response.log);

                switch (response.status) {
                    // Statuses 0 and 1 both show the result dialog, which receives the status;
                    // dismissing it calls Ads.show unless no-ads was bought.
                    case 0:
                    case 1:
                        Dialogs.Popup.showInvFormResDialog(home, team, response.status, response.msg, new OnDismissListener() {
                            @Override
                            public void onDismiss(com.fp.materialdialog.interfaces.DialogInterface dialogInterface) {
                                if (!home.purchaseNoAds()) {
                                    Ads.show(home);
                                }
                            }
                        });

                        // When captains were sent, the shared captain ids take their values and
                        // the first 11 rows of each adapter are redrawn.
                        if (InvFormData.getInstance().hasBonusCapitano == 1 && capitaniIds != null) {
                            InvFormData.getInstance().nidsCapitani[0] = capitaniIds[0];
                            InvFormData.getInstance().nidsCapitani[1] = capitaniIds[1];

                            if (titolariAdapter != null) {
                                titolariAdapter.notifyItemRangeChanged(0, 11);
                            }
                            if (panchinaAdapter != null) {
                                panchinaAdapter.notifyItemRangeChanged(0, 11);
                            }
                            if (fieldAdapter != null) {
                                fieldAdapter.notifyItemRangeChanged(0, 11);
                            }
                        }
                        break;
                    // Status 2 calls startUserActivity(true, true); any other status shows
                    // nothing.
                    case 2:
                        home.startUserActivity(true, true);
                        break;
                    default:
                        break;
                }
            } else {
                // A null response is reported as a connection error.
                Dialogs.Popup.getDialog(home, getString(R.string.errore_connessione)).show();
            }
        }

        @Override
        protected void onPreExecute() {

            home.showProgressOverlay();

            Analytics.Event.with(home).name("e_invioFormInvio")
                    .param("tipoVisualizzazione", currentPage == 0 ? "campo" : "lista")
                    .send();
        }
    }
}
