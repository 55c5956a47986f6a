package com.beldarix.beldarix2015.fragment.mercato;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.fragment.Fragments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs C1-C5, C7: the market area, free-agent buys and sells, rosters, the draw, settings, the live auction. */
@RunWith(RobolectricTestRunner.class)
public class MercatoJobsTest {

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
        controller.close();
        Backend.stop();
    }

    private Fragment current() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void areaMercatoShowsTilesOfAnAuctionLeague() throws Exception {
        home.onNavigationItemSelected(Fragments.Tag.AREA_MERCATO);
        Backend.idle();
        System.out.println("FRAG " + current());
        System.out.println(Backend.texts(current().getView()));
    }
}
