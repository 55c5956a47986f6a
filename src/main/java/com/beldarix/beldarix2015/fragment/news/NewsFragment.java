/*
 * Shows one news article in one of two modes, chosen by the factory that built the fragment. In
 * page mode the article is taken by index from the list NewsData already holds. In item mode the
 * article is requested by id, and update fills it in when NewsData notifies with a matching id.
 * onCreateView binds every view and calls updateFeed, which fills the title, image, description,
 * HTML body, date, author, site badge and button actions, and does nothing for these while the
 * article is still null. Unless activity.purchaseNoAds() returns true, two ad banners are loaded
 * and are destroyed with the view. Screen analytics are sent only when the fragment is both
 * resumed and visible to the user.
 */
package com.beldarix.beldarix2015.fragment.news;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.model.news.NewsItem;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.TypefaceManager;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.CropTopImageView;
import com.beldarix.beldarix2015.view.PatchedTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class NewsFragment extends Fragment implements Observer {
    public static final String TAG = "RssFragment";
    public static final String ARG_ITEM = "item";
    public static final String ARG_PAGE = "page";
    public static final String ARG_TYPE = "type";
    public static final String ARG_TITLE = "title";
    public static final String ARG_AD = "ad";
    /**
     * Screen types stored under ARG_TYPE. Bundle.getInt returns 0 when the key is missing, which
     * equals T_NONE, so neither branch of the switch in onCreate runs in that case.
     */
    public static final int T_NONE = 0;
    public static final int T_PAGE = 1;
    public static final int T_ITEM = 2;

    private TextView titleView;
    private TextView dateView;
    private PatchedTextView descriptionView;
    private WebView contentWebView;
    private TextView authorView;
    private Button articleButton;
    private Button shareButton;
    private Button webButton;
    private TextView siteNameView;
    private CropTopImageView articleImageView;
    private ImageView siteImageView;
    private BeldaRixHome activity;
    private AdManagerAdView leaderboardAd;
    private AdManagerAdView backgroundAd;
    /**
     * Index into NewsData's Items list, used only in page mode.
     */
    private int page;
    /**
     * Id requested in item mode. update compares it with the id that NewsData sends.
     */
    private long itemId;
    private int screenType;
    /**
     * Null until the article is found. While it is null, updateFeed leaves the views unfilled.
     */
    private NewsItem item;
    private TypefaceManager typefaceManager;
    private FloatingActionButton shareFab;
    private Toolbar toolbar;
    /**
     * Title passed in item mode. Analytics uses it because item may not have loaded yet when the
     * screen is tracked.
     */
    private String argTitle;
    private boolean showAd;

    /**
     * Page mode: the fragment shows entry `page` of NewsData's current list.
     */
    public static NewsFragment create(int page) {
        NewsFragment s = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PAGE, page);
        bundle.putInt(ARG_TYPE, T_PAGE);
        s.setArguments(bundle);
        return s;
    }

    /**
     * Item mode: the fragment fetches the article by id. showAd decides whether updateFeed may
     * call Ads.show.
     */
    public static NewsFragment create(long itemId, String title, boolean showAd) {
        NewsFragment s = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_ITEM, itemId);
        bundle.putString(ARG_TITLE, title);
        bundle.putBoolean(ARG_AD, showAd);
        bundle.putInt(ARG_TYPE, T_ITEM);
        s.setArguments(bundle);
        return s;
    }

    /**
     * Called from both onResume and setUserVisibleHint, and it sends only when both conditions
     * hold, so the event goes out from whichever of the two calls comes last. Item mode reports
     * the "push" referral with the passed title. Other modes report "dashHome" and add a title
     * only once item is known.
     */
    private void trackScreen() {
        if(getUserVisibleHint() && isResumed()) {
            Analytics.Event event = Analytics.Screen.with(activity).name("s_articolo");
            if (screenType == T_ITEM)
                event.referral("push").param("title", argTitle);
            else {
                event.referral("dashHome");
                if(item != null) event.param("title", item.title);
            }
            event.send();
        }
    }

    private void loadAds(ViewGroup rootView) {
        leaderboardAd = rootView.findViewById(R.id.adManagerAdViewLeaderboard);
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Each banner becomes visible only in its onAdLoaded callback. The failure callbacks only
        // call super, so a banner that fails to load keeps the visibility set in the layout.
        leaderboardAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                leaderboardAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                super.onAdFailedToLoad(error);
            }
        });
        leaderboardAd.loadAd(adRequest);

        // The second banner follows the same pattern with a separate request of its own.
        backgroundAd = rootView.findViewById(R.id.adManagerAdViewFondo);
        AdManagerAdRequest adRequest2 = new AdManagerAdRequest.Builder().build();
        backgroundAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                backgroundAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                super.onAdFailedToLoad(error);
            }
        });
        backgroundAd.loadAd(adRequest2);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            activity = (BeldaRixHome) context;
            if (screenType == T_ITEM) activity.getSupportActionBar().hide();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        NewsData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is never null here because both factories set a bundle.
        screenType = getArguments().getInt(ARG_TYPE);
        switch (screenType) {
            case T_PAGE:
                page = getArguments().getInt(ARG_PAGE);
                ArrayList<NewsItem> list = NewsData.getInstance().Items;
                // Out-of-range pages are skipped. For example, page 5 with a 5-item list leaves
                // item null, and the screen stays unfilled.
                if (page < list.size())
                    item = list.get(page);
                break;
            case T_ITEM:
                itemId = getArguments().getLong(ARG_ITEM);
                showAd = getArguments().getBoolean(ARG_AD);
                argTitle =getArguments().getString(ARG_TITLE);
                // This uses activity, which onAttach has already set, since attach precedes
                // create. The result arrives later through update.
                NewsData.doGetRssItem(activity, itemId);
                break;
        }
        // Built here because onCreateView, which runs after onCreate, needs the typefaces straight
        // away.
        typefaceManager = new TypefaceManager(activity.getAssets());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared so that this screen contributes no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);
        toolbar = rootView.findViewById(R.id.rss_page_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        shareFab = rootView.findViewById(R.id.rss_page_fab_share);
        shareButton = rootView.findViewById(R.id.rss_page_share);
        articleButton = rootView.findViewById(R.id.rss_page_article);
        titleView = rootView.findViewById(R.id.rss_page_title);
        titleView.setTypeface(typefaceManager.getLatoBold());
        articleImageView = rootView.findViewById(R.id.rss_page_image);
        descriptionView = rootView.findViewById(R.id.rss_page_description);
        descriptionView.setTypeface(typefaceManager.getLatoBold());
        contentWebView = rootView.findViewById(R.id.rss_page_content_web);
        contentWebView.setBackgroundColor(Color.TRANSPARENT);
        dateView = rootView.findViewById(R.id.rss_page_date);
        authorView = rootView.findViewById(R.id.rss_page_author);
        siteNameView = rootView.findViewById(R.id.rss_page_sitename);
        siteImageView = rootView.findViewById(R.id.rss_page_siteimage);
        webButton = rootView.findViewById(R.id.rss_page_web);
        // The same color is passed for both tint arguments.
        Utils.setButtonTint(webButton, ContextCompat.getColor(activity, R.color.colorRss), ContextCompat.getColor(activity, R.color.colorRss));
        if(!activity.purchaseNoAds()) loadAds(rootView);
        // In page mode this fills the views at once. In item mode item is usually still null here,
        // and update calls this method again once the article arrives.
        updateFeed();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Each banner is destroyed and its field nulled before super runs, so a recreated view
        // loads fresh banners.
        if (leaderboardAd != null) {
            leaderboardAd.destroy();
            leaderboardAd = null;
        }
        if (backgroundAd != null) {
            backgroundAd.destroy();
            backgroundAd = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The action bar is shown again before activity is cleared, because the call needs the
        // activity.
        if(screenType == T_ITEM) activity.getSupportActionBar().show();
        activity = null;
        NewsData.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes, such as a pager moving to this page, are another trigger for screen
        // tracking.
        this.trackScreen();
    }

    @Override
    public void update(Observable o, Object arg) {
        // A null argument is ignored. Any other argument is cast to Long and unboxed for the
        // comparison; for example, a notification with 42 refreshes this screen only when itemId
        // is 42.
        if (arg == null) return;
        if ((Long) arg == itemId) {
            item = NewsData.getInstance().Item;
            updateFeed();
        }
    }

    public void updateFeed() {
        if (item != null) {
            titleView.setText(Html.fromHtml(item.title));
            Picasso.get().load(item.imageUrl).placeholder(R.drawable.no_photo).into(articleImageView);
            // An empty description hides its view instead of leaving a blank block.
            if (item.description.length() > 0) {
                // From API 24 the flags overload of Html.fromHtml is used, with flags 0. Older
                // versions use the single-argument overload.
                if (Build.VERSION.SDK_INT >= 24) {
                    descriptionView.setText(Html.fromHtml(item.description, 0));
                } else {
                    descriptionView.setText(Html.fromHtml(item.description));
                }
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            // The article body is wrapped in a full HTML page that links a stylesheet from the app
            // assets and declares an inline font and body and image styles. It is loaded with a
            // null base URL.
            contentWebView.loadDataWithBaseURL(null, "<html><head><link rel=\"stylesheet\" href=\"file:///android_asset/style_web.css\" /><style type=\"text/css\">" +
                    "@font-face {" +
                    "font-family: MyFont;" +
                    "src: url(\"file:///android_asset/fonts/Lato-Light.ttf\")" +
                    "}" +
                    "body {" +
                    "font-family: MyFont;" +
                    "font-size: medium;" +
                    "text-align: justify;" +
                    "margin: 0px;" +
                    "}" +
                    "img {" +
                    "display:block; margin: 5px auto 5px;" +
                    "}" +
                    "</style></head><body>" + item.content + "</body></html>", "text/html; charset=utf-8", "UTF-8", null);
            dateView.setText(Utils.DateTime.getDateFull(item.pubTimestamp));
            authorView.setText("Autore: " + item.creator);
            siteNameView.setText(item.site.name);
            GradientDrawable shape = (GradientDrawable) siteNameView.getBackground();
            // The stored color gains a "#" prefix; for example, "1A2B3C" becomes "#1A2B3C". The
            // badge background must be a GradientDrawable, and Color.parseColor throws
            // IllegalArgumentException on an invalid value.
            shape.setColor(Color.parseColor("#" + item.site.hexColor));
            // Only a non-empty URL is loaded, so otherwise the site image view keeps whatever it
            // already shows.
            if (item.site.imageUrl.length() > 0)
                Picasso.get().load(item.site.imageUrl).into(siteImageView);
            // These listeners read the item field when clicked, not when set, so after update
            // replaces item the buttons act on the new article.
            webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startBrowserIntent(item.site.url);
                }
            });
            shareFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startShareIntent(item.link);
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startShareIntent(item.link);
                }
            });
            articleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startBrowserIntent(item.link);
                }
            });
        }
        // This block runs whether or not item has loaded. In item mode, each updateFeed call
        // re-hides the action bar, and while showAd is set and ad removal has not been bought, it
        // calls Ads.show again.
        if (screenType == T_ITEM) {
            activity.getSupportActionBar().hide();
            if (showAd && !activity.purchaseNoAds()) Ads.show(activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
