package com.beldarix.beldarix2015.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldarix.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIClientTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start(0);
        System.setProperty("beldarix.api", StubServer.baseUrl());
    }

    @After
    public void stopServer() {
        StubServer.stop();
        System.clearProperty("beldarix.api");
    }

    // The league calls go to the base in beldarix.api with their path and query, and the callers
    // read the envelope: 1 applies data, 0 shows msg, 2 sends the user back to the login.
    @Test
    public void leagueCallsReadTheEnvelope() throws Exception {
        APIResponse leghe = BeldaRixAPILeague.getLeghe(0, new JSONObject());
        assertEquals(1, leghe.status);
        assertEquals("", leghe.msg);
        assertTrue(leghe.data.getJSONArray("lista_leghe").length() > 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - leghe.ts) < 60);

        APIResponse voti = BeldaRixAPILeague.getVotiAnnoCalciatore(987654, 18);
        assertEquals(0, voti.status);
        assertTrue(voti.msg.length() > 0);

        APIResponse rose = BeldaRixAPILeague.getRose(1, "no-such-session", "1");
        assertEquals(2, rose.status);
        assertNull(rose.data);
    }

    // A server that doesn't answer gives null, which every wrapper hands on unchanged.
    @Test
    public void noServerGivesNull() {
        StubServer.stop();
        assertNull(APIClient.SendHttpGet(new BeldaRixAPILeague.GetLegheURL(0).buildUrl()));
        assertNull(BeldaRixAPILeague.getLeghe(0, new JSONObject()));
    }

    // The envelope's text is never null, even when the server sends null or nothing.
    @Test
    public void missingMsgIsEmpty() throws Exception {
        APIResponse r = APIResponse.parse(new JSONObject("{\"status\":1,\"msg\":null,\"data\":null}"));
        assertEquals(1, r.status);
        assertNotNull(r.msg);
        assertEquals("", r.msg);
        assertEquals("", r.log);
        assertNull(r.data);
    }
}
