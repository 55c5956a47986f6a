/*
 * Runs a trade between two users from start to end against the stub backend. The first user loads
 * the rosters, builds an offer and sends it. The second user then sees it pending and accepts it,
 * finds it among accepted trades, and finds the offered player on her own roster. ScambiData is a
 * shared singleton, so actAs resets its team and trade lists whenever the acting user changes.
 * Each asynchronous call is followed by Backend.await on the field that call fills.
 */
package com.beldarix.beldarix2015.data;

import com.beldarix.beldarix2015.Backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.model.UserSession;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.scambi.ScambiSquadra;
import com.beldarix.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScambiDataTest {

    private BeldaRixHome home;
    private ScambiData data;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        data = ScambiData.getInstance();
        home = Robolectric.buildActivity(BeldaRixHome.class).setup().get();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Opens a stub session for uid, stores it as the app's user session and points ScambiData at
     * the given team. The trade lists are emptied so that awaits on their size see only the next
     * load.
     */
    private void actAs(int uid, long idSquadra) {
        UserSession s = new UserSession();
        s.user_id = uid;
        s.sess_id = StubServer.openSession(uid);
        UserData.getInstance(home).saveUserSession(s);
        data.mSquadra = new Squadra(idSquadra);
        data.mScambi.clear();
        data.mScambiHM.clear();
    }

    @Test
    public void acceptingATradeMovesItToTheAcceptedListAndTheRoster() throws Exception {
        // Mario (team 11) offers one of his players for one of Giulia's (team 12)
        actAs(1, 11);
        ScambiData.doGetRose(home, null);
        // Both the own roster and the other teams' rosters must have arrived before the offer can
        // be built from them.
        Backend.await(() -> data.mSquadraOut != null && !data.mSquadreIn.isEmpty());
        ScambiSquadra giulia = null;
        for (ScambiSquadra s : data.mSquadreIn) if (s.squadra.ID_Squadra == 12) giulia = s;
        final Calciatore mine = data.mSquadraOut.calciatori.get(0);
        // mNewScambio lives in the singleton, so it is cleared before use to drop anything left
        // from an earlier offer.
        data.mNewScambio.clear();
        data.mNewScambio.squadraOut = data.mSquadraOut.squadra;
        data.mNewScambio.squadraIn = giulia.squadra;
        data.mNewScambio.calciatoriOut.add(mine);
        data.mNewScambio.calciatoriIn.add(giulia.calciatori.get(0));
        final boolean[] sent = new boolean[1];
        ScambiData.doCreaScambio(home, data.mNewScambio, new APIListener() {
            public void onStart() {}
            // Only a success sets the flag. onError leaves it false, so the wait below does not
            // pass on a failed send.
            public void onSuccess(JSONObject d) { sent[0] = true; }
            public void onError() {}
        });
        Backend.await(() -> sent[0]);

        // Giulia sees it pending and accepts it
        actAs(2, 12);
        // Status 0 lists the pending trades. Exactly one is expected, the offer just sent.
        ScambiData.doGetScambi(home, 0, true);
        Backend.await(() -> data.mScambi.size() == 1);
        ScambiData.doAccettaScambio(home, data.mScambi.get(0));
        // After the acceptance, the pending list reloads empty.
        Backend.await(() -> data.mScambi.isEmpty());

        // Status 1 lists accepted trades. The trade should now show here with status 1.
        ScambiData.doGetScambi(home, 1, false);
        Backend.await(() -> data.mScambi.size() == 1);
        assertEquals(1, data.mScambi.get(0).status);

        // mSquadraOut is nulled first, so the wait holds until the fresh roster arrives instead of
        // passing on the old one.
        data.mSquadraOut = null;
        ScambiData.doGetRose(home, null);
        Backend.await(() -> data.mSquadraOut != null);
        boolean moved = false;
        // The acting user is now team 12, so mSquadraOut is her roster. It must hold the player
        // that team 11 offered.
        for (Calciatore c : data.mSquadraOut.calciatori) moved |= c.nid_calciatore == mine.nid_calciatore;
        assertTrue(moved);
    }
}
