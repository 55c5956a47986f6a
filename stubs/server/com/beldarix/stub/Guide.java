package com.beldarix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import static com.beldarix.stub.StubServer.*;

/**
 * Part of the stand-in server (StubServer): the calls that need no league: the app-version check,
 * the player-guide downloads (gaf_*.php, only what changed after the watermarks the app sends),
 * live scores, the players' match status, probable lineups and news. Stand-in because the app's
 * real data service isn't served here.
 */
class Guide {

    static Object route(Request r, JSONObject db) throws JSONException {
        JSONObject ts = db.getJSONObject("ts");
        switch (r.name) {
            case "check_app_version.php": {
                JSONObject app = db.getJSONObject("app");
                JSONObject data = copy(app.getJSONObject("settings"));
                boolean old = r.l("versionCode") < app.optLong("minVersionCode");
                data.put("priority", old ? 5 : 0).put("img", "").put("forceClose", 0);
                return ok(old ? "È disponibile una nuova versione dell'app" : "", data);
            }
            case "gaf_num_schede_updates.php": {
                int n = changed(db.getJSONObject("schede_calciatori"), r.l("tsGafSchede")).length()
                        + changed(db.getJSONObject("schede_clubs"), r.l("tsGafSchede")).length();
                if (r.l("tsQuotazioni") < ts.getLong("tsQuotazioni")) n++;
                if (r.l("tsVf") < ts.getLong("tsVf")) n++;
                if (r.l("tsStatisticheAnnoCur") < ts.getLong("tsStatisticheAnnoCur")) n++;
                return ok(new JSONObject().put("nUpdates", n));
            }
            case "gaf_aggiorna_tutto.php": {
                JSONObject data = new JSONObject();
                JSONObject players = db.getJSONObject("schede_calciatori");
                long tsSchede = r.l("tsGafSchede");
                JSONObject sp = changed(players, tsSchede), sc = changed(db.getJSONObject("schede_clubs"), tsSchede);
                if (sp.length() + sc.length() > 0)
                    data.put("schede", new JSONObject().put("tsGafSchede", ts.getLong("tsGafSchede"))
                            .put("schede_calciatori", sp).put("schede_clubs", sc));
                int anno = db.getInt("annoCorrente");
                if (r.l("tsStatisticheAnnoCur") < ts.getLong("tsStatisticheAnnoCur"))
                    data.put("statistiche_anno_cur", new JSONObject().put("tsStatisticheAnnoCur", ts.getLong("tsStatisticheAnnoCur"))
                            .put("statistiche", stats(players, anno, true)));
                if (r.l("tsStatisticheAnniPassati") < ts.getLong("tsStatisticheAnniPassati"))
                    data.put("statistiche_anni_passati", new JSONObject().put("tsStatisticheAnniPassati", ts.getLong("tsStatisticheAnniPassati"))
                            .put("statistiche", stats(players, anno, false)));
                if (r.l("tsQuotazioni") < ts.getLong("tsQuotazioni")) data.put("quotazioni", quotazioni(db));
                if (r.l("tsVf") < ts.getLong("tsVf")) data.put("vfs", vfs(db));
                return ok(data);
            }
            case "gaf_quotazioni.php":
                return ok(r.l("tsQuotazioni") < ts.getLong("tsQuotazioni") ? quotazioni(db)
                        : new JSONObject().put("tsQuotazioni", ts.getLong("tsQuotazioni")).put("calciatori", new JSONObject()));
            case "gaf_voti_beldarix.php":
                return ok(r.l("tsVf") < ts.getLong("tsVf") ? vfs(db)
                        : new JSONObject().put("tsVf", ts.getLong("tsVf")).put("schede_calciatori", new JSONObject()));
            case "get_live.php": {
                JSONObject g = League.currentGiornata(db);
                JSONObject live = db.getJSONObject("live");
                JSONArray partite = new JSONArray();
                JSONArray def = new JSONArray();
                JSONArray ps = g.getJSONArray("partite");
                for (int i = 0; i < ps.length(); i++) {
                    partite.put(ps.getJSONObject(i));
                    if ("FP".equals(ps.getJSONObject(i).optString("status"))) def.put(ps.getJSONObject(i).getLong("idPartita"));
                }
                return ok(new JSONObject().put("Calendar", new JSONObject().put("Giornata", g.getInt("nGiornata")).put("Partite", partite))
                        .put("Clubs", live.getJSONObject("Clubs")).put("Eventi", live.getJSONObject("Eventi")).put("ID_PartiteDef", def));
            }
            case "get_main_status.php": {
                JSONObject g = r.l("ID_Giornata") > 0 ? find(db.getJSONArray("giornate"), "ID_Giornata", r.l("ID_Giornata")) : League.currentGiornata(db);
                if (g == null) return err("Giornata non trovata");
                JSONObject map = db.getJSONObject("mainStatus").optJSONObject(String.valueOf(g.getLong("ID_Giornata")));
                JSONObject matches = new JSONObject();
                JSONArray ps = g.getJSONArray("partite");
                for (int i = 0; i < ps.length(); i++) {
                    JSONObject p = ps.getJSONObject(i);
                    matches.put(String.valueOf(p.getInt("idClubH")), p);
                    matches.put(String.valueOf(p.getInt("idClubA")), p);
                }
                return ok(new JSONObject().put("ID_Giornata", g.getLong("ID_Giornata"))
                        .put("MainStatusMap", map == null ? new JSONObject() : map).put("Matches", matches));
            }
            case "get_probabili_formazioni.php": {
                JSONObject g = League.currentGiornata(db);
                return ok(new JSONObject().put("Giornata", new JSONObject().put("id", g.getInt("nGiornata")).put("ID_Giornata", g.getLong("ID_Giornata")))
                        .put("ProbFormList", db.getJSONArray("probForm")));
            }
            case "get_news.php": {
                String cat = r.p("category");
                int offset = (int) r.l("offset");
                JSONArray news = db.getJSONArray("news");
                JSONArray out = new JSONArray();
                for (int i = 0, k = 0; i < news.length(); i++) {
                    JSONObject n = news.getJSONObject(i);
                    if (cat != null && !cat.isEmpty() && !cat.equals("all") && !contains(n.optJSONArray("categories"), cat)) continue;
                    if (k++ < offset || out.length() >= 20) continue;
                    out.put(n);
                }
                return ok(new JSONObject().put("items", out));
            }
            case "get_news_item.php": {
                JSONObject n = find(db.getJSONArray("news"), "id", r.l("id"));
                if (n == null) return err("Articolo non trovato");
                return ok(new JSONObject().put("item", n));
            }
        }
        return null;
    }

    static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (v.equals(a.optString(i))) return true;
        return false;
    }

    /** Cards whose timestamp is after the app's watermark. */
    static JSONObject changed(JSONObject cards, long since) throws JSONException {
        JSONObject out = new JSONObject();
        Iterator<String> it = cards.keys();
        while (it.hasNext()) {
            String k = it.next();
            JSONObject c = cards.getJSONObject(k);
            if (c.optLong("timestamp") > since) {
                JSONObject o = copy(c);
                o.remove("votiAnno");
                o.remove("statsInvForm");
                out.put(k, o);
            }
        }
        return out;
    }

    /** {"<p_id>": {"<anno>": {...}}} for the current season or the past ones. */
    static JSONObject stats(JSONObject players, int anno, boolean current) throws JSONException {
        JSONObject out = new JSONObject();
        Iterator<String> it = players.keys();
        while (it.hasNext()) {
            String k = it.next();
            JSONObject st = players.getJSONObject(k).optJSONObject("stats");
            if (st == null) continue;
            JSONObject sel = new JSONObject();
            Iterator<String> ai = st.keys();
            while (ai.hasNext()) {
                String a = ai.next();
                if ((Integer.parseInt(a) == anno) == current) sel.put(a, st.get(a));
            }
            if (sel.length() > 0) out.put(k, sel);
        }
        return out;
    }

    static JSONObject quotazioni(JSONObject db) throws JSONException {
        JSONObject q = new JSONObject();
        JSONObject players = db.getJSONObject("schede_calciatori");
        Iterator<String> it = players.keys();
        while (it.hasNext()) {
            String k = it.next();
            q.put(k, String.valueOf(players.getJSONObject(k).optInt("quotazione")));
        }
        return new JSONObject().put("tsQuotazioni", db.getJSONObject("ts").getLong("tsQuotazioni")).put("calciatori", q);
    }

    static JSONObject vfs(JSONObject db) throws JSONException {
        JSONObject q = new JSONObject();
        JSONObject players = db.getJSONObject("schede_calciatori");
        Iterator<String> it = players.keys();
        while (it.hasNext()) {
            String k = it.next();
            q.put(k, String.valueOf(players.getJSONObject(k).optInt("VF")));
        }
        return new JSONObject().put("tsVf", db.getJSONObject("ts").getLong("tsVf")).put("schede_calciatori", q);
    }
}
