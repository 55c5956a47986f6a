/*
 * Walks the news screens of the home activity: the list, filtering by a category chosen in a
 * dialog, an article pager, and the view intent for the full article. The news cache is forgotten
 * after the backend starts and before login, so the list is loaded by the news screen itself.
 * Helpers resolve the shown fragment on each call, so they follow screen changes. tearDown ends
 * the activity and stops the backend.
 */
package com.beldarix.beldarix2015.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.fragment.Fragments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** News: the list (opened before the guide ever loaded news), a category, an article. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private ActivityController<BeldaRixHome> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop();
    }

    @Test
    public void newsListThenACategoryThenAnArticle() throws Exception {
        Backend.start();
        // Forgetting the cached news here, before login, means no earlier load can fill the list
        // first.
        Backend.forget(NewsData.class);
        controller = Backend.homeAs("mario@example.org", "forza123");
        BeldaRixHome home = controller.get();

        home.onNavigationItemSelected(Fragments.Tag.NEWS);
        Backend.await(() -> list(home).getChildCount() > 0);
        assertTrue(Backend.texts(list(home).getChildAt(0)).contains("Notizia 1: aggiornamenti dal ritiro"));

        // a club without news: the list says so
        pickCategory(home, "Benevento");
        Backend.await(() -> Backend.texts(current(home).getView()).contains(home.getString(R.string.no_rss_found)));
        // A category with no news shows the empty text and sets the list to GONE rather than
        // leaving it empty but visible.
        assertEquals(View.GONE, list(home).getVisibility());

        pickCategory(home, "Bologna");
        // The wait needs both two rows and the title, so the second row read next belongs to the
        // filtered list.
        Backend.await(() -> list(home).getChildCount() == 2 && "Bologna".equals(String.valueOf(home.getSupportActionBar().getTitle())));
        assertTrue(Backend.texts(list(home).getChildAt(1)).contains("Notizia 7"));

        list(home).getChildAt(0).performClick();
        Backend.await(() -> current(home) instanceof NewsPagerFragment
                && Backend.texts(current(home).getView()).contains("Notizia 2: aggiornamenti dal ritiro"));
        // The pager's first child is taken as the article page, and clicking its article view must
        // fire a view intent with the article address.
        NewsFragment article = (NewsFragment) current(home).getChildFragmentManager().getFragments().get(0);
        article.getView().findViewById(R.id.rss_page_article).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.news.example/articolo/5002", browser.getDataString());
    }

    private static void pickCategory(BeldaRixHome home, String name) throws Exception {
        // Opens the filter dialog through the shown fragment's options handler, then clicks the
        // first row whose text contains the name. Only laid-out child rows are searched, and a
        // name not found ends in an AssertionError.
        current(home).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_filter));
        RecyclerView categories = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_list);
        // The dialog list is idled before its children are read, so its rows exist.
        Backend.idle();
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            if (Backend.texts(row).contains(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private static Fragment current(BeldaRixHome home) {
        return Backend.shown(home);
    }

    private static RecyclerView list(BeldaRixHome home) {
        // Resolved against the shown fragment on every call, so after a screen change it may be a
        // different view.
        return current(home).getView().findViewById(R.id.rss_list);
    }
}
