/*
 * Builds the league management home screen: a team header, a snapping horizontal carousel of top
 * player cards, three navigation dashboards and an ad banner. The league id and type are read from
 * the arguments in onCreate. Type 1 picks the market tag sets, titles and button labels; other
 * values pick the quotation and league-admin variants. onCreate loads the top players from
 * DBManager before onCreateView builds the carousel from them. Each dashboard item and button
 * forwards a Fragments.Tag to the host's onNavigationItemSelected. Ads appear only when the host
 * reports no no-ads purchase.
 */
package com.beldarix.beldarix2015.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.DashboardAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.SchedeCarouselAdapter;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.fragment.guida.ScCalciatorePagerDialogFragment;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.nav.NavigationItem;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.SpanningLinearLayoutManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Vector;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class HomeAreaMercatoFragment extends Fragment
{
    public static final String TAG = "HomeAreaMercatoFragment";
    /**
     * League type from the arguments. 1 selects the market variants, and any other value selects
     * the quotation and league-admin variants.
     */
    public int mTipoLega;
    private long leagueId;
    public BeldaRixHome mActivity;
    /**
     * Banner view. onDestroyView destroys it and clears the field.
     */
    private AdManagerAdView adView;

    /**
     * Player ids in the same order as calciatori. The whole array is passed to the form request
     * when a carousel card is tapped.
     */
    private Integer[] calciatoriIds;
    private SchedeCarouselAdapter carouselAdapter;
    private RecyclerView carouselView;
    private TextView titleView;
    private Vector<SchedaCalciatore> calciatori;

    /**
     * Loads a banner into the layout's ad view and makes the view visible only once the listener
     * reports a loaded ad.
     */
    private void setupAdView(ViewGroup view)
    {
        adView = view.findViewById(R.id.adManagerAdView_AreaMercato);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Each tag array below feeds one dashboard through setupDashboard, which drops entries that
     * Fragments hides for the current team.
     */
    private static Fragments.Tag[] rosaTags =
            { Fragments.Tag.SVINCOLATI,
                    Fragments.Tag.ROSE,
                    Fragments.Tag.TRASFERIMENTI,
            };
    private static Fragments.Tag[] mercatoTags =
            { Fragments.Tag.ASTA_LIVE,
                    Fragments.Tag.BUSTA_CHIUSA,
                    Fragments.Tag.MERCATO_SVINCOLATI_ASTA,
                    Fragments.Tag.SCAMBI,
            };
    private static Fragments.Tag[] adminMercatoTags =
            {
                    Fragments.Tag.IMPOSTAZIONI_MERCATO_ADMIN,
                    Fragments.Tag.MODIFICA_RUOLI,
                    Fragments.Tag.CESSIONI_PREASTA,
                    Fragments.Tag.CREDITI_EXTRA,
                    Fragments.Tag.MODIFICA_ACQUISTI,
                    Fragments.Tag.SCHIERABILITA_CALCIATORI,
            };
    private static Fragments.Tag[] quotazioneTags =
    {
            Fragments.Tag.MERCATO_SVINCOLATI_QUOTAZIONE
    };
    /**
     * Admin tags for non-market leagues: the market admin list without CESSIONI_PREASTA.
     */
    private static Fragments.Tag[] adminLegaTags =
            {
                    Fragments.Tag.IMPOSTAZIONI_MERCATO_ADMIN,
                    Fragments.Tag.MODIFICA_RUOLI,
                    Fragments.Tag.CREDITI_EXTRA,
                    Fragments.Tag.MODIFICA_ACQUISTI,
                    Fragments.Tag.SCHIERABILITA_CALCIATORI,
            };

   /**
    * onCreate reads these arguments back, so they must be set before the fragment is added.
    */
   public static HomeAreaMercatoFragment create(long idlega, int tipolega)
   {
	   HomeAreaMercatoFragment fragment = new HomeAreaMercatoFragment();

	   // Supply inputs as an argument..
	   Bundle args = new Bundle();
       args.putLong("idlega", idlega);
       args.putInt("tipolega", tipolega);
       fragment.setArguments(args);
	   return fragment;
   }
   

    /**
     * Fills one dashboard list from the current team's tags. Each visible tag becomes a
     * NavigationItem of the given type, kept but marked disabled when Fragments does not enable
     * it; invisible tags are left out. Example: if ROSE is hidden for the team, rosaTags yields
     * two items in a three-column grid.
     */
    private void setupDashboard(Fragments.Tag[] tags, int type, RecyclerView listView, int columns)
    {
        ArrayList<NavigationItem> data = new ArrayList<>();

        Squadra squadra = NavigationData.getInstance().mSquadra;

        for (Fragments.Tag tag : tags) {
            if (Fragments.isVisible(tag, squadra)) {
                NavigationItem item = new NavigationItem();
                item.setType(type);
                item.setTag(tag);
                item.setEnabled(Fragments.isEnabled(tag, squadra));
                data.add(item);
            }
        }

        DashboardAdapter adapter = new DashboardAdapter(getActivity(), data);
        adapter.setOnItemClickListener(new OnItemClickListener() {
                                           @Override
                                           public void onItemClick(View view, int position) {
                                               // The bounds check ignores clicks reported for
                                               // positions outside the current data.
                                               if (adapter != null && position >= 0 && position < adapter.getData().size()) {
                                                   NavigationItem item = adapter.getData().get(position);
                                                   if (item != null) {
                                                       mActivity.onNavigationItemSelected(item.getTag());
                                                   }
                                               }
                                           }
                                       }
        );

        // With nested scrolling off, the list moves with the enclosing scroll view instead of
        // scrolling on its own.
        listView.setNestedScrollingEnabled(false);
        listView.setHasFixedSize(true);
        listView.setAdapter(adapter);

        // More than one column gives a grid; 1 or less gives a vertical list.
        if (columns > 1)
            listView.setLayoutManager(new GridLayoutManager(mActivity, columns));
        else
            listView.setLayoutManager(new LinearLayoutManager(mActivity));

    }

    /**
     * Does nothing when either argument is null. Otherwise it fills the team and league names, and
     * loads the crest at 45 dp and the shirt at 150 dp, each fitted inside a square and cropped to
     * a circle.
     */
    private void bindTeamHeader(Squadra squadra, View view)
    {
        if (squadra != null && view != null) {
            TextView textView = view.findViewById(R.id.team);
            textView.setText(squadra.name);
            textView = view.findViewById(R.id.lega);
            textView.setText(squadra.Lega.nome);
            int size = Utils.dpToPx(45);
            Picasso.get().load(squadra.stemma).resize(size, size).centerInside().transform(new CropCircleTransformation()).into((ImageView) view.findViewById(R.id.logo));
            size = Utils.dpToPx(150);
            Picasso.get().load(squadra.uniformeShirt).resize(size, size).centerInside().transform(new CropCircleTransformation()).into((ImageView) view.findViewById(R.id.maglia));
            Toolbar toolbar = ((Toolbar) view.findViewById(R.id.toolbar));
            // The toolbar's navigation icon acts like the back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.onBackPressed();
                }
            });
        }
    }

    @Override
	public void onAttach(Context activity)
	{
        super.onAttach(activity);
		// The host must be a BeldaRixHome; the rethrown exception carries the host's description.
		try {
            mActivity = (BeldaRixHome) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException(activity.toString() + " must implement onViewSelected");
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        mTipoLega = getArguments().getInt("tipolega");
        leagueId = getArguments().getLong("idlega");

        setHasOptionsMenu(true);

        // mActivity is set in onAttach, which runs before onCreate, so it is available here.
        if (!mActivity.purchaseNoAds())
            Ads.show(mActivity);

        try {
            DBManager dbManager = DBManager.getInstance(mActivity);

            // An exception while loading is printed and otherwise ignored, so calciatori and
            // calciatoriIds may stay unset.
            calciatori = dbManager.getTopCalciatori(0, true);
            calciatoriIds = new Integer[calciatori.size()];
            for (int ii=0;ii<calciatoriIds.length;ii++)
                calciatoriIds[ii] = calciatori.get(ii).getId();
        } catch (Exception e) {
	        e.printStackTrace();
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	super.onCreateOptionsMenu(menu, inflater);
    	// Clearing removes menu items added by other fragments; this screen sets only its title.
    	menu.clear();
        mActivity.setTitle(this, getString(R.string.gestione_lega), "");
    }

   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_home_areamercato, container, false);

        try {
            // If the adapter cannot be built, the field stays null on first creation and the click
            // listener below is skipped.
            carouselAdapter = new SchedeCarouselAdapter(mActivity, calciatori, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (carouselAdapter != null) carouselAdapter.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position)
            {
                // The form request covers every carousel id, not only the tapped one; the dialog
                // then opens at the tapped position.
                GuidaData.doGetSchedeFormInCampo(mActivity, calciatoriIds);
                DialogFragment dialog = ScCalciatorePagerDialogFragment.create(position, 3);
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });

        TextView titleview =	view.findViewById(R.id.schede_carousel_title);
        titleview.setVisibility(View.VISIBLE);

        carouselView = view.findViewById(R.id.schede_carousel_view);
        carouselView.setHasFixedSize(true);
        carouselView.setItemViewCacheSize(10);

        carouselView.setAdapter(carouselAdapter);
        carouselView.setVisibility(View.VISIBLE);

        final SpanningLinearLayoutManager linearLayoutManager = new SpanningLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false, 1.2);
        carouselView.setLayoutManager(linearLayoutManager);

        // The snap helper settles the carousel on a single card after each fling.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(carouselView);

        final NestedScrollView scrollView = view.findViewById(R.id.scrollview);
        final RelativeLayout topbar = view.findViewById(R.id.topbar);
        AppBarLayout appbar = view.findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                int maxPadding = Utils.dpToPx(45);
                // Padding grows linearly from 0 to 45 dp as the app bar collapses. Example: with
                // maxPadding 120 px, a scroll range of 200 and an offset of -100, the scroll view
                // gets 60 px and the top bar 60 / 4 = 15 px. The int cast happens before the
                // division by 4.
                float padding = maxPadding * 1.0f * Math.abs(i) / appBarLayout.getTotalScrollRange();
                scrollView.setPadding(0,(int) padding,0, 0);
                topbar.setPadding(0, (int) padding / 4,0 ,0);

            }
        });

        titleView = ((TextView)view.findViewById(R.id.componi_rose_title));
        titleView.setText((mTipoLega == 1) ? R.string.mercati : R.string.componi_rosa);

        Squadra squadra = NavigationData.getInstance().mSquadra;
        bindTeamHeader(squadra, view);
        // The roster tags use type 0 in a 3-column grid. The market or quotation list uses type 2
        // and the admin list type 1, each in a single column.
        setupDashboard(rosaTags, 0, (RecyclerView) view.findViewById(R.id.dashboard_svincolati_rose), 3);
        setupDashboard(mTipoLega == 1 ? mercatoTags : quotazioneTags, 2, (RecyclerView) view.findViewById(R.id.dashboard_componirose), 1);
        setupDashboard(mTipoLega == 1 ? adminMercatoTags : adminLegaTags, 1, (RecyclerView) view.findViewById(R.id.dashboard_admin_lega), 1);

        MaterialButton impostazioni_mercato = view.findViewById(R.id.impostazioni_mercato);
        impostazioni_mercato.setText((mTipoLega == 1) ? R.string.opzioni_mercati : R.string.opzioni);
        impostazioni_mercato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same market settings screen as the first admin dashboard tag.
                mActivity.onNavigationItemSelected(Fragments.Tag.IMPOSTAZIONI_MERCATO_ADMIN);
            }
        });
        MaterialButton guida = view.findViewById(R.id.apri_guida);
        guida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onNavigationItemSelected(Fragments.Tag.GUIDA);
            }
        });

        guida.setVisibility(View.VISIBLE);

        // The banner is loaded only for users without the no-ads purchase; otherwise adView stays
        // null.
        if (!mActivity.purchaseNoAds())
            setupAdView(view);

        return view;
	}


	@Override
	public void onDestroyView()
	{
		if (adView != null)
		{
			// Destroying the banner releases it with the view, and nulling the field lets the next
			// onCreateView look up a fresh one.
			adView.destroy();
			adView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// mActivity is set only between onAttach and onDetach.
		mActivity = null;
	}

}
