/*
 * Holds one push message and converts it to and from JSON. MessagingService stores these objects
 * in its JSON inbox, and the notifications list reads them back.
 */
package com.beldarix.beldarix2015.model.notifiche;

import org.json.JSONException;
import org.json.JSONObject;

// A received push message, kept on the device for the notifications list.
public class NotificationMsg {

    public String title = "";
    public String message = "";
    // seconds since the epoch
    public long timestamp;

    public NotificationMsg() {
    }

    public NotificationMsg(String title, String message, long timestamp) {
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
    }

    /**
     * Missing keys give "" for the texts and 0 for the timestamp.
     */
    public static NotificationMsg fromJSON(JSONObject json) {
        return new NotificationMsg(json.optString("title"), json.optString("message"), json.optLong("timestamp"));
    }

    /**
     * Writes the same three keys that fromJSON reads, so a stored message parses back unchanged.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("message", message);
        json.put("timestamp", timestamp);
        return json;
    }
}
