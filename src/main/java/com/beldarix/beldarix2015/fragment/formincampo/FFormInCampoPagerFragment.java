/*
 * Shows live lineups for one team in a swipeable pager, with one page for each formation held by
 * the shared FormInCampoData singleton. The arguments choose one of two modes: a fantasy round
 * (LgFGiornata) or a plain round (LgGiornata plus a competition). onAttach resets the singleton
 * and subscribes to it, and onStart asks it to fetch lineups. When it notifies with code 1, update
 * refreshes the pages and rebuilds the toolbar menu. That menu drives refresh, sharing the current
 * page as an image, result calculation and web editing screens. A projections edit mode shows a
 * save button and changes how back navigation behaves.
 */
package com.beldarix.beldarix2015.fragment.formincampo;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.FormInCampoData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.classifiche.LgCompetizione;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.model.formincampo.LgFGiornata;
import com.beldarix.beldarix2015.model.formincampo.LgGiornata;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Permissions;
import com.beldarix.beldarix2015.util.Tutorial;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.CenteringTabLayout;
import com.beldarix.beldarix2015.view.ViewPager2ArrowIndicator;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;

import java.lang.reflect.Field;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes FormInCampoData, and update is where freshly fetched lineups reach the pager and the
 * menu.
 */
public class FFormInCampoPagerFragment extends Fragment implements Observer {
    private static final String TAG = FFormInCampoPagerFragment.class.getName();

    public static final String FFORMAZIONE_CACHEFILE = "fic_";

    private ViewPager2 viewPager;
    private TextView emptyText;
    private CenteringTabLayout tabLayout;
    private ViewPager2ArrowIndicator arrowIndicator;
    private Toolbar toolbar;
    private Button saveButton;

    /**
     * Index of the selected page. The page-change callback writes it and shareImage reads it.
     * onCreateView uses it as the start page because the pager's own state saving is turned off.
     */
    private int currentPosition;
    /**
     * Set by the cast in onAttach and cleared in onDetach.
     */
    private BeldaRixHome activity;
    private FormInCampoPagerAdapter pagerAdapter;

    /**
     * Only one round field is filled, chosen by isFormGiornata: fGiornata in fantasy mode,
     * giornata and competizione in round mode. The other stays null.
     */
    private LgFGiornata fGiornata;
    private LgSquadra squadra;
    private boolean isFormGiornata = false;
    private LgGiornata giornata;
    private LgCompetizione competizione;

    /**
     * Builds the fantasy-mode fragment. The fantasy round goes under "fgio", "fcomp" is null and
     * the mode flag is false.
     */
    public static FFormInCampoPagerFragment create(LgSquadra squadra, LgFGiornata fgiornata) {
        FFormInCampoPagerFragment fragment = new FFormInCampoPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("fgio", fgiornata);
        args.putSerializable("fsquadra", squadra);
        args.putSerializable("fcomp", null);
        args.putBoolean("formgiornata", false);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the round-mode fragment. It uses the same "fgio" key but stores an LgGiornata, so
     * onCreate must use the mode flag to pick the cast.
     */
    public static FFormInCampoPagerFragment create(LgSquadra fsquadra, LgGiornata fgiornata, LgCompetizione fcomp) {
        FFormInCampoPagerFragment fragment = new FFormInCampoPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("fgio", fgiornata);
        args.putSerializable("fsquadra", fsquadra);
        args.putSerializable("fcomp", fcomp);
        args.putBoolean("formgiornata", true);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the live-scores notice at most once per preference store. The flag defaults to true
     * and is written false right after show(), with no wait for dismissal, so closing the dialog
     * any way still counts as seen. update calls this each time RisFin is 0, and later calls do
     * nothing.
     */
    private void showFirstRunDialog() {
        SharedPreferences preferences = activity.getSharedPreferences("leaguesPrefs202324", Context.MODE_PRIVATE);
        boolean isFFormFirstRun = preferences.getBoolean("isFFormFirstRun", true);

        if (isFFormFirstRun) {
            MaterialDialog.Builder d = Dialogs.Popup.getDialogBuilder(activity,
                    "Voti LIVE!",
                    Html.fromHtml("I voti e i bonus del live sono assegnati dalla <b>Redazione Pallonvoti</b> " +
                            "(l'unica redazione con i voti LIVE)." +
                            "<br>" +
                            "Se nella vostra lega utilizzate una fonte voti diversa, tali voti/bonus sono da intendersi solo a scopo puramente indicativo"));
            // The positive button opens the live tutorial with the referral for this first-run
            // path.
            d.setPositiveButton(R.string.what_is_live, new AbstractDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLiveTutorial(true);
                    dialog.dismiss();
                }
            });
            d.build().show();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFFormFirstRun", false);
            editor.apply();
        }
    }

    /**
     * Called from onCreateOptionsMenu, so it runs again on every menu invalidation, for example
     * after leaving edit mode or after update. The menu is cleared first so repeated calls do not
     * stack items.
     */
    private void setupToolbar() {
        toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSky));
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.grey));

        toolbar.getMenu().clear();

        // Menu items exist only in fantasy mode outside edit mode. Round mode and edit mode get an
        // empty toolbar, which means the click handler below only sees items while fGiornata is
        // set.
        if (!isFormGiornata && !FormInCampoData.getInstance().proiezioniEditMode) {
            toolbar.inflateMenu(R.menu.leagues_fform_pager_ab_menu);

            MenuItem item = toolbar.getMenu().findItem(R.id.action_calcola_ris);
            Drawable icon = getResources().getDrawable(R.drawable.home_calcola);
            icon.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            item.setIcon(icon);
            // The calculate-results item is hidden when RisFin is 1. For example, with RisFin 0 it
            // is shown.
            item.setVisible(FormInCampoData.getInstance().RisFin != 1);

            item = toolbar.getMenu().findItem(R.id.action_proiezioni_live);
            // The icon reflects whether live projections are on, and proiezioniAllowed decides
            // whether the item appears at all.
            item.setIcon(FormInCampoData.getInstance().proiezioniLive
                                 ?
                                 getResources().getDrawable(R.drawable.ic_voti_live_enabled_36dp)
                                 :
                                 getResources().getDrawable(R.drawable.ic_voti_live_disabled_36dp)
            );
            item.setVisible(FormInCampoData.getInstance().proiezioniAllowed());
        }

        // The save button follows edit mode each time the toolbar is rebuilt.
        saveButton.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode, back leaves edit mode instead of navigating. Unlike the save
                // button, it does not call saveFormLive. Invalidating the menu re-runs
                // setupToolbar, which hides the save button.
                if (FormInCampoData.getInstance().proiezioniEditMode) {
                    FormInCampoData.getInstance().proiezioniEditMode = false;
                    getActivity().invalidateOptionsMenu();
                    pagerAdapter.notifyDataSetChanged();
                } else {
                    activity.onBackPressed();
                }
            }
        });

        // Handles the toolbar's own menu. It overlaps with onOptionsItemSelected but also covers
        // the web editing screens and the results recalculation.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_calcola_ris:
                        Fragments.showCalcoloRisFragment(activity, squadra, fGiornata, true);
                        return true;

                    case R.id.action_notification_prefs:
                        Fragments.showNotificationPrefsFragment(activity, "formInCampo");
                        return true;

                    case R.id.action_overflow:
                        Analytics.Screen.with(activity).name("s_formInCampoContextualMenu").send();
                        return true;

                    case R.id.action_proiezioni_live:
                        // The dialog is told whether mLiveRound is 0. Dismissing it refreshes the
                        // pages so a changed projection setting shows at once.
                        Dialogs.showProiezioniLiveDialog(activity, FormInCampoData.getInstance().Regole.mLiveRound == 0, new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                pagerAdapter.notifyDataSetChanged();
                            }
                        });
                        Analytics.Screen.with(activity).name("s_proiezioniInfo").send();
                        return true;

                    case R.id.action_refresh:
                        // Refresh reloads both the main status for the round and the lineups.
                        MainStatusData.doGetMainStatus(activity, fGiornata.ID_Giornata);
                        FormInCampoData.doGetFFormazioniInCampo(activity, isFormGiornata, squadra, fGiornata, giornata);
                        return true;

                    case R.id.action_share:
                        // Below Android Q, saving the shared image needs WRITE_EXTERNAL_STORAGE.
                        // The request uses code 1001, and onRequestPermissionsResult matches that
                        // code to resume sharing. From Q on, sharing starts directly.
                        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                                !Permissions.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Permissions.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001);
                        } else {
                            shareImage();
                        }
                        return true;

                    case R.id.menu_correzioni_man:
                        Fragments.showFFormInCampoWebFragment(activity, FFormInCampoWebFragment.Type.CORREZIONI_MAN, squadra, fGiornata);
                        return true;

                    case R.id.menu_forza_voti:
                        Fragments.showFFormInCampoWebFragment(activity, FFormInCampoWebFragment.Type.FORZA_VOTI, squadra, fGiornata);
                        return true;

                    case R.id.menu_legenda:
                        showLiveTutorial(false);
                        return true;

                    case R.id.menu_modifica_form:
                        Fragments.showFFormInCampoWebFragment(activity, FFormInCampoWebFragment.Type.MODIFICA_FORM, squadra, fGiornata);
                        return true;

                    case R.id.menu_ricalcola_ris:
                        Fragments.showCalcoloRisFragment(activity, squadra, fGiornata, true);
                        return true;
                }
                return false;
            }
        });

        // The title is the round number followed by "°g", so round 12 gives "12°g".
        if (isFormGiornata) {
            toolbar.setTitle(Html.fromHtml(giornata.nGiornata + "°g"));
            toolbar.setLogo(null);
        } else {
            toolbar.setTitle(Html.fromHtml(fGiornata.nGiornata + "°g"));

            // In fantasy mode, the logo stacks the competition drawable over a white circle,
            // because LayerDrawable draws its first layer at the bottom. The drawable is looked up
            // by name, so competition 3 resolves "drawable/competizione_3".
            Drawable circle = getResources().getDrawable(R.drawable.shape_circle_white);
            Drawable logo = Utils.loadDrawable(activity, "drawable/competizione_" + fGiornata.ID_Competizione);
            LayerDrawable finalDrawable = new LayerDrawable(new Drawable[]{circle, logo});
            toolbar.setLogo(finalDrawable);
        }
    }

    /**
     * Shares the current page as one image. The header bitmap is captured on the calling thread,
     * and the list bitmap is built in a background task. The two are combined, a watermark is
     * added, and the share intent starts back on the UI thread.
     */
    private void shareImage() {
        activity.showProgressOverlay();
        // If the current page's fragment cannot be found, the overlay is removed and an error
        // toast is shown instead.
        if (pagerAdapter.getFragment(currentPosition) == null) {
            activity.hideProgressOverlay();
            Utils.Toast.show(getView(), R.string.errore);
            return;
        }
        final Bitmap headerBitmap = ((FFormInCampoMatchFragment) pagerAdapter.getFragment(currentPosition)).headerAsImage();
        // The host is kept in a local so the background task does not read the activity field,
        // which onDetach sets to null.
        final BeldaRixHome host = activity;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap listBitmap = ((FFormInCampoMatchFragment) pagerAdapter.getFragment(currentPosition)).listAsImage();
                // If either bitmap is null, nothing is shared. The overlay is still hidden below
                // in both cases.
                if (headerBitmap != null && listBitmap != null) {
                    Bitmap combinedBitmap = Utils.BitmapUtils.combineImages(headerBitmap, listBitmap);
                    Bitmap finalBitmap = Utils.BitmapUtils.appendWatermark(host, combinedBitmap);
                    host.runOnUiThread(() -> host.startShareIntent(finalBitmap));
                }
                host.runOnUiThread(host::hideProgressOverlay);
            }
        });
    }

    /**
     * Loads the "live" tutorial and logs the screen. The referral is "openFormIncampo" when called
     * from the first-run dialog and "formIncampo" from the menu.
     */
    private void showLiveTutorial(boolean referralFalseisOpenFormIncampoTrue) {
        Tutorial.loadTutorial(activity, true, "live");

        Analytics.Screen
                .with(activity)
                .name("s_tutorialLive")
                .referral(referralFalseisOpenFormIncampoTrue ? "openFormIncampo" : "formIncampo")
                .send();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of another type is rethrown as ClassCastException with a message naming the
        // context.
        try {
            activity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BeldaRixHome");
        }
        // Every attach starts from a fresh singleton, loads its preferences and subscribes.
        // onCreate relies on this instance when it calls loadFormLive.
        FormInCampoData.reset();
        FormInCampoData.getInstance().loadPrefs(activity);
        FormInCampoData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode flag must be read first because it decides how "fgio" is cast.
        isFormGiornata = getArguments().getBoolean("formgiornata");
        if (isFormGiornata) {
            giornata = (LgGiornata) getArguments().getSerializable("fgio");
            competizione = (LgCompetizione) getArguments().getSerializable("fcomp");
        } else {
            fGiornata = (LgFGiornata) getArguments().getSerializable("fgio");
        }

        squadra = (LgSquadra) getArguments().getSerializable("fsquadra");

        // In fantasy mode, the saved live form is loaded under the league, competition and round
        // IDs. The save button writes under these same keys.
        if (!isFormGiornata) {
            FormInCampoData.getInstance().loadFormLive(activity, squadra.Lega.ID_Lega, fGiornata.ID_Competizione, fGiornata.ID_Giornata);
        }

        // Needed so onCreateOptionsMenu runs, and that is where the toolbar is built.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.setTitle(this, getString(R.string.form_in_campo), "");

        setupToolbar();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_formincampo, container, false);

        viewPager = view.findViewById(R.id.view_pager);

        emptyText = view.findViewById(R.id.pager_empty_txt);
        emptyText.setText(R.string.errore_formazioni);

        // The adapter reads its page count from the singleton, so pages appear once lineups are
        // fetched and notifyDataSetChanged runs.
        pagerAdapter = new FormInCampoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        // The pager does not restore its own state. The start page comes from currentPosition
        // instead.
        viewPager.setSaveEnabled(false);
        // Every adapter change also notifies MainStatusData observers, so views bound to the main
        // status refresh together with the pages.
        pagerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                MainStatusData.getInstance().notifyObservers();
            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // The activity check covers page events that arrive after onDetach. An ad shows on
                // each page change unless the no-ads purchase is active.
                if (activity != null && !activity.purchaseNoAds())
                    Ads.show(activity);
            }
        });

        tabLayout = view.findViewById(R.id.viewpagertab);
        arrowIndicator = view.findViewById(R.id.viewPagerArrowIndicator);

        // A failure to bind the arrow indicator is only logged, so the view is still returned.
        try {
            arrowIndicator.bind(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar = view.findViewById(R.id.pager_toolbar);

        saveButton = view.findViewById(R.id.saveformlive_btn);

        // Save persists the live form in fantasy mode only. In both modes it then leaves edit
        // mode, rebuilds the menu and refreshes the pages.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFormGiornata) {
                    FormInCampoData.getInstance().saveFormLive(activity, squadra.Lega.ID_Lega, fGiornata.ID_Competizione, fGiornata.ID_Giornata);
                }

                FormInCampoData.getInstance().proiezioniEditMode = false;
                getActivity().invalidateOptionsMenu();
                pagerAdapter.notifyDataSetChanged();
            }
        });
        // Initial visibility. setupToolbar keeps it in step with edit mode later on.
        saveButton.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unsubscribing here stops singleton notifications from reaching update once the fragment
        // is detached, since update reads activity.
        activity = null;
        FormInCampoData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the activity options menu. The next and previous items are bounded by the page
        // count. For example, with 5 pages, next at index 4 and previous at index 0 do nothing but
        // are still consumed.
        switch (item.getItemId()) {
            case R.id.action_calcola_ris:
                Fragments.showCalcoloRisFragment(activity, squadra, fGiornata, true);
                return true;

            case R.id.action_next:
                if (viewPager.getCurrentItem() < pagerAdapter.getItemCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                return true;

            case R.id.action_notification_prefs:
                Fragments.showNotificationPrefsFragment(activity, "formInCampo");
                return true;

            case R.id.action_overflow:
                Analytics.Screen.with(activity).name("s_formInCampoContextualMenu").send();
                return true;

            case R.id.action_previous:
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                return true;

            case R.id.action_refresh:
                MainStatusData.doGetMainStatus(activity, fGiornata.ID_Giornata);
                FormInCampoData.doGetFFormazioniInCampo(activity, isFormGiornata, squadra, fGiornata, giornata);
                return true;

            case R.id.action_share:
                if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) &&
                        !Permissions.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Permissions.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001);
                } else {
                    shareImage();
                }
                return true;

            case R.id.menu_legenda:
                showLiveTutorial(false);
                return true;

            case R.id.menu_ricalcola_ris:
                Fragments.showCalcoloRisFragment(activity, squadra, fGiornata, true);
                return true;

            // The up arrow behaves like back.
            case android.R.id.home:
                activity.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The code 1001 matches the share request. An empty grantResults, as when the request is
        // interrupted, is treated as a denial. A denial is only logged.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can use local drive .");
                shareImage();
            } else {
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen. In round mode, id_comp is sent as the fixed value 6, and squadra.Lega
        // is cast to LgLega to read maxSquadre.
        Analytics.Screen
            .with(this.activity)
            .name("s_formInCampo")
            .param("referral", isFormGiornata ? "classificaGiornata" : "fGiornate")
            .param("id_comp", isFormGiornata ? 6 : fGiornata.ID_Competizione)
            .param("proiezioni", FormInCampoData.getInstance().proiezioniLive)
            .param("maxSquadre", ((LgLega) (squadra.Lega)).maxSquadre)
            .send();

        // An ad is shown on every resume unless no-ads was purchased.
        if (!activity.purchaseNoAds())
            Ads.show(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");

        // Lineups are refetched on every start. In fantasy mode, periodic status polling runs
        // while live projections are on or RisFin is 0, and onStop cancels it.
        FormInCampoData.doGetFFormazioniInCampo(activity, isFormGiornata, squadra, fGiornata, giornata);
        if (!isFormGiornata && (FormInCampoData.getInstance().proiezioniLive() || FormInCampoData.getInstance().RisFin == 0)) {
            MainStatusData.setupMainStatusPeriodicTask(activity, fGiornata.ID_Giornata);
        }
    }

    @Override
    public void onStop() {
        Log.v(TAG, "onStop");
        // Cancelling the polling here pairs with the setup in onStart. It runs on every stop, even
        // when onStart did not schedule anything.
        super.onStop();

        MainStatusData.clearGetMainStatusPeriodicTask();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only code 1 from FormInCampoData is handled, and the payload is unboxed as an Integer.
        // The adapter can still be null when a notification arrives after onAttach but before
        // onCreateView has built it.
        if (observable instanceof FormInCampoData && (int) data == 1) {
            if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();

            activity.supportInvalidateOptionsMenu(); // update menu

            // With RisFin 0, the one-time live notice is offered. It shows only the first time.
            if (FormInCampoData.getInstance().RisFin == 0) {
                showFirstRunDialog();
            }
        }
    }

    /**
     * One page per formation in the singleton. The count is read again on each call, so
     * notifyDataSetChanged after a fetch adds or removes pages.
     */
    private class FormInCampoPagerAdapter extends FragmentStateAdapter {

        public FormInCampoPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        // Reads the adapter's private fragment cache to get the fragment shown at a position
        private Fragment getFragment(int position) {
            try {
                // The adapter's private fragment map is keyed by item ID. If the field cannot be
                // read, or the page has not been created yet, the result is null, and shareImage
                // reports that as an error.
                Field f = FragmentStateAdapter.class.getDeclaredField("mFragments");
                f.setAccessible(true);
                LongSparseArray<Fragment> mFragments = (LongSparseArray<Fragment>) f.get(this);
                return mFragments.get(getItemId(position));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return null;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return FFormInCampoMatchFragment.create(
                    squadra.ID_Squadra,
                    position,
                    !isFormGiornata ? fGiornata.ID_Competizione : 0,
                    !isFormGiornata ? fGiornata.ID_Giornata : 0);
        }

        @Override
        public int getItemCount() {
            // With no formations loaded, the pager has zero pages.
            return FormInCampoData.getInstance().mFormazioni.size();
        }
    }
}
