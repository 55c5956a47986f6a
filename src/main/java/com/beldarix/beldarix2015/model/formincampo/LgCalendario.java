/*
 * Parses a matchday's fixtures into a map keyed by club id, so a single lookup finds the match of
 * either club.
 */
package com.beldarix.beldarix2015.model.formincampo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The Serie A fixtures of a matchday, looked up by the id of either club.
 */
public class LgCalendario implements Serializable {

    public HashMap<Integer, Partita> partite = new HashMap<>();

    public static class Partita implements Serializable {
        public int ID_ClubH;
        public int ID_ClubA;
        public String clubH;
        public String clubA;
    }

    public static LgCalendario fromJSON(JSONObject json) {
        if (json == null) return null;
        LgCalendario c = new LgCalendario();
        JSONArray jarr = json.optJSONArray("partite");
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jp = jarr.optJSONObject(i);
                if (jp == null) continue;
                Partita p = new Partita();
                p.ID_ClubH = jp.optInt("ID_ClubH");
                p.ID_ClubA = jp.optInt("ID_ClubA");
                p.clubH = jp.optString("clubH");
                p.clubA = jp.optString("clubA");
                // Each match is stored twice, once under each club id, so the map holds two keys
                // per match pointing to the same object; a club id seen in two matches keeps the
                // later one.
                c.partite.put(p.ID_ClubH, p);
                c.partite.put(p.ID_ClubA, p);
            }
        }
        return c;
    }
}
