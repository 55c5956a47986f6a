/*
 * Parses standing rows from the league service's JSON, one object per row. fromJSONtoArray walks
 * an array and hands each element to fromJSON, which also builds the nested team through
 * Squadra.fromJSON.
 */
package com.beldarix.beldarix2015.model.classifiche;

import com.beldarix.beldarix2015.model.core.Squadra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a standing: position and its change (posChange 1 up, 3 down), points, fantasy
 * points scored and conceded, goals and results, and the team.
 */
public class LgSquadraClassifica implements Serializable {

    public long ID_Squadra;
    public Squadra squadra;
    public int Pos;
    public int posChange;
    public int Punti;
    public double fPunti;
    public double fPuntiSu;
    public int GolFa;
    public int GolSu;
    public int Vittorie;
    public int Nulle;
    public int Perse;

    public static LgSquadraClassifica fromJSON(JSONObject json) throws JSONException {
        if (json == null) return null;
        LgSquadraClassifica c = new LgSquadraClassifica();
        c.ID_Squadra = json.optLong("ID_Squadra");
        c.Pos = json.optInt("Pos");
        c.posChange = json.optInt("posChange");
        c.Punti = json.optInt("Punti");
        // Missing or non-numeric fantasy points default to 0, not NaN.
        c.fPunti = json.optDouble("fPunti", 0);
        c.fPuntiSu = json.optDouble("fPuntiSu", 0);
        c.GolFa = json.optInt("GolFa");
        c.GolSu = json.optInt("GolSu");
        c.Vittorie = json.optInt("Vittorie");
        c.Nulle = json.optInt("Nulle");
        c.Perse = json.optInt("Perse");
        JSONObject jsquadra = json.optJSONObject("squadra");
        if (jsquadra != null) {
            // Squadra.fromJSON returns null when ID_Squadra is absent, so the row's id is copied
            // into the nested object first; this writes into the caller's JSON object.
            if (!jsquadra.has("ID_Squadra")) jsquadra.put("ID_Squadra", c.ID_Squadra);
            c.squadra = Squadra.fromJSON(jsquadra);
        }
        return c;
    }

    public static ArrayList<LgSquadraClassifica> fromJSONtoArray(JSONArray jarr) throws JSONException {
        ArrayList<LgSquadraClassifica> list = new ArrayList<>();
        if (jarr == null) return list;
        for (int i = 0; i < jarr.length(); i++) {
            // optJSONObject gives null for a non-object element, fromJSON turns that into null and
            // the loop skips it; a null array yields an empty list.
            LgSquadraClassifica c = fromJSON(jarr.optJSONObject(i));
            if (c != null) list.add(c);
        }
        return list;
    }
}
