package com.beldarix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;

import static com.beldarix.stub.StubServer.*;

/**
 * Part of the stand-in server (StubServer): the online-league calls BeldaRixAPILeague builds
 * (leagues, teams, rosters, market, trades, lineups, matchdays, standings). Stand-in because the
 * app's real league service isn't served here. State lives in the seed copy and changes with what
 * the app posts; nothing is scored here (the app computes points itself).
 */
class League {

    static Object route(Request r, JSONObject db) throws JSONException {
        JSONArray leghe = db.getJSONArray("leghe");
        JSONArray squadre = db.getJSONArray("squadre");
        switch (r.name) {
            case "get_leghe.php": {
                int offset = (int) r.l("offset");
                JSONArray out = new JSONArray();
                for (int i = 0, k = 0; i < leghe.length(); i++) {
                    JSONObject l = leghe.getJSONObject(i);
                    if (!matches(l, filter(squadre, "ID_Lega", l.getLong("ID_Lega")).length(), r.body)) continue;
                    if (k++ < offset || out.length() >= 20) continue;
                    JSONObject card = copy(l.getJSONObject("card"));
                    card.put("ID_Lega", l.getLong("ID_Lega"));
                    card.put("curNumSquadre", filter(squadre, "ID_Lega", l.getLong("ID_Lega")).length());
                    out.put(card);
                }
                return ok(new JSONObject().put("lista_leghe", out));
            }
            case "iscrivi_squadra_nuova.php": {
                JSONObject l = find(leghe, "ID_Lega", r.body.optLong("ID_Lega"));
                if (l == null) return err("Lega non trovata");
                if (!l.optString("password").isEmpty() && !l.optString("password").equals(r.body.optString("password")))
                    return err("Password della lega errata");
                if (filter(squadre, "ID_Lega", l.getLong("ID_Lega")).length() >= l.getJSONObject("card").optInt("maxNumSquadre", 20))
                    return err("La lega è al completo");
                String alias = r.body.optString("alias").trim();
                if (alias.isEmpty()) return err("Scegli un nome per la squadra");
                long id = 1;
                for (int i = 0; i < squadre.length(); i++) id = Math.max(id, squadre.getJSONObject(i).getLong("ID_Squadra") + 1);
                JSONObject s = new JSONObject().put("ID_Squadra", id).put("ID_Lega", l.getLong("ID_Lega")).put("uidPresidente", r.uid)
                        .put("gestori", new JSONArray()).put("rosa", new JSONArray()).put("crediti", l.getJSONObject("mercato").optInt("credits", 500))
                        .put("squadra", new JSONObject().put("name", alias).put("stemma", "@img:stemma_" + id + ".png").put("uniforme", "@img:uniforme_" + id + ".png")
                                .put("uniformeShirt", "@img:maglia_" + id + ".png").put("stadium", "@img:stadio_" + id + ".png").put("stadiumName", "Stadio " + alias));
                squadre.put(s);
                return ok("Iscrizione completata", new JSONObject().put("ID_Squadra", id));
            }
            case "elimina_squadra.php": {
                int i = indexOf(squadre, "ID_Squadra", Long.parseLong(r.body.optString("ID_Squadra", "0")));
                if (i < 0) return err("Squadra non trovata");
                if (!isOwner(squadre.getJSONObject(i), r.uid)) return err("Solo il presidente può eliminare la squadra");
                squadre.remove(i);
                return ok("Squadra eliminata", new JSONObject());
            }
            case "elimina_gestore.php": {
                JSONObject s = find(squadre, "ID_Squadra", Long.parseLong(r.body.optString("ID_Squadra", "0")));
                if (s == null) return err("Squadra non trovata");
                long g = Long.parseLong(r.body.optString("uidGestore", "0"));
                if (!isOwner(s, r.uid) && g != r.uid) return err("Operazione non consentita");
                JSONArray gs = s.getJSONArray("gestori");
                for (int k = gs.length() - 1; k >= 0; k--) if (gs.getLong(k) == g) gs.remove(k);
                return ok("Gestore rimosso", new JSONObject());
            }
            case "upload_stemma.php": {
                JSONObject s = mine(db, r.body.optLong("ID_Squadra"), r.uid);
                if (s == null) return err("Squadra non trovata");
                String img = r.body.optString("stemmaImage");
                if (!img.startsWith("data:image/")) return err("Immagine non valida");
                s.put("stemmaData", img);
                s.getJSONObject("squadra").put("stemma", baseUrl() + "/stemma.php?ID_Squadra=" + s.getLong("ID_Squadra"));
                return ok("Stemma aggiornato", new JSONObject());
            }
            case "stemma.php": {
                JSONObject s = find(squadre, "ID_Squadra", r.l("ID_Squadra"));
                return s == null || !s.has("stemmaData") ? null : decodeDataUri(s.getString("stemmaData"));
            }
            case "get_invito_lega.php": {
                JSONObject l = lega(db, r);
                if (l == null) return err("Lega non trovata");
                return ok(new JSONObject().put("testo", "Unisciti alla mia lega \"" + l.getJSONObject("card").optString("nomeLega")
                        + "\" su BeldaRix! Cercala con il codice " + l.getLong("ID_Lega")
                        + (l.optString("password").isEmpty() ? "" : " e la password " + l.getString("password"))));
            }
            case "get_chat.php": {
                JSONObject l = lega(db, r);
                if (l == null) return err("Lega non trovata");
                return ok(new JSONObject().put("chat", l.optJSONObject("chat")));
            }
            case "save_mercato_default.php": {
                JSONObject l = find(leghe, "ID_Lega", r.body.optLong("ID_Lega"));
                if (l == null) return err("Lega non trovata");
                int m = r.body.optInt("mercatoDefault");
                if (m < 1 || m > 4) return err("Modalità di mercato non valida");
                l.getJSONObject("lega").put("mercatoDefault", m);
                return ok("Modalità di mercato salvata", new JSONObject().put("mercatoDefault", m));
            }
            case "get_competizioni_lega2.php": {
                JSONObject l = lega(db, r);
                if (l == null) return err("Lega non trovata");
                return ok(new JSONObject().put("competizioni", l.getJSONArray("competizioni")));
            }
            case "get_rose.php":
            case "get_gestione_movimenti.php":
                return rose(r, db, r.name.equals("get_gestione_movimenti.php"));
            case "acquisti_cessioni_squadra_salva.php":
                return salvaMovimenti(r, db);
            case "get_calciatori_squadra.php": {
                JSONObject s = find(squadre, "ID_Squadra", r.l("ID_Squadra"));
                if (s == null) return err("Squadra non trovata");
                return ok(new JSONObject().put("calciatori_squadra", rosa(db, s)));
            }
            case "get_fgiornate.php": {
                JSONObject l = lega(db, r);
                if (l == null) return err("Lega non trovata");
                JSONObject by = new JSONObject();
                JSONArray giornate = db.getJSONArray("giornate");
                for (int i = 0; i < giornate.length(); i++) {
                    JSONObject g = giornate.getJSONObject(i);
                    JSONObject comps = new JSONObject();
                    JSONArray cs = l.getJSONArray("competizioni");
                    for (int c = 0; c < cs.length(); c++) {
                        JSONObject comp = cs.getJSONObject(c);
                        comps.put(String.valueOf(c), new JSONObject().put("ID_Giornata", g.getLong("ID_Giornata"))
                                .put("nGiornata", g.getInt("nGiornata")).put("ID_Competizione", comp.getLong("ID"))
                                .put("nome", comp.optString("nome")));
                    }
                    by.put(String.valueOf(g.getInt("nGiornata")), new JSONObject().put("giornata", giornata(g)).put("competizioni", comps));
                }
                return ok(new JSONObject().put("ByGiornata", by).put("cacheExpiresAt", System.currentTimeMillis() / 1000 + 300));
            }
            case "get_stato_calcolo_giornate.php": {
                JSONObject l = lega(db, r);
                if (l == null) return err("Lega non trovata");
                JSONArray stati = new JSONArray();
                JSONArray giornate = db.getJSONArray("giornate");
                long now = System.currentTimeMillis() / 1000;
                for (int i = 0; i < giornate.length(); i++) {
                    JSONObject g = giornate.getJSONObject(i);
                    if (g.getLong("timestamp") > now) continue;
                    boolean done = contains(l.getJSONArray("calcolate"), g.getLong("ID_Giornata"));
                    boolean over = "FP".equals(lastStatus(g));
                    stati.put(new JSONObject().put("giornata", new JSONObject().put("nGiornata", g.getInt("nGiornata"))
                                    .put("ID_Giornata", g.getLong("ID_Giornata")).put("timestamp", g.getLong("timestamp")))
                            .put("button", new JSONObject().put("show", over ? 1 : 0).put("text", done ? "Ricalcola" : "Calcola"))
                            .put("preButton", done ? "Giornata calcolata" : (over ? "Giornata da calcolare" : "Partite in corso"))
                            .put("postButton", "").put("extra", ""));
                }
                return ok(new JSONObject().put("stati", stati));
            }
            case "aggiorna_risultati.php": {
                JSONObject l = lega(db, r);
                if (l == null) return err("Lega non trovata");
                JSONObject g = find(db.getJSONArray("giornate"), "ID_Giornata", r.l("ID_Giornata"));
                if (g == null) return err("Giornata non trovata");
                if (!"FP".equals(lastStatus(g))) return err("Le partite della giornata non sono ancora finite");
                if (!contains(l.getJSONArray("calcolate"), g.getLong("ID_Giornata"))) l.getJSONArray("calcolate").put(g.getLong("ID_Giornata"));
                return ok("Risultati aggiornati", new JSONObject());
            }
            case "get_fclassifica2.php":
            case "get_fclassifica_giornata2.php":
                return classifica(r, db);
            case "get_fic_squadra.php":
            case "get_fic_lega.php":
                return fic(r, db);
            case "get_invio_formazione2.php":
                return invioFormazione(r, db);
            case "get_voti_anno_calciatore.php": {
                JSONObject p = db.getJSONObject("schede_calciatori").optJSONObject(String.valueOf(r.l("nid")));
                JSONObject va = p == null ? null : p.optJSONObject("votiAnno");
                JSONArray v = va == null ? null : va.optJSONArray(String.valueOf(r.l("ID_Anno")));
                if (v == null) return err("Nessun voto per questa stagione");
                return ok(new JSONObject().put("voti", v));
            }
            case "scambi_creaScambio.php":
            case "scambi_accettaScambio.php":
            case "scambi_rifiutaScambio.php":
            case "scambi_annullaScambio.php":
            case "scambi_getScambiSquadra.php":
            case "scambi_getScambiLega.php":
                return Trades.route(r, db);
        }
        return null;
    }

    /** The league search: LegheFilter's keys; an empty list or a missing key means any. */
    static boolean matches(JSONObject l, int nSquadre, JSONObject f) throws JSONException {
        JSONObject card = l.getJSONObject("card");
        String cerca = f.optString("cercaIn", "pubbliche");
        if (cerca.equals("pubbliche") && card.optInt("privata") == 1) return false;
        if (cerca.equals("private") && card.optInt("privata") != 1) return false;
        if (cerca.equals("aPremi") && card.optInt("aPremi") != 1) return false;
        String text = f.optString("customText").trim().toLowerCase();
        if (!text.isEmpty() && !card.optString("nomeLega").toLowerCase().contains(text) && !String.valueOf(l.getLong("ID_Lega")).equals(text)) return false;
        int max = card.optInt("maxNumSquadre");
        JSONArray sizes = f.optJSONArray("maxSquadre");
        if (sizes != null && sizes.length() > 0) {
            boolean any = false;
            for (int i = 0; i < sizes.length(); i++) any |= sizes.optInt(i) == max || (sizes.optInt(i) == -1 && max > 20);
            if (!any) return false;
        }
        if (f.optInt("soloIncomplete") == 1 && nSquadre >= max) return false;
        if (!anyOf(f.optJSONArray("tipoCompetizione"), card.optString("tipoCompetizione"))) return false;
        if (!anyOf(f.optJSONArray("tipoMercato"), card.optInt("tipoMercato") == 1 ? "ASTA" : "QUOTAZIONI")) return false;
        if (!anyOf(f.optJSONArray("classicaContrario"), card.optInt("fantacontrario") == 1 ? "CONTRARIO" : "CLASSICA")) return false;
        int g = f.optInt("giornataIniziale");
        return g == 0 || g == card.optInt("giornataIniziale");
    }

    static boolean anyOf(JSONArray allowed, String value) {
        if (allowed == null || allowed.length() == 0) return true;
        for (int i = 0; i < allowed.length(); i++) if (value.equals(allowed.optString(i))) return true;
        return false;
    }

    /* ---------------- teams ---------------- */

    static boolean isOwner(JSONObject s, long uid) {
        return s.optLong("uidPresidente") == uid;
    }

    static boolean isGestore(JSONObject s, long uid) {
        return contains(s.optJSONArray("gestori"), uid);
    }

    static boolean contains(JSONArray a, long v) {
        if (a == null) return false;
        for (int i = 0; i < a.length(); i++) if (a.optLong(i) == v) return true;
        return false;
    }

    /** A team the user runs (president or manager), or null. */
    static JSONObject mine(JSONObject db, long idSquadra, long uid) throws JSONException {
        JSONObject s = find(db.getJSONArray("squadre"), "ID_Squadra", idSquadra);
        return s != null && (isOwner(s, uid) || isGestore(s, uid)) ? s : null;
    }

    static JSONObject lega(JSONObject db, Request r) throws JSONException {
        return find(db.getJSONArray("leghe"), "ID_Lega", r.l("ID_Lega"));
    }

    static JSONObject person(JSONObject db, long uid) throws JSONException {
        JSONObject u = Users.user(db, (int) uid);
        return u == null ? null : new JSONObject().put("uid", uid).put("name", u.getString("name")).put("pictureUrl", u.optString("picture"));
    }

    /** The team as Squadra.fromJSON reads it, with its league. */
    static JSONObject squadraJSON(JSONObject db, JSONObject s) throws JSONException {
        JSONObject o = copy(s.getJSONObject("squadra"));
        JSONObject l = find(db.getJSONArray("leghe"), "ID_Lega", s.getLong("ID_Lega"));
        o.put("ID_Squadra", s.getLong("ID_Squadra"));
        o.put("crediti", s.getInt("crediti"));
        o.put("presidente", person(db, s.getLong("uidPresidente")));
        JSONArray gestori = new JSONArray();
        JSONArray gs = s.optJSONArray("gestori");
        for (int i = 0; gs != null && i < gs.length(); i++) gestori.put(person(db, gs.getLong(i)));
        o.put("gestori", gestori);
        int[] ruoli = new int[5];
        JSONArray rosa = rosa(db, s);
        for (int i = 0; i < rosa.length(); i++) {
            int ruolo = rosa.getJSONObject(i).getInt("id_ruolo");
            if (ruolo >= 1 && ruolo <= 4) ruoli[ruolo]++;
        }
        o.put("portieri", ruoli[1]).put("difensori", ruoli[2]).put("centrocampisti", ruoli[3]).put("attaccanti", ruoli[4]);
        JSONObject lg = copy(l.getJSONObject("lega"));
        lg.put("ID_Lega", l.getLong("ID_Lega"));
        o.put("lega", lg);
        return o;
    }

    /** A player as Calciatore.fromJSON reads it. */
    static JSONObject calciatore(JSONObject db, long nid, int prezzo) throws JSONException {
        JSONObject p = db.getJSONObject("schede_calciatori").optJSONObject(String.valueOf(nid));
        if (p == null) return null;
        return new JSONObject().put("nid_calciatore", nid).put("calciatore", p.getString("nome_calciatore"))
                .put("id_ruolo", p.getInt("id_ruolo")).put("id_club", p.getInt("id_scheda_club")).put("nome_club", p.getString("nome_club"))
                .put("quotazione", p.optInt("quotazione")).put("prezzo", prezzo).put("img", p.optString("imgCalciatoreExt"));
    }

    static JSONArray rosa(JSONObject db, JSONObject s) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray rosa = s.getJSONArray("rosa");
        for (int i = 0; i < rosa.length(); i++) {
            JSONObject c = calciatore(db, rosa.getJSONObject(i).getLong("nid"), rosa.getJSONObject(i).getInt("prezzo"));
            if (c != null) out.put(c);
        }
        return out;
    }

    /* ---------------- market ---------------- */

    static Object rose(Request r, JSONObject db, boolean gestione) throws JSONException {
        JSONObject me = find(db.getJSONArray("squadre"), "ID_Squadra", r.l("ID_Squadra"));
        if (me == null) return err("Squadra non trovata");
        JSONObject l = find(db.getJSONArray("leghe"), "ID_Lega", me.getLong("ID_Lega"));
        JSONArray teams = filter(db.getJSONArray("squadre"), "ID_Lega", l.getLong("ID_Lega"));
        JSONArray out = new JSONArray();
        JSONArray owned = new JSONArray();
        for (int i = 0; i < teams.length(); i++) {
            JSONObject t = teams.getJSONObject(i);
            JSONArray cs = rosa(db, t);
            for (int k = 0; k < cs.length(); k++) owned.put(cs.getJSONObject(k).getLong("nid_calciatore"));
            out.put(new JSONObject().put("squadra", squadraJSON(db, t)).put("calciatori_squadra", cs));
        }
        JSONObject data = new JSONObject();
        JSONObject mercato = copy(l.getJSONObject("mercato"));
        mercato.put("ID_Lega", l.getLong("ID_Lega")).put("nome", l.getJSONObject("lega").optString("nome"));
        data.put("lega", mercato);
        int slots = mercato.optInt("portieri") + mercato.optInt("difensori") + mercato.optInt("centrocampisti") + mercato.optInt("attaccanti");
        data.put("mySquadra", new JSONObject().put("ID_Squadra", me.getLong("ID_Squadra"))
                .put("nAcquistiLeft", me.getJSONArray("rosa").length()).put("nAcquistiRight", slots).put("msg", ""));
        data.put("squadre", out);
        if (gestione) {
            JSONArray free = new JSONArray();
            Iterator<String> it = db.getJSONObject("schede_calciatori").keys();
            while (it.hasNext()) {
                String k = it.next();
                JSONObject p = db.getJSONObject("schede_calciatori").getJSONObject(k);
                if (!contains(owned, Long.parseLong(k)) && p.optInt("nascosto") != 1) free.put(Long.parseLong(k));
            }
            data.put("nid_calciatori_acquistabili", free);
            data.put("regole", l.getJSONObject("regole"));
        }
        return ok(data);
    }

    /** {"movimenti": {"<ID_Squadra>": {"acquisti"|"cessioni": {"<nid>": "<price>"}}}} */
    static Object salvaMovimenti(Request r, JSONObject db) throws JSONException {
        JSONObject mov = r.body.optJSONObject("movimenti");
        if (mov == null) return err("Nessun movimento");
        Iterator<String> it = mov.keys();
        while (it.hasNext()) {
            String id = it.next();
            JSONObject s = mine(db, Long.parseLong(id), r.uid);
            if (s == null) return err("Squadra non trovata");
            JSONObject m = mov.getJSONObject(id);
            JSONArray leagueTeams = filter(db.getJSONArray("squadre"), "ID_Lega", s.getLong("ID_Lega"));
            JSONObject ces = m.optJSONObject("cessioni");
            if (ces != null) {
                Iterator<String> ci = ces.keys();
                while (ci.hasNext()) {
                    String nid = ci.next();
                    int idx = indexOf(s.getJSONArray("rosa"), "nid", Long.parseLong(nid));
                    if (idx < 0) return err("Il calciatore non è nella tua rosa");
                    s.getJSONArray("rosa").remove(idx);
                    s.put("crediti", s.getInt("crediti") + Integer.parseInt(ces.getString(nid)));
                }
            }
            JSONObject acq = m.optJSONObject("acquisti");
            if (acq != null) {
                Iterator<String> ai = acq.keys();
                while (ai.hasNext()) {
                    String nid = ai.next();
                    int price = Integer.parseInt(acq.getString(nid));
                    for (int t = 0; t < leagueTeams.length(); t++)
                        if (indexOf(leagueTeams.getJSONObject(t).getJSONArray("rosa"), "nid", Long.parseLong(nid)) >= 0)
                            return err("Calciatore già acquistato da un'altra squadra");
                    if (price > s.getInt("crediti")) return err("Crediti insufficienti");
                    if (!db.getJSONObject("schede_calciatori").has(nid)) return err("Calciatore sconosciuto");
                    s.getJSONArray("rosa").put(new JSONObject().put("nid", Long.parseLong(nid)).put("prezzo", price));
                    s.put("crediti", s.getInt("crediti") - price);
                }
            }
        }
        return ok("Movimenti salvati", new JSONObject());
    }

    /* ---------------- matchdays, standings, lineups ---------------- */

    static JSONObject giornata(JSONObject g) throws JSONException {
        return new JSONObject().put("ID_Giornata", g.getLong("ID_Giornata")).put("nGiornata", g.getInt("nGiornata"))
                .put("timestamp", g.getLong("timestamp")).put("timeante", g.optLong("timeante"));
    }

    static String lastStatus(JSONObject g) throws JSONException {
        JSONArray p = g.getJSONArray("partite");
        for (int i = 0; i < p.length(); i++) if (!"FP".equals(p.getJSONObject(i).optString("status"))) return p.getJSONObject(i).optString("status");
        return "FP";
    }

    static JSONObject currentGiornata(JSONObject db) throws JSONException {
        return find(db.getJSONArray("giornate"), "ID_Giornata", db.getLong("giornataCorrente"));
    }

    static Object classifica(Request r, JSONObject db) throws JSONException {
        JSONObject l = lega(db, r);
        if (l == null) return err("Lega non trovata");
        boolean perGiornata = r.name.equals("get_fclassifica_giornata2.php");
        JSONArray rows;
        JSONObject comp = null;
        long idGiornata = r.l("ID_Giornata");
        if (perGiornata) {
            if (idGiornata <= 0) idGiornata = lastCalcolata(l);
            rows = l.getJSONObject("classificheGiornata").optJSONArray(String.valueOf(idGiornata));
            if (rows == null) return err("Giornata non ancora calcolata");
        } else {
            comp = find(l.getJSONArray("competizioni"), "ID", r.l("ID_Competizione"));
            if (comp == null) comp = l.getJSONArray("competizioni").getJSONObject(0);
            rows = l.getJSONObject("classifiche").optJSONArray(String.valueOf(comp.getLong("ID")));
            if (rows == null) rows = new JSONArray();
        }
        int offset = (int) r.l("offset");
        JSONArray page = new JSONArray();
        JSONObject forma = new JSONObject();
        JSONObject own = null;
        long mySquadra = r.l("ID_Squadra");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = copy(rows.getJSONObject(i));
            JSONObject s = find(db.getJSONArray("squadre"), "ID_Squadra", row.getLong("ID_Squadra"));
            if (s != null) {
                JSONObject sq = new JSONObject().put("name", s.getJSONObject("squadra").getString("name"))
                        .put("stemma", s.getJSONObject("squadra").optString("stemma")).put("presidente", person(db, s.getLong("uidPresidente")));
                row.put("squadra", sq);
            }
            if (row.getLong("ID_Squadra") == mySquadra) own = row;
            if (i < offset || page.length() >= 20) continue;
            page.put(row);
            JSONArray f = l.getJSONObject("statiForma").optJSONArray(String.valueOf(row.getLong("ID_Squadra")));
            forma.put(String.valueOf(row.getLong("ID_Squadra")), f == null ? new JSONArray() : f);
        }
        JSONObject data = new JSONObject().put("fclassifica", page).put("statiForma", forma);
        if (offset == 0) {
            if (own != null) data.put("fclassifica_squadra", own);
            JSONArray gl = new JSONArray();
            JSONArray giornate = db.getJSONArray("giornate");
            for (int i = 0; i < giornate.length(); i++)
                if (contains(l.getJSONArray("calcolate"), giornate.getJSONObject(i).getLong("ID_Giornata")))
                    gl.put(giornata(giornate.getJSONObject(i)));
            data.put("giornate_lega", gl);
            if (comp != null) data.put("competizione_lega", comp);
            else data.put("competizione_lega", l.getJSONArray("competizioni").getJSONObject(0));
            data.put("text", rows.length() == 0 ? "Nessuna giornata calcolata" : "");
            data.put("ID_Giornata", perGiornata ? idGiornata : lastCalcolata(l));
        }
        return ok(data);
    }

    static long lastCalcolata(JSONObject l) throws JSONException {
        JSONArray c = l.getJSONArray("calcolate");
        return c.length() == 0 ? 0 : c.getLong(c.length() - 1);
    }

    static Object fic(Request r, JSONObject db) throws JSONException {
        long idLega = r.l("ID_Lega");
        if (idLega == 0) {
            JSONObject s = find(db.getJSONArray("squadre"), "ID_Squadra", r.l("ID_Squadra"));
            if (s == null) return err("Squadra non trovata");
            idLega = s.getLong("ID_Lega");
        }
        JSONObject l = find(db.getJSONArray("leghe"), "ID_Lega", idLega);
        if (l == null) return err("Lega non trovata");
        long idG = r.l("ID_Giornata");
        JSONObject g = idG > 0 ? find(db.getJSONArray("giornate"), "ID_Giornata", idG) : currentGiornata(db);
        if (g == null) return err("Giornata non trovata");
        JSONObject comp = find(l.getJSONArray("competizioni"), "ID", r.l("ID_Competizione"));
        if (comp == null) comp = l.getJSONArray("competizioni").getJSONObject(0);
        JSONObject entry = l.getJSONObject("fic").optJSONObject(g.getLong("ID_Giornata") + "_" + comp.getLong("ID"));
        if (entry == null) entry = sentLineups(db, l, g, comp);
        long team = r.name.equals("get_fic_squadra.php") ? r.l("ID_Squadra") : 0;
        JSONObject data = new JSONObject();
        data.put("tipo", entry.optInt("tipo", 1));
        data.put("RisFin", contains(l.getJSONArray("calcolate"), g.getLong("ID_Giornata")) ? 1 : 0);
        data.put("votoPolitico", 6.0).put("formUff", 1).put("waitingForRisFin", "FP".equals(lastStatus(g)) ? 0 : 1);
        JSONArray cal = new JSONArray();
        JSONArray partite = g.getJSONArray("partite");
        for (int i = 0; i < partite.length(); i++) {
            JSONObject p = partite.getJSONObject(i);
            cal.put(new JSONObject().put("ID_ClubH", p.getInt("idClubH")).put("ID_ClubA", p.getInt("idClubA"))
                    .put("clubH", p.getString("nomeClubH")).put("clubA", p.getString("nomeClubA")));
        }
        data.put("calendario", new JSONObject().put("partite", cal));
        data.put("giornata", giornata(g));
        data.put("regole_lega", l.getJSONObject("regole_lega"));
        JSONObject fic = entry.getJSONObject("fic");
        if (team > 0) {
            JSONObject only = new JSONObject();
            Iterator<String> it = fic.keys();
            while (it.hasNext()) {
                String k = it.next();
                if (fic.getJSONObject(k).toString().matches("(?s).*\"ID_Squadra\":" + team + "[,}].*")) only.put(k, fic.getJSONObject(k));
            }
            fic = only;
        }
        data.put("fic", fic);
        return ok(data);
    }

    /** A matchday not yet played: the lineups the teams last sent by then (none scored). */
    static JSONObject sentLineups(JSONObject db, JSONObject l, JSONObject g, JSONObject comp) throws JSONException {
        long idG = g.getLong("ID_Giornata");
        JSONObject fic = new JSONObject();
        boolean partite = comp.optInt("hasPartite") == 1;
        if (partite) {
            JSONArray acc = l.getJSONObject("accoppiamenti").optJSONArray(String.valueOf(idG));
            for (int i = 0; acc != null && i < acc.length(); i++) {
                long h = acc.getJSONArray(i).getLong(0), a = acc.getJSONArray(i).getLong(1);
                fic.put(String.valueOf(i), new JSONObject().put("formazioneH", lineup(db, h, idG)).put("formazioneA", lineup(db, a, idG))
                        .put("fpartita", new JSONObject().put("squadraH", small(db, h)).put("squadraA", small(db, a)).put("golH", -1).put("golA", -1)));
            }
        } else {
            JSONArray teams = filter(db.getJSONArray("squadre"), "ID_Lega", l.getLong("ID_Lega"));
            for (int i = 0; i < teams.length(); i++) {
                long t = teams.getJSONObject(i).getLong("ID_Squadra");
                fic.put(String.valueOf(i), new JSONObject().put("formazione", lineup(db, t, idG)).put("individuale", new JSONObject().put("squadra", small(db, t))));
            }
        }
        return new JSONObject().put("tipo", partite ? 0 : 1).put("fic", fic);
    }

    static JSONObject small(JSONObject db, long id) throws JSONException {
        JSONObject s = find(db.getJSONArray("squadre"), "ID_Squadra", id);
        return new JSONObject().put("ID_Squadra", id).put("name", s.getJSONObject("squadra").getString("name")).put("stemma", s.getJSONObject("squadra").optString("stemma"))
                .put("presidente", person(db, s.getLong("uidPresidente")));
    }

    /**
     * The team's last lineup sent up to the matchday as LgFormazione reads it, carried to later matchdays
     * with its own matchday and time; null (no lineup) when the team sent none by then.
     */
    static JSONObject lineup(JSONObject db, long id, long idG) throws JSONException {
        JSONObject s = find(db.getJSONArray("squadre"), "ID_Squadra", id);
        JSONObject f = new JSONObject().put("ID_Squadra", id).put("titolari", new JSONArray()).put("riserve", new JSONArray())
                .put("bonusSquadra", new JSONArray()).put("correzioni", new JSONArray());
        JSONObject sent = s.optJSONObject("ultimaFormazioneInviata");
        if (sent == null || sent.optLong("ID_Giornata") > idG) return null;
        for (String k : new String[]{"titolari", "riserve"}) {
            JSONArray in = sent.getJSONArray(k);
            for (int i = 0; i < in.length(); i++) {
                JSONObject c = calciatore(db, in.getJSONObject(i).getLong("nid"), 0);
                c.remove("prezzo");
                c.remove("quotazione");
                if (in.getJSONObject(i).has("isCapitano")) c.put("isCapitano", in.getJSONObject(i).getInt("isCapitano"));
                f.getJSONArray(k).put(c);
            }
        }
        f.put("invio", new JSONObject().put("ID_Giornata_inviata", sent.getLong("ID_Giornata")).put("in_ritardo", 0).put("nascosta", sent.optInt("nascosta"))
                .put("timestamp", sent.optLong("timestamp")).put("user", person(db, sent.optLong("uid"))));
        return f;
    }

    static Object invioFormazione(Request r, JSONObject db) throws JSONException {
        JSONObject s = mine(db, r.l("ID_Squadra"), r.uid);
        if (s == null) return err("Squadra non trovata");
        JSONObject l = find(db.getJSONArray("leghe"), "ID_Lega", s.getLong("ID_Lega"));
        JSONArray options = new JSONArray();
        JSONArray cs = l.getJSONArray("competizioni");
        for (int i = 0; i < cs.length(); i++) options.put(cs.getJSONObject(i).getInt("ID"));
        long sel = r.l("ID_Competizione");
        JSONObject data = new JSONObject();
        data.put("competizioni", new JSONObject().put("options", options).put("selected", sel > 0 ? sel : options.optInt(0)));
        JSONArray rosa = rosa(db, s);
        data.put("calciatori_squadra", rosa);
        JSONObject stats = new JSONObject();
        for (int i = 0; i < rosa.length(); i++) {
            String nid = String.valueOf(rosa.getJSONObject(i).getLong("nid_calciatore"));
            JSONObject all = db.getJSONObject("schede_calciatori").getJSONObject(nid).optJSONObject("stats");
            JSONObject st = all == null ? null : all.optJSONObject(String.valueOf(db.getInt("annoCorrente")));
            if (st != null)
                stats.put(nid, new JSONObject().put("home", st.opt("Casa")).put("away", st.opt("Trasferta"))
                        .put("homeAway", st.opt("CasaTrasferta")).put("smart", st.opt("CasaTrasferta")));
        }
        data.put("statistiche", stats);
        data.put("lega", l.getJSONObject("invform"));
        JSONObject last = s.optJSONObject("ultimaFormazioneInviata");
        if (last != null) data.put("ultimaFormazioneInviata", last);
        return ok(data);
    }

    /** Saves the lineup the app sends; the next get_invio_formazione2 returns it as ultimaFormazioneInviata. */
    static Object inviaFormazione(Request r, JSONObject db) throws JSONException {
        JSONObject s = mine(db, r.l("ID_Squadra"), r.uid);
        if (s == null) return err("Squadra non trovata");
        JSONObject g = currentGiornata(db);
        if (g.getLong("timestamp") < System.currentTimeMillis() / 1000)
            return err("Tempo scaduto: la giornata è già iniziata");
        String[] tit = split(r.p("titolari")), pan = split(r.p("panchina")), cap = split(r.p("capitani"));
        // the app sends 0 for an empty slot
        if (tit.length != 11 || Arrays.asList(tit).contains("0")) return err("Servono 11 titolari");
        JSONArray titolari = new JSONArray(), riserve = new JSONArray();
        for (String t : tit) {
            JSONObject o = new JSONObject().put("nid", Long.parseLong(t));
            if (cap.length > 0 && cap[0].equals(t)) o.put("isCapitano", 1);
            else if (cap.length > 1 && cap[1].equals(t)) o.put("isCapitano", 2);
            titolari.put(o);
        }
        for (String p : pan) riserve.put(new JSONObject().put("nid", Long.parseLong(p)));
        int[] ruoli = new int[5];
        for (String t : tit) {
            JSONObject p = db.getJSONObject("schede_calciatori").optJSONObject(t);
            if (p == null || indexOf(s.getJSONArray("rosa"), "nid", Long.parseLong(t)) < 0) return err("Un titolare non è nella rosa");
            ruoli[p.getInt("id_ruolo")]++;
        }
        JSONObject f = new JSONObject().put("ID_Schema", ruoli[2] + "-" + ruoli[3] + "-" + ruoli[4]).put("titolari", titolari).put("riserve", riserve)
                .put("competizioni", r.p("competizioni") == null ? "" : r.p("competizioni"))
                .put("nascosta", "1".equals(r.p("nascosta")) ? 1 : 0).put("ID_Giornata", g.getLong("ID_Giornata"))
                .put("timestamp", System.currentTimeMillis() / 1000).put("uid", r.uid);
        s.put("ultimaFormazioneInviata", f);
        return ok("Formazione inviata per la " + g.getInt("nGiornata") + "ª giornata", new JSONObject());
    }

    static String[] split(String s) {
        return s == null || s.trim().isEmpty() ? new String[0] : s.trim().split("\\s*,\\s*");
    }

    /** Creates an online league from the local one the app exports. */
    static Object exportLega(Request r, JSONObject db) throws JSONException {
        JSONObject lega = r.body.optJSONObject("lega");
        if (lega == null) return err("Dati della lega mancanti");
        JSONArray leghe = db.getJSONArray("leghe");
        JSONObject base = copy(leghe.getJSONObject(0));
        long id = 1;
        for (int i = 0; i < leghe.length(); i++) id = Math.max(id, leghe.getJSONObject(i).getLong("ID_Lega") + 1);
        String nome = lega.optString("nome", "Lega importata");
        base.put("ID_Lega", id).put("password", "").put("calcolate", new JSONArray()).put("classifiche", new JSONObject())
                .put("classificheGiornata", new JSONObject()).put("statiForma", new JSONObject()).put("fic", new JSONObject());
        base.getJSONObject("card").put("nomeLega", nome);
        base.getJSONObject("lega").put("nome", nome);
        leghe.put(base);
        return ok("Lega esportata", new JSONObject().put("msgLinkIscrizione",
                "Invita le squadre della lega con il codice " + id));
    }
}
