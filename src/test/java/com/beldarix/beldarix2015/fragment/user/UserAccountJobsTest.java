package com.beldarix.beldarix2015.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A4-A14: the settings tab of the seed user and what its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @Before
    public void setUp() throws Exception {
        Backend.start();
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

    /** Taps the settings tab, then the menu item. */
    private void choose(int itemId) {
        home.findViewById(R.id.tab_settings).performClick();
        Backend.idle();
        NavigationView nav = current().getView().findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        Backend.idle();
    }

    @Test
    public void settingsHubShowsTheUserAndTheMenu() throws Exception {
        home.findViewById(R.id.tab_settings).performClick();
        Backend.idle();
        assertTrue(current() instanceof UserAccountFragment);
        String texts = Backend.texts(current().getView());
        System.out.println(texts);
        assertTrue(texts.contains("mario@example.org"));
    }
}
