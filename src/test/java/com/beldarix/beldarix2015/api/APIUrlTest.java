package com.beldarix.beldarix2015.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIUrlTest {

    // Parameters follow the endpoint in the order they were added, values URL-encoded; a URL
    // without parameters has no query. Notification URLs put their token, rand and os first.
    @Test
    public void queryIsBuiltInOrderWithEncodedValues() {
        assertEquals("https://api.league-service.example/scambi_getScambiSquadra.php?uid=7&sessid=a+b%26c&ID_Squadra=12&status=0",
                new BeldaRixAPILeague.GetScambiSquadraURL("7", "a b&c", "12", "0").buildUrl());
        assertEquals("https://api.league-service.example/get_leghe.php", new BeldaRixAPILeague.GetLegheURL(0).buildUrl());
        String push = new BeldaRixAPINotification.GetPreferencesURL("x y", null).buildUrl();
        assertTrue(push, push.matches("https://api\\.league-service\\.example/pushnotifications_getPreferences\\.php"
                + "\\?token=YOUR_API_TOKEN&rand=\\d+&os=android&deviceToken=x\\+y&uid=0"));
    }

    // The device-token call (nothing in the app makes it yet): the old token, the user and the os code go
    // along only when given.
    @Test
    public void deviceTokenSendsOnlyTheGivenParts() {
        assertTrue(new BeldaRixAPINotification.SetDeviceTokenURL("new", "", null, "android").buildUrl()
                .endsWith("&os=android&deviceToken=new&comment=android"));
        assertTrue(new BeldaRixAPINotification.SetDeviceTokenURL("new", "old", "7", null).buildUrl()
                .endsWith("&os=android&deviceToken=new&oldDeviceToken=old&uid=7"));
    }
}
