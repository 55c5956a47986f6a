package com.beldarix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import static com.beldarix.stub.StubServer.*;

/**
 * Part of the stand-in server (StubServer): the push-notification endpoints
 * (pushnotifications_*.php): device tokens and each device's channel preferences. Stand-in because
 * the app's real push service isn't served here; nothing is ever pushed from it.
 */
class Push {

    static Object route(Request r, JSONObject db) throws JSONException {
        JSONObject devices = db.getJSONObject("devices");
        String token = r.q.get("deviceToken");
        if (token == null || token.isEmpty()) return err("deviceToken mancante");
        switch (r.name) {
            case "pushnotifications_setDeviceToken.php": {
                JSONObject d = device(db, token);
                String old = r.q.get("oldDeviceToken");
                if (old != null && devices.has(old)) {
                    d.put("channels", devices.getJSONObject(old).getJSONObject("channels"));
                    devices.remove(old);
                }
                if (r.q.get("uid") != null) d.put("uid", r.q.get("uid"));
                if (r.q.get("comment") != null) d.put("os", r.q.get("comment"));
                return ok(new JSONObject());
            }
            case "pushnotifications_getPreferences.php": {
                JSONObject d = device(db, token);
                JSONObject values = d.getJSONObject("channels");
                JSONObject n = db.getJSONObject("notifiche");
                JSONArray channels = new JSONArray();
                JSONArray cs = n.getJSONArray("channels");
                for (int i = 0; i < cs.length(); i++) {
                    JSONObject c = copy(cs.getJSONObject(i));
                    c.put("value", values.optInt(c.getString("key"), c.optInt("value")));
                    channels.put(c);
                }
                JSONArray mog = new JSONArray();
                JSONArray ms = n.getJSONArray("channelsMOG");
                for (int i = 0; i < ms.length(); i++) {
                    JSONObject m = copy(ms.getJSONObject(i));
                    JSONObject g = m.optJSONObject("global");
                    if (g != null) g.put("value", values.optInt(g.getString("key"), g.optInt("value")));
                    mog.put(m);
                }
                // a logged-in user also gets one channel per team he runs
                JSONArray squadre = new JSONArray();
                String uid = r.q.get("uid");
                JSONArray all = db.getJSONArray("squadre");
                for (int i = 0; uid != null && !uid.equals("0") && i < all.length(); i++) {
                    JSONObject s = all.getJSONObject(i);
                    if (League.isOwner(s, Long.parseLong(uid)) || League.isGestore(s, Long.parseLong(uid))) {
                        String key = "squadra_" + s.getLong("ID_Squadra");
                        squadre.put(new JSONObject().put("key", key).put("description", s.getJSONObject("squadra").getString("name"))
                                .put("value", values.optInt(key, 1)));
                    }
                }
                return ok(new JSONObject().put("channels", channels).put("channelsMOG", mog).put("squadre", squadre));
            }
            case "pushnotifications_setPreferences.php": {
                JSONObject set = r.body.optJSONObject("channels");
                if (set == null) return err("Nessuna preferenza");
                JSONObject values = device(db, token).getJSONObject("channels");
                Iterator<String> it = set.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    values.put(k, set.optInt(k) == 1 ? 1 : 0);
                }
                return ok("Preferenze salvate", new JSONObject());
            }
        }
        return null;
    }

    static JSONObject device(JSONObject db, String token) throws JSONException {
        JSONObject devices = db.getJSONObject("devices");
        if (!devices.has(token)) devices.put(token, new JSONObject().put("channels", new JSONObject()));
        return devices.getJSONObject(token);
    }
}
