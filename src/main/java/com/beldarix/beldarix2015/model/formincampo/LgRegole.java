package com.beldarix.beldarix2015.model.formincampo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The league's scoring rules that LgCalcolo applies to live projections: substitutions, office
 * and eliminated votes, the missing-lineup malus, the allowed schemas (codes such as 1343 for
 * 1-3-4-3), points of each player bonus by role, and the team bonuses and modifiers by code
 * (LgCalcolo.ID_*).
 */
public class LgRegole {

    public int mLiveRound;
    /** 1 same role first then another allowed schema, 2 same role only, 3 free within allowed schemas. */
    public int mIDMetodoSostituzione;
    /** 1 walks starters in list order, otherwise from the end. */
    public int mOrdineSostituzioni;
    /** -1 means unlimited. */
    public int mMaxSostituzioni;
    public double mVotoUfficio;
    public double mVotoEliminati;
    public Float mMalusFormazioneNonInviata = 0f;
    public ArrayList<Integer> mIDSchemi = new ArrayList<>();

    public HashMap<Integer, LgBonusCalciatori> mBonusCalciatori = new HashMap<>();
    public HashMap<Integer, LgBonusCalendario> mBonusCalendario = new HashMap<>();
    public HashMap<Integer, LgBonusConfronto> mBonusConfronto = new HashMap<>();
    public HashMap<Integer, LgBonusPerformance> mBonusPerformance = new HashMap<>();
    public HashMap<Integer, LgBonusSquadra> mBonusSquadra = new HashMap<>();

    /** Points of a player bonus, indexed by id_ruolo (1 to 4). */
    public static class LgBonusCalciatori {
        public double[] PuntiPerRuolo = new double[5];
    }

    /** A bonus by competition id, e.g. for playing at home. */
    public static class LgBonusCalendario {
        public HashMap<Integer, Float> BonusPerCompetizione = new HashMap<>();
    }

    /** Midfield comparison: the bonus of the first band whose key exceeds the difference. */
    public static class LgBonusConfronto {
        public boolean active;
        public TreeMap<Float, Float> Fasce = new TreeMap<>();
        public Float valoreOverflow = 0f;
        public boolean usaVotoUfficio;
        public boolean usaVotoEliminati;
    }

    /** A vote band: min inclusive, max exclusive, either may be open (null). */
    public static class LgBonusFascia {
        public Float min;
        public Float max;
        public float valore;
    }

    /** Captain bonus by the captain's vote band; the vice's bonus is shifted by malusVice. */
    public static class LgBonusPerformance {
        public boolean active;
        public ArrayList<LgBonusFascia> Fasce = new ArrayList<>();
        public float malusVice;
    }

    /** A team modifier: bands of vote average (or schema code) to bonus, by competition id. */
    public static class LgBonusSquadra {
        public String Bonus;
        public HashMap<Integer, TreeMap<Float, Float>> FascePerCompetizione = new HashMap<>();
        public boolean usaVotoUfficio;
        public boolean usaVotoEliminati;
    }

    /** No rules object gives rules with no bonus at all. */
    public static LgRegole fromJSON(JSONObject json) {
        LgRegole r = new LgRegole();
        if (json == null) return r;
        r.mLiveRound = json.optInt("liveRound");
        r.mIDMetodoSostituzione = json.optInt("metodoSostituzione");
        r.mOrdineSostituzioni = json.optInt("ordineSostituzioni");
        r.mMaxSostituzioni = json.optInt("maxSostituzioni");
        r.mVotoUfficio = json.optDouble("votoUfficio", 0);
        r.mVotoEliminati = json.optDouble("votoEliminati", 0);
        r.mMalusFormazioneNonInviata = (float) json.optDouble("malusFormazioneNonInviata", 0);
        JSONArray schemi = json.optJSONArray("ID_Schemi");
        if (schemi != null) {
            for (int i = 0; i < schemi.length(); i++) r.mIDSchemi.add(schemi.optInt(i));
        }

        JSONObject jobj = json.optJSONObject("bonusCalciatori");
        for (String k : keys(jobj)) {
            JSONArray punti = jobj.optJSONArray(k);
            if (punti == null) continue;
            LgBonusCalciatori b = new LgBonusCalciatori();
            for (int i = 0; i < punti.length() && i < b.PuntiPerRuolo.length; i++) b.PuntiPerRuolo[i] = punti.optDouble(i, 0);
            r.mBonusCalciatori.put(Integer.parseInt(k), b);
        }

        jobj = json.optJSONObject("bonusCalendario");
        for (String k : keys(jobj)) {
            JSONObject jb = jobj.optJSONObject(k);
            LgBonusCalendario b = new LgBonusCalendario();
            for (String c : keys(jb)) b.BonusPerCompetizione.put(Integer.parseInt(c), (float) jb.optDouble(c, 0));
            r.mBonusCalendario.put(Integer.parseInt(k), b);
        }

        jobj = json.optJSONObject("bonusConfronto");
        for (String k : keys(jobj)) {
            JSONObject jb = jobj.optJSONObject(k);
            if (jb == null) continue;
            LgBonusConfronto b = new LgBonusConfronto();
            b.active = optBool(jb, "active");
            b.Fasce = fasce(jb.optJSONObject("fasce"));
            b.valoreOverflow = (float) jb.optDouble("valoreOverflow", 0);
            b.usaVotoUfficio = optBool(jb, "usaVotoUfficio");
            b.usaVotoEliminati = optBool(jb, "usaVotoEliminati");
            r.mBonusConfronto.put(Integer.parseInt(k), b);
        }

        jobj = json.optJSONObject("bonusPerformance");
        for (String k : keys(jobj)) {
            JSONObject jb = jobj.optJSONObject(k);
            if (jb == null) continue;
            LgBonusPerformance b = new LgBonusPerformance();
            b.active = optBool(jb, "active");
            b.malusVice = (float) jb.optDouble("malusVice", 0);
            JSONArray jf = jb.optJSONArray("fasce");
            for (int i = 0; jf != null && i < jf.length(); i++) {
                JSONObject f = jf.optJSONObject(i);
                if (f == null) continue;
                LgBonusFascia fascia = new LgBonusFascia();
                fascia.min = f.isNull("min") ? null : (float) f.optDouble("min");
                fascia.max = f.isNull("max") ? null : (float) f.optDouble("max");
                fascia.valore = (float) f.optDouble("valore", 0);
                b.Fasce.add(fascia);
            }
            r.mBonusPerformance.put(Integer.parseInt(k), b);
        }

        jobj = json.optJSONObject("bonusSquadra");
        for (String k : keys(jobj)) {
            JSONObject jb = jobj.optJSONObject(k);
            if (jb == null) continue;
            LgBonusSquadra b = new LgBonusSquadra();
            b.Bonus = jb.optString("bonus", null);
            JSONObject jc = jb.optJSONObject("fascePerCompetizione");
            for (String c : keys(jc)) b.FascePerCompetizione.put(Integer.parseInt(c), fasce(jc.optJSONObject(c)));
            b.usaVotoUfficio = optBool(jb, "usaVotoUfficio");
            b.usaVotoEliminati = optBool(jb, "usaVotoEliminati");
            r.mBonusSquadra.put(Integer.parseInt(k), b);
        }
        return r;
    }

    private static ArrayList<String> keys(JSONObject json) {
        ArrayList<String> keys = new ArrayList<>();
        if (json != null) {
            for (Iterator<String> i = json.keys(); i.hasNext(); ) keys.add(i.next());
        }
        return keys;
    }

    private static TreeMap<Float, Float> fasce(JSONObject json) {
        TreeMap<Float, Float> fasce = new TreeMap<>();
        for (String k : keys(json)) fasce.put(Float.parseFloat(k), (float) json.optDouble(k, 0));
        return fasce;
    }

    private static boolean optBool(JSONObject json, String key) {
        return json.optBoolean(key) || json.optInt(key) == 1;
    }
}
