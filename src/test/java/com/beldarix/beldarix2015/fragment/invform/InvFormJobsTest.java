/*
 * Sends a lineup from the lineup screen under Robolectric on a tall 800x2400 dp screen: the test
 * opens the screen, moves to the second page, checks the restored lineup, removes the first
 * starter and tries to send, expects a refusal, refills that slot and sends again. pick and send
 * work on the latest dialog Robolectric has seen, so each must be called right after the tap that
 * opens its dialog. tearDown closes the activity only if one was created, then stops Backend.
 */
package com.beldarix.beldarix2015.fragment.invform;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.InvFormData;
import com.beldarix.beldarix2015.fragment.Fragments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Send a lineup (the last one sent comes back, starters, send); one without a goalkeeper is refused first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2400dp")
public class InvFormJobsTest {

    private ActivityController<BeldaRixHome> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.close();
        Backend.stop();
    }

    @Test
    public void aLineupWithoutGoalkeeperIsRefusedThenTheFullOneIsSent() throws Exception {
        Backend.start();
        controller = Backend.homeAs("mario@example.org", "forza123");
        BeldaRixHome home = controller.get();
        home.onNavigationItemSelected(Fragments.Tag.INVIO_FORM);
        // Waits for both the lineup fragment in the content area and a non-empty roster, since the
        // starters page is built from that roster.
        Backend.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InvFormFragment
                && InvFormData.getInstance().Rosa != null && InvFormData.getInstance().Rosa.size() > 0);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // Lets the page change finish so the starters list and the scheme spinner are bound before
        // they are read.
        Backend.idle();
        // the lineup sent last (for the 2nd matchday) comes back: its module, its goalkeeper first
        assertTrue(Backend.texts(home.findViewById(R.id.if_spinner_schemi)).contains("4-4-2"));
        RecyclerView titolari = home.findViewById(R.id.if_titolari_list);
        assertTrue(Backend.texts(titolari.findViewHolderForAdapterPosition(0).itemView).contains("Giorgio Pellegrini"));
        // Removing the goalkeeper leaves fewer than 11 starters, which the server refuses.
        titolari.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fplayer_remove).performClick();
        Backend.idle();

        home.findViewById(R.id.inv_form_btn).performClick();
        send();
        // The refusal comes back as dialog text saying 11 starters are needed.
        Backend.await(() -> Backend.latestDialogText().contains("Servono 11 titolari"));

        // Closes the refusal dialog before slot 0 is refilled and the lineup sent again.
        ShadowDialog.getLatestDialog().dismiss();
        pick(titolari, 0);
        home.findViewById(R.id.inv_form_btn).performClick();
        send();
        Backend.await(() -> Backend.latestDialogText().contains("Formazione inviata per la 3ª giornata"));
    }

    /** Taps slot i and chooses the first player the picker offers. */
    private static void pick(RecyclerView list, int i) {
        // Scrolls first so the slot has a bound view holder; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(i);
        Backend.idle();
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        Backend.idle();
        ListView players = ShadowDialog.getLatestDialog().findViewById(R.id.sc_cal_list);
        // Picks position 0 with a null view and id 0, which needs no laid-out row in the picker's
        // list.
        players.performItemClick(null, 0, 0);
        Backend.idle();
    }

    /** The send dialog (competitions, hidden lineup, captains): "Invia". */
    private static void send() {
        Backend.idle();
        // The send dialog is the latest one, as send() is called right after the send button is
        // tapped.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.button_positive).performClick();
        Backend.idle();
    }
}
