/*
 * Runs the transfer-market screen for one Squadra: a two-page ViewPager (free agents and rosters),
 * a team summary panel, and a bottom-sheet cart of purchases and sales, or, for league type 1, a
 * random player draw dialog instead of the cart sheet. State is shared through the MercatoData
 * singleton, which this fragment observes from onAttach until onDetach. onCreate copies the
 * squadra into MercatoData and resets the cart when the league changes. onViewCreated requests the
 * movement data, and the resulting integer notifications reach update(), which refreshes the
 * badge, cart lists, team panel and pages. Instances must be built with create, since onCreate
 * reads its arguments unconditionally.
 */
package com.beldarix.beldarix2015.fragment.mercato;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.CalciatoriEstrattiArrayAdapter;
import com.beldarix.beldarix2015.adapter.CarrelloAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.MercatoMyTeamPanel;
import com.beldarix.beldarix2015.view.PlayerPrefBar;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Observer lets MercatoData notifications reach update; IOnBackPressed lets the host route back
 * presses here, which close the cart sheet first, then a visible snackbar, and otherwise go to the
 * current pager page.
 */
public class MercatoMainFragment extends Fragment implements Observer, IOnBackPressed {
    private static final String TAG = MercatoMainFragment.class.toString();
    /**
     * Fixed two-page adapter whose pages are built from the enclosing fragment's squadra field, so
     * it is only created in onCreateView, after onCreate has read that field.
     */
    class MercatoPagerAdapter extends FragmentPagerAdapter {
        final int pageCount = 2;
        private int[] pageTitles= {R.string.svincolati, R.string.rose};
        private Context context;
        private Fragment primaryFragment;

        public MercatoPagerAdapter(FragmentManager fm, Context context) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches RESUMED;
            // the neighbouring page stays STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.context = context;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Position 0 builds the free-agents list and position 1 the rosters pager opened at
            // its first tab, both with false as the last argument.
            switch (arg0) {
                case 0:
                    return MercatoSvincolatiListFragment.create(squadra, false);
                case 1:
                    return MercatoRosePagerFragment.create(0, squadra, false);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            int res = 0;
            switch (i) {
                case 0:
                    res = R.string.svincolati;
                    break;
                case 1:
                    // Title follows the current MercatoData contents each time it is asked for:
                    // more than one squadra gives the plural string, and exactly one (or none)
                    // gives the singular, e.g. size 1 gives rosa.
                    res = (MercatoData.getInstance().mSquadre.size() > 1) ? R.string.rose : R.string.rosa;
                    break;
            }
            return getString(res);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged (issued by update on notification 1)
         * destroy and recreate both pages, so they are rebuilt from fresh MercatoData.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Remembers the fragment the pager treats as current so onBackPressed can forward to it;
         * the field stays null until the pager first calls this.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object itemIn) {
            if (getPrimaryFragment() != itemIn) {
                primaryFragment = (Fragment) itemIn;
            }
            super.setPrimaryItem(container, position, itemIn);
        }
        public Fragment getPrimaryFragment() {
            return primaryFragment;
        }
    }

    /**
     * Set in onAttach and nulled in onDetach; every MercatoData call here passes it as the
     * context.
     */
    private BeldaRixHome activity;
    private ViewPager viewPager;
    private MercatoPagerAdapter adapter;
    private Squadra squadra;
    private ImageButton mercatoButton;
    private TextView mercatoBadge;
    private Button salvaButton;
    private BottomSheetBehavior bottomSheetBehavior;
    private EmptyRecyclerView acquistiList, cessioniList;
    private CarrelloAdapter acquistiAdapter, cessioniAdapter;
    private Snackbar snackbar;
    private MercatoMyTeamPanel myTeamPanel;
    private LinearLayout slidingPanel;
    /**
     * When true, the next update notification runs doExport once and clears the flag.
     */
    private boolean export;

    /**
     * Initial pager index taken from the arguments in onCreate.
     */
    private int page;
    /**
     * Built on first use by showSorteggioDialog and kept, so the drawn player and the counter on
     * its negative button persist between openings and can be updated from the other dialog and
     * from update.
     */
    private MaterialDialog sorteggioDialog;

    /**
     * Packs the three values that onCreate reads back under the keys "fsquadra", "page" and
     * "export".
     */
    public static MercatoMainFragment create(Squadra squadra, int page, boolean export) {
        MercatoMainFragment fragment = new MercatoMainFragment();
        Bundle b = new Bundle();
        b.putSerializable("fsquadra", squadra);
        b.putInt("page", page);
        b.putBoolean("export", export);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Export is refused with an error popup when any custom role exists (count above 0). Otherwise
     * a confirmation dialog is shown, and OK stores the navigation squadra in MercatoData,
     * requests the movements, exports and logs the event. The squadra is stored first because the
     * two MercatoData calls receive no squadra argument.
     */
    public static void doExport(final BeldaRixHome context) {
        if (DBManager.getInstance(context).countRuoliCustom() > 0) {
            Dialogs.Popup.getDialog(context,
                    context.getString(R.string.export_lega_errore_ruoli))
                    .show();
            return;
        }

        AbstractDialog dialog = new MaterialDialog.Builder(context)
                .setTitle(R.string.avviso)
                .setMessage(R.string.export_lega_confirm)
                .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MercatoData.getInstance().mSquadra = NavigationData.getInstance().mSquadra;
                        MercatoData.doGetGestioneMovimenti(context, false);
                        MercatoData.doExport(context);
                        Analytics.Event.with(context).name("e_legaLocaleExported").send();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Both adapters receive the shared cart's Acquisti and Cessioni collections directly, with 0
     * or 1 as the list kind; later changes become visible when update calls notifyDataSetChanged
     * on them after notifications 0 and 3.
     */
    private void setupCarrelloLists(View rootView) {
        acquistiList = rootView.findViewById(R.id.carrello_acquisti_list);
        acquistiList.setLayoutManager(new LinearLayoutManager(activity));
        acquistiList.setNestedScrollingEnabled(false);
        acquistiList.setHasFixedSize(true);
        acquistiAdapter = new CarrelloAdapter(activity, MercatoData.getInstance().mCarrello.Acquisti, 0);
        acquistiList.setAdapter(acquistiAdapter);
        // Both lists are given the same empty view, which shows the carrello_vuoto text.
        acquistiList.setEmptyView(rootView.findViewById(R.id.emptyview), R.string.carrello_vuoto);

        cessioniList = rootView.findViewById(R.id.carrello_cessioni_list);
        cessioniList.setLayoutManager(new LinearLayoutManager(activity));
        cessioniList.setNestedScrollingEnabled(false);
        cessioniList.setHasFixedSize(true);
        cessioniAdapter = new CarrelloAdapter(activity, MercatoData.getInstance().mCarrello.Cessioni, 1);
        cessioniList.setAdapter(cessioniAdapter);
        cessioniList.setEmptyView(rootView.findViewById(R.id.emptyview), R.string.carrello_vuoto);

        // Saving sends the cart and squadra held in MercatoData; update enables the button only
        // while the cart holds at least one entry.
        salvaButton = rootView.findViewById(R.id.carrello_salva_btn);
        salvaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MercatoData.doSalvaCarrello(activity,
                        MercatoData.getInstance().mCarrello,
                        MercatoData.getInstance().mSquadra);
            }
        });
    }

    /**
     * Creates the draw dialog only once. Its positive button draws a random player for the role
     * picked in the spinner and fills the custom layout with that player. The negative button
     * opens the list of drawn players, labelled with the drawn count.
     */
    private void showSorteggioDialog() {
        if (sorteggioDialog == null) {
            // Read only when the dialog is first built; later counts are written straight into the
            // button text by the draw, remove and reset paths.
            final int estratti = MercatoData.doGetTotalEstratti(activity);

            sorteggioDialog = new MaterialDialog.Builder(activity)
                    .setCustomLayout(R.layout.asta_sorteggio_calciatore_dialog)
                    .setPositiveButton(R.string.chiama, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MaterialDialog alertDialog = (MaterialDialog) dialog;
                            View v = alertDialog.getCustomView();
                            Spinner ruoliSpinner = v.findViewById(R.id.sorteggia_cal_ruoli_spinner);

                            // The spinner index is passed as the role unchanged: row 0 of
                            // RuoliAdapter is any role, and rows 1 to 4 are the four roles, e.g.
                            // Difensore at position 2 passes 2.
                            int ruolo = ruoliSpinner.getSelectedItemPosition();
                            // pair.first is the draw number shown on the row and on the negative
                            // button; a null pair.second means no player is available for that
                            // role.
                            Pair<Integer, SchedaCalciatore> pair = MercatoData.doEstraiRandom(activity, ruolo);
                            int estrazione = pair.first;
                            SchedaCalciatore schedaCalciatore = pair.second;

                            if (schedaCalciatore != null) {
                                ((ImageView) v.findViewById(R.id.pl_item_ruolo)).setImageDrawable(
                                        Utils.loadDrawable(
                                                activity,
                                                "drawable/id_ruolo_"+schedaCalciatore.getIdRuoloCustom(MercatoData.getInstance().mRuoliCustomIds)+
                                                        "_txt"
                                        ));

                                // A non-empty image URL is loaded remotely with the anonymous
                                // avatar shown as placeholder; a null or empty URL falls back to a
                                // local club avatar named by club id.
                                if (schedaCalciatore.getImgUrl() != null && schedaCalciatore.getImgUrl().length() > 0)
                                    Picasso.get().load(schedaCalciatore.getImgUrl())
                                            .placeholder(Utils.loadDrawable(activity, "drawable/avatar_anonimo"))
                                            .fit().centerInside()
                                            .into((ImageView) v.findViewById(R.id.pl_item_logo_club));
                                else
                                    ((ImageView) v.findViewById(R.id.pl_item_logo_club)).setImageDrawable(
                                            Utils.loadDrawable(
                                                    activity,
                                                    "drawable/avatar_club_"+schedaCalciatore.getIdClub()
                                            ));
                                ((TextView) v.findViewById(R.id.pl_item_nome)).setText(schedaCalciatore.getCalciatore());
                                ((TextView) v.findViewById(R.id.pl_item_club)).setText(schedaCalciatore.getNomeClub());
                                ((TextView) v.findViewById(R.id.pl_item_quotazione)).setText(
                                        (schedaCalciatore.quotazione > 0) ? ""+schedaCalciatore.quotazione : "-");

                                ((TextView) v.findViewById(R.id.pl_item_votoFP)).setText((schedaCalciatore.voto_beldarix > 0) ? ""+schedaCalciatore.voto_beldarix : "-");
                                ((TextView) v.findViewById(R.id.pl_item_votoFP)).setVisibility(View.VISIBLE);
                                ((ImageView) v.findViewById(R.id.pl_item_votoFP_star)).setVisibility(View.VISIBLE);
                                ((TextView) v.findViewById(R.id.pl_item_row_n)).setText(String.valueOf(estrazione));

                                // The preference bar shows the player's preference; its listener
                                // ignores taps and returns false.
                                PlayerPrefBar.setupPlayerPrefBarItems(v.findViewById(R.id.ll_preferiti),
                                        schedaCalciatore.preferenza,
                                        new PlayerPrefBar.PlayerPrefBarListener() {
                                            @Override
                                            public boolean onClicked(int idx) {
                                                return false;
                                            }
                                        });

                                // The assign button gets a new listener on every successful draw,
                                // so it always opens the assignment popup for the latest drawn
                                // player.
                                final SchedaCalciatore scheda = schedaCalciatore;
                                v.findViewById(R.id.assegna_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Dialogs.Popup.showAssegnaDialog(activity, scheda);
                                    }
                                });

                                // The negative label becomes the estratti text plus the new draw
                                // number in parentheses.
                                TextView buttonNegative = alertDialog.getView().findViewById(R.id.button_negative);
                                buttonNegative.setText(getString(R.string.estratti) + " (" +estrazione+ ")");
                            }

                            ((TextView) v.findViewById(R.id.sorteggia_cal_not_found)).setText(
                                    (schedaCalciatore == null) ?
                                            R.string.no_players_available :
                                            R.string.sorteggia_intro_text);
                            // The found panel and the not-found text swap visibility: a drawn
                            // player shows the panel, and no player shows the no_players_available
                            // message.
                            v.findViewById(R.id.sorteggia_cal_panel).setVisibility(
                                    (schedaCalciatore == null) ?
                                            View.INVISIBLE :
                                            View.VISIBLE);
                            v.findViewById(R.id.sorteggia_cal_not_found).setVisibility(
                                    (schedaCalciatore != null) ?
                                            View.INVISIBLE :
                                            View.VISIBLE);

                            // Logged on every press, including draws that found no player.
                            Analytics.Event.with(activity).name("e_svincolatiEstrai").send();
                        }
                    })
                    .setNegativeButton(getString(R.string.estratti) + " (" + estratti + ")", new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showEstrattiDialog();
                        }
                    })
                    .build();

            // Spinner adapter is attached only when the custom view exists.
            View dialogView = sorteggioDialog.getCustomView();
            if (dialogView != null) {
                Spinner ruoliSpinner = dialogView.findViewById(R.id.sorteggia_cal_ruoli_spinner);
                ruoliSpinner.setAdapter(new RuoliAdapter(activity));
            }
        }

        // Reused dialog is shown again on every call, and the screen event is logged on each
        // opening.
        sorteggioDialog.show();
        Analytics.Screen.with(activity).name("s_svincolatiEstrattore").send();
    }

    /**
     * Rebuilt from doGetEstratti on every call. Tapping a row asks MercatoData to remove that
     * position and, only when that succeeds, removes the same row from the adapter and refreshes
     * the draw dialog's counter from a freshly read total.
     */
    private void showEstrattiDialog() {
        final Vector<SchedaCalciatore> estratti = MercatoData.doGetEstratti(activity);

        final CalciatoriEstrattiArrayAdapter adapter = new CalciatoriEstrattiArrayAdapter(activity, estratti);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                boolean removed = MercatoData.doRemoveEstratto(activity, position);
                if (removed) {
                    // The item is taken by position, so the adapter order must match MercatoData's
                    // list for the same entry to disappear from both.
                    SchedaCalciatore scheda = (SchedaCalciatore) adapter.getItem(position);
                    adapter.remove(scheda);
                    adapter.notifyDataSetChanged();
                    if (sorteggioDialog != null) {
                        TextView buttonNegative = sorteggioDialog.getView().findViewById(R.id.button_negative);
                        buttonNegative.setText(getString(R.string.estratti) + " (" + MercatoData.doGetTotalEstratti(activity) + ")");
                    }
                }
            }
        });

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .setTitle(R.string.estratti)
                .setPositiveButton(R.string.close, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AbstractDialog dialog;
        // An empty list gets a plain message dialog with only Close. A non-empty one gets the list
        // layout plus a cancel button that confirms and then resets the whole draw.
        if (estratti.size() > 0) {
            dialog = dialogBuilder
                    .setCustomLayout(R.layout.asta_sorteggio_calciatori_estratti_dialog)
                    .setNegativeButton(R.string.cancella, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AbstractDialog subDialog = new MaterialDialog.Builder(activity)
                                    .setMessage(R.string.sorteggia_reset_confirm)
                                    .setPositiveButton(android.R.string.yes, new AbstractDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After the reset, a built draw dialog is returned to
                                            // its intro state with the panel hidden, and its
                                            // counter is set to 0 without asking MercatoData.
                                            MercatoData.doResetEstrazione(activity);

                                            if (sorteggioDialog != null) {
                                                View v = sorteggioDialog.getCustomView();
                                                ((TextView) v.findViewById(R.id.sorteggia_cal_not_found)).setText(R.string.sorteggia_intro_text);
                                                v.findViewById(R.id.sorteggia_cal_panel).setVisibility(View.INVISIBLE);
                                                v.findViewById(R.id.sorteggia_cal_not_found).setVisibility(View.VISIBLE);

                                                TextView buttonNegative = sorteggioDialog.getView().findViewById(R.id.button_negative);
                                                buttonNegative.setText(getString(R.string.estratti) + " (0)");
                                            }

                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new AbstractDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .build();
                            subDialog.show();
                        }
                    })
                    .build();

            View v = dialog.getCustomView();
            final ListView estrattiList = v.findViewById(R.id.sc_cal_list);
            estrattiList.setAdapter(adapter);
        } else {
            dialog = dialogBuilder.setMessage(R.string.no_players_available).build();
        }

        dialog.show();
    }

    /**
     * The cast result is used as the context for every MercatoData, dialog and analytics call in
     * this class.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BeldaRixHome. Any other activity fails here with the exception
        // below.
        try {
            this.activity = (BeldaRixHome) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
        // Added on every attach and removed in onDetach, so update only runs while attached.
        MercatoData.getInstance().addObserver(this);
    }

    /**
     * Order: an expanded or half-expanded cart sheet is collapsed, otherwise a visible snackbar is
     * dismissed, otherwise the current page decides. Returning false leaves the press to the host.
     */
    @Override
    public boolean onBackPressed() {
        // slidingPanel is null before onCreateView, which skips the sheet check.
        if (slidingPanel != null &&
                (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED ||
                        bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED)) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        else if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            return true;
        }
        else {
            // With no primary page yet, getPrimaryFragment is null, instanceof fails, and false is
            // returned.
            return (adapter.getPrimaryFragment() instanceof IOnBackPressed) ?
                    ((IOnBackPressed) adapter.getPrimaryFragment()).onBackPressed() : false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from create; a fragment without them fails here.
        this.squadra = (Squadra) getArguments().getSerializable("fsquadra");
        this.export = getArguments().getBoolean("export", false);
        this.page = getArguments().getInt("page", 0);

        MercatoData.getInstance().mSquadra = squadra;
        // The shared cart is cleared only when its league id differs from this squadra's league,
        // so reopening the same league keeps pending entries.
        if (MercatoData.getInstance().mCarrello.IDLega != squadra.Lega.ID_Lega) {
            MercatoData.getInstance().mCarrello.IDLega = squadra.Lega.ID_Lega;
            MercatoData.getInstance().mCarrello.clear();
        }

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        setRetainInstance(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only this fragment's items in the menu.
        menu.clear();
        inflater.inflate(R.menu.mercato_ab_menu, menu);

        // Refresh is hidden for a squadra whose isLocal is true.
        menu.findItem(R.id.action_refresh).setVisible(!squadra.isLocal());

        activity.setTitle(this, squadra.name, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_mercato_main, container, false);

        viewPager = rootView.findViewById(R.id.viewpager);
        // The child fragment manager ties the pages' lifecycle to this fragment.
        adapter = new MercatoPagerAdapter(getChildFragmentManager(), activity);
        viewPager.setAdapter(adapter);
        // setSaveEnabled(false) stops the pager from restoring its own position, so the start page
        // always comes from the arguments.
        viewPager.setCurrentItem(page);
        viewPager.setSaveEnabled(false);

        TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        myTeamPanel = rootView.findViewById(R.id.myteam_panel);
        // Both panel buttons open a snackbar kept in the snackbar field so back can dismiss it.
        // Info stays until closed and allows 20 lines; the max-offer warning uses LENGTH_LONG, 10
        // lines and orange text.
        myTeamPanel.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (view.getId()) {
                    case R.id.my_panel_info_btn:
                    {
                        snackbar = Snackbar.make(getView(), MercatoData.getInstance().mMySquadra.msg, Snackbar.LENGTH_INDEFINITE);
                        View sbview = snackbar.getView();
                        // The cast requires the snackbar to sit in a CoordinatorLayout; the bottom
                        // margin is raised by 30 dp.
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbview.getLayoutParams();
                        params.setMargins(params.leftMargin,
                                params.topMargin,
                                params.rightMargin,
                                params.bottomMargin + Utils.dpToPx(30));
                        sbview.setLayoutParams(params);

                        TextView textView = sbview.findViewById(R.id.snackbar_text);
                        textView.setMaxLines(20);
                        snackbar.setAction("Chiudi", new View.OnClickListener() {
                            public void onClick(View view) { snackbar.dismiss();  }
                        });
                        snackbar.show();
                        Analytics.Screen.with(activity).name("s_svincolatiInfo").send();
                    }
                    break;

                    case R.id.my_panel_maxofferta:
                    {
                        snackbar =  Snackbar.make(getView(), R.string.errore_max_offerta, Snackbar.LENGTH_LONG);
                        View sbview = snackbar.getView();
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbview.getLayoutParams();
                        params.setMargins(params.leftMargin,
                                params.topMargin,
                                params.rightMargin,
                                params.bottomMargin + Utils.dpToPx(30));
                        sbview.setLayoutParams(params);

                        TextView textView = sbview.findViewById(R.id.snackbar_text);
                        textView.setMaxLines(10);
                        textView.setTextColor(ContextCompat.getColor(activity, R.color.orangeDark));
                        snackbar.setAction("Chiudi", new View.OnClickListener() {
                            public void onClick(View view) { snackbar.dismiss();  }
                        });
                        snackbar.show();
                    }
                    break;
                }
            }
        });

        slidingPanel = rootView.findViewById(R.id.sliding_panel);
        bottomSheetBehavior = BottomSheetBehavior.from(slidingPanel);
        // With a peek height of 0 the collapsed sheet is fully hidden, so the cart is only visible
        // after the mercato button expands it.
        bottomSheetBehavior.setPeekHeight(0);

        mercatoButton = rootView.findViewById(R.id.mercato_btn);
        mercatoBadge = rootView.findViewById(R.id.mercato_badge_btn);

        setupCarrelloLists(rootView);

        // League type 1 uses the auction draw instead of the cart panel
        if (squadra.Lega.getType() == 1) {
            mercatoButton.setImageResource(R.drawable.stemma_asta);
            mercatoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSorteggioDialog();
                }
            });
        } else {
            mercatoButton.setImageResource(R.drawable.stemma_mercato);
            mercatoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an exactly collapsed sheet is expanded; any other state, including
                    // half-expanded or settling, collapses it.
                    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    else
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        // Dropping the activity and unregistering stops update from running with a detached
        // fragment.
        super.onDetach();
        activity = null;
        MercatoData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Manual refresh passes true, unlike the automatic load in onViewCreated, which
                // passes false.
                MercatoData.doGetGestioneMovimenti(activity, true);
                Analytics.Event.with(activity).name("e_svincolatiRefresh").send();
                return true;

            case R.id.action_info:
                activity.showFragment(MercatoRoseListFragment.create(squadra));
                return true;

            case R.id.action_drawing:
                showSorteggioDialog();
                return true;

            case R.id.action_settings:
                // The second argument is a string the settings fragment receives with the league
                // id.
                activity.showFragment(MercatoSettingsFragment.create(squadra.Lega.ID_Lega, "svincolatiContextualMenu"));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load once the views exist, because the notifications it produces reach
        // update, which touches these views.
        MercatoData.doGetGestioneMovimenti(activity, false);
    }

    /**
     * The notification is cast to Integer, so any other type throws ClassCastException. Each code
     * runs its own block: 5 redraws, 1 warns and rebuilds pages, 4 selects page 0, and 0 or 3
     * refresh the cart UI. The export check runs after every code.
     */
    @Override
    public void update(Observable arg0, Object message) {
        Integer notification = (Integer) message;
        // Replays the draw by calling the positive button's listener directly as if pressed, but
        // only when the draw dialog has already been built.
        if (notification == 5) {
            if (sorteggioDialog != null) {
                sorteggioDialog.getPositiveButton().getOnClickListener().onClick(sorteggioDialog, 1);
            }
        }

        if (notification == 1) {
            // The warning snackbar appears once per warning, since the flag is cleared right after
            // it is shown.
            if (MercatoData.getInstance().mWarning) {
                snackbar = Snackbar.make(getView(), R.string.lista_schede_non_aggiornate,	Snackbar.LENGTH_INDEFINITE);
                View sbview = snackbar.getView();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sbview.getLayoutParams();
                params.setMargins(params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        params.bottomMargin + Utils.dpToPx(30));
                sbview.setLayoutParams(params);
                TextView textView = sbview.findViewById(R.id.snackbar_text);
                textView.setMaxLines(4);
                snackbar.setAction("Chiudi", new View.OnClickListener() {
                    public void onClick(View view) { snackbar.dismiss(); }
                });
                // A long press on the close action lists the warning ids. Returning false leaves
                // it unconsumed, so the release can still fire the normal click, which dismisses
                // the snackbar.
                Button actionButton = sbview.findViewById(R.id.snackbar_action);
                actionButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Dialogs.Popup.getDialog(activity, MercatoData.getInstance().mWarningIDs).show();
                        return false;
                    }
                });
                snackbar.show();
                MercatoData.getInstance().mWarning = false;
            }
            // With POSITION_NONE this rebuilds both pages; the null checks cover notifications
            // that arrive before onCreateView.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (myTeamPanel != null)
                myTeamPanel.postInvalidate();
        }

        if (notification == 4) {
            viewPager.setCurrentItem(0);
        }

        if (notification == 0 || notification == 3) {
            // Badge shows purchases plus sales, e.g. 2 + 1 gives "3" with Save enabled. A count of
            // 0 hides the badge, disables Save and collapses the sheet.
            int count = MercatoData.getInstance().mCarrello.Acquisti.size() +
                    MercatoData.getInstance().mCarrello.Cessioni.size();

            mercatoBadge.setVisibility((count > 0) ? View.VISIBLE : View.GONE);
            mercatoBadge.setText(String.valueOf(count));

            salvaButton.setEnabled(count > 0);
            if (count == 0)
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            // The first squadra in mSquadre is treated as the user's own; with an empty list the
            // mercato button is hidden and the panel gets null.
            Squadra mySquadra = (MercatoData.getInstance().mSquadre.size() > 0) ? MercatoData.getInstance().mSquadre.get(0) : null;

            mercatoButton.setVisibility((MercatoData.getInstance().mCarrello != null && mySquadra != null) ? View.VISIBLE : View.GONE);
            myTeamPanel.updatePanel(MercatoData.getInstance().mMySquadra, MercatoData.getInstance().mCarrello, mySquadra);

            acquistiAdapter.notifyDataSetChanged();
            cessioniAdapter.notifyDataSetChanged();
        }

        // Clearing the flag first ensures the export runs once, on the first notification after
        // creation.
        if (export) {
            export = false;
            doExport(activity);
        }
    }

    /**
     * Lifecycle overrides here only forward to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Selects page 0, the free-agents list, as notification 4 does.
     */
    public void switchToListaCalciatori() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Backs the role spinner with a fixed five-row table of {icon drawable, label string}.
     * getCount returns the table length, so rows come from the table rather than from items added
     * to the ArrayAdapter. The row index is the role passed to doEstraiRandom.
     */
    public class RuoliAdapter extends ArrayAdapter {
        public int[][] Ruoli = {{0, R.string.ruolo_qualunque},
                {R.drawable.id_ruolo_1_txt, R.string.Portiere},
                {R.drawable.id_ruolo_2_txt, R.string.Difensore},
                {R.drawable.id_ruolo_3_txt, R.string.Centrocampista},
                {R.drawable.id_ruolo_4_txt, R.string.Attaccante}};

        public RuoliAdapter(Context context) {
            super(context, R.layout.spinner_item_with_icon);
        }

        /**
         * Used for both the closed spinner and its drop-down, reusing convertView when given; a
         * drawable of 0, as in the any-role row, clears the icon instead of loading one.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            final View rootView;
            if (convertView == null)
                rootView = View.inflate(getContext(), R.layout.spinner_item_with_icon, null);
            else
                rootView = convertView;

            ((TextView) rootView.findViewById(R.id.text)).setText(Ruoli[position][1]);
            ImageView icon = ((ImageView) rootView.findViewById(R.id.icon));
            if (Ruoli[position][0] != 0)
                icon.setImageResource(Ruoli[position][0]);
            else
                icon.setImageDrawable(null);

            return rootView;
        }

        @Override
        public int getCount() {
            return Ruoli.length;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
    }
}
