package com.beldarix.beldarix2015.model.mercato;

import android.database.Cursor;

import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.model.core.Lega;
import com.beldarix.beldarix2015.model.local.LcLega;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market rules of the league being traded in: budget (credits), minimum price (min_credits),
 * roster size per role and how the sizes apply (op "=", ">=" or "<="), and tipoAcquisti (1
 * moves are applied at once, 2 they go through the cart). Role sizes all 0 mean unlimited
 * roles.
 */
public class MercatoLega extends Lega {

    public int credits;
    public int min_credits;
    public int portieri;
    public int difensori;
    public int centrocampisti;
    public int attaccanti;
    public String op = "=";
    public int tipoAcquisti = 1;
    public long my_team_id;

    public boolean unlimitedRoles() {
        return portieri == 0 && difensori == 0 && centrocampisti == 0 && attaccanti == 0;
    }

    /** Roster size over all roles. */
    public int total() {
        return portieri + difensori + centrocampisti + attaccanti;
    }

    /** The local league with this id, e.g. to remove it. */
    public LcLega toLcLegaID() {
        LcLega lega = new LcLega();
        lega.ID_Lega = ID_Lega;
        return lega;
    }

    /** A local league (fanta_lega row): moves are applied at once. */
    public static MercatoLega fromCursor(Cursor cursor) {
        MercatoLega l = new MercatoLega();
        l.ID_Lega = cursor.getLong(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_ID));
        l.nome = cursor.getString(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_NAME));
        l.credits = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_CREDITS));
        l.min_credits = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_MIN_CREDITS));
        l.portieri = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_P));
        l.difensori = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_D));
        l.centrocampisti = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_C));
        l.attaccanti = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_A));
        l.my_team_id = cursor.getLong(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID));
        l.tipo = 1;
        l.tipoAcquisti = 1;
        return l;
    }

    public static MercatoLega fromJSON(JSONObject json) throws JSONException {
        MercatoLega l = new MercatoLega();
        l.ID_Lega = json.optLong("ID_Lega");
        l.nome = json.optString("nome");
        l.tipo = json.optInt("tipo", 1);
        l.tipoAcquisti = json.optInt("tipoAcquisti", 1);
        l.credits = json.optInt("credits");
        l.min_credits = json.optInt("min_credits");
        l.portieri = json.optInt("portieri");
        l.difensori = json.optInt("difensori");
        l.centrocampisti = json.optInt("centrocampisti");
        l.attaccanti = json.optInt("attaccanti");
        l.op = json.optString("op", "=");
        return l;
    }

    /** The league for an export of a local league, with the keys fromJSON reads. */
    public static JSONObject exportJSON(MercatoLega l) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nome", l.nome);
        json.put("credits", l.credits);
        json.put("min_credits", l.min_credits);
        json.put("portieri", l.portieri);
        json.put("difensori", l.difensori);
        json.put("centrocampisti", l.centrocampisti);
        json.put("attaccanti", l.attaccanti);
        json.put("my_team_id", l.my_team_id);
        return json;
    }
}
