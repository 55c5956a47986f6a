/*
 * Handles the trade calls by request name against the in-memory db's "scambi" and "squadre"
 * arrays, and returns null for any other name. Creating a trade checks that both teams still hold
 * the offered players and credits. Accepting re-runs that check, and marks the trade 7 if it
 * fails; otherwise it moves players and credits both ways, then marks 7 every other pending trade
 * that no longer passes the player check. The list calls walk the array backwards, so the last
 * trade added comes first.
 */
package com.beldarix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.beldarix.stub.StubServer.*;

/**
 * Part of the stand-in server (StubServer): trades between teams of a league (scambi_*.php).
 * Stand-in because the app's real league service isn't served here. Trade status: 0 pending,
 * 1 accepted, 2 refused, 6 cancelled, 7 invalidated (asked for as 67).
 */
class Trades {

    static Object route(Request r, JSONObject db) throws JSONException {
        JSONArray scambi = db.getJSONArray("scambi");
        switch (r.name) {
            case "scambi_creaScambio.php": {
                JSONObject out = League.mine(db, r.body.optLong("ID_SquadraOut"), r.uid);
                JSONObject in = find(db.getJSONArray("squadre"), "ID_Squadra", r.body.optLong("ID_SquadraIn"));
                if (out == null || in == null || out.getLong("ID_Lega") != in.getLong("ID_Lega")) return err("Squadre non valide");
                JSONArray cOut = r.body.optJSONArray("calciatoriOut"), cIn = r.body.optJSONArray("calciatoriIn");
                if (cOut == null) cOut = new JSONArray();
                if (cIn == null) cIn = new JSONArray();
                int crOut = r.body.optInt("creditiOut"), crIn = r.body.optInt("creditiIn");
                if (cOut.length() + cIn.length() == 0 && crOut + crIn == 0) return err("La proposta è vuota");
                String bad = check(out, cOut, crOut);
                if (bad == null) bad = check(in, cIn, crIn);
                if (bad != null) return err(bad);
                long id = 1;
                for (int i = 0; i < scambi.length(); i++) id = Math.max(id, scambi.getJSONObject(i).getLong("ID_Scambio") + 1);
                scambi.put(new JSONObject().put("ID_Scambio", id).put("ID_Lega", out.getLong("ID_Lega"))
                        .put("ID_SquadraOut", out.getLong("ID_Squadra")).put("ID_SquadraIn", in.getLong("ID_Squadra"))
                        .put("nidOut", cOut).put("nidIn", cIn).put("creditiOut", crOut).put("creditiIn", crIn)
                        .put("status", 0).put("timestamp", System.currentTimeMillis() / 1000));
                return ok("Proposta di scambio inviata", new JSONObject().put("ID_Scambio", id));
            }
            case "scambi_accettaScambio.php":
            case "scambi_rifiutaScambio.php":
            case "scambi_annullaScambio.php": {
                JSONObject s = find(scambi, "ID_Scambio", r.body.optLong("ID_Scambio"));
                if (s == null) return err("Scambio non trovato");
                if (s.getInt("status") != 0) return err("Lo scambio non è più in corso");
                boolean annulla = r.name.equals("scambi_annullaScambio.php");
                JSONObject owner = League.mine(db, s.getLong(annulla ? "ID_SquadraOut" : "ID_SquadraIn"), r.uid);
                if (owner == null) return err("Operazione non consentita");
                if (annulla) {
                    s.put("status", 6);
                    return ok("Scambio annullato", new JSONObject());
                }
                if (r.name.equals("scambi_rifiutaScambio.php")) {
                    s.put("status", 2);
                    return ok("Scambio rifiutato", new JSONObject());
                }
                JSONObject out = find(db.getJSONArray("squadre"), "ID_Squadra", s.getLong("ID_SquadraOut"));
                JSONObject in = find(db.getJSONArray("squadre"), "ID_Squadra", s.getLong("ID_SquadraIn"));
                String bad = out == null || in == null ? "Squadra non trovata" : check(out, s.getJSONArray("nidOut"), s.getInt("creditiOut"));
                if (bad == null) bad = check(in, s.getJSONArray("nidIn"), s.getInt("creditiIn"));
                if (bad != null) {
                    s.put("status", 7);
                    return err("Scambio non più valido: " + bad);
                }
                move(out, in, s.getJSONArray("nidOut"), s.getInt("creditiOut"));
                move(in, out, s.getJSONArray("nidIn"), s.getInt("creditiIn"));
                s.put("status", 1).put("timestampAccettato", System.currentTimeMillis() / 1000);
                // other pending trades that offered a player who just moved can't go through any more
                for (int i = 0; i < scambi.length(); i++) {
                    JSONObject o = scambi.getJSONObject(i);
                    if (o.getInt("status") != 0) continue;
                    JSONObject a = find(db.getJSONArray("squadre"), "ID_Squadra", o.getLong("ID_SquadraOut"));
                    JSONObject b = find(db.getJSONArray("squadre"), "ID_Squadra", o.getLong("ID_SquadraIn"));
                    if (check(a, o.getJSONArray("nidOut"), 0) != null || check(b, o.getJSONArray("nidIn"), 0) != null) o.put("status", 7);
                }
                return ok("Scambio accettato", new JSONObject());
            }
            case "scambi_getScambiSquadra.php": {
                long team = r.l("ID_Squadra");
                if (League.mine(db, team, r.uid) == null) return err("Squadra non trovata");
                int status = (int) r.l("status");
                JSONArray list = new JSONArray();
                for (int i = scambi.length() - 1; i >= 0; i--) {
                    JSONObject s = scambi.getJSONObject(i);
                    int st = s.getInt("status");
                    boolean match = status == 67 ? (st == 6 || st == 7) : st == status;
                    if (match && (s.getLong("ID_SquadraOut") == team || s.getLong("ID_SquadraIn") == team)) list.put(json(db, s));
                }
                return ok(new JSONObject().put("scambi", list));
            }
            case "scambi_getScambiLega.php": {
                long lega = r.l("ID_Lega");
                JSONArray list = new JSONArray();
                for (int i = scambi.length() - 1; i >= 0; i--) {
                    JSONObject s = scambi.getJSONObject(i);
                    if (s.getLong("ID_Lega") == lega && s.getInt("status") == 1) list.put(json(db, s));
                }
                return ok(new JSONObject().put("scambi", list));
            }
        }
        return null;
    }

    /** null when the team still owns every player and has the credits, else why not. */
    static String check(JSONObject team, JSONArray nids, int crediti) throws JSONException {
        if (team == null) return "Squadra non trovata";
        for (int i = 0; i < nids.length(); i++)
            if (indexOf(team.getJSONArray("rosa"), "nid", nids.getLong(i)) < 0) return "un calciatore non è più nella rosa";
        if (crediti > team.getInt("crediti")) return "crediti insufficienti";
        return null;
    }

    static void move(JSONObject from, JSONObject to, JSONArray nids, int crediti) throws JSONException {
        for (int i = 0; i < nids.length(); i++) {
            int idx = indexOf(from.getJSONArray("rosa"), "nid", nids.getLong(i));
            JSONObject c = from.getJSONArray("rosa").getJSONObject(idx);
            from.getJSONArray("rosa").remove(idx);
            to.getJSONArray("rosa").put(c);
        }
        from.put("crediti", from.getInt("crediti") - crediti);
        to.put("crediti", to.getInt("crediti") + crediti);
    }

    /** A trade as Scambio.fromJSON reads it. */
    static JSONObject json(JSONObject db, JSONObject s) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("ID_Scambio", s.getLong("ID_Scambio"));
        o.put("status", s.getInt("status"));
        o.put("timestamp", s.getLong("timestamp"));
        JSONObject out = find(db.getJSONArray("squadre"), "ID_Squadra", s.getLong("ID_SquadraOut"));
        JSONObject in = find(db.getJSONArray("squadre"), "ID_Squadra", s.getLong("ID_SquadraIn"));
        o.put("squadraOut", out == null ? JSONObject.NULL : League.squadraJSON(db, out));
        o.put("squadraIn", in == null ? JSONObject.NULL : League.squadraJSON(db, in));
        o.put("calciatoriOut", players(db, s.getJSONArray("nidOut")));
        o.put("calciatoriIn", players(db, s.getJSONArray("nidIn")));
        o.put("creditiOut", s.getInt("creditiOut"));
        o.put("creditiIn", s.getInt("creditiIn"));
        return o;
    }

    static JSONArray players(JSONObject db, JSONArray nids) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < nids.length(); i++) {
            JSONObject c = League.calciatore(db, nids.getLong(i), 0);
            if (c != null) a.put(c);
        }
        return a;
    }
}
