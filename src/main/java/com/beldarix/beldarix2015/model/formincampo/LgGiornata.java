package com.beldarix.beldarix2015.model.formincampo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A matchday of the league: its id and number, its start (timestamp, seconds) and how many
 * seconds before the start it becomes the current one (timeante).
 */
public class LgGiornata implements Serializable {

    public int ID_Giornata;
    public int nGiornata;
    public long timestamp;
    public long timeante;

    public static LgGiornata fromJSON(JSONObject json) {
        if (json == null) return null;
        LgGiornata g = new LgGiornata();
        g.ID_Giornata = json.optInt("ID_Giornata");
        g.nGiornata = json.optInt("nGiornata");
        g.timestamp = json.optLong("timestamp");
        g.timeante = json.optLong("timeante");
        return g;
    }

    public static ArrayList<LgGiornata> fromJSONtoArray(JSONArray jarr) {
        ArrayList<LgGiornata> list = new ArrayList<>();
        if (jarr == null) return list;
        for (int i = 0; i < jarr.length(); i++) {
            LgGiornata g = fromJSON(jarr.optJSONObject(i));
            if (g != null) list.add(g);
        }
        return list;
    }
}
