/*
 * Saves notification preferences through NotificationData, then reads them back from the stub
 * backend and checks that the read matches what was saved. Both calls run asynchronously and
 * report codes to NotificationData's observers. The test records every code and waits for code 2
 * after each call. Between the two calls, the local channel list and the recorded codes are
 * emptied, so the checks see only what the read brought back.
 */
package com.beldarix.beldarix2015.data;

import com.beldarix.beldarix2015.Backend;
import static org.junit.Assert.assertEquals;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.model.notifiche.NotificationPrefChannel;
import com.beldarix.beldarix2015.model.notifiche.NotificationPrefChannelMOG;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void savedPreferencesAreWhatTheNextReadShows() throws Exception {
        BeldaRixHome home = Robolectric.buildActivity(BeldaRixHome.class).setup().get();
        NotificationData data = NotificationData.getInstance(home);
        final List<Object> codes = new ArrayList<>();
        Observer observer = (o, arg) -> codes.add(arg);
        data.addObserver(observer);

        // Only news and live_gol are switched off. Every other channel is expected to come back as
        // 1.
        NotificationData.doSetPreferences(home, new JSONObject("{\"channels\": {\"news\": 0, \"live_gol\": 0}}"));
        Backend.await(() -> codes.contains(2));
        // Emptying the list and the codes here means a 2 left over from the save cannot end the
        // second wait, and stale channels cannot pass the checks.
        data.NotificationsPrefChannels.clear();
        codes.clear();
        NotificationData.doGetPreferences(home, "0");
        Backend.await(() -> codes.contains(2));
        // The observer is removed so that the singleton does not keep reporting into this test's
        // list after the test ends.
        data.deleteObserver(observer);

        for (NotificationPrefChannel c : data.NotificationsPrefChannels)
            assertEquals(c.key, c.key.equals("news") ? 0 : 1, c.value);
        for (NotificationPrefChannelMOG m : data.NotificationsPrefChannelsMOG)
            if (m.global.key.equals("live_gol")) assertEquals(0, m.global.value);
        // The read returns four channels in all, the two set to 0 among them.
        assertEquals(4, data.NotificationsPrefChannels.size());
    }
}
