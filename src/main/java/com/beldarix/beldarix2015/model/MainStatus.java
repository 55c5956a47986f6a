/*
 * Holds one player's live state on a matchday and builds it from a JSON object. Missing keys leave
 * numbers at 0, strings empty and the vote as NaN.
 */
package com.beldarix.beldarix2015.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

// Live status of a player on a matchday: status icon code (drawable ms_<mainstatus>_v2), minutes
// text, ballot note, live vote, and bonus codes earned so far.
public class MainStatus {

    public int mainstatus = 0;
    public String min = "";
    public String ballottaggio = "";
    /**
     * NaN marks a player with no vote, so readers must test it with Double.isNaN, not with ==.
     */
    public double voto = Double.NaN;
    public Vector<Integer> bonus = new Vector<>();
    public int isPulsing = 0;
    public int isVotoFuturo = 0;
    public int isVotoUfficio = 0;
    public int isVotoCalciatoreEliminato = 0;

    public MainStatus() {
    }

    public static MainStatus fromJSON(JSONObject json) {
        MainStatus ms = new MainStatus();
        ms.mainstatus = json.optInt("mainstatus");
        ms.min = json.optString("min");
        ms.ballottaggio = json.optString("ballottaggio");
        // A JSON null, a missing key or a non-numeric value all leave voto as NaN.
        ms.voto = json.isNull("voto") ? Double.NaN : json.optDouble("voto", Double.NaN);
        JSONArray bonus = json.optJSONArray("bonus");
        if (bonus != null) {
            // Entries that are not integers are added as 0, so the vector keeps one element per
            // array entry.
            for (int i = 0; i < bonus.length(); i++) ms.bonus.add(bonus.optInt(i));
        }
        ms.isPulsing = json.optInt("isPulsing");
        ms.isVotoFuturo = json.optInt("isVotoFuturo");
        ms.isVotoUfficio = json.optInt("isVotoUfficio");
        ms.isVotoCalciatoreEliminato = json.optInt("isVotoCalciatoreEliminato");
        return ms;
    }
}
