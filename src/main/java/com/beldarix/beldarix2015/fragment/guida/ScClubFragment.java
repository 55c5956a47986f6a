/*
 * Shows the guide card for the club at one index of GuidaData's club list. The header shows name,
 * vote, stars, image, coach and formation, over a grid of starters laid out by the formation
 * string and a four-tab pager of child fragments. The index goes from create through the arguments
 * bundle into onCreate and on to each child fragment, and each child looks up the same club
 * itself. Between onAttach and onDetach the fragment observes UserData and GuidaData, and update
 * refreshes the tabs or hides the blur overlay. A leaderboard ad is loaded, and reloaded on tab
 * changes, only while purchaseNoAds is false.
 */
package com.beldarix.beldarix2015.fragment.guida;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.FilterArrayAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.SchedeCalciatoriArrayAdapter;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.guida.SchedaClub;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.NotScrollableListView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.tabs.TabLayout;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.json.JSONException;

/**
 * Implements Observer so that the UserData and GuidaData singletons can call update while the
 * fragment is attached.
 */
public class ScClubFragment extends Fragment implements Observer {

    /**
     * Set by the cast in onAttach and cleared in onDetach, so onResume, update and the tab
     * listener rely on the fragment being attached.
     */
    private BeldaRixHome homeActivity;
    /**
     * Index into GuidaData.getInstance().Clubs, read from the arguments in onCreate and handed on
     * unchanged to every child tab.
     */
    private int position;
    /**
     * Assigned in onCreateView only when the index is in range; otherwise it stays null, and
     * onResume then skips the analytics call.
     */
    private SchedaClub club;
    private BlurView blurView;
    /**
     * Kept in a field so update can call notifyDataSetChanged on it.
     */
    private ClubPagerAdapter pagerAdapter;
    private TeamGridAdapter gridAdapter;
    /**
     * Null until loadLeaderboardAd runs and reset to null in onDestroyView, which is why loadAd,
     * onPause and onResume all check it first.
     */
    private AdManagerAdView adViewLeaderboard;

    /**
     * Stores the club index in the arguments bundle rather than a field, because the framework
     * keeps arguments when it recreates the fragment.
     */
    public static ScClubFragment create(int position) {
        ScClubFragment fragment = new ScClubFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends a fresh request into the existing view; it does nothing when no-ads was purchased,
     * since loadLeaderboardAd never ran and the field is still null.
     */
    private void loadAd() {
        if (adViewLeaderboard != null) {
            AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
            adViewLeaderboard.loadAd(adRequest);
        }
    }

    /**
     * Binds the field to the layout's ad view and loads the first ad. The view is made visible
     * only in onAdLoaded, and a failed load changes nothing.
     */
    private void loadLeaderboardAd(ViewGroup rootView) {
        adViewLeaderboard = rootView.findViewById(R.id.adManagerAdViewLeaderboard);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adViewLeaderboard.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewLeaderboard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });
        adViewLeaderboard.loadAd(adRequest);
    }

    /**
     * The cast requires the host to be BeldaRixHome; a mismatch is rethrown as a
     * ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            homeActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }

        // Registration is paired with deleteObserver in onDetach. java.util.Observable ignores an
        // observer that is already in its set, so a repeated attach does not register twice.
        UserData.getInstance(homeActivity).addObserver(this);
        GuidaData.getInstance().addObserver(this);

    }

    /**
     * getArguments is non-null only when the fragment was built through create; position must be
     * read here because onCreateView uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_scheda_club, container, false);

        ViewPager pager = rootView.findViewById(R.id.gaf_sclub_pager);
        // Keeps one page on each side of the current tab alive.
        pager.setOffscreenPageLimit(1);
        // Uses the child fragment manager, so the tab fragments belong to this fragment and go
        // away with it.
        pagerAdapter = new ClubPagerAdapter(getChildFragmentManager());
        // Pages appear in the order they are added, and that order also sets the tab order. Each
        // page gets the same club index.
        pagerAdapter.addFragment(FragmentComeGioca.create(position), getString(R.string.come_gioca));
        pagerAdapter.addFragment(FragmentConsigli.create(position), getString(R.string.consigli));
        pagerAdapter.addFragment(FragmentRigoriPunizioni.create(position), getString(R.string.rig_pun));
        pagerAdapter.addFragment(FragmentRosa.create(position), getString(R.string.rosa));
        pager.setAdapter(pagerAdapter);

        TabLayout tabLayout = rootView.findViewById(R.id.gaf_sclub_tabs);
        // Every tab selection requests a new leaderboard ad, unless the no-ads purchase is active.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!homeActivity.purchaseNoAds())
                    loadAd();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Builds the tabs from the adapter's getPageTitle values.
        tabLayout.setupWithViewPager(pager);

        TextView name = rootView.findViewById(R.id.tm_item_name);
        TextView vote = rootView.findViewById(R.id.tm_item_votoFP);
        ImageView stars = rootView.findViewById(R.id.tm_item_stars);
        ImageView clubImage = rootView.findViewById(R.id.tm_item_img);
        final RecyclerView teamGrid = rootView.findViewById(R.id.gaf_sclub_field);

        // Uses 60 spans so that rows of 1 to 6 players split the width exactly. Vertical scrolling
        // is off, so the field grid never scrolls on its own.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 60) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // 60-column grid: one full row for the goalkeeper, then each schema line shares a row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // The position parameter here is the adapter item index, not the club index field.
            // club.schema is split on hyphens on every call. Worked trace for "3-5-2": item 0
            // gives 60, items 1-3 give 20, items 4-8 give 12, items 9-10 give 30, and item 11
            // fails every test and throws. For "4-2-3-1", the fourth number fills the last row:
            // item 10 gives 60/1 = 60.
            @Override
            public int getSpanSize(int position) {
                String[] schema = club.schema.split("\\-");
                // A formation with fewer than three parts is treated as 4-3-3.
                if (schema.length < 3)
                    schema = new String[]{"4", "3", "3"};
                int numDef = Integer.parseInt(schema[0]);
                int numCent = Integer.parseInt(schema[1]);
                int numAtt = Integer.parseInt(schema[2]);
                int numAtt2 = 0;
                if (schema.length > 3)
                    numAtt2 = Integer.parseInt(schema[3]);

                // Item 0 is the single full-width first row.
                if (position < 1)
                    return 60;
                // Each bound adds the previous lines' counts, so items fall into consecutive rows.
                // A count such as 7 gives 60/7 = 8 spans, and the row keeps 4 spans unused.
                if (position < numDef + 1)
                    return 60 / numDef;
                if (position < numCent + numDef + 1)
                    return 60 / numCent;
                if (position < numAtt + numCent + numDef + 1)
                    return 60 / numAtt;
                if (position < numAtt2 + numAtt + numCent + numDef + 1)
                    return 60 / numAtt2;
                // Reached only for items beyond the total count that the formation describes.
                throw new IllegalStateException("internal error");
            }
        });
        teamGrid.setLayoutManager(layoutManager);

        TextView coach = rootView.findViewById(R.id.gaf_sclub_allenatore);
        TextView schema = rootView.findViewById(R.id.gaf_sclub_schema);

        // For an out-of-range index or a null entry, the header keeps its layout defaults, the
        // grid gets no adapter and club stays null.
        if (position < GuidaData.getInstance().Clubs.size()) {

            club = GuidaData.getInstance().Clubs.get(position);
            if (club != null) {
                name.setText(club.nome);
                vote.setText(String.valueOf(club.voto_beldarix));

                coach.setText(club.getAllenatore());
                schema.setText(club.getSchema());

                // The drawable names are built from the star count and the club id.
                stars.setImageDrawable(Utils.loadDrawable(getActivity(), "drawable/scheda_club_stella_" + club.stelle));

                clubImage.setImageDrawable(Utils.loadDrawable(getActivity(), "drawable/img_scheda_club_" + club.getId()));

                // Any exception while building the adapter from the starters is printed, and the
                // grid is left without an adapter.
                try {
                    gridAdapter = new TeamGridAdapter(getActivity(), club.getTitolari());
                    teamGrid.setAdapter(gridAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // The blur covers the whole root view with auto update turned off. Its visibility is set
        // later, in onResume and update.
        blurView = rootView.findViewById(R.id.blurView);
        ViewGroup blurRootView = rootView;

        blurView.setupWith(blurRootView)
                .setBlurAlgorithm(new RenderScriptBlur(homeActivity))
                .setBlurRadius(5f)
                .setBlurAutoUpdate(false)
                .setHasFixedTransformationMatrix(false);

        // When no-ads was purchased, the ad view is never bound and adViewLeaderboard stays null.
        if (!homeActivity.purchaseNoAds()) {
            loadLeaderboardAd(rootView);
        }
        return rootView;
    }

    /**
     * Pauses the ad before the superclass pauses the fragment.
     */
    @Override
    public void onPause() {
        if (adViewLeaderboard != null)
            adViewLeaderboard.pause();
        super.onPause();
    }

    /**
     * Destroys the ad and nulls the field, so that loadAd, onPause and onResume skip it until a
     * new view builds another.
     */
    @Override
    public void onDestroyView() {
        if (adViewLeaderboard != null) {
            adViewLeaderboard.destroy();
            adViewLeaderboard = null;
        }
        super.onDestroyView();
    }

    /**
     * Undoes the registrations from onAttach. homeActivity is null after this point, so no
     * callback may use it.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        UserData.getInstance(homeActivity).deleteObserver(this);
        GuidaData.getInstance().deleteObserver(this);
        homeActivity = null;
    }

    /**
     * Visibility is re-checked on every resume, so the overlay follows the current result of
     * purchaseGuida(true) each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adViewLeaderboard != null)
            adViewLeaderboard.resume();

        // The screen is reported only when onCreateView found a club at this position.
        if (club != null)
            Analytics.Screen.with(homeActivity).name("s_gafClub").param("nomeClub", club.nome).send();

        // Shows the blur overlay when purchaseGuida(true) returns false and removes it from layout
        // otherwise.
        if (!homeActivity.purchaseGuida(true)) {
            blurView.setVisibility(View.VISIBLE);
        } else {
            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills in step, so index i
     * in both lists refers to the same tab.
     */
    static class ClubPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ClubPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Returning POSITION_NONE marks every page as changed. After notifyDataSetChanged, the
         * pager tears down and re-adds each page, so the tabs rebuild their views and call
         * purchaseGuida again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Returns the stored instance. FragmentPagerAdapter calls this only when its manager holds
         * no fragment for that page yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Casts data to Integer, so each notification from these observables must carry an Integer. A
     * code of 0 from UserData rebuilds the tabs, and a code of 1 from GuidaData hides the blur.
     * Other codes are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof UserData && (Integer) data == 0) {
            if (pagerAdapter != null)
                pagerAdapter.notifyDataSetChanged();
        }

        if (observable instanceof GuidaData && (Integer) data == 1) {
            blurView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the club index this page was created with.
     */
    public int getPageNumber() {
        return position;
    }

    /**
     * First tab. When purchaseGuida(false) is true it shows updates, flash news, signings and
     * departures; otherwise it shows only the promo panel.
     */
    public static class FragmentComeGioca extends Fragment {

        private int position;
        private SchedaClub club;

        public static FragmentComeGioca create(int position) {
            FragmentComeGioca fragment = new FragmentComeGioca();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Reads the index before calling the superclass; the order does not matter, because
            // the superclass call does not use these fields.
            position = getArguments().getInt("position");

            // Uses the same bounds check as the parent, so an out-of-range index leaves club null
            // and the content panels untouched.
            club = GuidaData.getInstance().Clubs.size() > position ? GuidaData.getInstance().Clubs.get(position) : null;

            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_scheda_club_comegioca, container, false);
            // While purchaseGuida(false) is false, the content panels stay as inflated, and the
            // promo button opens the purchase activity with the "gafClubComeGioca" label.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton button = rootView.findViewById(R.id.gaf_scal_promo_btn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafClubComeGioca");
                    }
                });
            } else {

                LinearLayout panelPromoGuida = rootView.findViewById(R.id.gaf_sclub_panel_promo_guida);
                panelPromoGuida.setVisibility(View.GONE);

                LinearLayout comeGiocaFlashNewsPanel = rootView.findViewById(R.id.gaf_sclub_comegioca_flashnews_panel);
                TextView comeGiocaFlashNews = rootView.findViewById(R.id.gaf_sclub_comegioca_flashnews);
                LinearLayout comeGiocaAcquistiPanel = rootView.findViewById(R.id.gaf_sclub_comegioca_acquisti_panel);
                TextView comeGiocaAcquisti = rootView.findViewById(R.id.gaf_sclub_comegioca_acquisti);
                LinearLayout comeGiocaCessioniPanel = rootView.findViewById(R.id.gaf_sclub_comegioca_cessioni_panel);
                TextView comeGiocaCessioni = rootView.findViewById(R.id.gaf_sclub_comegioca_cessioni);

                if (club != null) {
                    // Panels are filled in order, and a JSONException aborts the rest. For
                    // example, flash news without an "html" key throws at getString, so the
                    // signings and departures panels are neither filled nor hidden.
                    try {
                        if (club.getAggiornamenti() != null) {
                            NotScrollableListView list = rootView.findViewById(R.id.gaf_sclub_comegioca_list);
                            list.setAdapter(new AggiornamentiAdapter(getContext(), club.getAggiornamenti()));
                        }

                        if (club.getFlashNews() != null)
                            comeGiocaFlashNews.setText(Html.fromHtml(club.getFlashNews().getString("html")));
                        else
                            comeGiocaFlashNewsPanel.setVisibility(View.GONE);

                        // getAcquisti is not null-checked; an empty string hides the panel instead
                        // of showing it blank.
                        if (club.getAcquisti().length() > 0)
                            comeGiocaAcquisti.setText(Html.fromHtml(club.getAcquisti()));
                        else
                            comeGiocaAcquistiPanel.setVisibility(View.GONE);

                        if (club.getCessioni().length() > 0)
                            comeGiocaCessioni.setText(Html.fromHtml(club.getCessioni()));
                        else
                            comeGiocaCessioniPanel.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return rootView;
        }

        /**
         * The resource id -1 is never used for inflation, because getView inflates its own row
         * layout.
         */
        static class AggiornamentiAdapter extends ArrayAdapter<SchedaClub.Aggiornamento> {
            private final Context context;
            private final Vector<SchedaClub.Aggiornamento> aggiornamenti;

            public AggiornamentiAdapter(Context context, Vector<SchedaClub.Aggiornamento> aggiornamenti) {
                super(context, -1, aggiornamenti);
                this.context = context;
                this.aggiornamenti = aggiornamenti;
            }

            /**
             * Inflates a new row on every call and does not reuse convertView. The label is set as
             * plain text and the body is parsed as HTML.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.schede_club_comegioca_list_item, parent, false);
                SchedaClub.Aggiornamento aggiornamento = aggiornamenti.get(position);
                TextView title = rowView.findViewById(R.id.scal_desc_title);
                TextView description = rowView.findViewById(R.id.scal_desc_description);
                title.setText(aggiornamento.label);
                description.setText(Html.fromHtml(aggiornamento.html));
                return rowView;
            }
        }
    }

    /**
     * Second tab, showing the revelation and disappointment texts when the guide purchase check
     * passes.
     */
    public static class FragmentConsigli extends Fragment {

        private int position;
        private SchedaClub club;

        public static FragmentConsigli create(int position) {
            FragmentConsigli fragment = new FragmentConsigli();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            position = getArguments().getInt("position");

            club = GuidaData.getInstance().Clubs.size() > position ? GuidaData.getInstance().Clubs.get(position) : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_scheda_club_consigli, container, false);
            // Same promo gating as the first tab, with the "gafClubConsigli" label.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton button = rootView.findViewById(R.id.gaf_scal_promo_btn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafClubConsigli");
                    }
                });
            } else {

                LinearLayout panelPromoGuida = rootView.findViewById(R.id.gaf_sclub_panel_promo_guida);
                panelPromoGuida.setVisibility(View.GONE);

                LinearLayout consigliRivelazionePanel = rootView.findViewById(R.id.gaf_sclub_consigli_rivelazione_panel);
                TextView consigliRivelazione = rootView.findViewById(R.id.gaf_sclub_consigli_rivelazione);
                LinearLayout consigliDelusionePenale = rootView.findViewById(R.id.gaf_sclub_consigli_delusione_panel);
                TextView consigliDelusione = rootView.findViewById(R.id.gaf_sclub_consigli_delusione);

                // A null club, a null text or an empty text all hide the panel, so only non-empty
                // text is shown.
                if (club != null && club.getRivelazione() != null && club.getRivelazione().length() > 0) {
                    consigliRivelazione.setText(Html.fromHtml(club.getRivelazione()));
                } else {
                    consigliRivelazionePanel.setVisibility(View.GONE);
                }

                if (club != null && club.getDelusione() != null && club.getDelusione().length() > 0) {
                    consigliDelusione.setText(Html.fromHtml(club.getDelusione()));
                } else {
                    consigliDelusionePenale.setVisibility(View.GONE);
                }
            }

            return rootView;
        }
    }

    /**
     * Third tab, showing set-piece notes and penalty takers.
     */
    public static class FragmentRigoriPunizioni extends Fragment {

        private int position;
        private SchedaClub club;

        public static FragmentRigoriPunizioni create(int position) {
            FragmentRigoriPunizioni fragment = new FragmentRigoriPunizioni();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            position = getArguments().getInt("position");

            club = GuidaData.getInstance().Clubs.size() > position ? GuidaData.getInstance().Clubs.get(position) : null;

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final ViewGroup rootView = (ViewGroup) inflater
                    .inflate(R.layout.fragment_scheda_club_rigoripuniz,
                            container, false);
            // Same promo gating, with the "gafClubRigoriPunizioni" label.
            if (!((BeldaRixHome) getActivity()).purchaseGuida(false)) {
                ImageButton button = rootView.findViewById(R.id.gaf_scal_promo_btn);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((BeldaRixHome) getActivity()).startPurchaseActivity("gafClubRigoriPunizioni");
                    }
                });
            } else {
                LinearLayout panelPromoGuida = rootView.findViewById(R.id.gaf_sclub_panel_promo_guida);
                panelPromoGuida.setVisibility(View.GONE);

                LinearLayout rigoripunizRigoristiPanel = rootView.findViewById(R.id.gaf_sclub_rigoripuniz_rigoristi_panel);
                TextView rigoripunizRigoristi = rootView.findViewById(R.id.gaf_sclub_rigoripuniz_rigoristi);
                LinearLayout rigoripunizPunizioniPanel = rootView.findViewById(R.id.gaf_sclub_rigoripuniz_punizioni_panel);
                TextView rigoripunizPunizioni = rootView.findViewById(R.id.gaf_sclub_rigoripuniz_punizioni);

                if (club != null) {

                    // getCalciPiazzati is called without a null check; an empty string hides the
                    // panel.
                    if (club.getCalciPiazzati().length() > 0) {
                        rigoripunizPunizioni.setText(Html.fromHtml(club.getCalciPiazzati()));
                    } else {
                        rigoripunizPunizioniPanel.setVisibility(View.GONE);
                    }

                    // Collects the taker names, each followed by a line break, in the order the
                    // database returns the records.
                    String rigoristi = "";
                    try {

                        // The ids are resolved through DBManager. If the lookup returns no
                        // records, the string stays empty and the panel is shown with no text.
                        if (club.getIdRigoristi() != null && club.getIdRigoristi().size() > 0) {
                            Vector<SchedaCalciatore> schede = DBManager.getInstance(getActivity()).getScCalciatoriByIds(
                                    club.getIdRigoristi().toArray(new String[0]), true);
                            for (int i = 0; i < schede.size(); i++) {
                                SchedaCalciatore scheda = schede.get(i);
                                rigoristi += scheda.getCalciatore() + "<br>";
                            }
                            rigoripunizRigoristi.setText(Html.fromHtml(rigoristi));
                        } else {
                            rigoripunizRigoristiPanel.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // Any failure is printed, and the takers panel is left as inflated,
                        // neither filled nor hidden.
                        e.printStackTrace();
                    }
                }

            }

            return rootView;
        }
    }

    /**
     * Adapter for the field grid. Item i is the i-th string in the starters list, and the span
     * lookup above places it in its row.
     */
    class TeamGridAdapter extends RecyclerView.Adapter<TeamGridAdapter.GridViewHolder> {

        private Vector<String> gridData;
        private List<String> players;
        private Context context;

        public TeamGridAdapter(Context context, List<String> players) {
            this.gridData = new Vector<>();
            this.context = context;
            this.players = players;
        }

        @Override
        public TeamGridAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell inflates the same item layout; there is only one view type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schede_club_grid_list_item, null);
            return new TeamGridAdapter.GridViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TeamGridAdapter.GridViewHolder holder, int position) {
            // The position is handed to bind but is not used there.
            holder.bind(players.get(position), position);
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        class GridViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            GridViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.gaf_sclub_grid_textview);
            }

            /**
             * Reapplies the styling on every bind, because holders are recycled. Commas become
             * line breaks: "A,B" shows as "A" above "B".
             */
            void bind(String player, int position) {
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                textView.setShadowLayer(2, 1, 1, ContextCompat.getColor(context, R.color.greyDark));

                textView.setPadding(0, 0, 0, 0);
                textView.setText(Html.fromHtml(player.replace(",", "<br>")));
            }
        }
    }

    /**
     * Fourth tab. It lists the club's players from GuidaData's shared Players and Filter, and
     * opens a player card when a row is tapped.
     */
    public static class FragmentRosa extends Fragment {

        private int position;
        private SchedaClub club;
        private EmptyRecyclerView recyclerView;

        private FilterArrayAdapter filterAdapter;
        private SchedeCalciatoriArrayAdapter playersAdapter;

        public static FragmentRosa create(int position) {
            FragmentRosa fragment = new FragmentRosa();
            Bundle args = new Bundle();
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            position = getArguments().getInt("position");
            // A null club leaves only the inflated layout, with no request and no list adapter.
            club = GuidaData.getInstance().Clubs.size() > position ? GuidaData.getInstance().Clubs.get(position) : null;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_scheda_club_rosa, container,
                    false);

            if (club != null) {
                // Calls GuidaData.doGetSchedeRosaClub with the club id before the list is built.
                GuidaData.doGetSchedeRosaClub(getActivity(), club.getId());

                recyclerView = (EmptyRecyclerView) rootView
                        .findViewById(R.id.gaf_sclub_cal_list);
                recyclerView.setHasFixedSize(true);
                // Passes GuidaData's Players and Filter objects themselves, with mode 1, to the
                // list adapter.
                playersAdapter = new SchedeCalciatoriArrayAdapter((BeldaRixHome) getActivity(),
                        GuidaData.getInstance().Players,
                        GuidaData.getInstance().Filter,
                        1);
                playersAdapter.setOnItemClickListener(new OnItemClickListener() {
                    // Here position is the tapped row index, not the club index field. It is
                    // passed to ScCalciatorePagerFragment.create together with 2.
                    @Override
                    public void onItemClick(View item, int position) {
                        ((BeldaRixHome) getActivity()).showFragment(ScCalciatorePagerFragment.create(position, 2));
                    }
                });
                recyclerView.setAdapter(playersAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The empty view shows the no_players_found text when the adapter has no items.
                recyclerView.setEmptyView(rootView.findViewById(R.id.emptyview), R.string.no_players_found);

                // Builds the filter adapter from GuidaData's Filter with true.
                filterAdapter = new FilterArrayAdapter((BeldaRixHome) getActivity());
                filterAdapter.build(GuidaData.getInstance().Filter, true);
            }

            return rootView;
        }

    }
}
