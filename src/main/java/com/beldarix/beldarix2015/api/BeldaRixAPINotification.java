/*
 * Registers the device's push token and reads or writes its notification preferences through three
 * static calls. Each builds a NotificationAPIUrl subclass, whose own buildUrl puts a fixed token,
 * a random number and os=android ahead of the URL-encoded params. The call then sends the URL with
 * APIClient and returns null when the reply is null, otherwise the parsed APIResponse.
 */
package com.beldarix.beldarix2015.api;

import androidx.core.util.Pair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class BeldaRixAPINotification {
    public static APIResponse setDeviceToken(String deviceToken, String oldDeviceToken, String uid, String osCode) {
        JSONObject ret = APIClient.SendHttpGet((new SetDeviceTokenURL(deviceToken, oldDeviceToken, uid, osCode).buildUrl()));
        if (ret == null) {
            return null;
        }

        return APIResponse.parse(ret);
    }

    public static APIResponse getPreferences(String deviceToken, String uid) {
        JSONObject ret = APIClient.SendHttpGet((new GetPreferencesURL(deviceToken, uid).buildUrl()));
        if (ret == null) {
            return null;
        }

        return APIResponse.parse(ret);
    }

    public static APIResponse setPreferences(String deviceToken, JSONObject options) {
        JSONObject ret = APIClient.SendHttpPost((new SetPreferencesURL(deviceToken).buildUrl()), options);
        if (ret == null) {
            return null;
        }

        return APIResponse.parse(ret);
    }

    public static class NotificationAPIUrl extends APIUrl {
        String token;
        /**
         * Drawn once per URL object from a fresh Random, in the range 0 to 99999, so building the
         * same object twice repeats the value.
         */
        int rand;

        public NotificationAPIUrl(String url) {
            super(url);
            token = "YOUR_API_TOKEN";
            rand = (new Random()).nextInt(100000);
        }

        /**
         * Replaces the inherited URL building. Only the values are encoded and the keys go in as
         * written; URLEncoder.encode throws on null, so every pair added needs a non-null value.
         */
        public String buildUrl() {
            String ret = "token=" + token + "&rand=" + rand + "&os=android";

            for (Pair<String, String> pp : params)
                ret += "&" + pp.first + "=" + URLEncoder.encode(pp.second);
            return baseUrl + "?" + ret;
        }
    }

    public static class SetDeviceTokenURL extends NotificationAPIUrl {
        public SetDeviceTokenURL(String deviceToken, String oldDeviceToken, String uid, String comment) {
            super("https://api.league-service.example/pushnotifications_setDeviceToken.php");
            params.add(new Pair<>("deviceToken", deviceToken));
            // The optional fields are added only when non-null and non-empty; the osCode argument
            // of setDeviceToken arrives here as comment.
            if (oldDeviceToken != null && oldDeviceToken.length() > 0)
                params.add(new Pair<>("oldDeviceToken", oldDeviceToken));
            if (uid != null && uid.length() > 0)
                params.add(new Pair<>("uid", uid));
            if (comment != null && comment.length() > 0)
                params.add(new Pair<>("comment", comment));
        }
    }

    public static class GetPreferencesURL extends NotificationAPIUrl {
        public GetPreferencesURL(String deviceToken, String uid) {
            super("https://api.league-service.example/pushnotifications_getPreferences.php");
            params.add(new Pair<>("deviceToken", deviceToken));
            // A null uid is sent as "0" so the encoder never receives null.
            params.add(new Pair<>("uid", uid != null ? uid : "0"));
        }
    }

    public static class SetPreferencesURL extends NotificationAPIUrl {
        public SetPreferencesURL(String deviceToken) {
            super("https://api.league-service.example/pushnotifications_setPreferences.php");
            params.add(new Pair<>("deviceToken", deviceToken));
        }
    }
}
