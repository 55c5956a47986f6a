package com.beldarix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in server (StubServer): the proximity SDK's host (paths <base>/sdk/configuration,
 * places, traces, adv; envelope {success, message, data}; Basic authorization required). Stand-in
 * because that ad service isn't served here: the configuration and the geofences come from the seed,
 * uploaded traces are kept, and an advert is never available (ads are not rebuilt).
 */
class Proximity {

    static Object route(StubServer.Request r, String path, JSONObject db) throws JSONException {
        int i = path.indexOf("/sdk/");
        if (i < 0) return null;
        String name = path.substring(i + 5);
        String auth = r.headers.getOrDefault("authorization", "");
        if (!auth.startsWith("Basic ") || !new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim())).matches(".+:.+"))
            return new StubServer.Status(401, reply(false, "unauthorized", null));
        JSONObject p = db.getJSONObject("proximity");
        switch (name) {
            case "configuration":
                return reply(true, null, p.getJSONObject("configuration"));
            case "places":
                return reply(true, null, p.getJSONArray("geofences"));
            case "traces": {
                JSONArray sent = r.body.optJSONArray("traces");
                if (sent == null || sent.length() == 0) return new StubServer.Status(400, reply(false, "no traces", null));
                JSONArray kept = p.getJSONArray("tracesReceived");
                for (int k = 0; k < sent.length(); k++) kept.put(sent.get(k));
                return reply(true, null, new JSONObject().put("received", sent.length()));
            }
            case "adv":
                p.getJSONArray("advReceived").put(r.body);
                return new StubServer.Status(404, reply(false, "Nessun annuncio disponibile", null));
        }
        return new StubServer.Status(404, reply(false, "not found", null));
    }

    static JSONObject reply(boolean success, String message, Object data) throws JSONException {
        JSONObject o = new JSONObject().put("success", success);
        o.put("message", message == null ? JSONObject.NULL : message);
        o.put("data", data == null ? JSONObject.NULL : data);
        return o;
    }
}
