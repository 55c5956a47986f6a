package com.beldarix.beldarix2015.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldarix.beldarix2015.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    // The purchases kept in the session read back only for the user they were written for, so a
    // session of another user unlocks nothing.
    @Test
    public void inAppSetReadsBackOnlyForItsUser() throws Exception {
        JSONObject inApps = new JSONObject("{\"no-ads\":1,\"guida\":0}");
        Set<String> set = Utils.JSON.JSONObjectToEncryptedStringSet(inApps, "42");
        assertEquals(2, set.size());
        assertTrue(!set.toString().contains("no-ads"));

        JSONObject back = Utils.JSON.EncryptedStringSetToJSONObject(set, "42");
        assertEquals(1, back.getInt("no-ads"));
        assertEquals(0, back.getInt("guida"));
        assertEquals(0, Utils.JSON.EncryptedStringSetToJSONObject(set, "43").length());
    }

    // Server times are seconds: the lineup deadline and the countdown shown in its last hours.
    @Test
    public void datesFromServerSeconds() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            assertEquals("sab. 14 set - 15:00", Utils.DateTime.formatDate(1726318800L, "EEE. dd MMM - HH:mm").toString());
            assertEquals("14/09/2024", Utils.DateTime.getDate(1726318800L).toString());
            assertEquals("01:30:00", Utils.DateTime.countDown(5400).toString());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    // A vote is green above the threshold (6 or the league's votoPolitico), red below, grey on it.
    @Test
    public void voteColourAgainstThreshold() {
        assertEquals(R.color.voto_green, Utils.getVotoColor(6.5, 6, false));
        assertEquals(R.color.voto_red, Utils.getVotoColor(5.5, 6, false));
        assertEquals(R.color.greyLight, Utils.getVotoColor(6, 6, false));
        assertEquals("6+", Utils.getVoto(6.3, true).toString());
        assertEquals("6,5", Utils.getVoto(6.5, false).toString());
    }

    // The market lists a role's players by official role, plus those moved into it by a custom
    // role, minus those moved out of it (the id lists go into DBManager's IN clauses).
    @Test
    public void customRolesMovePlayersBetweenRoles() {
        Integer[][] custom = {{}, {}, {7, 8}, {9}, {}};
        assertEquals("7,8", Utils.getRuoloCustomIncludeIds(2, custom));
        assertEquals("9", Utils.getRuoloCustomExcludeIds(2, custom));
        assertEquals("7,8", Utils.getRuoloCustomExcludeIds(3, custom));
    }
}
