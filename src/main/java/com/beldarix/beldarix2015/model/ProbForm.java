/*
 * Reads the probable lineups of several matches from JSON into ProbForm objects, each with a
 * ProbFormSquadra for the home club and one for the away club. Null or missing arrays and objects
 * become empty containers, never null, and array entries that are not objects are skipped. The
 * getters give two views: starters and bench zipped into home/away pair rows, and each side's
 * training-ground news.
 */
package com.beldarix.beldarix2015.model;

import com.beldarix.beldarix2015.model.core.Calendario;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Vector;

// Probable lineups of one match (the match itself: clubs, kick-off): both clubs' expected
// starters and bench, shown side by side, and the latest news from each club's training ground.
public class ProbForm extends Calendario.Partita {

    /**
     * Never null: fromJSON always replaces both squads with a ProbFormSquadra, and an empty one
     * when the key is missing.
     */
    public ProbFormSquadra SquadraH = new ProbFormSquadra();
    public ProbFormSquadra SquadraA = new ProbFormSquadra();

    public static class ProbFormSquadra implements Serializable {
        // last update, seconds since the epoch
        public long timestamp;
        public Vector<ProbFormPlayer> titolari = new Vector<>();
        public Vector<ProbFormPlayer> panchinari = new Vector<>();
        public Vector<ProbFormInfo> ultimeCampi = new Vector<>();

        public static ProbFormSquadra fromJSON(JSONObject json) {
            ProbFormSquadra squadra = new ProbFormSquadra();
            // Returns an empty squad for a null object, which keeps getCoppieTitolari and the
            // other getters free of null checks.
            if (json == null) return squadra;
            squadra.timestamp = json.optLong("timestamp");
            squadra.titolari = ProbFormPlayer.fromJSONtoArray(json.optJSONArray("titolari"));
            squadra.panchinari = ProbFormPlayer.fromJSONtoArray(json.optJSONArray("panchinari"));
            JSONArray info = json.optJSONArray("ultimeCampi");
            if (info != null) {
                for (int i = 0; i < info.length(); i++) {
                    JSONObject jo = info.optJSONObject(i);
                    if (jo != null) squadra.ultimeCampi.add(ProbFormInfo.fromJSON(jo));
                }
            }
            return squadra;
        }
    }

    public static class ProbFormPlayer implements Serializable {
        public int id;
        public String calciatore = "";
        public int id_ruolo;

        /**
         * A null array gives an empty vector; each missing field becomes 0 or an empty string.
         */
        public static Vector<ProbFormPlayer> fromJSONtoArray(JSONArray array) {
            Vector<ProbFormPlayer> list = new Vector<>();
            if (array == null) return list;
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) continue;
                ProbFormPlayer p = new ProbFormPlayer();
                p.id = json.optInt("id");
                p.calciatore = json.optString("calciatore");
                p.id_ruolo = json.optInt("id_ruolo");
                list.add(p);
            }
            return list;
        }
    }

    // One row of a pair list: the home and the away player at the same position, either may be null.
    public static class ProbFormPlayerPairs implements Serializable {
        public ProbFormPlayer playerH;
        public ProbFormPlayer playerA;

        public ProbFormPlayerPairs(ProbFormPlayer playerH, ProbFormPlayer playerA) {
            this.playerH = playerH;
            this.playerA = playerA;
        }
    }

    // A news item from the training ground; type selects its title (string pf_<type>) and icon.
    public static class ProbFormInfo implements Serializable {
        public String type = "";
        public String text = "";

        public static ProbFormInfo fromJSON(JSONObject json) {
            ProbFormInfo info = new ProbFormInfo();
            info.type = json.optString("type");
            info.text = json.optString("text");
            return info;
        }

        @Override
        public String toString() {
            // Gives the news text to any list adapter that displays items through toString.
            return text;
        }
    }

    public static ProbForm fromJSON(JSONObject json) {
        ProbForm pf = new ProbForm();
        // These fields come from Calendario.Partita; each missing key becomes 0 or an empty
        // string.
        pf.idPartita = json.optInt("idPartita");
        pf.idClubH = json.optInt("idClubH");
        pf.idClubA = json.optInt("idClubA");
        pf.timestamp = json.optLong("timestamp");
        pf.nomeClubH = json.optString("nomeClubH");
        pf.nomeClubA = json.optString("nomeClubA");
        // optJSONObject gives null for a missing or non-object value, which
        // ProbFormSquadra.fromJSON turns into an empty squad.
        pf.SquadraH = ProbFormSquadra.fromJSON(json.optJSONObject("SquadraH"));
        pf.SquadraA = ProbFormSquadra.fromJSON(json.optJSONObject("SquadraA"));
        return pf;
    }

    public static Vector<ProbForm> fromJSONtoArray(JSONArray array) {
        Vector<ProbForm> list = new Vector<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) list.add(fromJSON(json));
        }
        return list;
    }

    private static Vector<ProbFormPlayerPairs> pairs(Vector<ProbFormPlayer> h, Vector<ProbFormPlayer> a) {
        Vector<ProbFormPlayerPairs> list = new Vector<>();
        // Pairs players by their position in each list, not by role, and pads the shorter side
        // with null. For example, 11 home and 10 away starters give 11 pairs, the last with
        // playerA null.
        int n = Math.max(h.size(), a.size());
        for (int i = 0; i < n; i++) {
            list.add(new ProbFormPlayerPairs(i < h.size() ? h.get(i) : null, i < a.size() ? a.get(i) : null));
        }
        return list;
    }

    public Vector<ProbFormPlayerPairs> getCoppieTitolari() {
        return pairs(SquadraH.titolari, SquadraA.titolari);
    }

    public Vector<ProbFormPlayerPairs> getCoppiePanchinari() {
        return pairs(SquadraH.panchinari, SquadraA.panchinari);
    }

    /**
     * Returns the squad's own vector, so a caller that changes it changes this match.
     */
    public Vector<ProbFormInfo> getHomeUltimeCampi() {
        return SquadraH.ultimeCampi;
    }

    public Vector<ProbFormInfo> getAwayUltimeCampi() {
        return SquadraA.ultimeCampi;
    }
}
