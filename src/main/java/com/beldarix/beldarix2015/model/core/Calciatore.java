/*
 * Models a roster player, read from the service's JSON or from a cursor that joins player cards to
 * fanta_giocatori, and written to fanta_giocatori by toContentValues. The JSON path fills the card
 * fields and prezzo but leaves LcLegaID and LcSquadraID at 0; only the cursor path sets them.
 * Identity is the player id alone, so equals and hashCode agree, and the same player bought by two
 * teams counts as one in a set.
 */
package com.beldarix.beldarix2015.model.core;

import android.content.ContentValues;
import android.database.Cursor;

import com.beldarix.beldarix2015.data.DBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A player in a team's roster: the player card's id, name, role and club, the price paid
 * (prezzo) and the market value (quotazione). Two players are equal when their ids are.
 */
public class Calciatore implements Serializable {

    public int nid_calciatore;
    public String calciatore;
    public int id_ruolo;
    public int id_club;
    public String nome_club;
    public int quotazione;
    public int prezzo;
    public String img;

    // local league and team the player is bought into (fanta_giocatori)
    public long LcLegaID;
    public long LcSquadraID;

    public Calciatore() {
    }

    public Calciatore(int nid_calciatore) {
        this.nid_calciatore = nid_calciatore;
    }

    public int getId() {
        return nid_calciatore;
    }

    public int getIdClub() {
        return id_club;
    }

    public String getImgUrl() {
        return img;
    }

    public static Calciatore fromJSON(JSONObject json) throws JSONException {
        Calciatore c = new Calciatore();
        // getInt throws when the id is missing or not a number, so one bad entry aborts the whole
        // fromJSONtoArray call.
        c.nid_calciatore = json.getInt("nid_calciatore");
        c.calciatore = json.optString("calciatore");
        c.id_ruolo = json.optInt("id_ruolo");
        c.id_club = json.optInt("id_club");
        c.nome_club = json.optString("nome_club");
        c.quotazione = json.optInt("quotazione");
        c.prezzo = json.optInt("prezzo");
        // Stays null, not empty, when the key is absent.
        c.img = json.optString("img", null);
        return c;
    }

    public static ArrayList<Calciatore> fromJSONtoArray(JSONArray jarr) throws JSONException {
        ArrayList<Calciatore> list = new ArrayList<>();
        if (jarr == null) return list;
        for (int i = 0; i < jarr.length(); i++) {
            // getJSONObject throws on a non-object element, so nothing is skipped here as it is in
            // the other array parsers.
            list.add(fromJSON(jarr.getJSONObject(i)));
        }
        return list;
    }

    /** Rows of getFantaPlayersOfFantaTeam: the player card's columns joined to fanta_giocatori. */
    public static Vector<Calciatore> fromCursorToVector(Cursor cursor) {
        Vector<Calciatore> list = new Vector<>();
        // moveToFirst rewinds the cursor, so its earlier position does not matter; an empty cursor
        // gives an empty vector.
        if (cursor.moveToFirst()) {
            do {
                Calciatore c = new Calciatore();
                // getColumnIndex gives -1 for an absent column, so each column read here must be
                // in the query's select list.
                c.nid_calciatore = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_PLAYER_ID));
                c.calciatore = cursor.getString(cursor.getColumnIndex(DBManager.DB_TABLE_PLAYER_NAME));
                c.id_club = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_PLAYER_ID_SCHEDA_CLUB));
                c.nome_club = cursor.getString(cursor.getColumnIndex(DBManager.DB_TABLE_PLAYER_NOME_CLUB));
                c.quotazione = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_PLAYER_QUOTAZIONE));
                c.img = cursor.getString(cursor.getColumnIndex(DBManager.DB_TABLE_PLAYER_IMG));
                // Role and price come from the fanta_giocatori row, not from the player card.
                c.id_ruolo = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_PLAYER_RUOLO));
                c.prezzo = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_PLAYER_CREDITI_SPESI));
                c.LcSquadraID = cursor.getLong(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_PLAYER_TEAM));
                c.LcLegaID = cursor.getLong(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_PLAYER_LEAGUE));
                list.add(c);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /** A fanta_giocatori row: this player bought by team LcSquadraID of league LcLegaID. */
    public ContentValues toContentValues() {
        // Card fields such as name, club and quotazione are left out; only the purchase itself is
        // stored.
        ContentValues values = new ContentValues();
        values.put(DBManager.DB_TABLE_FANTA_PLAYER_ID, nid_calciatore);
        values.put(DBManager.DB_TABLE_FANTA_PLAYER_TEAM, LcSquadraID);
        values.put(DBManager.DB_TABLE_FANTA_PLAYER_LEAGUE, LcLegaID);
        values.put(DBManager.DB_TABLE_FANTA_PLAYER_RUOLO, id_ruolo);
        values.put(DBManager.DB_TABLE_FANTA_PLAYER_CREDITI_SPESI, prezzo);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calciatore && ((Calciatore) o).nid_calciatore == nid_calciatore;
    }

    @Override
    public int hashCode() {
        return nid_calciatore;
    }
}
