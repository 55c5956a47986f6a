/*
 * Builds one player's detail card: a collapsing header filled from a SchedaCalciatore, and a tab
 * pager whose pages are profile, stats, votes, notes and video. The header and every page each
 * pick the same player out of a shared list using the position and type arguments. Data comes from
 * the GuidaData, MercatoData and MainStatusData singletons, from the local DBManager, and from one
 * league API call, with AsyncTask loaders fetching per-season stats and votes. Most page content
 * depends on BeldaRixHome.purchaseGuida: when it returns false, a promo panel with a purchase
 * button is shown instead. Between onAttach and onDetach the host observes UserData and GuidaData,
 * rebuilding the pages or hiding the blur when they notify, and it shows a leaderboard ad unless
 * purchaseNoAds is true.
 */
package com.beldarix.beldarix2015.fragment.guida;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.invform.InvFormFragment;
import com.beldarix.beldarix2015.model.MainStatus;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.stats.Stats;
import com.beldarix.beldarix2015.model.stats.StatsDetail;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.NotScrollableListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.jwang123.flagkit.FlagKit;
import com.squareup.picasso.Picasso;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host fragment for the card. It implements Observer so the UserData and GuidaData singletons can
 * push change codes into update while it is attached.
 */
public class ScCalciatoreFragment extends Fragment implements Observer {
    /**
     * Values for the type argument. T_SCHEDA_ASTA reads the player from MercatoData.mSvincolati
     * and T_SCHEDA_DLG reads from GuidaData.Schede. T_SCHEDA_CAL, T_SCHEDA_CLUB and any other
     * value read from GuidaData.Players. In the shown code T_SCHEDA_CLUB differs from T_SCHEDA_CAL
     * only in the analytics referral sent by onResume.
     */
    public static final int T_SCHEDA_CAL = 0;
    public static final int T_SCHEDA_ASTA = 1;
    public static final int T_SCHEDA_CLUB = 2;
    public static final int T_SCHEDA_DLG = 3;


    /**
     * Index into the list chosen by type. The same value is passed to every tab page so they
     * resolve the same player, and getPageNumber returns it.
     */
    private int position;
    private int type;
    private SchedaCalciatore scheda;
    private BeldaRixHome home;
    private TabsAdapter tabsAdapter;
    /**
     * Starting tab requested through the arguments. onCreateView falls back to tab 0 when this
     * value is not below the tab count.
     */
    private int tabIndex;
    /**
     * Kept in a field, together with etaCountryRow, because the app bar offset listener moves and
     * fades them after onCreateView has returned.
     */
    private LinearLayout headerCard;
    private LinearLayout etaCountryRow;
    /**
     * The header blur overlay. onResume shows or hides it from the purchase state, and update
     * hides it when GuidaData sends code 1.
     */
    private BlurView blurView;
    /**
     * Null when purchaseNoAds is true, when setupAdView has not run yet, or after onDestroyView;
     * loadAd checks for null before using it.
     */
    private AdManagerAdView adView;

    public ScCalciatoreFragment() {
    }

    /**
     * Stores position and type with a starting tab of 0, in the argument bundle that onCreate
     * reads back.
     */
    public static ScCalciatoreFragment create(int position, int type) {
        ScCalciatoreFragment f = new ScCalciatoreFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        args.putInt("tab", 0);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as the two-argument factory but with an explicit starting tab, which onCreateView
     * clamps against the number of tabs.
     */
    public static ScCalciatoreFragment create(int position, int type, int tab) {
        ScCalciatoreFragment f = new ScCalciatoreFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("type", type);
        args.putInt("tab", tab);
        f.setArguments(args);
        return f;
    }

    /**
     * Sends a new ad request on the existing view. It does nothing while adView is null, so it is
     * harmless when called by a tab listener before setup or after the view is destroyed.
     */
    private void loadAd() {
        if (adView != null) {
            adView.loadAd(new AdManagerAdRequest.Builder().build());
        }
    }

    /**
     * Binds the leaderboard view and sends the first request. The listener makes the view visible
     * only in onAdLoaded; a failed load changes nothing, so the view keeps the visibility given by
     * the layout.
     */
    private void setupAdView(ViewGroup root) {
        adView = root.findViewById(R.id.adManagerAdViewLeaderboard);
        final AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Requires the host to be BeldaRixHome and turns any other context into a ClassCastException
     * carrying its own message. The observer registrations made here are removed in onDetach, so
     * the singletons stop calling update once the fragment has left the activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            home = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }

        UserData.getInstance(home).addObserver(this);
        GuidaData.getInstance().addObserver(this);
    }

    /**
     * Reads back the three arguments written by create. getArguments() must be non-null, so the
     * fragment needs one of the factories rather than only the bare constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        type = getArguments().getInt("type");
        tabIndex = getArguments().getInt("tab");
    }

    /**
     * Inflates the card, builds the five pages, resolves the player, fills the header, and wires
     * the collapse animation, blur and ad. The order matters: the tabs must exist before the
     * starting tab is selected, and the ad view is set up last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scheda_cal, container, false);

        headerCard = rootView.findViewById(R.id.gaf_scal_card_header);
        etaCountryRow = rootView.findViewById(R.id.gaf_scal_card_eta_country);
        TextView calciatore = rootView.findViewById(R.id.gaf_scal_card_nome);
        TextView club = rootView.findViewById(R.id.gaf_scal_card_nomeclub);
        ImageView ruolo = rootView.findViewById(R.id.gaf_scal_card_ruolo);
        ImageView avatar = rootView.findViewById(R.id.gaf_scal_card_avatar);
        TextView eta = rootView.findViewById(R.id.gaf_scal_card_eta);
        ImageView country = rootView.findViewById(R.id.gaf_scal_card_country);
        TextView votofp = rootView.findViewById(R.id.gaf_scal_card_votofp);
        TextView quot = rootView.findViewById(R.id.gaf_scal_card_quotazione);
        ImageView topPlayer = rootView.findViewById(R.id.gaf_scal_card_topplayer);
        TextView topPlayerTxt = rootView.findViewById(R.id.gaf_scal_card_topplayer_txt);
        ImageView topPlayerImg = rootView.findViewById(R.id.gaf_scal_card_topplayer_img);
        ImageView rivelazione = rootView.findViewById(R.id.gaf_scal_card_rivelazione);
        TextView rivelazioneTxt = rootView.findViewById(R.id.gaf_scal_card_rivelazione_txt);
        ImageView rivelazioneImg = rootView.findViewById(R.id.gaf_scal_card_rivelazione_img);
        ImageView azzardo = rootView.findViewById(R.id.gaf_scal_card_azzardo);
        TextView azzardoTxt = rootView.findViewById(R.id.gaf_scal_card_azzardo_txt);
        ImageView azzardoImg = rootView.findViewById(R.id.gaf_scal_card_azzardo_img);
        ImageView infortunio = rootView.findViewById(R.id.gaf_scal_card_infortunio);
        TextView infortunioTxt = rootView.findViewById(R.id.gaf_scal_card_infortunio_txt);
        ImageView infortunioImg = rootView.findViewById(R.id.gaf_scal_card_infortunio_img);
        ImageView cartellino = rootView.findViewById(R.id.gaf_scal_card_cartellino);
        TextView cartellinoTxt = rootView.findViewById(R.id.gaf_scal_card_cartellino_txt);
        ImageView cartellinoImg = rootView.findViewById(R.id.gaf_scal_card_cartellino_img);
        ImageView giocasempre = rootView.findViewById(R.id.gaf_scal_card_giocasempre);
        TextView giocasempreTxt = rootView.findViewById(R.id.gaf_scal_card_giocasempre_txt);
        ImageView giocasempreImg = rootView.findViewById(R.id.gaf_scal_card_giocasempre_img);
        TextView rigorista = rootView.findViewById(R.id.gaf_scal_card_rigorista);
        ImageView avatarSopra = rootView.findViewById(R.id.gaf_scal_card_sopra_avatar);

        final ViewPager viewPager = rootView.findViewById(R.id.gaf_scal_pager);
        // Pages are added in this order, so tab indices are 0 FragmentProfilo, 1 FragmentStats, 2
        // FragmentVoti, 3 FragmentNote and 4 FragmentVideo. A tab argument refers to these
        // positions. Each page receives the same position and type so it can look the player up
        // itself.
        tabsAdapter = new TabsAdapter(getChildFragmentManager());
        viewPager.setBackgroundResource(R.drawable.bg_seamless_repeated);
        tabsAdapter.addPage(FragmentProfilo.create(position, type), getString(R.string.consiglio));
        tabsAdapter.addPage(FragmentStats.create(position, type), getString(R.string.stats));
        tabsAdapter.addPage(FragmentVoti.create(position, type), getString(R.string.voti));
        tabsAdapter.addPage(FragmentNote.create(position, type), getString(R.string.note));
        tabsAdapter.addPage(FragmentVideo.create(position, type), getString(R.string.video));
        viewPager.setAdapter(tabsAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.gaf_scal_tabs);
        // Each tab selection asks for a fresh ad unless purchaseNoAds is true; loadAd ignores the
        // call while adView is null.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!home.purchaseNoAds()) {
                    loadAd();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // setupWithViewPager creates one tab per adapter page using getPageTitle, so it must run
        // before getTabCount is read on the next line.
        tabLayout.setupWithViewPager(viewPager);
        // A starting tab at or beyond the count falls back to 0: with five pages, tab 7 opens the
        // profile page and tab 3 opens notes. This select runs before setupAdView, so any
        // onTabSelected it triggers finds adView null and requests nothing.
        int tIndex = tabIndex < tabLayout.getTabCount() ? tabIndex : 0;
        tabLayout.getTabAt(tIndex).select();

        // Same source choice as every page's onCreate. An empty list leaves scheda null and the
        // header keeps its layout defaults. A non-empty list must contain the index position.
        switch (type) {
            case T_SCHEDA_ASTA: {
                if (MercatoData.getInstance().mSvincolati.size() > 0)
                    scheda = MercatoData.getInstance().mSvincolati.get(position);
                break;
            }
            case T_SCHEDA_DLG: {
                if (GuidaData.getInstance().Schede.size() > 0)
                    scheda = GuidaData.getInstance().Schede.get(position);
                break;
            }
            default: {
                if (GuidaData.getInstance().Players.size() > 0)
                    scheda = GuidaData.getInstance().Players.get(position);
                break;
            }
        }

        // Everything in this block needs a resolved player; without one, only the pager, app bar
        // listener, blur and ad are set up.
        if (scheda != null) {
            calciatore.setText(scheda.getCalciatore());
            club.setText(scheda.getNomeClub());
            // The role icon is a drawable looked up by name from the custom role id, e.g. id 3
            // loads drawable/id_ruolo_3_txt.
            ruolo.setImageDrawable(Utils.loadDrawable(getContext(), "drawable/id_ruolo_" + scheda.getIdRuoloCustom() + "_txt"));
            // An age of zero or less is replaced by the fixed value 45 in the label.
            eta.setText("Età: " + (scheda.getEta() > 0 ? scheda.getEta() : 45));
            // The stored country code is lower-cased for FlagKit. A code with no flag throws
            // Resources.NotFoundException, which is printed, and the image stays as laid out.
            if (scheda.getCountry() != null && scheda.getCountry().length() > 0) {
                try {
                    country.setImageDrawable(FlagKit.drawableWithFlag(home, scheda.getCountry().toLowerCase()));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
            // With an image URL, Picasso loads it into a 140dp square using centerInside and shows
            // the anonymous avatar until it arrives. Without a URL, the club avatar drawable is
            // chosen by club id, e.g. drawable/avatar_club_12.
            if (scheda.getImgUrl() != null && scheda.getImgUrl().length() > 0) {
                Picasso.get()
                        .load(scheda.getImgUrl())
                        .placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo"))
                        .resize(Utils.dpToPx(140), Utils.dpToPx(140))
                        .centerInside()
                        .into(avatar);
            } else {
                avatar.setImageDrawable(Utils.loadDrawable(getContext(), "drawable/avatar_club_" + scheda.getIdClub()));
            }
            votofp.setText(String.valueOf(scheda.getVotoFP()));
            // A quotation of 0 or less is shown as a dash instead of a number.
            quot.setText(scheda.getQuotazione() > 0 ? String.valueOf(scheda.getQuotazione()) : "-");
            // Each sp* flag that is true switches its row to the highlighted check drawable and
            // the fp_petrolio_7 text colour. It also clears the tint on the row's icon, so the
            // icon shows in its own colours. Rows whose flag is false keep the look from the
            // layout.
            if (scheda.spTopPlayer()) {
                topPlayer.setImageResource(R.drawable.spunta_evidenziato);
                topPlayerTxt.setTextColor(ContextCompat.getColor(home, R.color.fp_petrolio_7));
                ImageViewCompat.setImageTintList(topPlayerImg, null);
            }
            if (scheda.spRivelazione()) {
                rivelazione.setImageResource(R.drawable.spunta_evidenziato);
                rivelazioneTxt.setTextColor(ContextCompat.getColor(home, R.color.fp_petrolio_7));
                ImageViewCompat.setImageTintList(rivelazioneImg, null);
            }
            if (scheda.spAzzardo()) {
                azzardo.setImageResource(R.drawable.spunta_evidenziato);
                azzardoTxt.setTextColor(ContextCompat.getColor(home, R.color.fp_petrolio_7));
                ImageViewCompat.setImageTintList(azzardoImg, null);
            }

            if (scheda.spGiocaSempre()) {
                giocasempre.setImageResource(R.drawable.spunta_evidenziato);
                giocasempreTxt.setTextColor(ContextCompat.getColor(home, R.color.fp_petrolio_7));
                ImageViewCompat.setImageTintList(giocasempreImg, null);
            }
            if (scheda.spInfortunioFacile()) {
                infortunio.setImageResource(R.drawable.spunta_evidenziato);
                infortunioTxt.setTextColor(ContextCompat.getColor(home, R.color.fp_petrolio_7));
                ImageViewCompat.setImageTintList(infortunioImg, null);
            }
            if (scheda.spCartellinoFacile()) {
                cartellino.setImageResource(R.drawable.spunta_evidenziato);
                cartellinoTxt.setTextColor(ContextCompat.getColor(home, R.color.fp_petrolio_7));
                ImageViewCompat.setImageTintList(cartellinoImg, null);
            }

            try {
                // getRigoristiByIdClub returns the club's player ids in penalty order, and the
                // label uses the player's index plus one, so index 0 shows 1° rigorista. A player
                // not in the list hides the label. Any exception is printed and leaves the label
                // as laid out.
                Vector<Integer> rigoristi = DBManager.getInstance(getActivity()).getRigoristiByIdClub(scheda.getIdClub());
                if (rigoristi.indexOf(scheda.getId()) != -1)
                    rigorista.setText((rigoristi.indexOf(scheda.getId()) + 1) + "° rigorista");
                else
                    rigorista.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without the guide purchase, the badge shows the anonymous medal and tapping it calls
            // purchaseGuida(true). With it, the three checks run in turn and the last true one
            // wins: a player flagged both top player and azzardo shows the azzardo medal. With no
            // flag set, the badge keeps its layout drawable.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                avatarSopra.setImageResource(R.drawable.gaf_medaglia_anonima);
                avatarSopra.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).purchaseGuida(true);
                    }
                });
            } else {
                if (scheda.spTopPlayer())
                    avatarSopra.setImageResource(R.drawable.gaf_medaglia_top);
                if (scheda.spRivelazione())
                    avatarSopra.setImageResource(R.drawable.gaf_medaglia_rivelazione);
                if (scheda.spAzzardo())
                    avatarSopra.setImageResource(R.drawable.gaf_medaglia_azzardo);
            }
        }

        AppBarLayout htabAppbar = rootView.findViewById(R.id.htab_appbar);
        // Moves the header card sideways and fades the age and country row as the app bar
        // collapses. pOffset is the collapsed fraction: a scroll range of 300 with offset -150
        // gives 0.5. The shift is half the width left after the card and 50 pixels, using integer
        // division: bar 1080 and card 600 give (1080-50-600)/2 = 215, times 0.5 = 107.5px, while
        // the row's alpha drops to 0.5.
        htabAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float pOffset = Math.abs(verticalOffset / (appBarLayout.getTotalScrollRange() * 1.0f));
                headerCard.setTranslationX(((appBarLayout.getMeasuredWidth() - 50 - headerCard.getMeasuredWidth())/2) * pOffset);
                etaCountryRow.setAlpha(1 - pOffset);
            }
        });

        blurView = rootView.findViewById(R.id.blurView);
        // The blur samples the whole root view with radius 5 and is not re-rendered automatically
        // on later draws. Whether it is visible is decided in onResume and update, not here.
        blurView
                .setupWith(rootView)
                .setBlurAlgorithm(new RenderScriptBlur(home))
                .setBlurRadius(5f)
                .setBlurAutoUpdate(false)
                .setHasFixedTransformationMatrix(true);

        // Ads are set up only when purchaseNoAds is false; otherwise adView stays null and every
        // loadAd call does nothing.
        if (!home.purchaseNoAds()) {
            setupAdView(rootView);
        }

        return rootView;
    }

    /**
     * Destroys the ad before the view hierarchy goes and clears the field, so a later loadAd from
     * a tab listener finds null and does nothing.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    /**
     * Undoes onAttach: it unregisters from both singletons and drops the activity reference, which
     * is why update and the tab listener must not run after this point.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        UserData.getInstance(home).deleteObserver(this);
        GuidaData.getInstance().deleteObserver(this);
        home = null;
    }

    /**
     * Sends a screen event whose referral names the entry point from type: T_SCHEDA_ASTA gives
     * svincolati, T_SCHEDA_CLUB gafClub, T_SCHEDA_DLG gafDialog, and anything else
     * gafListaCalciatori. The event reads several fields of scheda, so a resolved player is
     * expected when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.Screen.with(home).name("s_gafCalciatore")
                .referral(type == T_SCHEDA_ASTA ? "svincolati" : type == T_SCHEDA_CLUB ? "gafClub" : type == T_SCHEDA_DLG ? "gafDialog" : "gafListaCalciatori")
                .param("nomeCalciatore", scheda.getCalciatore())
                .param("nomeClub", scheda.getNomeClub())
                .param("topPlayer", scheda.spTopPlayer())
                .param("rivelazione", scheda.spRivelazione())
                .param("azzardo", scheda.spAzzardo())
                .send();

        // The blur is shown while purchaseGuida(true) returns false and hidden once it returns
        // true. This check passes true, like the medal tap, while the page builds pass false.
        if (!home.purchaseGuida(true)) {
            blurView.setVisibility(View.VISIBLE);
        } else {
            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches unbox data as an int, so either store must notify with a non-null Integer.
     * UserData code 0 rebuilds the pages through notifyDataSetChanged, as explained at
     * TabsAdapter.getItemPosition, and GuidaData code 1 hides the blur. Other codes and
     * observables are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof UserData && (int) data == 0) {
            if (tabsAdapter != null) {
                tabsAdapter.notifyDataSetChanged();
            }
        }
        if (observable instanceof GuidaData && (int) data == 1) {
            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index this card was created for, as passed to create.
     */
    public int getPageNumber() {
        return position;
    }

    /**
     * Holds the page fragments and their titles in two parallel lists, filled by addPage before
     * the adapter is set on the pager. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page in
     * front reach the resumed state, so a page's onResume runs when its tab is brought forward.
     */
    class TabsAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        /**
         * Passes the child fragment manager it receives to FragmentPagerAdapter with the
         * resume-only-current behaviour, which the pages' onResume logic depends on.
         */
        public TabsAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Returning POSITION_NONE makes the pager drop and re-add every page on
         * notifyDataSetChanged. FragmentPagerAdapter detaches and reattaches the same fragments,
         * so their views are rebuilt and each page re-runs its purchaseGuida check in
         * onCreateView.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Keeps fragments and titles aligned by index. Pages must be added before setAdapter,
         * because getCount is the list size.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Returns the fragment stored at that index. FragmentPagerAdapter calls it only for a page
         * it has not already created, so each page instance built in onCreateView is reused for
         * the life of this host.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Profile page. When the guide is owned it fills auction advice, flash news, the starting-role
     * section, pros and cons, personal data, the next match and the availability status, and draws
     * position markers on a pitch layout.
     */
    public static class FragmentProfilo extends Fragment {
        private int position;
        private int type;
        private SchedaCalciatore scheda;
        private boolean wasVisible = false;

        /**
         * Adds a marker image to the pitch layout and places it by bias. The marker is inserted at
         * child index 0, so it is drawn beneath the layout's other children. The ConstraintSet is
         * cloned from the layout each time, so markers added earlier keep their constraints when
         * applyTo runs. Main markers are 40dp, secondary ones 30dp.
         */
        private void addPositionMarker(ConstraintLayout campettoLayout, float posX, float posY, boolean main) {
            ConstraintSet campettoSet = new ConstraintSet();
            ImageView posMarker = new ImageView(getContext());
            posMarker.setId(View.generateViewId());
            posMarker.setImageResource(main ? R.drawable.gaf_pos_principale : R.drawable.gaf_pos_secondaria);
            campettoLayout.addView(posMarker, 0);
            int posSize = main ? 40 : 30;
            campettoSet.clone(campettoLayout);
            campettoSet.constrainHeight(posMarker.getId(), Utils.dpToPx(posSize));
            campettoSet.constrainWidth(posMarker.getId(), Utils.dpToPx(posSize));
            // Pinning the marker to all four parent edges makes the biases work as fractions of
            // the free space: posX 0.25 puts it a quarter of the way across.
            campettoSet.connect(posMarker.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            // The bottom margin is the marker size multiplied by display density, e.g. 40 at
            // density 2 gives 80px, so the vertical bias spreads over the height minus that
            // margin.
            campettoSet.connect(posMarker.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, (int) (posSize * getResources().getDisplayMetrics().density));
            campettoSet.connect(posMarker.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            campettoSet.connect(posMarker.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            campettoSet.setHorizontalBias(posMarker.getId(), posX);
            campettoSet.setVerticalBias(posMarker.getId(), posY);
            campettoSet.applyTo(campettoLayout);
        }

        /**
         * Stores position and type, the only arguments the page reads; these pages have no
         * starting-tab argument.
         */
        public static FragmentProfilo create(int position, int type) {
            FragmentProfilo f = new FragmentProfilo();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("type", type);
            f.setArguments(args);
            return f;
        }

        /**
         * Resolves the same player as the host from position and type. An empty source list leaves
         * scheda null, and the page then shows nothing beyond its promo state.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
            type = getArguments().getInt("type");
            switch (type) {
                case T_SCHEDA_ASTA: {
                    if (MercatoData.getInstance().mSvincolati.size() > 0)
                        scheda = MercatoData.getInstance().mSvincolati.get(position);
                    break;
                }
                case T_SCHEDA_DLG: {
                    if (GuidaData.getInstance().Schede.size() > 0)
                        scheda = GuidaData.getInstance().Schede.get(position);
                    break;
                }
                default: {
                    if (GuidaData.getInstance().Players.size() > 0)
                        scheda = GuidaData.getInstance().Players.get(position);
                    break;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scheda_cal_profilo, container, false);
            // Without the guide purchase, only the promo button is wired, opening the purchase
            // screen tagged gafCalciatoreProfilo, and the profile views keep their layout content.
            // With it, the promo panel is hidden and the views below are filled.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton promo_btn = rootView.findViewById(R.id.gaf_scal_promo_btn);
                promo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafCalciatoreProfilo");
                    }
                });
            } else {
                LinearLayout panel_promo = rootView.findViewById(R.id.gaf_scal_panel_promo_guida);
                panel_promo.setVisibility(View.GONE);

                LinearLayout profilo_quantopagarlo_panel = rootView.findViewById(R.id.gaf_scal_profilo_quantopagarlo_panel);
                TextView profilo_quantopagarlo = rootView.findViewById(R.id.gaf_scal_profilo_quantopagarlo);

                LinearLayout profilo_flashnews_panel = rootView.findViewById(R.id.gaf_scal_profilo_flashnews_panel);
                TextView profilo_flashnews = rootView.findViewById(R.id.gaf_scal_profilo_flashnews);

                LinearLayout profilo_titolarita_panel = rootView.findViewById(R.id.gaf_scal_profilo_titolarita_panel);
                TextView profilo_titolarita = rootView.findViewById(R.id.gaf_scal_profilo_titolarita);
                TextView profilo_prossima_partita = rootView.findViewById(R.id.gaf_scal_profilo_prossima_partita);
                TextView profilo_ballottaggi = rootView.findViewById(R.id.gaf_scal_profilo_ballottaggi);

                LinearLayout profilo_pros_panel = rootView.findViewById(R.id.gaf_scal_profilo_pros_panel);
                TextView profilo_pros = rootView.findViewById(R.id.gaf_scal_profilo_pros);

                LinearLayout profilo_cons_panel = rootView.findViewById(R.id.gaf_scal_profilo_cons_panel);
                TextView profilo_cons = rootView.findViewById(R.id.gaf_scal_profilo_cons);
                TextView profilo_datanascita = rootView.findViewById(R.id.gaf_scal_profilo_datanascita);
                TextView profilo_altezza = rootView.findViewById(R.id.gaf_scal_profilo_altezza);
                TextView profilo_nazionalita_txt = rootView.findViewById(R.id.gaf_scal_profilo_nazionalita_txt);
                ImageView profilo_nazionalita_img = rootView.findViewById(R.id.gaf_scal_profilo_nazionalita_img);
                TextView profilo_ms_text = rootView.findViewById(R.id.ms_text);
                ImageView profilo_ms_icon = rootView.findViewById(R.id.ms_icon);

                ConstraintLayout campettoLayout = rootView.findViewById(R.id.scal_profilo_campetto_constraints);

                if (scheda != null) {
                    // Flash news and positions share one try block: a JSONException is printed and
                    // skips the rest of this block after the failing call, while the fields below
                    // still fill.
                    try {
                        // A null flash news object hides its panel; otherwise its html field is
                        // rendered through Html.fromHtml.
                        if (scheda.getFlashNews() != null) {
                            profilo_flashnews.setText(Html.fromHtml(scheda.getFlashNews().getString("html")));
                        } else {
                            profilo_flashnews_panel.setVisibility(View.GONE);
                        }
                        // Position coordinates are percentages turned into biases: a main position
                        // of (50, 20) gives 0.5 across and 0.2 down. Each secondary pair gets a
                        // smaller marker the same way.
                        if (scheda.getPosMain() != null)
                            addPositionMarker(campettoLayout, (Integer) scheda.getPosMain().first / 100f, (Integer) scheda.getPosMain().second / 100f, true);
                        if (scheda.getPosSecondary() != null) {
                            for (Pair<Integer, Integer> p : scheda.getPosSecondary()) {
                                addPositionMarker(campettoLayout, p.first / 100f, p.second / 100f, false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Each text section hides its whole panel when its string is empty. These
                    // getters are used without a null check, so they are expected to return
                    // strings, possibly empty.
                    if (scheda.getConsiglioAsta().length() > 0)
                        profilo_quantopagarlo.setText(Html.fromHtml(scheda.getConsiglioAsta()));
                    else
                        profilo_quantopagarlo_panel.setVisibility(View.GONE);
                    // Ballottaggi appears only inside the titolarita panel and is hidden by itself
                    // when null or empty.
                    if (scheda.getTitolarita().length() > 0) {
                        profilo_titolarita.setText(scheda.getTitolarita());
                        if (scheda.getBallottaggi() != null && scheda.getBallottaggi().length() > 0) {
                            profilo_ballottaggi.setText(Html.fromHtml(scheda.getBallottaggi()));
                        } else {
                            profilo_ballottaggi.setVisibility(View.GONE);
                        }
                    } else {
                        profilo_titolarita_panel.setVisibility(View.GONE);
                    }

                    if (scheda.getPros().length() > 0)
                        profilo_pros.setText(Html.fromHtml(scheda.getPros()));
                    else
                        profilo_pros_panel.setVisibility(View.GONE);
                    if (scheda.getCons().length() > 0)
                        profilo_cons.setText(Html.fromHtml(scheda.getCons()));
                    else
                        profilo_cons_panel.setVisibility(View.GONE);
                    // The birth date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss in the
                    // default locale and time zone, then formatted by Utils.DateTime.getDate. A
                    // string in another shape prints the ParseException and keeps the layout text.
                    if (scheda.getDataNascita() != null && scheda.getDataNascita().length() > 0) {
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            profilo_datanascita.setText(Utils.DateTime.getDate(dateFormat.parse(scheda.getDataNascita())));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Height is shown with a cm suffix only when present and non-empty.
                    if (scheda.getAltezza() != null && scheda.getAltezza().length() > 0) {
                        profilo_altezza.setText(scheda.getAltezza() + " cm");
                    }
                    // The country name comes from Locale.getDisplayCountry in the device language,
                    // for a locale with no language and the stored code as region. A flag that
                    // FlagKit lacks is printed and skipped.
                    if (scheda.getCountry() != null && scheda.getCountry().length() > 0) {
                        Locale obj = new Locale("", scheda.getCountry());
                        profilo_nazionalita_txt.setText(obj.getDisplayCountry());
                        try {
                            profilo_nazionalita_img.setImageDrawable(FlagKit.drawableWithFlag(getContext(), scheda.getCountry().toLowerCase()));
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The next-match text is looked up by club id, once for the null check and
                    // again for the value. A null result leaves the field as laid out.
                    if (InvFormFragment.getMatch(scheda.getIdClub()) != null)
                        profilo_prossima_partita.setText(Html.fromHtml(InvFormFragment.getMatch(scheda.getIdClub())));

                    // Availability is keyed by player id. With an entry, min is shown when
                    // non-empty and the icon is drawable/ms_<mainstatus>_v2, e.g. status 2 gives
                    // drawable/ms_2_v2. Without an entry, the default ms_def icon and an empty
                    // text are shown.
                    MainStatus mSData = MainStatusData.getInstance().MainStatusMap.get(scheda.getId());
                    if (mSData != null) {
                        if (mSData.min.length() > 0)
                            profilo_ms_text.setText(mSData.min);
                        else
                            profilo_ms_text.setText("");
                        profilo_ms_icon.setImageDrawable(Utils.loadDrawable(getActivity(), "drawable/ms_" + mSData.mainstatus + "_v2"));
                    } else {
                        profilo_ms_icon.setImageResource(R.drawable.ms_def);
                        profilo_ms_text.setText("");
                    }
                }
            }
            return rootView;
        }

        /**
         * Sets wasVisible on the first hint that arrives while the view is shown with
         * isVisibleToUser true.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(true);
            if (isVisible() && isVisibleToUser) {
                if (!wasVisible) {
                    wasVisible = true;
                }
            }
        }
    }

    /**
     * Stats page. When the guide is owned it relabels five stat rows according to the player's
     * role, and each time a year radio button is checked it loads that season's figures from
     * DBManager into the home, away and combined columns.
     */
    public static class FragmentStats extends Fragment {
        private int position;
        private int type;
        private SchedaCalciatore scheda;
        /**
         * Set once the first year has been checked automatically, so later resumes keep whichever
         * year the user picked.
         */
        private boolean initialChecked = false;
        /**
         * Kept in a field because StatsTask writes into its views after onCreateView has returned.
         */
        private ViewGroup rootView;
        private RadioGroup yearGroup;
        private RadioButton year1Button;
        private RadioButton year2Button;
        private RadioButton year3Button;

        /**
         * Stores position and type for onCreate; the stats shown depend on the player found there
         * and on the year picked later.
         */
        public static FragmentStats create(int position, int type) {
            FragmentStats f = new FragmentStats();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("type", type);
            f.setArguments(args);
            return f;
        }

        /**
         * Resolves the player exactly as the host and the other pages do; StatsTask later reads
         * its id and role.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
            type = getArguments().getInt("type");
            switch (type) {
                case T_SCHEDA_ASTA: {
                    if (MercatoData.getInstance().mSvincolati.size() > 0)
                        scheda = MercatoData.getInstance().mSvincolati.get(position);
                    break;
                }
                case T_SCHEDA_DLG: {
                    if (GuidaData.getInstance().Schede.size() > 0)
                        scheda = GuidaData.getInstance().Schede.get(position);
                    break;
                }
                default: {
                    if (GuidaData.getInstance().Players.size() > 0)
                        scheda = GuidaData.getInstance().Players.get(position);
                    break;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scheda_cal_stats, container, false);
            // Without the guide purchase only the promo button is wired, tagged
            // gafCalciatoreStats. In that case yearGroup stays null, and onResume relies on the
            // same purchase check to avoid touching it.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton promo_btn = rootView.findViewById(R.id.gaf_scal_promo_btn);
                promo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafCalciatoreStats");
                    }
                });
            } else {
                LinearLayout panel_promo = rootView.findViewById(R.id.gaf_scal_panel_promo_guida);
                panel_promo.setVisibility(View.GONE);

                if (null != scheda) {
                    TextView stats_title_1 = rootView.findViewById(R.id.gaf_scal_stats_label_1);
                    ImageView stats_img_1 = rootView.findViewById(R.id.gaf_scal_stats_img_1);
                    TextView stats_title_2 = rootView.findViewById(R.id.gaf_scal_stats_label_2);
                    ImageView stats_img_2 = rootView.findViewById(R.id.gaf_scal_stats_img_2);
                    TextView stats_title_3 = rootView.findViewById(R.id.gaf_scal_stats_label_3);
                    ImageView stats_img_3 = rootView.findViewById(R.id.gaf_scal_stats_img_3);
                    TextView stats_title_4 = rootView.findViewById(R.id.gaf_scal_stats_label_4);
                    ImageView stats_img_4 = rootView.findViewById(R.id.gaf_scal_stats_img_4);
                    TextView stats_title_5 = rootView.findViewById(R.id.gaf_scal_stats_label_5);
                    ImageView stats_img_5 = rootView.findViewById(R.id.gaf_scal_stats_img_5);

                    stats_title_1.setText(R.string.presenze);
                    stats_img_1.setImageResource(R.drawable.gaf_stats_presenze);
                    // Role id 1 switches rows 2 to 4 to the gol_subiti, portiere_imbattuto and
                    // rigori_parati labels and icons; any other role uses gol_fatti, assist and
                    // rigori_segnati. Rows 1 and 5 are the same for every role.
                    stats_title_2.setText(scheda.getIdRuolo() == 1 ? R.string.gol_subiti : R.string.gol_fatti);
                    stats_img_2.setImageResource(scheda.getIdRuolo() == 1 ? R.drawable.gaf_stats_golsu : R.drawable.gaf_stats_golfa);
                    stats_title_3.setText(scheda.getIdRuolo() == 1 ? R.string.portiere_imbattuto : R.string.assist);
                    stats_img_3.setImageResource(scheda.getIdRuolo() == 1 ? R.drawable.gaf_stats_pi : R.drawable.gaf_stats_ass);
                    stats_title_4.setText(scheda.getIdRuolo() == 1 ? R.string.rigori_parati : R.string.rigori_segnati);
                    stats_img_4.setImageResource(scheda.getIdRuolo() == 1 ? R.drawable.gaf_stats_rigpa : R.drawable.gaf_stats_aut);
                    stats_title_5.setText(R.string.ammesp);
                    stats_img_5.setImageResource(R.drawable.gaf_stats_cartellini);

                    year1Button = rootView.findViewById(R.id.gaf_scal_stats_anno1);
                    year2Button = rootView.findViewById(R.id.gaf_scal_stats_anno2);
                    year3Button = rootView.findViewById(R.id.gaf_scal_stats_anno3);
                    year1Button.setText(R.string.s_year_1);
                    year2Button.setText(R.string.s_year_2);
                    year3Button.setText(R.string.s_year_3);
                    yearGroup = rootView.findViewById(R.id.gaf_scal_stats_anno_radiogroup);
                    yearGroup.setVisibility(View.VISIBLE);
                    // Each year button starts a StatsTask for its season code: anno1 18, anno2 17,
                    // anno3 16. Re-checking the already selected button does not fire the
                    // listener, so it starts no new load.
                    yearGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            switch (i) {
                                case R.id.gaf_scal_stats_anno1: {
                                    new StatsTask(18).execute(new String[]{});
                                    break;
                                }
                                case R.id.gaf_scal_stats_anno2: {
                                    new StatsTask(17).execute(new String[]{});
                                    break;
                                }
                                case R.id.gaf_scal_stats_anno3: {
                                    new StatsTask(16).execute(new String[]{});
                                    break;
                                }
                            }
                        }
                    });
                }
            }
            return rootView;
        }

        /**
         * The first resume with the guide owned checks anno1, whose listener starts the first
         * StatsTask, and this happens before super.onResume. Because the adapter resumes only the
         * page in front, the first load starts when the stats tab is first shown.
         */
        @Override
        public void onResume() {
            if (!initialChecked && ((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                if (yearGroup.findViewById(R.id.gaf_scal_stats_anno1) != null) {
                    RadioButton y1 = yearGroup.findViewById(R.id.gaf_scal_stats_anno1);
                    y1.setChecked(true);
                    initialChecked = true;
                }
            }
            super.onResume();
        }

        /**
         * Reads one season's stats from the local database on a background thread, then writes
         * them into the three columns on the main thread.
         */
        private class StatsTask extends AsyncTask<String, Void, Stats> {
            int season;

            /**
             * Keeps the season code chosen by the radio listener; it selects both the database
             * query and the detail looked up in onPostExecute.
             */
            public StatsTask(int s) {
                this.season = s;
            }

            @Override
            protected void onPreExecute() {
            }

            /**
             * Runs off the main thread; the player comes from scheda.getId and the season from the
             * code given to the constructor.
             */
            @Override
            protected Stats doInBackground(String... strings) {
                return DBManager.getInstance(getActivity()).getPlayerAnnualStats(scheda.getId(), this.season);
            }

            /**
             * Fills the three columns from one Stats result. A cancelled task leaves the views as
             * they are.
             */
            @Override
            protected void onPostExecute(Stats s) {
                if (isCancelled()) {
                    return;
                }
                if (s != null) {
                    // Detail index 0 fills the views whose ids end in home, 1 those ending in
                    // away, and 2 those ending in homeaway, all by the same rules. A null detail
                    // leaves that column's views as they were, with earlier values if any.
                    StatsDetail sDH = s.getStatsDetail(0, season);
                    // For roles other than 1, row 2 shows getGolFatti plus getRigoriFatti and then
                    // getRigoriFatti in parentheses: 8 and 3 give 11 followed by (3). Row 5 joins
                    // getAmmonizioni and getEsplulsioni with a slash. The three average pairs come
                    // from the Gazzetta, Corriere and Beldarix getters, in that order.
                    if (sDH != null) {
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_home_1)).setText(Stats.StatToStringND(sDH.getPresenze()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_home_2)).setText(
                                scheda.getIdRuolo() == 1 ?
                                        Stats.StatToStringND(sDH.getGolSubiti()) :
                                        Stats.StatToStringND(sDH.getGolFatti() + sDH.getRigoriFatti()) + " (" + Stats.StatToStringND(sDH.getRigoriFatti()) + ")"
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_home_3)).setText(
                                Stats.StatToStringND(scheda.getIdRuolo() == 1 ?
                                        sDH.getPortiereImbattuto() :
                                        sDH.getAssistBeldarix()
                                )
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_home_4)).setText(
                                Stats.StatToStringND(scheda.getIdRuolo() == 1 ?
                                        sDH.getRigoriParati() :
                                        sDH.getRigoriFatti()
                                )
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_home_5)).setText(Stats.StatToStringND(sDH.getAmmonizioni()) + "/" + Stats.StatToStringND(sDH.getEsplulsioni()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_home_1)).setText(Stats.StatToStringND(sDH.getMVGazzetta()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_home_1)).setText(Stats.StatToStringND(sDH.getFantaMediaGazzetta()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_home_2)).setText(Stats.StatToStringND(sDH.getMVCorriere()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_home_2)).setText(Stats.StatToStringND(sDH.getFantaMediaCorriere()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_home_3)).setText(Stats.StatToStringND(sDH.getMVBeldarix()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_home_3)).setText(Stats.StatToStringND(sDH.getFantaMediaBeldarix()));
                    }
                    // Away column, filled by the same role-dependent rules as the home column.
                    StatsDetail sDA = s.getStatsDetail(1, season);
                    if (sDA != null) {
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_away_1)).setText(Stats.StatToStringND(sDA.getPresenze()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_away_2)).setText(
                                scheda.getIdRuolo() == 1 ?
                                        Stats.StatToStringND(sDA.getGolSubiti()) :
                                        Stats.StatToStringND(sDA.getGolFatti() + sDA.getRigoriFatti()) + " (" + Stats.StatToStringND(sDA.getRigoriFatti()) + ")"
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_away_3)).setText(
                                Stats.StatToStringND(scheda.getIdRuolo() == 1 ?
                                        sDA.getPortiereImbattuto() :
                                        sDA.getAssistBeldarix()
                                )
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_away_4)).setText(
                                Stats.StatToStringND(scheda.getIdRuolo() == 1 ?
                                        sDA.getRigoriParati() :
                                        sDA.getRigoriFatti()
                                )
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_away_5)).setText(Stats.StatToStringND(sDA.getAmmonizioni()) + "/" + Stats.StatToStringND(sDA.getEsplulsioni()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_away_1)).setText(Stats.StatToStringND(sDA.getMVGazzetta()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_away_1)).setText(Stats.StatToStringND(sDA.getFantaMediaGazzetta()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_away_2)).setText(Stats.StatToStringND(sDA.getMVCorriere()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_away_2)).setText(Stats.StatToStringND(sDA.getFantaMediaCorriere()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_away_3)).setText(Stats.StatToStringND(sDA.getMVBeldarix()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_away_3)).setText(Stats.StatToStringND(sDA.getFantaMediaBeldarix()));
                    }
                    // Combined column, filled by the same role-dependent rules as the home column.
                    StatsDetail sDHA = s.getStatsDetail(2, season);
                    if (sDHA != null) {
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_homeaway_1)).setText(Stats.StatToStringND(sDHA.getPresenze()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_homeaway_2)).setText(
                                scheda.getIdRuolo() == 1 ?
                                        Stats.StatToStringND(sDHA.getGolSubiti()) :
                                        Stats.StatToStringND(sDHA.getGolFatti() + sDHA.getRigoriFatti()) + " (" + Stats.StatToStringND(sDHA.getRigoriFatti()) + ")"
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_homeaway_3)).setText(
                                Stats.StatToStringND(scheda.getIdRuolo() == 1 ?
                                        sDHA.getPortiereImbattuto() :
                                        sDHA.getAssistBeldarix()
                                )
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_homeaway_4)).setText(
                                Stats.StatToStringND(scheda.getIdRuolo() == 1 ?
                                        sDHA.getRigoriParati() :
                                        sDHA.getRigoriFatti()
                                )
                        );
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_homeaway_5)).setText(Stats.StatToStringND(sDHA.getAmmonizioni()) + "/" + Stats.StatToStringND(sDHA.getEsplulsioni()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_homeaway_1)).setText(Stats.StatToStringND(sDHA.getMVGazzetta()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_homeaway_1)).setText(Stats.StatToStringND(sDHA.getFantaMediaGazzetta()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_homeaway_2)).setText(Stats.StatToStringND(sDHA.getMVCorriere()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_homeaway_2)).setText(Stats.StatToStringND(sDHA.getFantaMediaCorriere()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_mv_homeaway_3)).setText(Stats.StatToStringND(sDHA.getMVBeldarix()));
                        ((TextView) rootView.findViewById(R.id.gaf_scal_stats_fm_homeaway_3)).setText(Stats.StatToStringND(sDHA.getFantaMediaBeldarix()));
                    }
                } else {
                    // When no Stats object is returned, a long stats_missing toast is shown and
                    // every column keeps its earlier contents.
                    Toast.makeText(getActivity(), getString(R.string.stats_missing), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Votes page. When the guide is owned it lists one season's per-match votes fetched from the
     * league API, one row per match, and reloads when a year radio button is checked.
     */
    public static class FragmentVoti extends Fragment {
        private int position;
        private int type;
        private SchedaCalciatore scheda;
        /**
         * Set after the automatic first check of anno1, so returning to the tab does not reset the
         * user's year choice.
         */
        private boolean initialChecked = false;
        private RadioGroup yearGroup;
        private RadioButton year1Button;
        private RadioButton year2Button;
        private RadioButton year3Button;
        private VotiAnnoAdapter adapter;
        /**
         * The same Vector instance is handed to VotiAnnoAdapter, so VotiTask changes the list in
         * place and notifies the adapter instead of replacing it.
         */
        private Vector<SchedaCalciatore.VotiAnno> votes = new Vector<>();

        /**
         * Stores position and type for onCreate, where the player is resolved.
         */
        public static FragmentVoti create(int position, int type) {
            FragmentVoti f = new FragmentVoti();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("type", type);
            f.setArguments(args);
            return f;
        }

        /**
         * Resolves the player the same way as the host and the other pages; the year listener
         * needs its id.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
            type = getArguments().getInt("type");
            switch (type) {
                case T_SCHEDA_ASTA: {
                    if (MercatoData.getInstance().mSvincolati.size() > 0)
                        scheda = MercatoData.getInstance().mSvincolati.get(position);
                    break;
                }
                case T_SCHEDA_DLG: {
                    if (GuidaData.getInstance().Schede.size() > 0)
                        scheda = GuidaData.getInstance().Schede.get(position);
                    break;
                }
                default: {
                    if (GuidaData.getInstance().Players.size() > 0)
                        scheda = GuidaData.getInstance().Players.get(position);
                    break;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scheda_cal_voti, container, false);
            // Without the guide purchase only the promo button is wired, tagged gafCalciatoreVoti.
            // In that case adapter and yearGroup stay null, and onResume's purchase check keeps it
            // from touching them.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton promo_btn = rootView.findViewById(R.id.gaf_scal_promo_btn);
                promo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafCalciatoreVoti");
                    }
                });
            } else {
                LinearLayout panel_promo = rootView.findViewById(R.id.gaf_scal_panel_promo_guida);
                panel_promo.setVisibility(View.GONE);
                if (scheda != null) {
                    RecyclerView votes_list = rootView.findViewById(R.id.gaf_scal_voti_list);
                    votes_list.setHasFixedSize(true);
                    votes_list.setLayoutManager(new LinearLayoutManager(getContext()));
                    adapter = new VotiAnnoAdapter((BeldaRixHome) getActivity(), votes);
                    votes_list.setAdapter(adapter);

                    year1Button = rootView.findViewById(R.id.gaf_scal_voti_anno1);
                    year2Button = rootView.findViewById(R.id.gaf_scal_voti_anno2);
                    year3Button = rootView.findViewById(R.id.gaf_scal_voti_anno3);

                    year1Button.setText(R.string.s_year_1);
                    year2Button.setText(R.string.s_year_2);
                    year3Button.setText(R.string.s_year_3);

                    yearGroup = rootView.findViewById(R.id.gaf_scal_voti_anno_radiogroup);
                    yearGroup.setVisibility(View.VISIBLE);
                    // Each year button fetches its season code (anno1 18, anno2 17, anno3 16) with
                    // the progress overlay shown for the length of the request.
                    yearGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            switch (i) {
                                case R.id.gaf_scal_voti_anno1: {
                                    new VotiTask((BeldaRixHome) getActivity(), scheda.getId(), 18, true).execute(new String[]{});
                                    break;
                                }
                                case R.id.gaf_scal_voti_anno2: {
                                    new VotiTask((BeldaRixHome) getActivity(), scheda.getId(), 17, true).execute(new String[]{});
                                    break;
                                }
                                case R.id.gaf_scal_voti_anno3: {
                                    new VotiTask((BeldaRixHome) getActivity(), scheda.getId(), 16, true).execute(new String[]{});
                                    break;
                                }
                            }
                        }
                    });
                }
            }
            return rootView;
        }

        /**
         * On the first resume with the guide owned, checks anno1 so its listener starts the first
         * VotiTask. Because only the page in front is resumed, the request runs when the votes tab
         * is first shown.
         */
        @Override
        public void onResume() {
            if (!initialChecked && ((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                if (yearGroup.findViewById(R.id.gaf_scal_voti_anno1) != null) {
                    RadioButton y1 = yearGroup.findViewById(R.id.gaf_scal_voti_anno1);
                    y1.setChecked(true);
                    initialChecked = true;
                }
            }
            super.onResume();
        }

        /**
         * Fetches one season of votes for a player from BeldaRixAPILeague and updates the shared
         * votes list on the main thread.
         */
        private class VotiTask extends AsyncTask<String, Void, APIResponse> {
            int playerId, season;
            BeldaRixHome home;
            boolean showProgress;

            /**
             * Captures the player id, the season code, the activity that owns the progress
             * overlay, and whether that overlay should be shown.
             */
            public VotiTask(BeldaRixHome h, int pId, int s, boolean sP) {
                this.playerId = pId;
                this.season = s;
                home = h;
                showProgress = sP;
            }

            /**
             * Shows the activity's progress overlay when showProgress is set; onPostExecute hides
             * it on the same condition.
             */
            @Override
            protected void onPreExecute() {
                if (showProgress)
                    ((BeldaRixHome) home).showProgressOverlay();
            }

            /**
             * Runs off the main thread; the API call receives the player id and season code
             * captured in the constructor.
             */
            @Override
            protected APIResponse doInBackground(String... args) {
                return BeldaRixAPILeague.getVotiAnnoCalciatore(playerId, season);
            }

            @Override
            protected void onPostExecute(APIResponse response) {
                if (showProgress)
                    ((BeldaRixHome) home).hideProgressOverlay();
                if (isCancelled()) {
                    return;
                }
                // Any non-empty msg is toasted first. Status 0 empties the list, and status 1
                // replaces its contents with the parsed voti array; other statuses change nothing.
                // A null response shows the errore_connessione toast.
                if (response != null) {
                    if (response.msg.length() > 0)
                        Toast.makeText(home, response.msg, Toast.LENGTH_LONG).show();
                    if (response.status == 0) {
                        votes.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (response.status == 1) {
                        JSONObject data = response.data;
                        // FILL THE LIST
                        try {
                            votes.clear();
                            // fromJSONtoArray turns the voti array into VotiAnno items. Because
                            // the list is cleared first, reloading a season never adds rows to the
                            // ones already shown.
                            votes.addAll(SchedaCalciatore.VotiAnno.fromJSONtoArray(data.getJSONArray("voti")));
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Binds one VotiAnno per row: the matchday, the match line with the player's club in bold,
         * up to three VotiGiornale votes and up to ten bonus icons.
         */
        static class VotiAnnoAdapter extends RecyclerView.Adapter<VotiAnnoAdapter.MyViewHolder> {
            private Vector<SchedaCalciatore.VotiAnno> items;
            private final BeldaRixHome home;

            /**
             * Keeps the caller's Vector rather than a copy, which is what lets VotiTask refill the
             * list and only call notifyDataSetChanged.
             */
            public VotiAnnoAdapter(final BeldaRixHome home, Vector<SchedaCalciatore.VotiAnno> items) {
                this.items = items;
                this.home = home;
            }

            /**
             * Looks up each row's views once when the row is inflated, so binding needs no lookups
             * apart from the bonus icons, which are found by name in onBindViewHolder.
             */
            public static class MyViewHolder extends RecyclerView.ViewHolder {

                private final TextView giornataText;
                private final TextView matchText;
                private final TextView voto1Text;
                private final ImageView voto1Icon;
                private final TextView voto2Text;
                private final ImageView voto2Icon;
                private final TextView voto3Text;
                private final ImageView voto3Icon;
                private final View rowView;

                public MyViewHolder(@NonNull View itemView) {
                    super(itemView);
                    giornataText = itemView.findViewById(R.id.scal_voti_ngio);
                    matchText = itemView.findViewById(R.id.scal_voti_match);
                    voto1Text = itemView.findViewById(R.id.scal_voto_1_voto);
                    voto1Icon = itemView.findViewById(R.id.scal_voto_1_icon);
                    voto2Text = itemView.findViewById(R.id.scal_voto_2_voto);
                    voto2Icon = itemView.findViewById(R.id.scal_voto_2_icon);
                    voto3Text = itemView.findViewById(R.id.scal_voto_3_voto);
                    voto3Icon = itemView.findViewById(R.id.scal_voto_3_icon);
                    rowView = itemView;
                }
            }

            /**
             * Inflates schede_cal_voti_list_item with the parent passed for layout parameters but
             * not attached, as RecyclerView requires.
             */
            @NonNull
            @Override
            public VotiAnnoAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.schede_cal_voti_list_item, parent, false);
                return new MyViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull VotiAnnoAdapter.MyViewHolder holder, int position) {
                SchedaCalciatore.VotiAnno at = items.get(position);
                // Matchday number followed by a dot, e.g. 12 becomes 12.
                holder.giornataText.setText(at.nGiornata + ".");
                // A homeOrAway value of exactly home puts the player's club first; anything else
                // puts the opponent first. The player's club is bold in both orders. The field
                // must be non-null.
                if (at.homeOrAway.equals("home")) {
                    holder.matchText.setText(Html.fromHtml("<b>" + at.nomeClubAbbr + "</b> - " + at.nomeClubAbbrOpponent));
                } else {
                    holder.matchText.setText(Html.fromHtml(at.nomeClubAbbrOpponent + " - <b>" + at.nomeClubAbbr + "</b>"));
                }

                // Holders are recycled, so all three vote texts and icons are cleared before
                // filling; otherwise a row could show another match's votes.
                holder.voto1Text.setText("");
                holder.voto1Icon.setImageDrawable(null);
                holder.voto2Text.setText("");
                holder.voto2Icon.setImageDrawable(null);
                holder.voto3Text.setText("");
                holder.voto3Icon.setImageDrawable(null);

                // Entries 1, 2 and 3 of giornali fill slots 1, 2 and 3. A v of -1 shows
                // senza_voto. A positive v is printed with up to two decimals and a US decimal
                // point (6.5 stays 6.5, 7.0 becomes 7, 5.75 stays 5.75). Zero and other negatives
                // leave the slot blank.
                if (at.giornali != null) {
                    if ((at.giornali.get(1)) != null) {
                        SchedaCalciatore.VotiGiornale vG = at.giornali.get(1);
                        if (vG != null) {
                            if (vG.v == -1) {
                                holder.voto1Text.setText(R.string.senza_voto);
                            } else {
                                if (vG.v > 0) {
                                    holder.voto1Text.setText(new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format((at.giornali.get(1)).v));
                                    holder.voto1Text.setTextColor(ContextCompat.getColor(home, Utils.getVotoColor((at.giornali.get(1)).v, 6, true)));
                                    // A positive vote gets the text colour from
                                    // Utils.getVotoColor(v, 6, true) and a fresh
                                    // bg_voto_live_shape drawable tinted with getVotoColor(v, 6,
                                    // false) through a SRC_ATOP colour filter.
                                    Drawable drawable = home.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    drawable.setColorFilter(ContextCompat.getColor(home, Utils.getVotoColor((at.giornali.get(1)).v, 6, false)), PorterDuff.Mode.SRC_ATOP);
                                    holder.voto1Icon.setImageDrawable(drawable);
                                }
                            }
                            // The text size is set to 12 whenever the entry exists, including for
                            // senza_voto and for blank zero votes.
                            holder.voto1Text.setTextSize(12);
                        }
                    }
                    if ((at.giornali.get(2)) != null) {
                        SchedaCalciatore.VotiGiornale vG = at.giornali.get(2);
                        if (vG != null) {
                            if (vG.v == -1) {
                                holder.voto2Text.setText(R.string.senza_voto);
                            } else {
                                if (vG.v > 0) {
                                    holder.voto2Text.setText(new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format((at.giornali.get(2)).v));
                                    holder.voto2Text.setTextColor(ContextCompat.getColor(home, Utils.getVotoColor((at.giornali.get(2)).v, 6, true)));
                                    Drawable drawable = home.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    drawable.setColorFilter(ContextCompat.getColor(home, Utils.getVotoColor((at.giornali.get(2)).v, 6, false)), PorterDuff.Mode.SRC_ATOP);
                                    holder.voto2Icon.setImageDrawable(drawable);
                                }
                            }
                            holder.voto2Text.setTextSize(12);
                        }
                    }
                    if ((at.giornali.get(3)) != null) {
                        SchedaCalciatore.VotiGiornale vG = at.giornali.get(3);
                        if (vG != null) {
                            if (vG.v == -1) {
                                holder.voto3Text.setText(R.string.senza_voto);
                            } else {
                                if (vG.v > 0) {
                                    holder.voto3Text.setText(new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format((at.giornali.get(3)).v));
                                    holder.voto3Text.setTextColor(ContextCompat.getColor(home, Utils.getVotoColor((at.giornali.get(3)).v, 6, true)));
                                    Drawable drawable = home.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    drawable.setColorFilter(ContextCompat.getColor(home, Utils.getVotoColor((at.giornali.get(3)).v, 6, false)), PorterDuff.Mode.SRC_ATOP);
                                    holder.voto3Icon.setImageDrawable(drawable);
                                }
                            }
                            holder.voto3Text.setTextSize(12);
                        }
                    }

                    // Bonus ids fill the views named scal_voti_bonus_icon_1 to
                    // scal_voti_bonus_icon_10. Slot i shows the bonus drawable for the i-th id and
                    // is cleared past the end of the list, so ids [3, 5] fill slots 1 and 2 and
                    // empty slots 3 to 10. Ids after the tenth are not shown, and a view not found
                    // is skipped.
                    if (at.bonuses != null) {
                        Vector<Integer> bVinner = at.bonuses.toVectorID();
                        for (int i = 0; i < 10; i++) {
                            ImageView bo = holder.rowView.findViewById(Utils.getIDFromString(home, "id", "scal_voti_bonus_icon_" + (i + 1)));
                            if (bo != null) {
                                bo.setImageDrawable(i < bVinner.size() ? Utils.loadDrawable(home, Utils.getIDFromString(home, "drawable", "drawable/bonus_" + bVinner.get(i))) : null);
                            }
                        }
                    }
                }
            }

            /**
             * The row count is the size of the shared Vector, so it follows every clear and addAll
             * VotiTask makes once the adapter has been notified.
             */
            @Override
            public int getItemCount() {
                return items.size();
            }
        }
    }

    /**
     * Notes page. When the guide is owned it shows the player's stored note and saves the edited
     * text to the local database on request.
     */
    public static class FragmentNote extends Fragment {
        private int position;
        private int type;
        private SchedaCalciatore scheda;
        private EditText noteField;
        private boolean wasVisible = false;

        /**
         * Stores position and type for onCreate; the note is read and written by the player id
         * found there.
         */
        public static FragmentNote create(int position, int type) {
            FragmentNote f = new FragmentNote();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("type", type);
            f.setArguments(args);
            return f;
        }

        /**
         * Resolves the player the same way as the host; the note text and the save key both come
         * from it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
            type = getArguments().getInt("type");
            switch (type) {
                case T_SCHEDA_ASTA: {
                    if (MercatoData.getInstance().mSvincolati.size() > 0)
                        scheda = MercatoData.getInstance().mSvincolati.get(position);
                    break;
                }
                case T_SCHEDA_DLG: {
                    if (GuidaData.getInstance().Schede.size() > 0)
                        scheda = GuidaData.getInstance().Schede.get(position);
                    break;
                }
                default: {
                    if (GuidaData.getInstance().Players.size() > 0)
                        scheda = GuidaData.getInstance().Players.get(position);
                    break;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scheda_cal_note, container, false);
            // Without the guide purchase only the promo button is wired, tagged gafCalciatoreNote,
            // and no note is loaded or saved.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton promo_btn = rootView.findViewById(R.id.gaf_scal_promo_btn);
                promo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafCalciatoreNote");
                    }
                });
            } else {
                LinearLayout panel_promo = rootView.findViewById(R.id.gaf_scal_panel_promo_guida);
                panel_promo.setVisibility(View.GONE);

                if (scheda != null) {
                    noteField = rootView.findViewById(R.id.gaf_scal_note_edit_text);
                    noteField.setText(scheda.getNote());
                    Button save = rootView.findViewById(R.id.gaf_scal_note_save_btn);
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty field is never written to the database. A save that
                            // setPlayerNote reports as successful shows the salvataggio_completato
                            // popup; a false result shows nothing.
                            if (noteField.getText().toString().length() > 0) {
                                if (DBManager.getInstance(getActivity()).setPlayerNote(scheda.getId(), noteField.getText().toString())) {
                                    Dialogs.Popup.getDialog(getActivity(), getString(R.string.salvataggio_completato)).show();
                                }
                            }
                        }
                    });
                }
            }
            return rootView;
        }

        /**
         * Sets wasVisible on the first hint that arrives while the view is shown with
         * isVisibleToUser true.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(true);
            if (isVisible() && isVisibleToUser) {
                if (!wasVisible) {
                    wasVisible = true;
                }
            }
        }
    }

    /**
     * Video page. When the guide is owned it renders embedded players for the player's stored
     * video ids in a WebView, or a fallback message when there are none.
     */
    public static class FragmentVideo extends Fragment {
        private int position;
        private int type;
        private SchedaCalciatore scheda;
        private boolean wasVisible = false;
        private ViewGroup rootView;
        private WebView webView;

        /**
         * Stores position and type for onCreate; the video ids come from the player resolved
         * there.
         */
        public static FragmentVideo create(int position, int type) {
            FragmentVideo f = new FragmentVideo();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("type", type);
            f.setArguments(args);
            return f;
        }

        /**
         * Resolves the player the same way as the host; its getVideoYT list drives the generated
         * page.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
            type = getArguments().getInt("type");
            switch (type) {
                case T_SCHEDA_ASTA: {
                    if (MercatoData.getInstance().mSvincolati.size() > 0)
                        scheda = MercatoData.getInstance().mSvincolati.get(position);
                    break;
                }
                case T_SCHEDA_DLG: {
                    if (GuidaData.getInstance().Schede.size() > 0)
                        scheda = GuidaData.getInstance().Schede.get(position);
                    break;
                }
                default: {
                    if (GuidaData.getInstance().Players.size() > 0)
                        scheda = GuidaData.getInstance().Players.get(position);
                    break;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scheda_cal_video, container, false);
            // Without the guide purchase only the promo button is wired, tagged
            // gafCalciatoreVideo, and the WebView is never loaded.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton promo_btn = rootView.findViewById(R.id.gaf_scal_promo_btn);
                promo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafCalciatoreVideo");
                    }
                });
            } else {
                LinearLayout panel_promo = rootView.findViewById(R.id.gaf_scal_panel_promo_guida);
                panel_promo.setVisibility(View.GONE);

                if (null != scheda) {
                    webView = rootView.findViewById(R.id.gaf_scal_video_webview);
                    webView.setWebViewClient(new WebViewClient() {
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });

                    // JavaScript is enabled because the embedded players need it to run.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                        }
                    });
                    String finishedHtml;

                    String html = "<html><body>";

                    // Each id becomes one full-width embed iframe, so two ids give two stacked
                    // iframes. A null or empty list writes a centred message instead. A
                    // JSONException from getVideoYT is printed, and whatever html was built up to
                    // then is still closed and loaded.
                    try {
                        if (scheda.getVideoYT() != null && scheda.getVideoYT().size() > 0) {
                            for(int i = 0; i < scheda.getVideoYT().size(); i++) {
                                html += "<iframe width=\"100%\" src=\"https://www.youtube.com/embed/"+scheda.getVideoYT().get(i)+"\" frameborder=\"0\"></iframe>";
                            }
                        } else {
                            html = "<html><body>";
                            html+= "<div style=\"margin: auto;\n" +
                                    "  width: 80%;\n" +
                                    "  padding: 10px;\"><p>Nessun video disponibile per questo calciatore</p>  " +
                                    "</div>";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Closes the body and html tags and hands the whole page to loadData as a
                    // text/html string with utf-8 encoding.
                    finishedHtml = html + "</body></html>";
                    webView.loadData(finishedHtml, "text/html", "utf-8");
                }
            }
            return rootView;
        }

        /**
         * On the first visible hint while the view is shown, sets wasVisible and calls
         * purchaseGuida(false), once per page instance.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(true);
            if (isVisible() && isVisibleToUser) {
                if (!wasVisible) {
                    wasVisible = true;
                    ((BeldaRixHome) getActivity()).purchaseGuida(false);
                }
            }
        }
    }

    /**
     * Updates page. When the guide is owned it lists the player's aggiornamenti in a
     * NotScrollableListView, one row per entry showing a label and rendered HTML.
     */
    public static class FragmentDesc extends Fragment {
        private int position;
        private int type;
        private SchedaCalciatore scheda;
        private boolean wasVisible = false;

        /**
         * Stores position and type for onCreate, in the same way as the other page factories.
         */
        public static FragmentDesc create(int position, int type) {
            FragmentDesc f = new FragmentDesc();
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putInt("type", type);
            f.setArguments(args);
            return f;
        }

        /**
         * Resolves the player the same way as the host; the list below reads its aggiornamenti.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
            type = getArguments().getInt("type");
            switch (type) {
                case T_SCHEDA_ASTA: {
                    if (MercatoData.getInstance().mSvincolati.size() > 0)
                        scheda = MercatoData.getInstance().mSvincolati.get(position);
                    break;
                }
                case T_SCHEDA_DLG: {
                    if (GuidaData.getInstance().Schede.size() > 0)
                        scheda = GuidaData.getInstance().Schede.get(position);
                    break;
                }
                default: {
                    if (GuidaData.getInstance().Players.size() > 0)
                        scheda = GuidaData.getInstance().Players.get(position);
                    break;
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_scheda_cal_desc, container, false);
            // Without the guide purchase only the promo button is wired, tagged gafCalciatoreDesc,
            // and the list gets no adapter.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton promo_btn = rootView.findViewById(R.id.gaf_scal_promo_btn);
                promo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafCalciatoreDesc");
                    }
                });
            } else {
                LinearLayout panel_promo = rootView.findViewById(R.id.gaf_scal_panel_promo_guida);
                panel_promo.setVisibility(View.GONE);

                if (null != scheda) {
                    // getAggiornamenti can throw JSONException, which is printed and leaves the
                    // list without an adapter; a null result also leaves it without one.
                    try {
                        if (scheda.getAggiornamenti() != null) {
                            NotScrollableListView aggiornamenti_list = rootView.findViewById(R.id.gaf_scal_desc_list);
                            AggiornamentiAdapter aAdapter = new AggiornamentiAdapter(getContext(), scheda.getAggiornamenti());
                            aggiornamenti_list.setAdapter(aAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return rootView;
        }

        /**
         * Sets wasVisible on the first hint that arrives while the view is shown with
         * isVisibleToUser true.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(true);
            if (isVisible() && isVisibleToUser) {
                if (!wasVisible) {
                    wasVisible = true;
                }
            }
        }

        /**
         * ArrayAdapter over the updates Vector. getView builds every row itself, so the -1
         * resource passed to super is never inflated by the base class.
         */
        static class AggiornamentiAdapter extends ArrayAdapter<SchedaCalciatore.Aggiornamento> {
            private final Context context;
            private final Vector<SchedaCalciatore.Aggiornamento> aggiornamenti;

            public AggiornamentiAdapter(Context context, Vector<SchedaCalciatore.Aggiornamento> aggiornamenti) {
                super(context, -1, aggiornamenti);
                this.context = context;
                this.aggiornamenti = aggiornamenti;
            }

            /**
             * Each call inflates a new schede_cal_desc_list_item row without reusing convertView.
             * It puts the entry's label in the title and its html, rendered through Html.fromHtml,
             * in the description.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.schede_cal_desc_list_item, parent, false);

                SchedaCalciatore.Aggiornamento ag = aggiornamenti.get(position);
                TextView text_top = rowView.findViewById(R.id.scal_desc_title);
                text_top.setText(ag.label);
                TextView text_bottom = rowView.findViewById(R.id.scal_desc_description);
                text_bottom.setText(Html.fromHtml(ag.html));
                return rowView;
            }
        }
    }
}
