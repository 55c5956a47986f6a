/*
 * A ViewPager2 shows one page per entry in MercatoData's mSquadre, with a tab strip whose custom
 * tab views summarise each entry's role counts, credits and maximum offer. The fragment observes
 * the MercatoData singleton from onAttach to onDetach, and on update codes 1 or 3 it rebuilds the
 * tabs and notifies the adapter, so the pages follow the shared data. onCreate reads the arguments
 * written by create. onCreateView builds the pager, tabs and arrow indicator, optionally loads an
 * ad, and in standalone mode stores the argument squadra on MercatoData before requesting the
 * rose. Menu actions page through the items, share plain-text summaries built from mLega, mSquadre
 * and mRose, or refresh.
 */
package com.beldarix.beldarix2015.fragment.mercato;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Lega;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.mercato.MercatoLega;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Constants;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.CenteringTabLayout;
import com.beldarix.beldarix2015.view.ViewPager2ArrowIndicator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class MercatoRosePagerFragment extends Fragment implements Observer {

    private static final String TAG = MercatoRosePagerFragment.class.toString();

    /**
     * Initial page index from the arguments; applied once in onCreateView, after which the pager's
     * own current item is the source of truth.
     */
    private int position;
    private ViewPager2 pager;
    private CenteringTabLayout tabLayout;
    private ViewPager2ArrowIndicator arrowIndicator;
    private TeamPagerAdapter adapter;
    /**
     * Kept so attachTabs can detach the previous mediator before binding a new one.
     */
    private TabLayoutMediator tabMediator;
    private BeldaRixHome activity;
    private AdManagerAdView adView;
    /**
     * Argument entry: its isLocal() picks the analytics label and the tab image style, and its ID
     * marks the matching tab with the own-team drawable.
     */
    private Squadra squadra;
    private boolean standalone;

    public static MercatoRosePagerFragment create(int position, Squadra squadra, boolean standalone) {
        MercatoRosePagerFragment f = new MercatoRosePagerFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putSerializable("fsquadra", squadra);
        b.putSerializable("standalone", standalone);
        f.setArguments(b);
        return f;
    }

    /**
     * Starts with a header line holding the league name and two blank lines, then appends each
     * entry's text in mSquadre order, each followed by two newlines.
     */
    private String buildLeagueShareText() {
        Lega mMercatoLega = MercatoData.getInstance().mLega;
        Vector<Squadra> squadre = MercatoData.getInstance().mSquadre;
        StringBuilder shareText = new StringBuilder();
        shareText.append("Lega: " + mMercatoLega.nome + "\n");
        shareText.append("\n\n");

        for (int i = 0; i < squadre.size(); i++) {
            shareText.append(buildTeamShareText(i));
            shareText.append("\n");
            shareText.append("\n");
        }
        return shareText.toString();
    }

    /**
     * Takes the entry at the given index in mSquadre and its roster from mRose keyed by getID().
     * Each player line is the Ruoli_s label at id_ruolo, then the name, then the price in
     * parentheses. The header shows crediti plus additionalCredits: for example 120 and 5 give
     * "(crediti rimanenti:125)".
     */
    private String buildTeamShareText(int position) {
        StringBuilder shareText = new StringBuilder();
        MercatoLega mMercatoLega = MercatoData.getInstance().mLega;
        Squadra squadra = MercatoData.getInstance().mSquadre.get(position);
        Vector<Calciatore> rosa = MercatoData.getInstance().mRose.get(squadra.getID());
        StringBuilder acquistati = new StringBuilder();
        for (Calciatore c : rosa) {
            acquistati.append(Constants.Ruoli_s[c.id_ruolo] + " - " + c.calciatore + " (" + c.prezzo + ")");
            acquistati.append("\n");
        }
        shareText.append(squadra.name + " (crediti rimanenti:" + (squadra.crediti + squadra.additionalCredits) + ")");
        shareText.append("\n");
        shareText.append(acquistati);
        return shareText.toString();
    }

    /**
     * The ad view is made visible only from onAdLoaded, so it stays in its layout state if no ad
     * arrives; the field is kept so onDestroyView can destroy it.
     */
    private void loadAd(ViewGroup viewGroup) {
        adView = viewGroup.findViewById(R.id.adManagerAdView_LBRose);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * A fresh mediator regenerates every tab through configureTab. The old one is detached first
     * so two mediators never drive the same tab layout. Binding errors from the arrow indicator
     * are printed rather than thrown, so they cannot abort view creation or an update.
     */
    private void attachTabs() {
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = new TabLayoutMediator(tabLayout, pager, this::configureTab);
        tabMediator.attach();
        try {
            arrowIndicator.bind(pager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The host must be BeldaRixHome; any other host fails here at attach time.
        try {
            this.activity = (BeldaRixHome) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onViewSelected");
        }
        // Observation lasts from attach to detach, so update can arrive before onCreateView has
        // built the adapter; update checks for that.
        MercatoData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; create always sets them.
        position = getArguments().getInt("position");
        squadra = (Squadra) getArguments().getSerializable("fsquadra");
        standalone = getArguments().getBoolean("standalone");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mercato_team_list_ab_menu, menu);
        MenuItem filterMenuItem = menu.findItem(R.id.action_filter);
        // The filter action from the shared menu resource is hidden on this screen.
        if (filterMenuItem != null) filterMenuItem.setVisible(false);
        if (squadra != null) {
            // set title
            activity.setTitle(this, getString(R.string.rose), "");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing the tabs and the pager.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pager_rose, container, false);
        pager = rootView.findViewById(R.id.view_pager);
        adapter = new TeamPagerAdapter(this);
        pager.setAdapter(adapter);
        // Jumps straight to the requested page without a smooth-scroll animation; it runs after
        // setAdapter so the pager has items to select.
        pager.setCurrentItem(position, false);
        tabLayout = rootView.findViewById(R.id.viewpagertab);
        arrowIndicator = rootView.findViewById(R.id.viewPagerArrowIndicator);
        // Needs tabLayout, pager and arrowIndicator to be assigned first, which is why it comes
        // after the lookups.
        attachTabs();

        // Ads are requested only when the host reports that the no-ads purchase is absent.
        if (!activity.purchaseNoAds()) {
            // load ad
            loadAd(rootView);
        }

        if (standalone) {
            // load rose only when standalone
            MercatoData.getInstance().mSquadra = squadra;
            // The shared mSquadra is set before the request is issued; the refresh action reissues
            // the same request with true.
            MercatoData.doGetRose(activity, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Destroying and nulling the ad view releases it with the view hierarchy and prevents a
        // second destroy on a later call.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MercatoData.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_previous:
                // Previous and next are clamped to 0 and getItemCount() - 1, so on the first page
                // previous does nothing, and with three entries next stops at index 2.
                if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
                return true;
            case R.id.action_next:
                if (pager.getCurrentItem() < adapter.getItemCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                return true;
            case R.id.action_share_team:
                // The analytics label depends on the argument entry, while the shared text is for
                // whichever page is currently shown.
                String legaType = this.squadra.isLocal() ? "offline" : "online";
                activity.startShareIntent(buildTeamShareText(pager.getCurrentItem()));
                Analytics.Event.with(activity)
                        .name("e_shareRose")
                        .param("legaType", legaType)
                        .param("what", "rosaSquadra")
                        .send();
                return true;
            case R.id.action_share_league:
                legaType = this.squadra.isLocal() ? "offline" : "online";
                activity.startShareIntent(buildLeagueShareText());
                Analytics.Event.with(activity)
                        .name("e_shareRose")
                        .param("legaType", legaType)
                        .param("what", "roseLega")
                        .send();
                return true;
            case R.id.action_refresh:
                // When not standalone, refresh is not consumed and falls through to the superclass
                // handler.
                if (standalone) {
                    MercatoData.doGetRose(activity, true);
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.Screen.with(activity)
                .name("s_rose")
                .referral(standalone ? "dashMercato" : "svincolati")
                .send();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Notifications are expected to carry an Integer code; only 1 and 3 trigger a rebuild and
        // any other code is ignored.
        Integer code = (Integer) arg;
        if (code == 1 || code == 3) {
            // A null adapter means the view has not been created yet, so there is nothing to
            // refresh.
            if (adapter != null) {
                // Tabs are rebuilt so their custom views show the new counts and credits, and the
                // notification then refreshes the pages and the item count.
                attachTabs();
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setCustomView(adapter.createTabView(position));
    }

    /**
     * The item count is read live from mSquadre, so positions in the tabs, pages and share text
     * all index the same list.
     */
    private class TeamPagerAdapter extends FragmentStateAdapter {

        public TeamPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        /**
         * Builds a standalone tab view from the entry at this index. If the argument entry is
         * local, a built-in drawable is used and the own-team one is chosen when the IDs match.
         * Otherwise a non-null stemma is loaded by Picasso into a square with rounded corners,
         * using a placeholder while loading and on error. With no stemma, the server drawable is
         * shown.
         */
        public View createTabView(int position) {
            MercatoLega mMercatoLega = MercatoData.getInstance().mLega;
            Squadra squadra = MercatoData.getInstance().mSquadre.get(position);

            View tabView = LayoutInflater.from(activity)
                    .inflate(R.layout.mercato_rose_tab_item, null);

            TextView teamName = tabView.findViewById(R.id.teamName);
            ImageView teamImage = tabView.findViewById(R.id.teamImage);
            TextView teamPValue = tabView.findViewById(R.id.fanta_team_P_value);
            TextView teamDValue = tabView.findViewById(R.id.fanta_team_D_value);
            TextView teamCValue = tabView.findViewById(R.id.fanta_team_C_value);
            TextView teamAValue = tabView.findViewById(R.id.fanta_team_A_value);
            TextView teamMaxOfferta = tabView.findViewById(R.id.fanta_team_maxofferta);
            View teamMaxOffertaLine = tabView.findViewById(R.id.fanta_team_maxofferta_line);
            TextView teamCredits = tabView.findViewById(R.id.fanta_team_credits);
            TextView tabViewHeader_roles_hader = tabView.findViewById(R.id.roles_header);

            teamName.setText(squadra.name);

            // update team image
            int chachedTeamImageSizeDp = 32;
            if (MercatoRosePagerFragment.this.squadra.isLocal()) {
                teamImage.setImageResource(squadra.getID() == MercatoRosePagerFragment.this.squadra.getID() ? R.drawable.my_squadra : R.drawable.squadra);
            } else if (squadra.stemma != null) {
                // With chachedTeamImageSizeDp = 32, the image is requested at 32dp converted to
                // pixels on both sides before centre-cropping.
                int sizeInPx = Utils.dpToPx(chachedTeamImageSizeDp);
                Picasso.get()
                        .load(squadra.stemma)
                        .resize(sizeInPx, sizeInPx)
                        .centerCrop()
                        .placeholder(R.drawable.my_squadra_server)
                        .error(R.drawable.my_squadra_server)
                        .transform(new RoundedCornersTransformation(Utils.dpToPx(3), 0))
                        .into(teamImage);
            } else {
                teamImage.setImageResource(R.drawable.my_squadra_server);
            }

            teamPValue.setText("" + squadra.portieri);
            teamDValue.setText("" + squadra.difensori);
            teamCValue.setText("" + squadra.centrocampisti);
            teamAValue.setText("" + squadra.attaccanti);
            tabViewHeader_roles_hader.setText(R.string.acquistati);
            // Shown credits match the share text: crediti plus additionalCredits.
            teamCredits.setText("" + (squadra.crediti + squadra.additionalCredits));
            // A positive getMaxOfferta(0, 0) is shown as the value; zero or less shows the warning
            // string instead. The resource is parsed as HTML.
            teamMaxOfferta.setText(Html.fromHtml(getResources().getString(R.string.maxofferta_is, (squadra.getMaxOfferta(0, 0) > 0) ? squadra.getMaxOfferta(0, 0) : getResources().getString(R.string.warning))));
            // The maximum-offer row and its divider are hidden in standalone mode.
            teamMaxOfferta.setVisibility(standalone ? View.GONE : View.VISIBLE);
            teamMaxOffertaLine.setVisibility(standalone ? View.GONE : View.VISIBLE);

            return tabView;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page gets only its index and the standalone flag and reads its data from the
            // shared singleton.
            return MercatoRoseFragment.create(position, standalone);
        }

        @Override
        public int getItemCount() {
            return MercatoData.getInstance().mSquadre.size();
        }
    }
}
