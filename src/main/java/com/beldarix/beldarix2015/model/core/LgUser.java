/*
 * Parses users from the league service's JSON. fromJSONArray drops elements that are not objects,
 * because fromJSON returns null for them, and it returns an empty list for a null array.
 */
package com.beldarix.beldarix2015.model.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the league service shows it: team presidents and managers, lineup senders and
 * nearby users.
 */
public class LgUser implements Serializable {

    public int uid;
    public String name;
    public String pictureUrl;

    public static LgUser fromJSON(JSONObject json) {
        if (json == null) return null;
        LgUser user = new LgUser();
        user.uid = json.optInt("uid");
        user.name = json.optString("name");
        // Stays null, not empty, when the key is absent.
        user.pictureUrl = json.optString("pictureUrl", null);
        return user;
    }

    public static List<LgUser> fromJSONArray(JSONArray jarr) {
        List<LgUser> users = new ArrayList<>();
        if (jarr == null) return users;
        for (int i = 0; i < jarr.length(); i++) {
            LgUser user = fromJSON(jarr.optJSONObject(i));
            if (user != null) users.add(user);
        }
        return users;
    }
}
