/*
 * Builds a team's lineup from the service's JSON. fromJSON hands starters and reserves to
 * LgCalciatore.fromFicJSONtoArray, bonuses and corrections to LgValue.fromJSONtoArray, and the
 * sending record to LgInvio.fromJSON. Each list parser returns an empty list for a missing array,
 * so after parsing all four lists are non-null and only invio may be null. A missing score stays
 * NaN, matching the field default, which keeps an absent score distinct from zero.
 */
package com.beldarix.beldarix2015.model.formincampo;

import com.beldarix.beldarix2015.model.core.LgUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A team's lineup on the pitch: starters, reserves, team bonuses and manual corrections, the
 * fantasy points (NaN while not computed) and how it was sent.
 */
public class LgFormazione implements Serializable {

    public int ID_Squadra;
    public double fPunti = Double.NaN;
    public ArrayList<LgCalciatore> titolari = new ArrayList<>();
    public ArrayList<LgCalciatore> riserve = new ArrayList<>();
    public ArrayList<LgValue> bonusSquadra = new ArrayList<>();
    public ArrayList<LgValue> correzioni = new ArrayList<>();
    public LgInvio invio;

    /** How the lineup was sent: by whom, when, for which matchday, late, hidden. */
    public static class LgInvio implements Serializable {
        public int ID_Giornata_inviata;
        public int in_ritardo;
        public int nascosta;
        public long timestamp;
        public LgUser user;

        /**
         * Returns null for a null object; user is also null when the "user" key is absent.
         */
        static LgInvio fromJSON(JSONObject json) {
            if (json == null) return null;
            LgInvio i = new LgInvio();
            i.ID_Giornata_inviata = json.optInt("ID_Giornata_inviata");
            i.in_ritardo = json.optInt("in_ritardo");
            i.nascosta = json.optInt("nascosta");
            i.timestamp = json.optLong("timestamp");
            i.user = LgUser.fromJSON(json.optJSONObject("user"));
            return i;
        }
    }

    /** A labelled value: a team bonus or malus, a correction (tipo 2), a standing figure. */
    public static class LgValue implements Serializable {
        public String descr;
        public double valore;
        public int tipo;

        public LgValue(String descr, double valore) {
            // A value built without a type gets tipo 0.
            this(descr, valore, 0);
        }

        public LgValue(String descr, double valore, int tipo) {
            this.descr = descr;
            this.valore = valore;
            this.tipo = tipo;
        }

        /** At most two decimals, none for whole values: 3, 1.5, 72.25. */
        public String getFormattedValore() {
            // DecimalFormat rounds half-even and uses the default locale's separator, so 72.256
            // gives 72.26, and 1.5 prints as 1,5 under an Italian locale.
            return new DecimalFormat("0.##").format(valore);
        }

        static ArrayList<LgValue> fromJSONtoArray(JSONArray jarr) {
            ArrayList<LgValue> list = new ArrayList<>();
            if (jarr == null) return list;
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject json = jarr.optJSONObject(i);
                // Elements that are not objects are skipped; a missing valore becomes 0.
                if (json != null)
                    list.add(new LgValue(json.optString("descr"), json.optDouble("valore", 0), json.optInt("tipo")));
            }
            return list;
        }
    }

    static LgFormazione fromJSON(JSONObject json) {
        if (json == null) return null;
        LgFormazione f = new LgFormazione();
        f.ID_Squadra = json.optInt("ID_Squadra");
        // optDouble without a default gives NaN when the key is missing, which keeps fPunti at its
        // "not computed" meaning.
        f.fPunti = json.optDouble("fPunti");
        // These calls replace the initial empty lists but never set them to null.
        f.titolari = LgCalciatore.fromFicJSONtoArray(json.optJSONArray("titolari"));
        f.riserve = LgCalciatore.fromFicJSONtoArray(json.optJSONArray("riserve"));
        f.bonusSquadra = LgValue.fromJSONtoArray(json.optJSONArray("bonusSquadra"));
        f.correzioni = LgValue.fromJSONtoArray(json.optJSONArray("correzioni"));
        f.invio = LgInvio.fromJSON(json.optJSONObject("invio"));
        return f;
    }
}
