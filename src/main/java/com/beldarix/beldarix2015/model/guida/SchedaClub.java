/*
 * Turns guide club rows from a cursor into cards using SchedaCalciatore's column readers, so
 * absent or NULL columns give "", null or 0. It derives a star rating from the club's vote. The
 * JSON text columns for flash news, updates, starters and penalty takers are kept as strings and
 * parsed in their getters. Equality and hashing depend on the id alone.
 */
package com.beldarix.beldarix2015.model.guida;

import android.database.Cursor;

import com.beldarix.beldarix2015.data.DBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Vector;

// A club card of the guide, read from DBManager's schede_club table.
public class SchedaClub {

    /**
     * equals and hashCode use only this field, and only the constructor sets it.
     */
    private int id;
    public String nome = "";
    public int voto_beldarix;
    // 1..5 stars from the VF (0..100)
    public int stelle = 1;
    // e.g. "4-3-3" or "3-4-2-1"
    public String schema = "";
    private String allenatore = "";
    private String rivelazione = "";
    private String delusione = "";
    private String acquisti = "";
    private String cessioni = "";
    private String calciPiazzati = "";
    /**
     * These fields are null when the column is absent, NULL or empty.
     */
    private String flashJO;
    private String aggiornamentiJA;
    private String titolariJA;
    private String nidRigoristiJA;

    /**
     * Only the id is set, as fromCursorToVectorID needs; the other fields keep their defaults.
     */
    public SchedaClub(int id) {
        this.id = id;
    }

    public static class Aggiornamento {
        public String label = "";
        public String html = "";
    }

    /**
     * The cursor must already be on a row; this method does not move or close it.
     */
    public static SchedaClub fromCursor(Cursor cursor) {
        SchedaClub c = new SchedaClub(SchedaCalciatore.colInt(cursor, DBManager.DB_TABLE_TEAM_ID));
        c.nome = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_NAME);
        c.voto_beldarix = SchedaCalciatore.colInt(cursor, DBManager.DB_TABLE_TEAM_VOTO_BELDARIX);
        // Integer division of the vote plus 10 by 20 rounds to the nearest twenty, and the result
        // is then clamped to 1..5. For example, 50 gives 60/20 = 3, 89 gives 99/20 = 4, 0 gives 0
        // which is raised to 1, and 100 gives 110/20 = 5.
        c.stelle = Math.max(1, Math.min(5, (c.voto_beldarix + 10) / 20));
        c.schema = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_SCHEMA);
        c.allenatore = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_ALLENATORE);
        c.rivelazione = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_RIVELAZIONE_CLUB);
        c.delusione = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_DELUSIONE_CLUB);
        c.acquisti = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_ACQUISTI);
        c.cessioni = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_CESSIONI);
        c.calciPiazzati = SchedaCalciatore.colString(cursor, DBManager.DB_TABLE_TEAM_CALCIPIAZZATI);
        c.flashJO = SchedaCalciatore.colJSON(cursor, DBManager.DB_TABLE_TEAM_FLASH_JO);
        c.aggiornamentiJA = SchedaCalciatore.colJSON(cursor, DBManager.DB_TABLE_TEAM_AGGIORNAMENTI_JA);
        c.titolariJA = SchedaCalciatore.colJSON(cursor, DBManager.DB_TABLE_TEAM_TITOLARI_JA);
        c.nidRigoristiJA = SchedaCalciatore.colJSON(cursor, DBManager.DB_TABLE_TEAM_NIDRIGORISTI_JA);
        return c;
    }

    public static Vector<SchedaClub> fromCursorToVectorID(Cursor cursor) {
        Vector<SchedaClub> list = new Vector<>();
        // Reading starts with moveToNext from the current position, and the cursor is closed
        // afterwards.
        while (cursor.moveToNext()) {
            list.add(new SchedaClub(SchedaCalciatore.colInt(cursor, DBManager.DB_TABLE_TEAM_ID)));
        }
        cursor.close();
        return list;
    }

    // the penalty takers' player ids, in order, from the nidrigoristi_ja text
    public static Vector<Integer> getRigoristi(String nidRigoristiJA) {
        Vector<Integer> ids = new Vector<>();
        // A null or empty text gives an empty vector.
        if (nidRigoristiJA == null || nidRigoristiJA.length() == 0) return ids;
        try {
            JSONArray ja = new JSONArray(nidRigoristiJA);
            // getInt throws on an entry that cannot be read as an int. The ids collected before
            // that entry are kept, so [10,"x",12] gives [10].
            for (int i = 0; i < ja.length(); i++) ids.add(ja.getInt(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        // Two cards with the same id are equal whatever other fields were loaded.
        return o instanceof SchedaClub && ((SchedaClub) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getId() {
        return id;
    }

    public String getSchema() {
        return schema;
    }

    public String getAllenatore() {
        return allenatore;
    }

    public String getRivelazione() {
        return rivelazione;
    }

    public String getDelusione() {
        return delusione;
    }

    public String getAcquisti() {
        return acquisti;
    }

    public String getCessioni() {
        return cessioni;
    }

    public String getCalciPiazzati() {
        return calciPiazzati;
    }

    public JSONObject getFlashNews() {
        // Returns null both when there is no column and when the text is malformed.
        if (flashJO == null) return null;
        try {
            return new JSONObject(flashJO);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns null when there is no column. A malformed array, or an entry that is not an object,
     * throws JSONException.
     */
    public Vector<Aggiornamento> getAggiornamenti() throws JSONException {
        if (aggiornamentiJA == null) return null;
        Vector<Aggiornamento> list = new Vector<>();
        JSONArray array = new JSONArray(aggiornamentiJA);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jo = array.getJSONObject(i);
            Aggiornamento a = new Aggiornamento();
            a.label = jo.optString("label");
            a.html = jo.optString("html");
            list.add(a);
        }
        return list;
    }

    // the expected starters' names, goalkeeper first, then line by line as in the schema
    public List<String> getTitolari() throws JSONException {
        // An absent column gives an empty list here, whereas getAggiornamenti returns null in the
        // same case.
        Vector<String> list = new Vector<>();
        if (titolariJA == null) return list;
        JSONArray ja = new JSONArray(titolariJA);
        for (int i = 0; i < ja.length(); i++) list.add(ja.getString(i));
        return list;
    }

    public Vector<String> getIdRigoristi() {
        // This gives the same ids as getRigoristi on this card's own column, in order, as strings.
        // The result is empty when the column is missing or unreadable from its first entry.
        Vector<String> ids = new Vector<>();
        for (Integer id : getRigoristi(nidRigoristiJA)) ids.add(String.valueOf(id));
        return ids;
    }
}
