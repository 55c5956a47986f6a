package com.beldarix.beldarix2015.api;

import org.json.JSONObject;

/**
 * The envelope of every answer of the app's server: status (1 ok, 0 error, 2 session invalid or
 * expired), msg (text to show; never null, "" when absent), data (the payload, may be null),
 * ts (server time in seconds) and log (a debug trace).
 */
public class APIResponse {
    public int status;
    public String msg = "";
    public JSONObject data;
    public long ts;
    public String log = "";

    public static APIResponse parse(JSONObject json) {
        APIResponse r = new APIResponse();
        r.status = json.optInt("status", 0);
        r.msg = string(json, "msg");
        r.data = json.optJSONObject("data");
        r.ts = json.optLong("ts", 0);
        r.log = string(json, "log");
        return r;
    }

    private static String string(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }
}
