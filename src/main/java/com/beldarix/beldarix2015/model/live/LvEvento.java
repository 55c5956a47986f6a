/*
 * Parses match events from JSON with opt accessors, so a missing field becomes 0 or "".
 * fromJSONtoArray returns an empty list for a null array and skips elements that are not objects,
 * keeping the order of the others.
 */
package com.beldarix.beldarix2015.model.live;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

// A match event (goal, card, substitution...): its icon is drawable id_evento_<ID_Evento>;
// homeOrAway 1 is the home side.
public class LvEvento {

    public int ID_Evento;
    public String min = "";
    public int homeOrAway;
    public String nomeCalciatore = "";

    public static LvEvento fromJSON(JSONObject json) {
        LvEvento e = new LvEvento();
        e.ID_Evento = json.optInt("ID_Evento");
        e.min = json.optString("min");
        e.homeOrAway = json.optInt("homeOrAway");
        e.nomeCalciatore = json.optString("nomeCalciatore");
        return e;
    }

    public static ArrayList<LvEvento> fromJSONtoArray(JSONArray array) {
        ArrayList<LvEvento> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) list.add(fromJSON(json));
        }
        return list;
    }
}
