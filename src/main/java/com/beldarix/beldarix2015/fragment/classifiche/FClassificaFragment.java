/*
 * Shows a league standings screen, either for one round (CLASS_GIORNATA) or for a competition in
 * one of three general formats, with a pinned row for the user's own team, optional round or group
 * tabs and a podium. The create factories put the type and models into arguments, and onCreate
 * reads them back. onViewCreated starts the first load, which shows any cached JSON at once and
 * then runs an AsyncTask for fresh data. Every result goes through loadFClassifica, which fills
 * the adapter, the own-team standing, the rounds, the competition and the form icons, then
 * refreshes the pinned row and tabs. Scrolling near the end asks for the next 20-row page with the
 * row count as offset.
 */
package com.beldarix.beldarix2015.fragment.classifiche;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.classifiche.LgCompetizione;
import com.beldarix.beldarix2015.model.classifiche.LgSquadraClassifica;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.model.formincampo.LgGiornata;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.EndlessRecyclerViewScrollListener;
import com.beldarix.beldarix2015.view.stickyitem.FixedForAppBarLayoutManager;
import com.beldarix.beldarix2015.view.stickyitem.FullSpanUtil;
import com.beldarix.beldarix2015.view.stickyitem.OnStickyChangeListener;
import com.beldarix.beldarix2015.view.stickyitem.StickyItemContainer;
import com.beldarix.beldarix2015.view.stickyitem.StickyItemDecoration;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class FClassificaFragment extends Fragment {

    /**
     * Standing formats held in type. The competition factory picks one of the three general
     * formats from the competition's tipoClassifica, and this value selects the toolbar buttons,
     * the row layouts and which score field is displayed.
     */
    public static final int CLASS_GIORNATA = 0;
    public static final int CLASS_GEN_FPUNTI = 1;
    public static final int CLASS_GEN_FPARTITE = 2;
    public static final int CLASS_GEN_FINALE = 3;

    /**
     * Prefix of cache file names. Competition results add league, competition and group, so league
     * 12, competition 3, group 1 gives "fclassifica2_12_3_1". Round results add league and round
     * ID only.
     */
    public static final String FCLASSIFICA_CACHEFILE = "fclassifica2_";

    /**
     * One of the CLASS_ constants, read from the arguments in onCreate and fixed for the
     * fragment's life.
     */
    private int                type;
    private BeldaRixHome      home;
    private TextView           emptyView;
    private EmptyRecyclerView  recyclerView;
    private ClassificaAdapter   adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private StickyItemContainer stickyContainer;
    private TabLayout          tabs;
    private View podioView;
    private LottieAnimationView confettiView;
    private Toolbar toolbar;

    /**
     * Team the screen is opened for. Its league ID is part of every request and cache key, and its
     * ID asks the server for this team's own standing on the first page.
     */
    private LgSquadra          team;
    /**
     * Own team's row, taken from "fclassifica_squadra" on each first-page load. While it is null,
     * the pinned row stays blank and no list row is marked as the own row.
     */
    private LgSquadraClassifica teamStanding;
    /**
     * Rows loaded so far, in list order. A first page replaces the list and later pages are
     * appended. Positions in click callbacks index into it, and its first three entries feed the
     * podium.
     */
    private ArrayList<LgSquadraClassifica> classifiche;
    /**
     * Form strings per team ID, at most five per team, filled from "statiForma". Entries are
     * overwritten per key and never removed, so a team missing from a later response keeps its
     * earlier icons.
     */
    private HashMap<Integer, String[]> formeByTeam;

    /**
     * Round being shown. It starts from the arguments and is replaced when setupTabs finds the
     * round whose ID matches giornataId, or when a tab is picked.
     */
    private LgGiornata         giornata;
    /**
     * All rounds of the league from the latest first page. Round tabs are built from this list,
     * and an empty list means no round tabs.
     */
    private ArrayList<LgGiornata> giornate;
    private String             infoText;
    /**
     * Round ID the server marks in "ID_Giornata", used to preselect the matching tab.
     */
    private int                giornataId;

    private LgCompetizione      competizione;
    /**
     * Selected group, numbered from 1. It is 0 when the fragment has no competition. It is part of
     * both the request and the cache key, and results for a group that is no longer selected are
     * dropped.
     */
    private int                girone;
    /**
     * Latest task of each kind, kept so onStop can cancel the one still running.
     */
    private GiornataClassificaLoadTask giornataTask;
    private ClassificaLoadTask classificaTask;

    /**
     * Whether the pinned own-team row is currently animated in. It keeps showIn and showOut from
     * running again on repeated sticky callbacks.
     */
    private boolean stickyVisible = false;

    /**
     * Whether the extra statistics block is shown in rows and the pinned row. It is restored by
     * loadPrefs and saved each time the details button is toggled.
     */
    private boolean showDetails;

    /**
     * Reloads from the given row offset with the loader that matches the standing type. An offset
     * of 0 starts over and clears the list; a larger offset appends a page.
     */
    private void loadData(int pageOffset) {
        if(type == CLASS_GIORNATA)
            loadGiornataClassifica(pageOffset);
        else
            loadClassifica(pageOffset);
    }

    private MaterialButton modificaButton;
    private MaterialButton dettagliButton;
    private MaterialButton condividiButton;
    private MaterialButton infoButton;
    /**
     * Rewires the toolbar and its four buttons each time it runs, so listeners are replaced, not
     * stacked. The details button calls it again so its tint follows showDetails. It reads views
     * assigned in onCreateView, and the edit and info handlers read competizione when tapped.
     */
    private void refreshToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                home.onBackPressed();
            }
        });

        toolbar.setTitle(null);
        toolbar.setSubtitle(null);

        // The logo is a white circle with the competition's drawable on top. Round standings
        // always use "competizione_6", while competition standings look the drawable up by
        // competition ID and keep the previous logo when competizione is still null.
        if(type == CLASS_GIORNATA) {
            Drawable d1 = getResources().getDrawable(R.drawable.shape_circle_white);
            Drawable d2 = Utils.loadDrawable(home, "drawable/competizione_6");
            LayerDrawable ld = new LayerDrawable(new Drawable[] { d1, d2 });
            toolbar.setLogo(ld);
        }
        else {
            if(competizione != null) {
                Drawable d1 = getResources().getDrawable(R.drawable.shape_circle_white);
                Drawable d2 = Utils.loadDrawable(home, "drawable/competizione_" + competizione.ID);
                LayerDrawable ld = new LayerDrawable(new Drawable[] { d1, d2 });
                toolbar.setLogo(ld);
            }
        }

        toolbar.getMenu().clear();

        // Opens the edit page for this league and competition in a web dialog, and reloads page 0
        // when that dialog is dismissed, so manual changes appear without a manual refresh.
        modificaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                home.showWebDialogWithOTT("https://www.league-manager.example/fantacalcio/lega/gestione/modifica-classifica/" +
                        team.Lega.ID_Lega + "/" + competizione.ID, new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadClassifica(0);
                    }
                });
            }
        });
        // Editing only applies to competition standings, so the button is hidden for rounds.
        modificaButton.setVisibility(type == CLASS_GIORNATA ? View.GONE : View.VISIBLE);

        // Avocado tint when details are on, grey when off.
        ViewCompat.setBackgroundTintList(dettagliButton, ColorStateList.valueOf(
                ContextCompat.getColor(home, showDetails ? R.color.avocado : R.color.black_34)));
        dettagliButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the flag before rebinding so the choice survives a restart.
                // notifyDataSetChanged rebinds every row so each one picks up the new dettagli
                // visibility.
                showDetails = !showDetails;
                savePrefs(home);
                adapter.notifyDataSetChanged();
                updateStickyItem();
                refreshToolbar();
            }
        });
        // Only the points and final formats have a details block to toggle.
        dettagliButton.setVisibility((type == CLASS_GEN_FPARTITE || type == CLASS_GEN_FINALE)? View.VISIBLE : View.GONE);

        condividiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareScreenshot();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.Popup.showHtmlDialog(home, competizione.htmlInfo, null);
            }
        });
        // Shown only when the competition has non-empty HTML info.
        infoButton.setVisibility(competizione != null && competizione.htmlInfo != null && competizione.htmlInfo.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Captures the main content as a bitmap and shares it with a watermark, keeping the progress
     * overlay up until the share intent has been started.
     */
    private void shareScreenshot() {
        home.showProgressOverlay();
        // The view is drawn into a bitmap right away on the calling thread. Only watermarking and
        // starting the share move to a background thread.
        final Bitmap screenshot = Utils.BitmapUtils.createBitmapFromView(getView().findViewById(R.id.maincontent), false, 0, 0);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap wmImage = Utils.BitmapUtils.appendWatermark(home, screenshot, 0, false);
                home.startShareIntent(wmImage);
                home.hideProgressOverlay();
            }
        });
    }

    /**
     * Fills the pinned own-team row from teamStanding using the same rules as the list rows,
     * picking fields by type. The pinned container's data callback and the details toggle both
     * call it. It returns at once when teamStanding is null.
     */
    private void updateStickyItem() {
        if(teamStanding == null)
            return;

        StickyItemContainer container = stickyContainer;
        TextView pos = container.findViewById(R.id.league_fclassifica_item_pos);
        ImageView posTick = container.findViewById(R.id.league_fclassifica_item_pos_tick);
        ImageView posTick2 = container.findViewById(R.id.league_fclassifica_item_pos_tick_2);
        TextView alias = container.findViewById(R.id.league_fclassifica_item_alias);
        TextView user = container.findViewById(R.id.league_fclassifica_item_user);
        ImageView stemma = container.findViewById(R.id.league_fclassifica_item_stemma);
        ImageView avatar = container.findViewById(R.id.league_fclassifica_item_avatar);
        TextView score = container.findViewById(R.id.league_fclassifica_item_score);

        LinearLayout dettagli = container.findViewById(R.id.league_fclassifica_item_dettagli);
        LinearLayout vpsContainer = container.findViewById(R.id.league_fclassifica_vps_cont);
        TextView     vittorie = container.findViewById(R.id.league_fclassifica_item_vittorie);
        TextView     nulle = container.findViewById(R.id.league_fclassifica_item_nulle);
        TextView     perse = container.findViewById(R.id.league_fclassifica_item_perse);

        TextView     golFa = container.findViewById(R.id.league_fclassifica_item_gol_fa);
        TextView     golSu = container.findViewById(R.id.league_fclassifica_item_gol_su);
        TextView     golDiff = container.findViewById(R.id.league_fclassifica_item_gol_diff);

        TextView     fPunti = container.findViewById(R.id.league_fclassifica_item_fpunti);
        TextView     fPuntiDiff = container.findViewById(R.id.league_fclassifica_item_fpunti_diff);

        // Position and its change ticks are only set for a positive Pos. posChange 1 shows the
        // first tick and 3 shows the second.
        if(teamStanding.Pos > 0) {
            pos.setText(String.valueOf(teamStanding.Pos));
            posTick.setVisibility(teamStanding.posChange == 1 ? View.VISIBLE : View.GONE);
            posTick2.setVisibility(teamStanding.posChange == 3 ? View.VISIBLE : View.GONE);
        }

        // With no president, the user line is blanked and the avatar cleared, so no picture from
        // an earlier bind remains.
        alias.setText(teamStanding.squadra != null ? teamStanding.squadra.name : "");
        if(teamStanding.squadra != null && teamStanding.squadra.presidente != null) {
            user.setText(teamStanding.squadra.presidente.name);
            Picasso.get().load(teamStanding.squadra.presidente.pictureUrl)
                    .resize(Utils.dpToPx(42), Utils.dpToPx(42))
                    .centerInside()
                    .transform(new CropCircleTransformation())
                    .into(avatar);
        }
        else {
            user.setText("");
            avatar.setImageDrawable(null);
        }

        // Crest loads into a 32 dp circle, and the stock crest covers loading, failure or a
        // missing URL.
        if(teamStanding.squadra != null && teamStanding.squadra.stemma != null) {
            int size = Utils.dpToPx(32);
            Picasso.get().load(teamStanding.squadra.stemma)
                    .resize(size, size)
                    .placeholder(R.drawable.stemma)
                    .error(R.drawable.stemma)
                    .centerCrop()
                    .transform(new CropCircleTransformation())
                    .into(stemma);
        }
        else
            stemma.setImageResource(R.drawable.stemma);

        // Only the points format fills wins, draws, losses, goals and form here. Every other type
        // hides the details block.
        if(type == CLASS_GEN_FPARTITE) {
            vittorie.setText(String.valueOf(teamStanding.Vittorie));
            nulle.setText(String.valueOf(teamStanding.Nulle));
            perse.setText(String.valueOf(teamStanding.Perse));

            golFa.setText(String.valueOf(teamStanding.GolFa));
            golSu.setText(String.valueOf(teamStanding.GolSu));

            // With "+##;-##", a goal difference of 5 prints "+5", -3 prints "-3", and 0 uses the
            // positive pattern and prints "+0". The text colour and background come from the sign
            // of the value.
            DecimalFormat formatter = new DecimalFormat("+##;-##", new DecimalFormatSymbols(Locale.getDefault()));
            double gold = teamStanding.GolFa-teamStanding.GolSu;
            golDiff.setText(formatter.format(gold));
            golDiff.setTextColor(ContextCompat.getColor(home, Utils.getTextColorFromValue(gold)));
            golDiff.setBackgroundResource(Utils.getBgShapeFromValue(gold));

            // Up to two decimals with no padding, so 72.5 prints "72.5" and 70.0 prints "70".
            DecimalFormat formatter2 = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.getDefault()));
            fPunti.setText(formatter2.format(teamStanding.fPunti) + " - " + formatter2.format(teamStanding.fPuntiSu));

            // Same sign rule as the goal difference: 74.5 against 70 gives 4.5, which prints
            // "+4.5".
            DecimalFormat formatter3 = new DecimalFormat("+####.##;-####.##", new DecimalFormatSymbols(Locale.getDefault()));
            double fptiDiff = teamStanding.fPunti-teamStanding.fPuntiSu;
            fPuntiDiff.setText(formatter3.format(fptiDiff));
            fPuntiDiff.setTextColor(ContextCompat.getColor(home, Utils.getTextColorFromValue(fptiDiff)));
            fPuntiDiff.setBackgroundResource(Utils.getBgShapeFromValue(fptiDiff));

            dettagli.setVisibility(showDetails ? View.VISIBLE : View.GONE);

            // Each form slot i maps to the view named "league_fclassifica_vps_" + (i+1), so slot 0
            // drives league_fclassifica_vps_1.
            String vpss[] = formeByTeam.get(teamStanding.ID_Squadra);
            if(vpss != null) {
                for(int i=0; i<vpss.length; i++) {
                    String vps = vpss[i];

                    int idxGiornata = i+1;
                    ImageView vpsImg = vpsContainer.findViewById(Utils.getIDFromString(home, "id", "league_fclassifica_vps_" + idxGiornata));
                    // A null slot hides its icon. A string other than "v", "p" or "s" keeps the
                    // icon's earlier image but still shows it.
                    if(vps != null) {
                        if(vps.equals("v"))
                            vpsImg.setImageResource(R.drawable.icon_vittoria);
                        else if(vps.equals("p"))
                            vpsImg.setImageResource(R.drawable.icon_pareggio);
                        else if(vps.equals("s"))
                            vpsImg.setImageResource(R.drawable.icon_sconfitta);
                        vpsImg.setVisibility(View.VISIBLE);
                    }
                    else
                        vpsImg.setVisibility(View.GONE);
                }
            }
        }
        else
            dettagli.setVisibility(View.GONE);

        // The points format shows Punti. All others show fPunti.
        if(type == CLASS_GEN_FPARTITE)
            score.setText(teamStanding.Punti + "");
        else
            score.setText(teamStanding.fPunti + "");

        Typeface font_montserrat_medium = ResourcesCompat.getFont(home, R.font.montserrat_medium);

        pos.setTypeface(font_montserrat_medium);
        alias.setTypeface(font_montserrat_medium);
        score.setTypeface(font_montserrat_medium);
    }

    /**
     * Builds either round tabs or group tabs, then the podium. Each tab branch returns early once
     * tabs exist, so tabs and their listener are created only once, and in those calls the podium
     * block is not reached either.
     */
    private void setupTabs() {
        // Round tabs need round standings and at least one round. Otherwise a competition with
        // more than one group gets group tabs, and anything else gets none.
        if(type == CLASS_GIORNATA && giornate.size() > 0) {
            if(tabs.getTabCount() > 0)
                return;

            tabs.removeAllTabs();
            // Tabs are labelled like "5°g" and carry their LgGiornata as tag. The tab whose ID
            // equals giornataId is added as selected. A round is selectable once the current time
            // passes timestamp minus timeante seconds, so with timeante 3600 the tab becomes
            // active one hour before timestamp.
            for(int i=0; i<giornate.size(); i++) {
                LgGiornata gg = giornate.get(i);
                tabs.addTab(tabs.newTab()
                        .setText(gg.nGiornata + "°g")
                        .setTag(gg), giornataId == gg.ID_Giornata);
                // rounds that have not started yet cannot be selected
                if(gg.timestamp*1000L >= System.currentTimeMillis()+(gg.timeante*1000L)) {
                    tabs.getTabAt(i).view.setEnabled(false);
                    tabs.getTabAt(i).view.setAlpha(0.4f);
                }
                else {
                    tabs.getTabAt(i).view.setEnabled(true);
                    tabs.getTabAt(i).view.setAlpha(1f);
                    tabs.getTabAt(i).view.setBackgroundResource(R.drawable.chip_outline);
                }
                // Swaps in the list's own instance for the preselected round, so later loads and
                // cache keys use the server's copy.
                if(gg.ID_Giornata == giornataId)
                    giornata = gg;
            }

            // Picking a round stores its tagged LgGiornata and reloads page 0 for it.
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    giornata = (LgGiornata)tab.getTag();
                    loadGiornataClassifica(0);
                }

                @Override public void onTabUnselected(TabLayout.Tab tab) { }
                @Override public void onTabReselected(TabLayout.Tab tab) { }
            });

            // The 50 dp bottom margin on the toolbar leaves room for the visible tab strip. The
            // no-tabs branch sets it back to 0.
            ViewGroup.MarginLayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, 0, 0, Utils.dpToPx(50));
            toolbar.setLayoutParams(params);
            tabs.setVisibility(View.VISIBLE);
            // The scroll to the selected tab is posted 100 ms later instead of run now, so it
            // happens after the new tabs have gone through layout.
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("AAAAAA", tabs.getSelectedTabPosition() + " ");
                    tabs.setScrollPosition(tabs.getSelectedTabPosition(), 0f, true);
                }
            }, 100);
        }
        else if(competizione.nGruppi > 1) {
            if(tabs.getTabCount() > 0)
                return;

            tabs.removeAllTabs();
            // Group tabs are lettered from A and tagged with their 1-based number. For three
            // groups this gives "Girone A", "Girone B", "Girone C" tagged 1, 2 and 3, and the tab
            // equal to girone starts selected.
            for(int i=0; i<competizione.nGruppi; i++) {
                tabs.addTab(tabs.newTab()
                        .setText("Girone " + "abcdefghijklmnopqrstuvwxyz".toUpperCase().charAt(i))
                        .setTag(i+1), girone == i+1);
                tabs.getTabAt(i).view.setBackgroundResource(R.drawable.chip_outline);
            }

            // The tag is the 1-based group number. Reloading page 0 with it changes the request
            // and the cache key.
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    girone = (int)tab.getTag();
                    loadClassifica(0);
                }

                @Override public void onTabUnselected(TabLayout.Tab tab) { }
                @Override public void onTabReselected(TabLayout.Tab tab) { }
            });

            tabs.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, 0, 0, Utils.dpToPx(50));
            toolbar.setLayoutParams(params);
        }
        else {
            // No tabs: hide the strip and remove the margin kept for it.
            tabs.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            toolbar.setLayoutParams(params);
        }

        // The podium shows only when the competition has showPodio set to 1. It draws the first
        // three rows of classifiche.
        if(competizione != null && competizione.showPodio == 1) {
            RelativeLayout podioView1 = podioView.findViewById(R.id.fclassifica_podio1);
            RelativeLayout podioView2 = podioView.findViewById(R.id.fclassifica_podio2);
            RelativeLayout podioView3 = podioView.findViewById(R.id.fclassifica_podio3);

            ImageView podio1Avatar = podioView.findViewById(R.id.fclassifica_podio1_avatar);
            ImageView podio2Avatar = podioView.findViewById(R.id.fclassifica_podio2_avatar);
            ImageView podio3Avatar = podioView.findViewById(R.id.fclassifica_podio3_avatar);

            ImageView podio1AvatarBg = podioView.findViewById(R.id.fclassifica_podio1_avatar_bg);
            ImageView podio2AvatarBg = podioView.findViewById(R.id.fclassifica_podio2_avatar_bg);
            ImageView podio3AvatarBg = podioView.findViewById(R.id.fclassifica_podio3_avatar_bg);

            TextView podio1User = podioView.findViewById(R.id.fclassifica_podio1_user);
            TextView podio2User = podioView.findViewById(R.id.fclassifica_podio2_user);
            TextView podio3User = podioView.findViewById(R.id.fclassifica_podio3_user);

            TextView podio1Pti = podioView.findViewById(R.id.fclassifica_podio1_pti);
            TextView podio2Pti = podioView.findViewById(R.id.fclassifica_podio2_pti);
            TextView podio3Pti = podioView.findViewById(R.id.fclassifica_podio3_pti);

            ImageView podio1Tick = podioView.findViewById(R.id.fclassifica_podio1_tick);
            ImageView podio2Tick = podioView.findViewById(R.id.fclassifica_podio2_tick);
            ImageView podio3Tick = podioView.findViewById(R.id.fclassifica_podio3_tick);

            TextView podio1Pos = podioView.findViewById(R.id.fclassifica_podio1_pos);
            ImageView podio1Crown = podioView.findViewById(R.id.fclassifica_podio1_crown);
            final LottieAnimationView podio1CrownLottie = podioView.findViewById(R.id.fclassifica_podio1_crown_lottie);

            // Fewer than three rows leave the extra slots null. Their podium places become
            // INVISIBLE rather than GONE, so the other places keep their positions.
            LgSquadraClassifica sq1 = classifiche.size() > 0 ? classifiche.get(0) : null;
            LgSquadraClassifica sq2 = classifiche.size() > 1 ? classifiche.get(1) : null;
            LgSquadraClassifica sq3 = classifiche.size() > 2 ? classifiche.get(2) : null;

            if(sq1 != null) {
                podioView1.setVisibility(View.VISIBLE);
                // A finished competition (isOver 1) gets the final styling for first place: an
                // enlarged badge, no tick or number, and the animated crown instead of the static
                // one.
                if(competizione.isOver == 1) {
                    podio1AvatarBg.setImageResource(R.drawable.pos_1_circle_final);
                    podio1AvatarBg.setScaleX(1.8f);
                    podio1AvatarBg.setScaleY(1.8f);
                    podio1Pti.setTextColor(ContextCompat.getColor(home, R.color.accent));
                    podio1Tick.setVisibility(View.GONE);
                    podio1Pos.setVisibility(View.INVISIBLE);
                    podio1Crown.setVisibility(View.GONE);
                    podio1CrownLottie.setVisibility(View.VISIBLE);
                    // Old listeners are removed first, so repeated calls do not pile up extra
                    // crown starts.
                    confettiView.removeAllAnimatorListeners();
                    confettiView.addAnimatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(@NonNull Animator animation) {
                            // The crown animation starts 1.5 s after the confetti starts, not when
                            // it ends.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    podio1CrownLottie.playAnimation();
                                }
                            }, 1500);
                        }

                        @Override public void onAnimationEnd(@NonNull Animator animation) { }
                        @Override public void onAnimationCancel(@NonNull Animator animation) { }
                        @Override public void onAnimationRepeat(@NonNull Animator animation) { }
                    });
                    confettiView.playAnimation();
                }
                else {
                    podio1AvatarBg.setImageResource(R.drawable.pos_1_circle);
                    podio1AvatarBg.setScaleX(1f);
                    podio1AvatarBg.setScaleY(1f);
                    podio1Pti.setTextColor(ContextCompat.getColor(home, R.color.fp_navy_scuro));
                    podio1Tick.setVisibility(View.VISIBLE);
                    podio1Pos.setVisibility(View.VISIBLE);
                    podio1Crown.setVisibility(View.GONE);
                    podio1CrownLottie.setVisibility(View.GONE);
                }
                // Each place shows the president's picture and name when there is one, otherwise
                // the team crest and team name.
                if(sq1.squadra.presidente != null) {
                    Picasso.get().load(sq1.squadra.presidente.pictureUrl)
                            .resize(Utils.dpToPx(110), Utils.dpToPx(100))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(podio1Avatar);
                    podio1User.setText(sq1.squadra.presidente.name);
                }
                else {
                    Picasso.get().load(sq1.squadra.stemma)
                            .resize(Utils.dpToPx(110), Utils.dpToPx(100))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(podio1Avatar);
                    podio1User.setText(sq1.squadra.name);
                }
                // Fantasy-points standings show fPunti on the podium. All other types show Punti.
                if(type == CLASS_GEN_FPUNTI)
                    podio1Pti.setText(sq1.fPunti + "");
                else
                    podio1Pti.setText(sq1.Punti + "");
                podio1Tick.setImageResource(Utils.getPosTick(sq1.posChange, false));
            }
            else
                podioView1.setVisibility(View.INVISIBLE);

            // Second and third place use the same rules as first, but in the final state they only
            // get a larger badge and a coloured score, with the tick hidden.
            if(sq2 != null) {
                podioView2.setVisibility(View.VISIBLE);
                podio2AvatarBg.setImageResource(competizione.isOver == 1 ? R.drawable.pos_2_circle_final : R.drawable.pos_2_circle);
                podio2AvatarBg.setScaleX(competizione.isOver == 1 ? 1.5f : 1.0f);
                podio2AvatarBg.setScaleY(competizione.isOver == 1 ? 1.5f : 1.0f);
                if(sq2.squadra.presidente != null) {
                    Picasso.get().load(sq2.squadra.presidente.pictureUrl)
                            .resize(Utils.dpToPx(110), Utils.dpToPx(100))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(podio2Avatar);
                    podio2User.setText(sq2.squadra.presidente.name);
                }
                else {
                    Picasso.get().load(sq2.squadra.stemma)
                            .resize(Utils.dpToPx(110), Utils.dpToPx(100))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(podio2Avatar);
                    podio2User.setText(sq2.squadra.name);
                }
                if(type == CLASS_GEN_FPUNTI)
                    podio2Pti.setText(sq2.fPunti + "");
                else
                    podio2Pti.setText(sq2.Punti + "");
                podio2Pti.setTextColor(ContextCompat.getColor(home, competizione.isOver == 1? R.color.greyish : R.color.fp_navy_scuro));
                podio2Tick.setImageResource(Utils.getPosTick(sq2.posChange, false));
                podio2Tick.setVisibility(competizione.isOver == 1 ? View.GONE : View.VISIBLE);
            }
            else
                podioView2.setVisibility(View.INVISIBLE);

            if(sq3 != null) {
                podioView3.setVisibility(View.VISIBLE);
                podio3AvatarBg.setImageResource(competizione.isOver == 1 ? R.drawable.pos_3_circle_final : R.drawable.pos_3_circle);
                podio3AvatarBg.setScaleX(competizione.isOver == 1 ? 1.5f : 1.0f);
                podio3AvatarBg.setScaleY(competizione.isOver == 1 ? 1.5f : 1.0f);
                if(sq3.squadra.presidente != null) {
                    Picasso.get().load(sq3.squadra.presidente.pictureUrl)
                            .resize(Utils.dpToPx(110), Utils.dpToPx(100))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(podio3Avatar);
                    podio3User.setText(sq3.squadra.presidente.name);
                }
                else {
                    Picasso.get().load(sq3.squadra.stemma)
                            .resize(Utils.dpToPx(110), Utils.dpToPx(100))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(podio3Avatar);
                    podio3User.setText(sq3.squadra.name);
                }
                if(type == CLASS_GEN_FPUNTI)
                    podio3Pti.setText(sq3.fPunti + "");
                else
                    podio3Pti.setText(sq3.Punti + "");
                podio3Pti.setTextColor(ContextCompat.getColor(home, competizione.isOver == 1 ? R.color.orange : R.color.fp_navy_scuro));
                podio3Tick.setImageResource(Utils.getPosTick(sq3.posChange, false));
                podio3Tick.setVisibility(competizione.isOver == 1 ? View.GONE : View.VISIBLE);
            }
            else
                podioView3.setVisibility(View.INVISIBLE);

            // The container is shown only after all three places are set.
            podioView.setVisibility(View.VISIBLE);
        }
        else
            podioView.setVisibility(View.GONE);
    }

    /**
     * Builds a round-standings fragment. With no competition argument, girone starts at 0 and
     * competizione arrives later from the response.
     */
    public static FClassificaFragment create(LgSquadra team, LgGiornata giornata) {
        FClassificaFragment fragment = new FClassificaFragment();

        Bundle args = new Bundle();
        args.putInt("type", CLASS_GIORNATA);
        args.putSerializable("team", team);
        args.putSerializable("giornata", giornata);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a competition-standings fragment from the competition's tipoClassifica: "fpunti",
     * "punti" or "finale".
     */
    public static FClassificaFragment create(LgSquadra team, LgCompetizione comp) {
        FClassificaFragment fragment = new FClassificaFragment();

        Bundle args = new Bundle();
        // An unmatched tipoClassifica leaves type at 0, which is the value of CLASS_GIORNATA, so
        // the competition is then loaded as a round standing.
        int type = 0;
        if(comp.tipoClassifica.equals("fpunti"))
            type = CLASS_GEN_FPUNTI;
        else if(comp.tipoClassifica.equals("punti"))
            type = CLASS_GEN_FPARTITE;
        else if(comp.tipoClassifica.equals("finale"))
            type = CLASS_GEN_FINALE;

        args.putInt("type", type);
        args.putSerializable("team", team);
        args.putSerializable("comp", comp);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a BeldaRixHome, and any other activity fails here with a
            // ClassCastException.
            home = (BeldaRixHome)context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BeldaRixLeagues");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments not set by a factory come back null, so giornata is null for competition
        // screens and competizione is null for round screens.
        type = getArguments().getInt("type");
        team = (LgSquadra)getArguments().getSerializable("team");
        giornata = (LgGiornata)getArguments().getSerializable("giornata");
        competizione = (LgCompetizione)getArguments().getSerializable("comp");
        // Group 1 is the default when there is a competition. Without one, 0 marks that no group
        // applies.
        girone = competizione != null ? 1 : 0;

        classifiche = new ArrayList<>();
        formeByTeam = new HashMap<>();

        setHasOptionsMenu(true);

        // loadPrefs needs home, which onAttach sets before onCreate runs.
        loadPrefs(home);

        // Ads are skipped once the no-ads purchase is owned.
        if(!home.purchaseNoAds())
            Ads.show(home);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Titles the host screen, then rebuilds the fragment's own toolbar.
        home.setTitle(this, getString(R.string.classifica), "");
        refreshToolbar();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, wires the list, the pinned own-team row, the endless paging and the
        // app bar podium effect, and keeps references to the toolbar, tabs and buttons that later
        // methods reuse.
        ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_league_fclassifica, container, false);

        emptyView = layout.findViewById(R.id.emptyview);
        stickyContainer = layout.findViewById(R.id.shc);
        recyclerView = layout.findViewById(R.id.fclassifica_list);

        adapter = new ClassificaAdapter(home);
        // Positions outside classifiche, including the -1 a detached row reports, are ignored. In
        // round standings the row is turned into an LgSquadra with the user's league and opens
        // that team's formation for the current round. Otherwise it opens the team's roster.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                LgSquadraClassifica st = null;
                if(position >= 0 && position < classifiche.size()) {
                    st = classifiche.get(position);
                    if(type == CLASS_GIORNATA) {
                        LgSquadra st1 = LgSquadra.fromSquadraClassifica(st, team.Lega);
                        Fragments.showFFormInCampoPagerFragment(home, st1, giornata, competizione);
                    }
                    else
                        Fragments.showFRosaFragment(home, st);
                }
            }
        });

        // setHasFixedSize tells the RecyclerView that content changes do not resize it.
        FixedForAppBarLayoutManager layoutManager = new FixedForAppBarLayoutManager(home);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        Utils.Animation.init(stickyContainer);
        // The decoration follows rows of type VIEW_TYPE_MY_POS, the own-team row, and reports when
        // the pinned copy should appear or disappear.
        StickyItemDecoration itemDecoration = new StickyItemDecoration(stickyContainer, ClassificaAdapter.VIEW_TYPE_MY_POS);
        itemDecoration.setOnStickyChangeListener(new OnStickyChangeListener() {
            @Override
            public void onInVisible() {
                // Hides the pinned row only if it is currently shown, then clears the flag.
                if(teamStanding != null && stickyVisible) {
                    stickyContainer.reset();
                    Utils.Animation.showOut(stickyContainer);
                    stickyVisible = false;
                }
            }

            @Override
            public void onScrollable(int childAdapterPosition) {
                // Shows the pinned row at most once per appearance. It needs teamStanding, because
                // the pinned row has nothing to draw without it.
                if(teamStanding != null && !stickyVisible) {
                    stickyContainer.scrollChild(childAdapterPosition);
                    Utils.Animation.showIn(stickyContainer);
                    stickyVisible = true;
                }
            }
        });
        // A tap on the pinned row opens the same screen as tapping the own row in the list.
        stickyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(teamStanding != null) {
                    if(type == CLASS_GIORNATA) {
                        LgSquadra st1 = LgSquadra.fromSquadraClassifica(teamStanding, team.Lega);
                        Fragments.showFFormInCampoPagerFragment(home, st1, giornata, competizione);
                    }
                    else
                        Fragments.showFRosaFragment(home, teamStanding);
                }
            }
        });
        // Refilling on each data change keeps the pinned row in step with teamStanding.
        stickyContainer.setDataCallback(new StickyItemContainer.DataCallback() {
            @Override
            public void onDataChange(int childAdapterPosition) {
                updateStickyItem();
            }
        });
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView, R.string.no_teams_found);

        // Example: after two full pages, 40 rows, the next page is requested at offset 40. With 37
        // rows nothing is requested.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // pages hold 20 entries; a partial page means there is nothing more to load
                if(totalItemsCount%20 == 0)
                    loadData(totalItemsCount);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // The column header above the list is never shown here.
        View header = layout.findViewById(R.id.league_fclassifica_list_header);
        header.setVisibility(View.GONE);

        tabs = layout.findViewById(R.id.league_fclassifica_tabs);
        podioView = layout.findViewById(R.id.league_fclassifica_podio);
        confettiView = layout.findViewById(R.id.fclassifica_lottie_confetti);

        toolbar = layout.findViewById(R.id.league_fclassifica_toolbar);

        modificaButton = layout.findViewById(R.id.modifica_classifica);
        dettagliButton = layout.findViewById(R.id.dettagli_classifica);
        condividiButton = layout.findViewById(R.id.condividi_classifica);
        infoButton = layout.findViewById(R.id.info_classifica);

        AppBarLayout appBarLayout = layout.findViewById(R.id.appbar);
        // Shrinks and lowers the podium as the app bar collapses, only while the podium is
        // visible.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // factor goes from 0 when expanded to 1 when collapsed. With a 300 px range and
                // offset -150 it is 0.5, so the podium moves down 100 px and is scaled to half
                // size.
                float factor = Math.abs(i / (float) appBarLayout.getTotalScrollRange());

                if(podioView.getVisibility() == View.VISIBLE) {
                    podioView.setTranslationY(200*factor);
                    podioView.setScaleX(1-factor);
                    podioView.setScaleY(1-factor);
                }
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Starts the first load once the view exists, since a cache hit fills the adapter and
        // views at once.
        if(type == CLASS_GIORNATA)
            loadGiornataClassifica(0);
        else
            loadClassifica(0);

        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // home is cleared on detach. The competition task checks it before touching the activity
        // when it finishes or is cancelled.
        home = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reloads page 0 for the current type. The team action opens the own team's
        // standing detail with the competition's format.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                loadData(0);
                return true;
            case R.id.action_classifica_squadra:
                Fragments.showFClassificaSquadraFragment(home, teamStanding,
                        competizione.tipoClassifica);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(type != CLASS_GIORNATA && competizione != null)
            new Bundle().putString("id_comp", String.valueOf(competizione.ID));

        // The screen name depends on the type, and the competition ID is attached as a parameter
        // when there is one.
        Analytics.Event event = Analytics.Screen.with(home).name(type != CLASS_GIORNATA ? "s_classifica" : "s_classificaGiornata");
        if(competizione != null)
            event.param("id_comp", String.valueOf(competizione.ID));
        event.send();
    }

    /**
     * Loads a competition page. For page 0, a cached copy for this league, competition and group
     * is shown first. A task then fetches the same page, and the full-screen overlay is used only
     * if nothing could be shown from cache. Without a team nothing happens.
     */
    private void loadClassifica(int offset) {
        if(team != null) {
            JSONObject data = null;
            // Only the first page is cached, so later pages always come from the network.
            if(offset == 0) {
                data = Utils.JSON.readFromCache(home, "leagues_202324", FCLASSIFICA_CACHEFILE + team.Lega.ID_Lega + "_" + competizione.ID + "_" + girone);
                if(data != null) {
                    try {
                        loadFClassifica(data, offset);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The offset doubles as the task's mode. A parse failure on cached data still leaves
            // data non-null, so the task then runs without the overlay.
            classificaTask = new ClassificaLoadTask(UserData.getInstance(home).UserSessionInfo.user_id, UserData.getInstance(home).UserSessionInfo.sess_id,
                    team.Lega.ID_Lega, competizione.ID, girone, team.ID_Squadra, offset, offset == 0 && data == null);
            classificaTask.execute();
        }
    }

    /**
     * Same flow as loadClassifica for round standings. The cache is read only when a round is
     * known, and on success the toolbar is rebuilt, because competizione and the round data arrive
     * with the response.
     */
    private void loadGiornataClassifica(int offset) {
        if(team != null) {
            JSONObject data = null;
            // Without a round the cache read is skipped, the request sends round 0, and the
            // overlay is shown.
            if(offset == 0 && giornata != null) {
                data = Utils.JSON.readFromCache(home, "leagues_202324", FCLASSIFICA_CACHEFILE + team.Lega.ID_Lega + "_" + giornata.ID_Giornata);
                if(data != null) {
                    try {
                        loadFClassifica(data, offset);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // An error status sends the user back out of the screen, since there is no standing to
            // show for that round.
            giornataTask = new GiornataClassificaLoadTask(UserData.getInstance(home).UserSessionInfo.user_id, UserData.getInstance(home).UserSessionInfo.sess_id,
                    team, giornata != null ? giornata.ID_Giornata : 0, offset, offset == 0 && data == null, new APIListener() {
                @Override public void onStart() { }

                @Override
                public void onSuccess(JSONObject result) {
                    refreshToolbar();
                }

                @Override
                public void onError() {
                    home.onBackPressed();
                }
            });
            giornataTask.execute();
        }
    }

    /**
     * Applies one response page. Page 0 resets the list and takes the own standing, rounds,
     * competition, info text and selected round from the JSON. Any other offset only appends rows.
     * Form data is merged last. JSON errors are thrown to the caller, which catches and prints
     * them.
     */
    protected void loadFClassifica(JSONObject data, int offset) throws Exception {
        if(data != null) {
            ArrayList<LgSquadraClassifica> sql = LgSquadraClassifica.fromJSONtoArray(data.optJSONArray("fclassifica"));

            // The adapter is cleared before rows are added, so a cached page followed by the
            // network page does not show the rows twice.
            if(offset == 0) {
                adapter.clear();
                // Each optJSONObject or optJSONArray returns null for a missing key, and that null
                // is handed to the model parsers.
                teamStanding = LgSquadraClassifica.fromJSON(data.optJSONObject("fclassifica_squadra"));
                giornate = LgGiornata.fromJSONtoArray(data.optJSONArray("giornate_lega"));
                competizione = LgCompetizione.fromJSON(data.optJSONObject("competizione_lega"));
                infoText = data.optString("text");
                giornataId = data.optInt("ID_Giornata");
                classifiche = sql;

                // The pinned row and tabs are refreshed only after teamStanding, giornate and
                // competizione have been replaced, because both read them.
                updateStickyItem();
                setupTabs();

                // A non-empty "text" from the server replaces the empty view's message and is
                // shown.
                if(infoText != null && infoText.length() > 0) {
                    emptyView.setText(infoText);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            else {
                // The decorations are invalidated so the sticky tracking accounts for the added
                // rows.
                classifiche.addAll(sql);
                recyclerView.invalidateItemDecorations();
            }

            // The adapter keeps its own list, which receives the same row objects as classifiche.
            adapter.addItems(sql);

            // getJSONObject throws when "statiForma" is absent, so such a response ends here with
            // an exception for the caller after the rows are already shown.
            JSONObject statiForma = data.getJSONObject("statiForma");
            if(statiForma != null) {
                Iterator<?> keys = statiForma.keys();
                while(keys.hasNext() ) {
                    String key = (String)keys.next();
                    JSONArray formaArray = (JSONArray)statiForma.get(key);
                    // Five slots per team. A team with fewer entries keeps null tails, and their
                    // icons are hidden.
                    String vps[] = new String[5];
                    for(int i=0; i<formaArray.length(); i++) {
                        JSONObject forma = formaArray.getJSONObject(i);
                        vps[i] = forma.getString("vps");
                    }
                    // JSON keys are team IDs as strings and are parsed to match ID_Squadra in
                    // binds.
                    formeByTeam.put(Integer.parseInt(key), vps);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only running tasks are cancelled. Their onCancelled runs instead of onPostExecute.
        if(classificaTask != null && classificaTask.getStatus() == AsyncTask.Status.RUNNING)
            classificaTask.cancel(true);

        if(giornataTask != null && giornataTask.getStatus() == AsyncTask.Status.RUNNING)
            giornataTask.cancel(true);
    }

    /**
     * Stores the details flag in the league preferences file read back by loadPrefs.
     */
    public void savePrefs(BeldaRixHome home) {
        // The detail toggle defaults to hidden when it has never been saved.
        SharedPreferences settings = home.getSharedPreferences("leaguesPrefs202324", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("dettagliClassifica", showDetails);

        editor.apply();
    }

    /**
     * Reads the flag saved by savePrefs.
     */
    public void loadPrefs(BeldaRixHome home) {
        SharedPreferences settings = home.getSharedPreferences("leaguesPrefs202324", Context.MODE_PRIVATE);
        showDetails = settings.getBoolean("dettagliClassifica", false);
    }

    /**
     * List adapter whose holders depend on the outer type. It also marks the own team's row as a
     * separate view type for the sticky decoration. It reads outer fields such as teamStanding,
     * showDetails, formeByTeam and home while binding.
     */
    class ClassificaAdapter extends RecyclerView.Adapter<ClassificaAdapter.ClassificaViewHolder> {

        public static final int VIEW_TYPE_ITEM = 1;
        public static final int VIEW_TYPE_MY_POS = 2;

        private Context context;
        private List<LgSquadraClassifica> items;

        /**
         * The own row is found by team ID against teamStanding, so it changes whenever a first
         * page replaces teamStanding.
         */
        @Override
        public int getItemViewType(int position) {
            LgSquadraClassifica item = null;
            if(position >= 0)
                item = items.get(position);

            return teamStanding != null && item != null && item.ID_Squadra == teamStanding.ID_Squadra ? VIEW_TYPE_MY_POS : VIEW_TYPE_ITEM;
        }

        public ClassificaAdapter(Context context) {
            this.context = context;

            items = new ArrayList<>();
        }

        /**
         * Example: with 20 rows present and 20 new ones, the insert is reported at position 20
         * with count 20.
         */
        public void addItems(List<LgSquadraClassifica> items) {
            int curSize = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(curSize, items.size());
        }

        /**
         * Full refresh, since every row goes away.
         */
        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holder class and layout come from the outer type and the view type. Fantasy-points and
         * round standings share FPuntiViewHolder, the points format uses PuntiViewHolder with the
         * same layouts, and the final format has its own layouts. Each pair has a separate layout
         * for the own row.
         */
        @Override
        public ClassificaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(type == CLASS_GEN_FPUNTI || type == CLASS_GIORNATA) {
                if(viewType == VIEW_TYPE_ITEM)
                    return new FPuntiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.league_fclassifica_list_item, parent, false));
                else if(viewType == VIEW_TYPE_MY_POS)
                    return new FPuntiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.league_fclassifica_mypos_list_item, parent, false));
            }
            if(type == CLASS_GEN_FPARTITE) {
                if(viewType == VIEW_TYPE_ITEM)
                    return new PuntiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.league_fclassifica_list_item, parent, false));
                else if(viewType == VIEW_TYPE_MY_POS)
                    return new PuntiViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.league_fclassifica_mypos_list_item, parent, false));
            }
            if(type == CLASS_GEN_FINALE) {
                if(viewType == VIEW_TYPE_ITEM)
                    return new FinaleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.league_fclassifica_finale_list_item, parent, false));
                else if(viewType == VIEW_TYPE_MY_POS)
                    return new FinaleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.league_fclassifica_finale_mypos_list_item, parent, false));
            }
            // Reached only for a type outside the four constants.
            return null;
        }

        @Override
        public void onBindViewHolder(ClassificaViewHolder holder, int position) {
            // The view type is recomputed here, so the own row gets its highlight colours and
            // two-tick display.
            holder.bind(items.get(position), getItemViewType(position) == VIEW_TYPE_MY_POS);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // The own-row type is passed to FullSpanUtil as the type to give a full span.
            FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, VIEW_TYPE_MY_POS);
        }

        @Override
        public void onViewAttachedToWindow(ClassificaViewHolder holder) {
            FullSpanUtil.onViewAttachedToWindow(holder, this, VIEW_TYPE_MY_POS);
        }

        /**
         * Common row holder: looks up every widget once, and subclasses decide which ones to fill.
         * Widgets missing from a layout stay null, so only icon is null-checked before use.
         */
        protected abstract class ClassificaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView icon, posTick, posTick2;
            TextView posText;
            TextView alias;
            TextView user;
            ImageView stemma;
            ImageView avatar;
            LinearLayout dettagli, vpsContainer;
            TextView vittorie, nulle, perse;
            TextView golFa, golSu, golDiff;
            TextView fPunti, fPuntiDiff;
            TextView score;

            public ClassificaViewHolder(View v) {
                super(v);
                icon = v.findViewById(R.id.league_fclassifica_item_pos_icon);
                posText = v.findViewById(R.id.league_fclassifica_item_pos);
                posTick = v.findViewById(R.id.league_fclassifica_item_pos_tick);
                posTick2 = v.findViewById(R.id.league_fclassifica_item_pos_tick_2);
                alias = v.findViewById(R.id.league_fclassifica_item_alias);
                user = v.findViewById(R.id.league_fclassifica_item_user);
                stemma = v.findViewById(R.id.league_fclassifica_item_stemma);
                avatar = v.findViewById(R.id.league_fclassifica_item_avatar);

                dettagli = v.findViewById(R.id.league_fclassifica_item_dettagli);

                vpsContainer = v.findViewById(R.id.league_fclassifica_vps_cont);
                vittorie = v.findViewById(R.id.league_fclassifica_item_vittorie);
                nulle = v.findViewById(R.id.league_fclassifica_item_nulle);
                perse = v.findViewById(R.id.league_fclassifica_item_perse);

                golFa = v.findViewById(R.id.league_fclassifica_item_gol_fa);
                golSu = v.findViewById(R.id.league_fclassifica_item_gol_su);
                golDiff = v.findViewById(R.id.league_fclassifica_item_gol_diff);

                fPunti = v.findViewById(R.id.league_fclassifica_item_fpunti);
                fPuntiDiff = v.findViewById(R.id.league_fclassifica_item_fpunti_diff);

                score = v.findViewById(R.id.league_fclassifica_item_score);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Forwards the adapter position, which can be -1 for a detached row. The
                // fragment's listener ignores that value.
                if(itemClickListener != null)
                    itemClickListener.onItemClick(v, getAdapterPosition());
            }

            /**
             * Fills the row for one team; myPos is true for the own team's row.
             */
            abstract void bind(LgSquadraClassifica team, boolean myPos);
        }

        /**
         * Row for the points format: the score is the match points, with wins, draws, losses,
         * goals, fantasy points and form in the details block.
         */
        class PuntiViewHolder extends ClassificaViewHolder {

            public PuntiViewHolder(View v) {
                super(v);
            }

            @Override
            void bind(LgSquadraClassifica team, boolean myPos) {
                // Position widgets are only touched when Pos is positive.
                if(team.Pos > 0) {
                    Drawable posShape = context.getResources().getDrawable(R.drawable.bg_pos_shape);
                    posShape.setColorFilter(ContextCompat.getColor(context, Utils.getPosColor(team.Pos)), PorterDuff.Mode.SRC_ATOP);
                    posText.setText(String.valueOf(team.Pos));
                    // The own row uses white text. Other rows use slate below third place and the
                    // position colour for the top three.
                    posText.setTextColor(ContextCompat.getColor(context, myPos ? R.color.white : (team.Pos > 3 ? R.color.slate : Utils.getPosColor(team.Pos))));
                    // The tinted badge appears only for the top three with a nonzero position
                    // change.
                    if(icon != null)
                        icon.setImageDrawable(team.Pos < 4 && team.posChange != 0 ? posShape : null);
                    // The own row shows one of its two ticks for posChange 1 or 3. Other rows get
                    // the tick image chosen by Utils.getPosTick.
                    if(myPos) {
                        posTick.setVisibility(team.posChange == 1 ? View.VISIBLE : View.GONE);
                        posTick2.setVisibility(team.posChange == 3 ? View.VISIBLE : View.GONE);
                    }
                    else {
                        posTick.setImageResource(Utils.getPosTick(team.posChange, true));
                        posTick.setVisibility(View.VISIBLE);
                    }
                }

                alias.setText(team.squadra != null ? team.squadra.name : "");
                if(team.squadra != null && team.squadra.presidente != null) {
                    user.setText(team.squadra.presidente.name);
                    Picasso.get().load(team.squadra.presidente.pictureUrl)
                            .resize(Utils.dpToPx(42), Utils.dpToPx(42))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(avatar);
                }
                else {
                    user.setText("");
                    avatar.setImageDrawable(null);
                }

                Typeface font_montserrat_medium = ResourcesCompat.getFont(home, R.font.montserrat_medium);
                posText.setTypeface(font_montserrat_medium);
                alias.setTypeface(font_montserrat_medium);
                score.setTypeface(font_montserrat_medium);

                if(team.squadra != null && team.squadra.stemma != null) {
                    int size = Utils.dpToPx(32);
                    Picasso.get().load(team.squadra.stemma)
                            .resize(size, size)
                            .placeholder(R.drawable.stemma)
                            .error(R.drawable.stemma)
                            .centerCrop()
                            .transform(new CropCircleTransformation())
                            .into(stemma);
                }
                else
                    stemma.setImageResource(R.drawable.stemma);

                vittorie.setText(String.valueOf(team.Vittorie));
                nulle.setText(String.valueOf(team.Nulle));
                perse.setText(String.valueOf(team.Perse));

                // Same slot-to-view mapping as in updateStickyItem.
                String vpss[] = formeByTeam.get(team.ID_Squadra);
                if(vpss != null) {
                    for(int i=0; i<vpss.length; i++) {
                        String vps = vpss[i];
                        int idxGiornata = i+1;
                        ImageView vpsImg = vpsContainer.findViewById(Utils.getIDFromString(home, "id", "league_fclassifica_vps_" + idxGiornata));
                        if(vps != null) {
                            if(vps.equals("v"))
                                vpsImg.setImageResource(R.drawable.icon_vittoria);
                            else if(vps.equals("p"))
                                vpsImg.setImageResource(R.drawable.icon_pareggio);
                            else if(vps.equals("s"))
                                vpsImg.setImageResource(R.drawable.icon_sconfitta);
                            vpsImg.setVisibility(View.VISIBLE);
                        }
                        else
                            vpsImg.setVisibility(View.GONE);
                    }
                }
                else {
                    // A team with no form data hides all five icons, so a recycled row does not
                    // keep another team's form.
                    for(int i=1; i<=5; i++)
                        vpsContainer.findViewById(Utils.getIDFromString(home, "id", "league_fclassifica_vps_" + i)).setVisibility(View.GONE);
                }

                golFa.setText(String.valueOf(team.GolFa));
                golSu.setText(String.valueOf(team.GolSu));

                // Same formats as the pinned row, for example "+2" goals and "+4.5" fantasy
                // points.
                DecimalFormat formatter = new DecimalFormat("+##;-##", new DecimalFormatSymbols(Locale.getDefault()));
                double gold = team.GolFa-team.GolSu;
                golDiff.setText(formatter.format(gold));
                golDiff.setTextColor(ContextCompat.getColor(home, Utils.getTextColorFromValue(gold)));
                golDiff.setBackgroundResource(Utils.getBgShapeFromValue(gold));

                DecimalFormat formatter2 = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.getDefault()));
                fPunti.setText(formatter2.format(team.fPunti) + " - " + formatter2.format(team.fPuntiSu));

                DecimalFormat formatter3 = new DecimalFormat("+####.##;-####.##", new DecimalFormatSymbols(Locale.getDefault()));
                double fptiDiff = team.fPunti-team.fPuntiSu;
                fPuntiDiff.setText(formatter3.format(fptiDiff));
                fPuntiDiff.setTextColor(ContextCompat.getColor(home, Utils.getTextColorFromValue(fptiDiff)));
                fPuntiDiff.setBackgroundResource(Utils.getBgShapeFromValue(fptiDiff));

                // Match points are centred, while the fantasy-points holder aligns its score to
                // the end.
                score.setText(team.Punti + "");
                score.setGravity(Gravity.CENTER);

                dettagli.setVisibility(showDetails ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Row for fantasy-points and round standings: the score is fPunti and the details block is
         * always hidden.
         */
        class FPuntiViewHolder extends ClassificaViewHolder {

            public FPuntiViewHolder(View v) {
                super(v);
            }

            @Override
            void bind(LgSquadraClassifica team, boolean myPos) {
                if(team.Pos > 0) {
                    Drawable posShape = context.getResources().getDrawable(R.drawable.bg_pos_shape);
                    posShape.setColorFilter(ContextCompat.getColor(context, Utils.getPosColor(team.Pos)), PorterDuff.Mode.SRC_ATOP);
                    posText.setText(String.valueOf(team.Pos));
                    posText.setTextColor(ContextCompat.getColor(context, myPos ? R.color.white : (team.Pos > 3 ? R.color.slate : Utils.getPosColor(team.Pos))));
                    if(icon != null)
                        icon.setImageDrawable(team.Pos < 4 && team.posChange != 0 ? posShape : null);
                    if(myPos) {
                        posTick.setVisibility(team.posChange == 1 ? View.VISIBLE : View.GONE);
                        posTick2.setVisibility(team.posChange == 3 ? View.VISIBLE : View.GONE);
                    }
                    else {
                        posTick.setImageResource(Utils.getPosTick(team.posChange, true));
                        posTick.setVisibility(View.VISIBLE);
                    }
                }

                alias.setText(team.squadra != null ? team.squadra.name : "");
                if(team.squadra != null && team.squadra.presidente != null) {
                    user.setText(team.squadra.presidente.name);
                    Picasso.get().load(team.squadra.presidente.pictureUrl)
                            .resize(Utils.dpToPx(42), Utils.dpToPx(42))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(avatar);
                }
                else {
                    user.setText("");
                    avatar.setImageDrawable(null);
                }

                Typeface font_montserrat_medium = ResourcesCompat.getFont(home, R.font.montserrat_medium);
                posText.setTypeface(font_montserrat_medium);
                alias.setTypeface(font_montserrat_medium);
                score.setTypeface(font_montserrat_medium);

                if(team.squadra != null && team.squadra.stemma != null) {
                    int size = Utils.dpToPx(32);
                    Picasso.get().load(team.squadra.stemma)
                            .resize(size, size)
                            .placeholder(R.drawable.stemma)
                            .error(R.drawable.stemma)
                            .centerCrop()
                            .transform(new CropCircleTransformation())
                            .into(stemma);
                }
                else
                    stemma.setImageResource(R.drawable.stemma);

                // A double converted to text as is, so 70.0 shows "70.0", not the trimmed format
                // used in details.
                score.setText("" + team.fPunti);
                score.setGravity(Gravity.END);

                // There are no details for this format, whatever showDetails says.
                dettagli.setVisibility(View.GONE);
            }
        }

        /**
         * Row for the final format: goals and fantasy points appear in the details block, and the
         * score column is hidden.
         */
        class FinaleViewHolder extends ClassificaViewHolder {

            public FinaleViewHolder(View v) {
                super(v);
            }

            @Override
            void bind(LgSquadraClassifica team, boolean myPos) {
                if(team.Pos > 0) {
                    Drawable posShape = context.getResources().getDrawable(R.drawable.bg_pos_shape);
                    posShape.setColorFilter(ContextCompat.getColor(context, Utils.getPosColor(team.Pos)), PorterDuff.Mode.SRC_ATOP);
                    posText.setText(String.valueOf(team.Pos));
                    posText.setTextColor(ContextCompat.getColor(context, myPos ? R.color.white : (team.Pos > 3 ? R.color.slate : Utils.getPosColor(team.Pos))));
                    if(icon != null)
                        icon.setImageDrawable(team.Pos < 4 && team.posChange != 0 ? posShape : null);
                    if(myPos) {
                        posTick.setVisibility(team.posChange == 1 ? View.VISIBLE : View.GONE);
                        posTick2.setVisibility(team.posChange == 3 ? View.VISIBLE : View.GONE);
                    }
                    else {
                        posTick.setImageResource(Utils.getPosTick(team.posChange, true));
                        posTick.setVisibility(View.VISIBLE);
                    }
                }

                alias.setText(team.squadra != null ? team.squadra.name : "");
                if(team.squadra != null && team.squadra.presidente != null) {
                    user.setText(team.squadra.presidente.name);
                    Picasso.get().load(team.squadra.presidente.pictureUrl)
                            .resize(Utils.dpToPx(42), Utils.dpToPx(42))
                            .centerInside()
                            .transform(new CropCircleTransformation())
                            .into(avatar);
                }
                else {
                    user.setText("");
                    avatar.setImageDrawable(null);
                }

                Typeface font_montserrat_medium = ResourcesCompat.getFont(home, R.font.montserrat_medium);
                posText.setTypeface(font_montserrat_medium);
                alias.setTypeface(font_montserrat_medium);
                score.setTypeface(font_montserrat_medium);

                if(team.squadra != null && team.squadra.stemma != null) {
                    int size = Utils.dpToPx(32);
                    Picasso.get().load(team.squadra.stemma)
                            .resize(size, size)
                            .placeholder(R.drawable.stemma)
                            .error(R.drawable.stemma)
                            .centerCrop()
                            .transform(new CropCircleTransformation())
                            .into(stemma);
                }
                else
                    stemma.setImageResource(R.drawable.stemma);

                golFa.setText(String.valueOf(team.GolFa));
                golSu.setText(String.valueOf(team.GolSu));

                DecimalFormat formatter = new DecimalFormat("+##;-##", new DecimalFormatSymbols(Locale.getDefault()));
                double gold = team.GolFa-team.GolSu;
                golDiff.setText(formatter.format(gold));
                golDiff.setTextColor(ContextCompat.getColor(home, Utils.getTextColorFromValue(gold)));
                golDiff.setBackgroundResource(Utils.getBgShapeFromValue(gold));

                DecimalFormat formatter2 = new DecimalFormat("####.##", new DecimalFormatSymbols(Locale.getDefault()));
                fPunti.setText(formatter2.format(team.fPunti) + " - " + formatter2.format(team.fPuntiSu));

                DecimalFormat formatter3 = new DecimalFormat("+####.##;-####.##", new DecimalFormatSymbols(Locale.getDefault()));
                double fptiDiff = team.fPunti-team.fPuntiSu;
                fPuntiDiff.setText(formatter3.format(fptiDiff));
                fPuntiDiff.setTextColor(ContextCompat.getColor(home, Utils.getTextColorFromValue(fptiDiff)));
                fPuntiDiff.setBackgroundResource(Utils.getBgShapeFromValue(fptiDiff));

                // This row has no single score value.
                score.setVisibility(View.GONE);

                dettagli.setVisibility(showDetails ? View.VISIBLE : View.GONE);
            }
        }


        /**
         * Set once by onCreateView and called from every holder's click.
         */
        OnItemClickListener itemClickListener;
        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }
    }

    /**
     * Fetches one competition page in the background and applies it on the main thread. Page 0 is
     * written to cache before it is applied. A result for a group that is no longer selected is
     * not applied.
     */
    private class ClassificaLoadTask extends AsyncTask<String, Void, APIResponse> {
        int userId;
        String sessionId;
        long legaId;
        long competizioneId;
        int girone;
        long squadraId;
        /**
         * True when the full-screen overlay is used; otherwise the refresh action shows the
         * loading state.
         */
        boolean showProgress;
        /**
         * Row offset of the page; 0 means the first page.
         */
        int mode;
        long pageMarker;
        long pageOffset;

        public ClassificaLoadTask(int userId, String sessionId, long legaId, long competizioneId, int girone, long squadraId, int mode, boolean showProgress) {
            super();

            this.userId = userId;
            this.sessionId = sessionId;
            this.legaId = legaId;
            this.competizioneId = competizioneId;
            this.girone = girone;
            this.squadraId = squadraId;
            this.showProgress = showProgress;
            this.mode = mode;
            pageMarker = -1;
            pageOffset = 0;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // The team ID goes only with the first page and only when it is positive. Other
            // requests send an empty string.
            return BeldaRixAPILeague.getFClassifica(userId, sessionId, "" + legaId, "" + competizioneId, "" + girone,
                    squadraId > 0 && mode == 0 ? "" + squadraId : "", mode);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // A cancelled task leaves the cleanup to onCancelled.
            if(isCancelled())
                return;

            // The indicator opened in onPreExecute is closed even when the fragment has since
            // detached.
            if(home != null) {
                if(showProgress)
                    home.hideProgressOverlay();
                else
                    home.setRefreshActionButtonState(false);
            }

            if(result != null) {
                // Server messages are shown for every status except 2, which goes straight to the
                // user screen.
                if(result.msg.length() > 0 && result.status != 2)
                    Dialogs.Popup.getDialog(home, result.msg).show();

                switch(result.status) {
                    case 1:
                        JSONObject data = result.data;
                        // The cache key uses the group this task was started with, so a late reply
                        // still updates its own group's cache.
                        if(mode == 0) {
                            Utils.JSON.writeToCache(home, "leagues_202324", FCLASSIFICA_CACHEFILE + legaId + "_" + competizioneId + "_" + girone, data);
                        }

                        try {
                            // Compares the task's group with the fragment's current one. After a
                            // tab switch, the old reply is not drawn.
                            if(girone == FClassificaFragment.this.girone)
                                loadFClassifica(data, mode);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    break;
                    case 2:
                        // Status 2 hands over to the user screen with both flags set.
                        home.startUserActivity(true, true);
                    break;
                    default:
                    break;
                }
            }
            else {
                // A missing result only gets an error toast for overlay loads. Background
                // refreshes fail silently.
                if(showProgress)
                    Utils.Toast.show(getView(), R.string.errore_connessione);
            }
        }

        /**
         * Closes the same indicator onPostExecute would have closed.
         */
        @Override
        protected void onCancelled(APIResponse result) {
            if(home != null) {
                if(showProgress)
                    home.hideProgressOverlay();
                else
                    home.setRefreshActionButtonState(false);
            }
        }

        /**
         * Runs on the main thread before the request and opens the overlay or the refresh state,
         * matching showProgress.
         */
        @Override
        protected void onPreExecute() {
            if(showProgress)
                home.showProgressOverlay();
            else
                home.setRefreshActionButtonState(true);
        }

    }

    /**
     * Fetches one page of round standings and applies it. A listener hears of success after the
     * page is applied, or of the error status.
     */
    private class GiornataClassificaLoadTask extends AsyncTask<String, Void, APIResponse> {
        int userId;
        String sessionId;
        LgSquadra team;
        long giornataId;
        boolean showProgress;
        int mode;
        long pageMarker;
        long pageOffset;
        APIListener listener;

        public GiornataClassificaLoadTask(int userId, String sessionId, LgSquadra team, long giornataId, int mode, boolean showProgress, APIListener listener) {
            super();

            this.userId = userId;
            this.sessionId = sessionId;
            this.team = team;
            this.giornataId = giornataId;
            this.showProgress = showProgress;
            this.mode = mode;
            pageMarker = -1;
            pageOffset = 0;
            this.listener = listener;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // A round ID of 0 is sent as an empty string, and the team ID goes only with the first
            // page.
            return BeldaRixAPILeague.getFClassificaGiornata(userId, sessionId, "" + team.Lega.ID_Lega, giornataId > 0 ? "" + giornataId : "", mode == 0 ? String.valueOf(team.ID_Squadra) : "", mode);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            if(isCancelled())
                return;

            // Only the overlay is handled here; this task never touches the refresh action state.
            if(showProgress)
                home.hideProgressOverlay();

            if(result != null) {
                if(result.msg.length() > 0 && result.status != 2)
                    Dialogs.Popup.getDialog(home, result.msg).show();

                switch(result.status) {
                    case 1:
                        JSONObject data = result.data;
                        try {
                            // The page is applied before caching, so a page that fails to parse is
                            // not cached. When no round was known, the key ends in "_0".
                            loadFClassifica(data, mode);
                            if(mode == 0)
                                Utils.JSON.writeToCache(home, "leagues_202324", FCLASSIFICA_CACHEFILE + team.Lega.ID_Lega + "_" + giornataId, data);
                            if(listener != null)
                                listener.onSuccess(data);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        home.startUserActivity(true, true);
                        break;
                    case 0:
                        // Status 0 goes to the listener's error branch, which leaves the screen.
                        if(listener != null)
                            listener.onError();
                        break;
                    default:
                        break;
                }
            }
            else {
                if(showProgress)
                    Utils.Toast.show(getView(), R.string.errore_connessione);
            }
        }

        /**
         * Closes the overlay on cancel when the activity is still attached.
         */
        @Override
        protected void onCancelled(APIResponse result) {
            if(showProgress && home != null)
                home.hideProgressOverlay();
        }

        /**
         * Background refreshes start without any indicator.
         */
        @Override
        protected void onPreExecute() {
            if(showProgress)
                home.showProgressOverlay();
        }

    }

}
