/*
 * Turns guide player rows from a database cursor into cards, and keeps the JSON text columns as
 * strings that are parsed only when a getter asks for them. fromCursor reads each column through
 * colString, colJSON and colInt, which give "", null or 0 for a column that is absent or NULL, so
 * one reader serves both the narrow queries and the joined stats query. A row that carries a
 * stats_type column also brings one stats detail. The two list readers walk the cursor and close
 * it, so the caller must not use it afterwards. Equality and hashing depend on the id alone, and
 * the nested VotiAnno parses a player's per-match votes and bonuses from JSON.
 */
package com.beldarix.beldarix2015.model.guida;

import android.database.Cursor;
import android.util.Pair;

import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.model.stats.Stats;
import com.beldarix.beldarix2015.model.stats.StatsDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

// A player card of the guide, read from DBManager's schede_calciatori table (optionally joined
// with a stats row).
public class SchedaCalciatore {

    // values of the visibility column
    public static final int VISIBLE = 1;
    public static final int NOT_VISIBLE = 0;

    // segni_par bits (see DBManager.segniMask)
    private static final int SP_BIT_TOP_PLAYER = 1;
    /**
     * Each flag is one bit of segniParticolari and is tested with a bitwise AND in the matching sp
     * method. For example, a stored value of 12 (4 plus 8) makes spGiocaSempre and spRivelazione
     * true and the other four false.
     */
    private static final int SP_BIT_GIOCA_SEMPRE = 4;
    private static final int SP_BIT_RIVELAZIONE = 8;
    private static final int SP_BIT_AZZARDO = 16;
    private static final int SP_BIT_INFORTUNIO_FACILE = 64;
    private static final int SP_BIT_CARTELLINO_FACILE = 128;

    /**
     * This is the only field that equals and hashCode look at, and only the constructor sets it.
     */
    private int id;
    private String calciatore = "";
    private int idRuolo;
    /**
     * This falls back to idRuolo when the cursor has no custom-role column.
     */
    private int idRuoloCustom;
    private int idClub;
    private int segniParticolari;
    private String imgUrl = "";
    private String note = "";
    private String titolarita = "";
    private String ballottaggi = "";
    private String pros = "";
    private String cons = "";
    private String country = "";
    private String dataNascita = "";
    private String altezza = "";
    private String consiglioAsta = "";
    /**
     * These five fields hold raw JSON text, or null when the column is absent, NULL or empty. Each
     * getter treats null as "no data".
     */
    private String posMainJO;
    private String posSecondaryJA;
    private String flashJO;
    private String aggiornamentiJA;
    private String videoYtJA;

    public String nome_club = "";
    public int quotazione;
    public int voto_beldarix;
    public int preferenza;
    /**
     * This stays null unless the row came from a query that includes a stats_type column.
     */
    public Stats stats;

    /**
     * Only the id is set here; every other field keeps its default. The id-only list readers build
     * cards this way.
     */
    public SchedaCalciatore(int id) {
        this.id = id;
    }

    public static class Aggiornamento {
        public String label = "";
        public String html = "";
    }

    public static class VotiGiornale {
        // -1: no vote
        public double v;
    }

    // One season match of the player with each newspaper's vote and the bonuses he got.
    public static class VotiAnno {
        public int nGiornata;
        // "home" or "away"
        public String homeOrAway = "";
        public String nomeClubAbbr = "";
        public String nomeClubAbbrOpponent = "";
        // key: newspaper 1..3
        public HashMap<Integer, VotiGiornale> giornali = new HashMap<>();
        /**
         * This stays empty when the JSON has no bonuses array.
         */
        public Bonuses bonuses = new Bonuses();

        public static class Bonus {
            public int id;
            public int n = 1;
        }

        public static class Bonuses extends Vector<Bonus> {
            // one bonus id per occurrence, e.g. two goals give the goal id twice
            public Vector<Integer> toVectorID() {
                Vector<Integer> ids = new Vector<>();
                for (Bonus b : this) {
                    // A bonus whose n is 0 or negative adds no ids, because the inner loop never
                    // runs.
                    for (int i = 0; i < b.n; i++) ids.add(b.id);
                }
                return ids;
            }
        }

        /**
         * json must not be null. fromJSONtoArray skips null entries before calling this. Missing
         * text fields become "" through optString.
         */
        public static VotiAnno fromJSON(JSONObject json) {
            VotiAnno va = new VotiAnno();
            va.nGiornata = json.optInt("nGiornata");
            va.homeOrAway = json.optString("homeOrAway");
            va.nomeClubAbbr = json.optString("nomeClubAbbr");
            va.nomeClubAbbrOpponent = json.optString("nomeClubAbbrOpponent");
            JSONObject giornali = json.optJSONObject("giornali");
            if (giornali != null) {
                for (Iterator<String> it = giornali.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject g = giornali.optJSONObject(key);
                    // A newspaper entry that is not an object is skipped.
                    if (g == null) continue;
                    try {
                        VotiGiornale vg = new VotiGiornale();
                        // A vote object without v gets -1, which is the no-vote marker.
                        vg.v = g.optDouble("v", -1);
                        va.giornali.put(Integer.parseInt(key), vg);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONArray bonuses = json.optJSONArray("bonuses");
            if (bonuses != null) {
                for (int i = 0; i < bonuses.length(); i++) {
                    JSONObject b = bonuses.optJSONObject(i);
                    if (b == null) continue;
                    Bonus bonus = new Bonus();
                    bonus.id = b.optInt("id");
                    // n is 1 when absent, so a bonus listed without a count still counts once in
                    // toVectorID.
                    bonus.n = b.optInt("n", 1);
                    va.bonuses.add(bonus);
                }
            }
            return va;
        }

        public static Vector<VotiAnno> fromJSONtoArray(JSONArray array) {
            Vector<VotiAnno> list = new Vector<>();
            // A null array gives an empty vector rather than null.
            if (array == null) return list;
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) list.add(fromJSON(json));
            }
            return list;
        }
    }

    // column readers for the guide cards (SchedaClub reads its rows with them too)
    static String colString(Cursor c, String col) {
        // getColumnIndex returns -1 when the query did not select the column, so an absent column
        // and an SQL NULL both read as "".
        int i = c.getColumnIndex(col);
        if (i < 0 || c.isNull(i)) return "";
        return c.getString(i);
    }

    static String colJSON(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        if (i < 0 || c.isNull(i)) return null;
        String s = c.getString(i);
        // Empty text is also turned into null, so the JSON getters only have to handle one "no
        // data" case.
        return s.length() == 0 ? null : s;
    }

    static int colInt(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        // An absent or NULL integer column reads as 0, and id, role, club and the segni bits all
        // share that default.
        if (i < 0 || c.isNull(i)) return 0;
        return c.getInt(i);
    }

    /**
     * The cursor must already be on a row; this method neither moves it nor closes it.
     */
    public static SchedaCalciatore fromCursor(Cursor cursor) {
        SchedaCalciatore s = new SchedaCalciatore(colInt(cursor, DBManager.DB_TABLE_PLAYER_ID));
        s.calciatore = colString(cursor, DBManager.DB_TABLE_PLAYER_NAME);
        s.idRuolo = colInt(cursor, DBManager.DB_TABLE_PLAYER_ID_RUOLO);
        // When the custom-role column is in the query but NULL, colInt gives 0 instead of the
        // official role. The official role is used only when the column is not selected at all.
        s.idRuoloCustom = cursor.getColumnIndex(DBManager.DB_TABLE_PLAYER_CUSTOM_RUOLO) >= 0
                ? colInt(cursor, DBManager.DB_TABLE_PLAYER_CUSTOM_RUOLO) : s.idRuolo;
        s.idClub = colInt(cursor, DBManager.DB_TABLE_PLAYER_ID_SCHEDA_CLUB);
        s.nome_club = colString(cursor, DBManager.DB_TABLE_PLAYER_NOME_CLUB);
        s.quotazione = colInt(cursor, DBManager.DB_TABLE_PLAYER_QUOTAZIONE);
        s.voto_beldarix = colInt(cursor, DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX);
        s.preferenza = colInt(cursor, DBManager.DB_TABLE_PLAYER_PREFERENZA);
        s.segniParticolari = colInt(cursor, DBManager.DB_TABLE_PLAYER_SEGNI_PARTICOLARI);
        s.imgUrl = colString(cursor, DBManager.DB_TABLE_PLAYER_IMG);
        s.note = colString(cursor, DBManager.DB_TABLE_PLAYER_NOTE);
        s.titolarita = colString(cursor, DBManager.DB_TABLE_PLAYER_TITOLARITA);
        s.ballottaggi = colString(cursor, DBManager.DB_TABLE_PLAYER_BALLOTTAGGI);
        s.pros = colString(cursor, DBManager.DB_TABLE_PLAYER_PROS);
        s.cons = colString(cursor, DBManager.DB_TABLE_PLAYER_CONS);
        s.country = colString(cursor, DBManager.DB_TABLE_PLAYER_COUNTRY_ISO);
        s.dataNascita = colString(cursor, DBManager.DB_TABLE_PLAYER_BIRTHDAY);
        s.altezza = colString(cursor, DBManager.DB_TABLE_PLAYER_ALTEZZA);
        s.consiglioAsta = colString(cursor, DBManager.DB_TABLE_PLAYER_CONSIGLIO_ASTA);
        s.posMainJO = colJSON(cursor, DBManager.DB_TABLE_PLAYER_POS_MAIN_JO);
        s.posSecondaryJA = colJSON(cursor, DBManager.DB_TABLE_PLAYER_POS_SECONDARY_JA);
        s.flashJO = colJSON(cursor, DBManager.DB_TABLE_PLAYER_FLASH_JO);
        s.aggiornamentiJA = colJSON(cursor, DBManager.DB_TABLE_PLAYER_AGGIORNAMENTI_JA);
        s.videoYtJA = colJSON(cursor, DBManager.DB_TABLE_PLAYER_VIDEO_YT_JA);
        // rows of the players-with-stats query carry a stats_type column
        if (cursor.getColumnIndex(DBManager.DB_TABLE_STATS_TYPE) >= 0) {
            s.stats = new Stats();
            // The card's Stats holds just this one row's detail.
            s.stats.addStatsDetail(StatsDetail.fromCursor(cursor));
        }
        return s;
    }

    /**
     * Reads every row from the cursor's current row onward and closes the cursor when it is done.
     */
    public static Vector<SchedaCalciatore> fromCursorToVector(Cursor cursor) {
        Vector<SchedaCalciatore> list = new Vector<>();
        // a caller that already moved to the first row (getTopCalciatori) has that row read too
        if (!cursor.isBeforeFirst()) cursor.moveToPrevious();
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        // The cursor is closed here, so callers must not read from it again.
        cursor.close();
        return list;
    }

    public static Vector<SchedaCalciatore> fromCursorToVectorID(Cursor cursor) {
        Vector<SchedaCalciatore> list = new Vector<>();
        // Reading starts with moveToNext from wherever the cursor is, so the caller passes a
        // cursor still before its first row to get every id. Only the id column is read.
        while (cursor.moveToNext()) {
            list.add(new SchedaCalciatore(colInt(cursor, DBManager.DB_TABLE_PLAYER_ID)));
        }
        cursor.close();
        return list;
    }

    @Override
    public boolean equals(Object o) {
        // Two cards of the same player are equal even if one was built id-only and the other from
        // a full row.
        return o instanceof SchedaCalciatore && ((SchedaCalciatore) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public String getCalciatore() {
        return calciatore;
    }

    public String getNomeClub() {
        return nome_club;
    }

    public int getIdClub() {
        return idClub;
    }

    public int getIdRuolo() {
        return idRuolo;
    }

    // the role the user gave the player (c_ruolo), the official one until changed
    public int getIdRuoloCustom() {
        return idRuoloCustom;
    }

    // the role the league gives the player: ruoloCustomIds[r] lists the ids moved to role r
    public int getIdRuoloCustom(Integer[][] ruoloCustomIds) {
        // Worked example: with ruoloCustomIds {null, null, {7}, null} and id 7, the result is 2.
        // Index 0 is never scanned, the first role that lists the id wins, and a null array or no
        // match gives the official idRuolo, not the stored idRuoloCustom.
        if (ruoloCustomIds != null) {
            for (int r = 1; r < ruoloCustomIds.length; r++) {
                if (ruoloCustomIds[r] == null) continue;
                for (Integer cid : ruoloCustomIds[r]) {
                    // cid is unboxed here, so the comparison is by value and not by Integer
                    // identity.
                    if (cid != null && cid == id) return r;
                }
            }
        }
        return idRuolo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getQuotazione() {
        return quotazione;
    }

    public int getVotoFP() {
        return voto_beldarix;
    }

    public String getNote() {
        return note;
    }

    public String getTitolarita() {
        return titolarita;
    }

    public String getBallottaggi() {
        return ballottaggi;
    }

    public String getPros() {
        return pros;
    }

    public String getCons() {
        return cons;
    }

    public String getConsiglioAsta() {
        return consiglioAsta;
    }

    public String getCountry() {
        return country;
    }

    public String getDataNascita() {
        return dataNascita;
    }

    public String getAltezza() {
        return altezza;
    }

    // age in years from the birth date (yyyy-MM-dd'T'HH:mm:ss), 0 when unknown
    public int getEta() {
        if (dataNascita == null || dataNascita.length() == 0) return 0;
        try {
            // Text that does not start in this pattern throws ParseException and gives 0. Text
            // after the seconds field is ignored by DateFormat.parse.
            Date birth = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(dataNascita);
            Calendar b = Calendar.getInstance();
            b.setTime(birth);
            Calendar now = Calendar.getInstance();
            // The age starts as the difference in years and is lowered by one if this year's
            // birthday has not come yet. For example, for a birthday in month 8 on day 15, on
            // month 8 day 14 the difference is reduced by one.
            int eta = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))) eta--;
            return eta;
        } catch (ParseException e) {
            return 0;
        }
    }

    public boolean spTopPlayer() {
        return (segniParticolari & SP_BIT_TOP_PLAYER) != 0;
    }

    public boolean spGiocaSempre() {
        return (segniParticolari & SP_BIT_GIOCA_SEMPRE) != 0;
    }

    public boolean spRivelazione() {
        return (segniParticolari & SP_BIT_RIVELAZIONE) != 0;
    }

    public boolean spAzzardo() {
        return (segniParticolari & SP_BIT_AZZARDO) != 0;
    }

    public boolean spInfortunioFacile() {
        return (segniParticolari & SP_BIT_INFORTUNIO_FACILE) != 0;
    }

    public boolean spCartellinoFacile() {
        return (segniParticolari & SP_BIT_CARTELLINO_FACILE) != 0;
    }

    // {"html": ...} or null
    public JSONObject getFlashNews() {
        // Malformed text also gives null instead of throwing.
        if (flashJO == null) return null;
        try {
            return new JSONObject(flashJO);
        } catch (JSONException e) {
            return null;
        }
    }

    private static Pair<Integer, Integer> toPos(JSONObject jo) {
        // Both x and y must be present, otherwise there is no position.
        if (jo == null || !jo.has("x") || !jo.has("y")) return null;
        return new Pair<>(jo.optInt("x"), jo.optInt("y"));
    }

    // main position on the pitch, x and y in percent
    public Pair<Integer, Integer> getPosMain() {
        // Returns null when the column was empty or the text is not a valid JSON object.
        if (posMainJO == null) return null;
        try {
            return toPos(new JSONObject(posMainJO));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null, not an empty vector, when there is no column or the text is not a JSON array.
     * Entries that are not objects, or that lack x or y, are dropped from the result.
     */
    public Vector<Pair<Integer, Integer>> getPosSecondary() {
        if (posSecondaryJA == null) return null;
        Vector<Pair<Integer, Integer>> list = new Vector<>();
        try {
            JSONArray ja = new JSONArray(posSecondaryJA);
            for (int i = 0; i < ja.length(); i++) {
                Pair<Integer, Integer> p = toPos(ja.optJSONObject(i));
                if (p != null) list.add(p);
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    // YouTube video ids
    public Vector<String> getVideoYT() throws JSONException {
        // Unlike the position getters, this lets parse errors reach the caller as JSONException.
        if (videoYtJA == null) return null;
        Vector<String> list = new Vector<>();
        JSONArray ja = new JSONArray(videoYtJA);
        for (int i = 0; i < ja.length(); i++) list.add(ja.getString(i));
        return list;
    }

    public Vector<Aggiornamento> getAggiornamenti() throws JSONException {
        // Returns null when there is no column, and throws JSONException on malformed text.
        return aggiornamentiFromJSON(aggiornamentiJA);
    }

    private static Vector<Aggiornamento> aggiornamentiFromJSON(String ja) throws JSONException {
        if (ja == null) return null;
        Vector<Aggiornamento> list = new Vector<>();
        JSONArray array = new JSONArray(ja);
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an entry is not an object, so one bad entry fails the
            // whole list. Missing label or html fields become "".
            JSONObject jo = array.getJSONObject(i);
            Aggiornamento a = new Aggiornamento();
            a.label = jo.optString("label");
            a.html = jo.optString("html");
            list.add(a);
        }
        return list;
    }
}
