package com.beldarix.beldarix2015.model.classifiche;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A competition of an online league. tipoClassifica is "fpunti" (ranked by fantasy points),
 * "punti" (by the points of its matches) or "finale" (a final table); "giornate" marks the
 * day-by-day entry the app adds itself.
 */
public class LgCompetizione implements Serializable {

    public int ID;
    public String nome;
    public String tipoClassifica;
    public boolean hasPartite;
    public String htmlInfo;
    public int isOver;
    public int nGruppi;
    public int showPodio;

    public static LgCompetizione fromJSON(JSONObject json) {
        if (json == null) return null;
        LgCompetizione c = new LgCompetizione();
        c.ID = json.optInt("ID");
        c.nome = json.optString("nome");
        c.tipoClassifica = json.optString("tipoClassifica");
        c.hasPartite = json.optInt("hasPartite") == 1 || json.optBoolean("hasPartite");
        c.htmlInfo = json.optString("htmlInfo");
        c.isOver = json.optInt("isOver");
        c.nGruppi = json.optInt("nGruppi");
        c.showPodio = json.optInt("showPodio");
        return c;
    }

    public static ArrayList<LgCompetizione> fromJSONtoArray(JSONArray jarr) {
        ArrayList<LgCompetizione> list = new ArrayList<>();
        if (jarr == null) return list;
        for (int i = 0; i < jarr.length(); i++) {
            LgCompetizione c = fromJSON(jarr.optJSONObject(i));
            if (c != null) list.add(c);
        }
        return list;
    }
}
