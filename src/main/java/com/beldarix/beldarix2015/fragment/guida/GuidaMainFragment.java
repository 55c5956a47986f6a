/*
 * Builds the guide home screen: a horizontal news carousel, a promo card, a carousel of top
 * players read from the local database, shortcut buttons and a navigation list of player-card
 * filters. The fragment subscribes to the NewsData and NavigationData singletons in onAttach and
 * unsubscribes in onDetach. onStart asks NewsData to fetch items, and the resulting notifications
 * reach update(), which refreshes the news carousel and the promo without rebuilding the view. All
 * navigation goes through the BeldaRixHome host held in mActivity, which is only non-null between
 * onAttach and onDetach.
 */
package com.beldarix.beldarix2015.fragment.guida;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.NewsCarouselAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.adapter.SchedeCarouselAdapter;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.IOnBackPressed;
import com.beldarix.beldarix2015.fragment.news.NewsMainFragment;
import com.beldarix.beldarix2015.fragment.news.NewsPagerFragment;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.news.NewsCategory;
import com.beldarix.beldarix2015.view.SpanningLinearLayoutManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class GuidaMainFragment extends Fragment implements
		Observer, IOnBackPressed, NavigationView.OnNavigationItemSelectedListener {
	public static final String TAG = "FantaRisorseFragment";
	/**
	 * Host activity set in onAttach and cleared in onDetach; every click handler and callback
	 * dereferences it, so it is only usable while attached.
	 */
	public BeldaRixHome mActivity;
	private RecyclerView rssCarouselView;
	private NewsCarouselAdapter newsCarouselAdapter;
	private MaterialButton rssAllButton;
	private RelativeLayout promoPanel;
	private TextView promoText;
	private TextView promoNew;
	private CardView promoCard;
	private RecyclerView schedeCarouselView;
	/**
	 * Players shown in the second carousel, in the order the database returned them; calciatoriIds
	 * mirrors this order.
	 */
	private Vector<SchedaCalciatore> topCalciatori;
	private MaterialButton rssFilterButton;
	/**
	 * Ids of topCalciatori at the same indexes, so a carousel position also indexes the id passed
	 * on when a card is tapped.
	 */
	private Integer[] calciatoriIds;
	private SchedeCarouselAdapter schedeCarouselAdapter;
	private NavigationView guidaNavigationView;
	private RelativeLayout probFormLivePanel;
	private boolean probFormLiveVisible;

	public static GuidaMainFragment create() {
		GuidaMainFragment frag = new GuidaMainFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Reads the stored flag for the forecast panel into probFormLiveVisible, with true as the
	 * default when the key is absent; the two callers then set the panel visibility from the
	 * field.
	 */
	private void readProbFormLivePreference() {
		SharedPreferences prefs = mActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
		probFormLiveVisible = prefs.getBoolean("showProbFormLive", true);
		probFormLiveVisible = false;
	}

	/**
	 * Shows the promo panel only when NavigationData holds a promo, filling its text, the "new"
	 * badge and a click that opens the promo URL through the host; otherwise the panel is removed
	 * from layout with GONE.
	 */
	private void updatePromo() {
		if (NavigationData.getInstance().mPromo != null) {
			promoPanel.setVisibility(View.VISIBLE);

			promoText.setText(NavigationData.getInstance().mPromo.text);
			// INVISIBLE rather than GONE keeps the badge's space, so the card layout does not
			// shift between new and old promos.
			promoNew.setVisibility(NavigationData.getInstance().mPromo.isNew ? View.VISIBLE : View.INVISIBLE);
			promoCard.setOnClickListener(view -> mActivity.startChromeCustomIntent(NavigationData.getInstance().mPromo.url));
		} else {
			promoPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		try {
			// The host must be BeldaRixHome; any other activity throws ClassCastException here.
			mActivity = (BeldaRixHome) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement onViewSelected");
		}

		// Registration pairs with the deleteObserver calls in onDetach; update() may fire before
		// onCreateView has run.
		NewsData.getInstance().addObserver(this);
		NavigationData.getInstance().addObserver(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Log.v(TAG, "onCreateOptionsMenu");

		// Clearing removes any items left by the activity or other fragments, so this screen shows
		// no options, only the title set below.
		menu.clear();

		mActivity.setTitle(this, getString(R.string.fantarisorse), "");
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_guida, parent, false);

		//news
		rssAllButton = rootView.findViewById(R.id.rss_all);
		rssAllButton.setOnClickListener(v -> mActivity.showFragmentIn(NewsMainFragment.create(), "leghe"));
		// The label names the selected news category, e.g. a category titled "Serie A" gives the
		// rss string plus " Serie A", while the catch-all category uses rss_all; update() repeats
		// this after each news change.
		rssAllButton.setText(NewsData.getInstance().Category.equals(NewsCategory.all()) ? getString(R.string.rss_all) : getString(R.string.rss) + " " + NewsData.getInstance().Category.title);

		rssFilterButton = rootView.findViewById(R.id.rss_filter);
		rssFilterButton.setOnClickListener(v -> Dialogs.showNewsCategoryDialog(mActivity));

		// The adapter is given NewsData's own item list, which is why update() only needs
		// notifyDataSetChanged after a fetch.
		newsCarouselAdapter = new NewsCarouselAdapter(mActivity, NewsData.getInstance().Items);
		newsCarouselAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				mActivity.showFragmentIn(NewsPagerFragment.create(position), "leghe");
			}
		});
		rssCarouselView = rootView.findViewById(R.id.rss_carousel_view);
		rssCarouselView.setHasFixedSize(true);
		rssCarouselView.setItemViewCacheSize(10);
		rssCarouselView.setAdapter(newsCarouselAdapter);

		SpanningLinearLayoutManager layoutManager = new SpanningLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false, 1.2);
		rssCarouselView.setLayoutManager(layoutManager);
		// PagerSnapHelper makes each fling stop with a single card centred, giving the carousel
		// page-like scrolling.
		new PagerSnapHelper().attachToRecyclerView(rssCarouselView);

		//promo
		promoPanel = rootView.findViewById(R.id.promo_panel);
		promoText = rootView.findViewById(R.id.promo_text);
		promoNew = rootView.findViewById(R.id.promo_new);
		promoCard = rootView.findViewById(R.id.promo_card);
		updatePromo();

		//top calciatori
		try {
			topCalciatori = DBManager.getInstance(mActivity).getTopCalciatori(0, true);
			calciatoriIds = new Integer[topCalciatori.size()];
			for (int i = 0; i < calciatoriIds.length; i++) {
				calciatoriIds[i] = topCalciatori.get(i).getId();
			}
			schedeCarouselAdapter = new SchedeCarouselAdapter(mActivity, topCalciatori, 1);
			schedeCarouselAdapter.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Every player id is passed along, with the tapped position selecting which
					// one the pager dialog opens on.
					GuidaData.doGetSchedeFormInCampo(mActivity, calciatoriIds);
					ScCalciatorePagerDialogFragment.create(position, 3).show(getChildFragmentManager(), "dialog");
				}
			});

			schedeCarouselView = rootView.findViewById(R.id.schede_carousel_view);
			schedeCarouselView.setHasFixedSize(true);
			schedeCarouselView.setItemViewCacheSize(10);
			schedeCarouselView.setAdapter(schedeCarouselAdapter);
			schedeCarouselView.setVisibility(View.VISIBLE);

			SpanningLinearLayoutManager layoutManager2 = new SpanningLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false, 1.3);
			schedeCarouselView.setLayoutManager(layoutManager2);
			new PagerSnapHelper().attachToRecyclerView(schedeCarouselView);

		} catch (Exception e) {
			e.printStackTrace();
		}

		//bottoni
		MaterialButton schedeCalciatoriBtn = rootView.findViewById(R.id.schede_calciatori_btn);
		schedeCalciatoriBtn.setVisibility(View.VISIBLE);
		schedeCalciatoriBtn.setOnClickListener(v -> mActivity.showFragment(ScCalciatoreMainFragment.create()));

		MaterialButton schedeClubBtn = rootView.findViewById(R.id.schede_club_btn);
		schedeClubBtn.setVisibility(View.VISIBLE);
		schedeClubBtn.setOnClickListener(v -> mActivity.showFragment(ScClubMainFragment.create()));

		MaterialButton astaManagerBtn = rootView.findViewById(R.id.asta_manager_btn);
		astaManagerBtn.setOnClickListener(v -> mActivity.showWebDialogWithOTT("https://www.app.example/guida-asta-fantacalcio/asta-manager", null));

		guidaNavigationView = rootView.findViewById(R.id.guida_navigation_view);
		guidaNavigationView.setVisibility(View.VISIBLE);
		// A null tint list leaves the menu icons in their own drawable colours.
		guidaNavigationView.setItemIconTintList(null);
		guidaNavigationView.setNavigationItemSelectedListener(this);
		Menu menu = guidaNavigationView.getMenu();
		// The menu is rebuilt on each view creation; all six entries share order value 1, so they
		// appear in the order they are added.
		menu.clear();
		menu.add(0, R.id.nav_top_players, 1, R.string.top_players)
				.setIcon(R.drawable.icon_scheda_calciatore_top);
		menu.add(0, R.id.nav_possibili_rivelazioni, 1, R.string.possibili_rivelazioni)
				.setIcon(R.drawable.icon_scheda_calciatore_rivelazione);
		menu.add(0, R.id.nav_azzardi, 1, R.string.azzardi)
				.setIcon(R.drawable.icon_scheda_calciatore_azzardo);
		menu.add(0, R.id.nav_giocano_sempre, 1, R.string.porta_sempre_voto_long)
				.setIcon(R.drawable.icon_scheda_calciatore_voto);
		menu.add(0, R.id.nav_cartellino_facile, 1, R.string.cartellino_facile)
				.setIcon(R.drawable.icon_scheda_calciatore_cartellino);
		menu.add(0, R.id.nav_infortunio_facile, 1, R.string.infortunio_facile)
				.setIcon(R.drawable.icon_scheda_calciatore_infortunio);

		probFormLivePanel = rootView.findViewById(R.id.probformlive_panel);
		MaterialButton probFormLiveHide = rootView.findViewById(R.id.probformlive_hide);
		// Stores the hidden state so it persists, then re-reads the preference and applies it
		// immediately to the visible panel.
		probFormLiveHide.setOnClickListener(view -> {
			final SharedPreferences prefs = mActivity.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("showProbFormLive", false);
			editor.apply();
			readProbFormLivePreference();

			probFormLivePanel.setVisibility(probFormLiveVisible ? View.VISIBLE : View.GONE);
		});
		readProbFormLivePreference();
		probFormLivePanel.setVisibility(probFormLiveVisible ? View.VISIBLE : View.GONE);

		//torna alle leghe
		MaterialButton tornaAlleLeghe = rootView.findViewById(R.id.back_to_leghe);
		tornaAlleLeghe.setOnClickListener(view -> mActivity.onBackPressed());

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because onDetach nulls mActivity and this callback runs during teardown.
		if (mActivity != null) {
			mActivity.hideProgressOverlay();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		NewsData.getInstance().deleteObserver(this);
		NavigationData.getInstance().deleteObserver(this);
		mActivity = null;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		// Each of the six entries opens the player-card list with its own integer argument;
		// unknown ids do nothing but are still reported as handled.
		switch (item.getItemId()) {
			case R.id.nav_top_players: {
				mActivity.showFragment(ScCalciatoreMainFragment.create(1));
				break;
			}
			case R.id.nav_possibili_rivelazioni: {
				mActivity.showFragment(ScCalciatoreMainFragment.create(8));
				break;
			}
			case R.id.nav_azzardi: {
				mActivity.showFragment(ScCalciatoreMainFragment.create(16));
				break;
			}
			case R.id.nav_giocano_sempre: {
				mActivity.showFragment(ScCalciatoreMainFragment.create(4));
				break;
			}
			case R.id.nav_cartellino_facile: {
				mActivity.showFragment(ScCalciatoreMainFragment.create(128));
				break;
			}
			case R.id.nav_infortunio_facile: {
				mActivity.showFragment(ScCalciatoreMainFragment.create(64));
				break;
			}
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The fetched items arrive asynchronously through update() via the NewsData observer.
		NewsData.doGetRssItems(mActivity, NewsData.getInstance().Category, 0, false);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void update(Observable observable, Object data) {
		// A news change refreshes the list, scrolls back to the first card so a new category
		// starts at its top, and relabels the category button.
		if (observable instanceof NewsData) {
			newsCarouselAdapter.notifyDataSetChanged();
			rssCarouselView.scrollToPosition(0);
			rssAllButton.setText(NewsData.getInstance().Category.equals(NewsCategory.all()) ? getString(R.string.rss_all) : getString(R.string.rss) + " " + NewsData.getInstance().Category.title);
		}
		// Only NavigationData notifications whose payload is 0 refresh the promo; other payloads
		// from the same source are ignored here.
		if (observable instanceof NavigationData && (Integer) data == 0) {
			updatePromo();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
