package com.beldarix.beldarix2015.fragment.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.LiveData;
import com.beldarix.beldarix2015.fragment.voti.VotiFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** E1 live scores, E2 official votes: from the dashboard of the seed user. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        LiveData.getInstance().Calendar.Partite.clear();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Backend.stop();
    }

    private Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void liveListThenAMatchWithItsLineups() throws Exception {
        home.findViewById(R.id.voti_live_all).performClick();
        Backend.await(() -> current() instanceof LiveMainFragment
                && ((RecyclerView) current().getView().findViewById(R.id.live_list)).getChildCount() > 0);
        RecyclerView list = current().getView().findViewById(R.id.live_list);
        String first = Backend.texts(list.getChildAt(0));
        System.out.println(Backend.texts(list));

        list.getChildAt(0).performClick();
        Backend.await(() -> current() instanceof LivePagerFragment
                && Backend.texts(current().getView()).contains("Davide Serra"));
        System.out.println(Backend.texts(current().getView()));
    }

    @Test
    public void officialVotesPageWithOneTimeToken() throws Exception {
        home.findViewById(R.id.prob_voti_navigation_view);
        home.onNavigationItemSelected(com.beldarix.beldarix2015.fragment.Fragments.Tag.VOTI_UFFICIALI);
        WebView web = home.findViewById(R.id.webview);
        Backend.await(() -> shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        System.out.println(shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
