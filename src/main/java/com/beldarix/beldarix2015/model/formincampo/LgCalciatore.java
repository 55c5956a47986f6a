package com.beldarix.beldarix2015.model.formincampo;

import com.beldarix.beldarix2015.model.MainStatus;
import com.beldarix.beldarix2015.model.core.Calciatore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A player of a lineup on the pitch: the official vote V and bonus total (NaN while there is
 * none) with the single bonuses, captain (isCapitano 1) or vice (2), whether he ended up in the
 * final lineup (titFin), and, filled in by the screens, his team, fixture and live status.
 */
public class LgCalciatore extends Calciatore {

    public int ID_Squadra;
    public double V = Double.NaN;
    public double bonus = Double.NaN;
    public ArrayList<LgBonus> bonuses;
    public int isCapitano;
    public int titFin;
    public int isVotoUfficio;
    public int isVotoCalciatoreEliminato;
    public transient MainStatus mainStatus;
    public LgCalendario.Partita partita;

    public static class LgBonus implements Serializable {
        public int id;
        public double value;
    }

    /**
     * The vote the player scores with, bonuses excluded: the official vote when there is one,
     * otherwise the live vote of his main status; 0 when he has neither.
     */
    public double votoProiezione(LgRegole rules) {
        if (!Double.isNaN(V) && V > 0) return V;
        if (mainStatus == null || Double.isNaN(mainStatus.voto)) return 0;
        return mainStatus.voto;
    }

    static LgCalciatore fromFicJSON(JSONObject json) {
        LgCalciatore c = new LgCalciatore();
        c.nid_calciatore = json.optInt("nid_calciatore");
        c.calciatore = json.optString("calciatore");
        c.id_ruolo = json.optInt("id_ruolo");
        c.id_club = json.optInt("id_club");
        c.nome_club = json.optString("nome_club");
        c.img = json.optString("img", null);
        c.V = json.optDouble("V");
        c.bonus = json.optDouble("bonus");
        c.isCapitano = json.optInt("isCapitano");
        c.titFin = json.optInt("titFin");
        c.isVotoUfficio = json.optInt("isVotoUfficio");
        c.isVotoCalciatoreEliminato = json.optInt("isVotoCalciatoreEliminato");
        JSONArray jbonuses = json.optJSONArray("bonuses");
        if (jbonuses != null) {
            c.bonuses = new ArrayList<>();
            for (int i = 0; i < jbonuses.length(); i++) {
                JSONObject jb = jbonuses.optJSONObject(i);
                if (jb == null) continue;
                LgBonus b = new LgBonus();
                b.id = jb.optInt("id");
                b.value = jb.optDouble("value", 0);
                c.bonuses.add(b);
            }
        }
        return c;
    }

    static ArrayList<LgCalciatore> fromFicJSONtoArray(JSONArray jarr) {
        ArrayList<LgCalciatore> list = new ArrayList<>();
        if (jarr == null) return list;
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject json = jarr.optJSONObject(i);
            if (json != null) list.add(fromFicJSON(json));
        }
        return list;
    }
}
