/*
 * Parses the server's list of switchable push channels. fromJSONtoArray walks the array and builds
 * one channel per JSON object with fromJSON.
 */
package com.beldarix.beldarix2015.model.notifiche;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

// A push channel the user can switch on (value 1) or off (value 0).
public class NotificationPrefChannel {

    public String key = "";
    public String description = "";
    public int value = 0;

    public static NotificationPrefChannel fromJSON(JSONObject json) {
        NotificationPrefChannel channel = new NotificationPrefChannel();
        channel.key = json.optString("key");
        channel.description = json.optString("description");
        // A missing "value" reads as 0, so an unknown channel starts switched off.
        channel.value = json.optInt("value");
        return channel;
    }

    /**
     * A null array gives an empty Vector, and entries that are not objects are skipped.
     */
    public static Vector<NotificationPrefChannel> fromJSONtoArray(JSONArray array) {
        Vector<NotificationPrefChannel> list = new Vector<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) list.add(fromJSON(json));
        }
        return list;
    }
}
