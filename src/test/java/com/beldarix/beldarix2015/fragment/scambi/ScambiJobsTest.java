/*
 * Runs one trade through the trade screens: open a new proposal, see an empty one refused, and add
 * one player from each team through the picker dialog. It then sends the proposal, cancels it from
 * the list and shows cancelled trades. confirm and pickFirst idle before and after acting on the
 * latest dialog, so the dialog exists when touched and its effects have run before the next step.
 * The controller stays null if the test fails before login, which tearDown allows for.
 */
package com.beldarix.beldarix2015.fragment.scambi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.Backend;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.ScambiData;
import com.beldarix.beldarix2015.fragment.Fragments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Trades through the screens: propose a trade (an empty one is refused), see it in progress, cancel it, see it cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ScambiJobsTest {

    private ActivityController<BeldaRixHome> controller;
    private BeldaRixHome home;

    @After
    public void tearDown() {
        if (controller != null) controller.close();
        Backend.stop();
    }

    private Fragment current() {
        return Backend.shown(home);
    }

    @Test
    public void proposeATradeThenCancelIt() throws Exception {
        Backend.start();
        controller = Backend.homeAs("mario@example.org", "forza123");
        home = controller.get();
        home.onNavigationItemSelected(Fragments.Tag.SCAMBI);
        Backend.await(() -> current() instanceof ScambiMainFragment);
        home.findViewById(R.id.new_scambio_btn).performClick();
        // The new-trade screen counts as ready only once both the outgoing team and the proposal's
        // incoming team are set, since the later steps use them.
        Backend.await(() -> current() instanceof ScambiNewFragment && ScambiData.getInstance().mSquadraOut != null
                && ScambiData.getInstance().mNewScambio.squadraIn != null);

        home.findViewById(R.id.scambi_invia_proposta).performClick();
        // Sending asks for confirmation first, and the empty proposal is refused only after that
        // confirmation.
        confirm();
        Backend.await(() -> Backend.latestDialogText().contains("La proposta è vuota"));
        ShadowDialog.getLatestDialog().dismiss();

        // The incoming team's name is kept to find the trade in the lists later.
        String in = ScambiData.getInstance().mNewScambio.squadraIn.name;
        home.findViewById(R.id.scambi_add_calciatore_squadra_1).performClick();
        pickFirst();
        home.findViewById(R.id.scambi_add_calciatore_squadra_2).performClick();
        pickFirst();
        home.findViewById(R.id.scambi_invia_proposta).performClick();
        confirm();
        Backend.await(() -> current() instanceof ScambiMainFragment && Backend.texts(current().getView()).contains(in));

        RecyclerView list = home.findViewById(R.id.scambi_list);
        // Presses cancel on the first trade row and confirms, and the wait ends when the cached
        // trade list is empty.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.scambi_annulla).performClick();
        confirm();
        Backend.await(() -> ScambiData.getInstance().mScambi.isEmpty());
        assertFalse(Backend.texts(list).contains(in));

        // the cancelled trade is listed as cancelled
        shadowOf(home).clickMenuItem(R.id.action_invalidati_annullati);
        // Once the menu switches to invalidated and cancelled trades, the same list view shows the
        // trade again, now with the cancelled label.
        Backend.await(() -> Backend.texts(list).contains(in));
        assertTrue(Backend.texts(list).contains(home.getString(R.string.views_scambio_annullato)));
    }

    private static void confirm() {
        Backend.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        Backend.idle();
    }

    /** The player picker: the first player offered. */
    private static void pickFirst() {
        Backend.idle();
        // The picker list comes from the latest dialog and is idled so that position 0 has a view
        // holder.
        RecyclerView players = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_list);
        Backend.idle();
        View row = players.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        Backend.idle();
    }
}
