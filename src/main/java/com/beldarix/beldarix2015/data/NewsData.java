/*
 * Holds one shared news state that screens observe: the current category, the list of items loaded
 * so far and the last article opened. doGetRssItems settles which category to ask for, reading the
 * saved one on the first call of the run, and then starts RssItemsTask. That task fetches a page
 * in the background. On the main thread it either starts the list over at offset 0 or appends the
 * page, but only while the page still matches the current category and list length. doGetRssItem
 * loads one article through RssItemTask into Item. A missing answer shows a toast, and a server
 * message shows a popup unless status is 2.
 */
package com.beldarix.beldarix2015.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIStatic;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.news.NewsCategory;
import com.beldarix.beldarix2015.model.news.NewsItem;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONObject;

/**
 * News of the chosen category, loaded a page at a time (offset = items already shown), and the
 * single article a news screen opens. Lists notify with no argument, an article with its id
 * (Long). The chosen category is kept in the "news" preferences.
 */
public class NewsData extends Observable {

    private static final String PREFS = "news";

    private static NewsData instance;

    /**
     * Created on first use, with no locking.
     */
    public static NewsData getInstance() {
        if (instance == null) {
            instance = new NewsData();
        }
        return instance;
    }

    /**
     * Starts as the "all" category and is replaced only when a first page (offset 0) arrives, so
     * it always names the category of the items in Items.
     */
    public NewsCategory Category = NewsCategory.all();
    public ArrayList<NewsItem> Items = new ArrayList<>();
    public NewsItem Item;
    /**
     * Set by the first doGetRssItems or by saveCategoryToSP. Once it is true the stored category
     * is no longer read, so a category chosen during this run is not replaced by the stored one.
     */
    private boolean categoryLoaded;

    @Override
    public void notifyObservers(Object arg) {
        this.setChanged();
        super.notifyObservers(arg);
    }

    /**
     * Stores the three fields that doGetRssItems rebuilds a NewsCategory from, and marks the
     * category as loaded so that later requests use the category passed in.
     */
    public static void saveCategoryToSP(BeldaRixHome home, NewsCategory category) {
        home.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("title", category.title).putString("name", category.name).putInt("img", category.img).apply();
        getInstance().categoryLoaded = true;
    }

    /**
     * force shows the progress overlay (a new category was picked); offset 0 starts the list over.
     * The first request of the app's run asks for the category saved last time.
     */
    public static void doGetRssItems(BeldaRixHome home, NewsCategory category, int offset, boolean force) {
        NewsData news = getInstance();
        if (!news.categoryLoaded) {
            news.categoryLoaded = true;
            SharedPreferences p = home.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // The stored category replaces the argument only when the caller asked for the current
            // one, so an explicitly different category on the first call wins. For example, a
            // first call with the default "all" category while "name" holds "x" sends the request
            // for "x". With no "name" key nothing was saved, and the argument is kept.
            if (category.equals(news.Category) && p.contains("name"))
                category = new NewsCategory(p.getString("title", ""), p.getString("name", "all"), p.getInt("img", 0));
        }
        new RssItemsTask(home, category, offset, force).execute();
    }

    public static void doGetRssItem(BeldaRixHome home, long itemId) {
        new RssItemTask(home, itemId).execute();
    }

    private static class RssItemsTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        NewsCategory category;
        int offset;
        boolean showProgress;

        RssItemsTask(BeldaRixHome home, NewsCategory category, int offset, boolean showProgress) {
            this.home = home;
            this.category = category;
            this.offset = offset;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            // The overlay appears only for forced loads, so paging further down the list does not
            // block the screen.
            if (showProgress) home.showProgressOverlay();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // offset is the count of items already shown, so the server returns the page that
            // follows them.
            return BeldaRixAPIStatic.getNews(category.name, offset);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Hidden before the cancel check so that a cancelled forced load does not leave the
            // overlay on screen.
            if (showProgress) home.hideProgressOverlay();
            if (isCancelled()) return;
            if (result == null) {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                return;
            }
            // Status 2 is left silent here. Any other status that carries a message shows it,
            // including a successful answer.
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(home, result.msg).show();
            if (result.status == 1 && result.data != null) {
                NewsData news = getInstance();
                // a page that no longer follows the list (category changed, or already added) is dropped
                if (offset == 0) {
                    news.Items.clear();
                    news.Category = category;
                } else if (!category.equals(news.Category) || offset != news.Items.size()) {
                    return;
                }
                // Example: with 20 items shown, a page asked for at offset 20 is appended; a
                // second answer for offset 20 that arrives later sees a size of 40 and is dropped.
                news.Items.addAll(NewsItem.fromJSONtoArray(result.data.optJSONArray("items")));
                // Lists notify with null and articles with their id, so observers tell the two
                // apart by the argument.
                news.notifyObservers(null);
            }
        }
    }

    private static class RssItemTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        long itemId;

        RssItemTask(BeldaRixHome home, long itemId) {
            this.home = home;
            this.itemId = itemId;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIStatic.getNewsItem(itemId);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            if (isCancelled()) return;
            if (result == null) {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                return;
            }
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(home, result.msg).show();
            if (result.status == 1 && result.data != null) {
                JSONObject item = result.data.optJSONObject("item");
                // An answer without an "item" object keeps the previous article and notifies no
                // one.
                if (item == null) return;
                getInstance().Item = NewsItem.fromJSON(item);
                // Item holds only the latest article loaded, so the id lets a screen ignore an
                // article it did not ask for.
                getInstance().notifyObservers(Long.valueOf(itemId));
            }
        }
    }
}
