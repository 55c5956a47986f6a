package com.beldarix.beldarix2015.model.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.model.local.LcLega;
import com.beldarix.beldarix2015.model.mercato.MercatoLega;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A fantasy team. Online teams come from the league service with an LgLega, local teams from
 * the fanta_squadre table with an LcLega; in the market screens Lega is the MercatoLega of the
 * loaded league. portieri, difensori, centrocampisti and attaccanti count the players owned per
 * role. Two teams are equal when their ids are.
 */
public class Squadra implements Serializable {

    public long ID_Squadra;
    public String name;
    public Lega Lega;

    public String stemma;
    public String uniforme;
    public String uniformeShirt;
    public String stadium;
    public String stadiumName;
    public LgUser presidente;
    public ArrayList<LgUser> gestori;
    /** Lineup deadline, in seconds. */
    public long tsLimitInvio;

    public int crediti;
    public int additionalCredits;
    public int portieri;
    public int difensori;
    public int centrocampisti;
    public int attaccanti;

    private boolean local;

    public Squadra() {
    }

    public Squadra(long ID_Squadra) {
        this.ID_Squadra = ID_Squadra;
    }

    public long getID() {
        return ID_Squadra;
    }

    public boolean isLocal() {
        return local || Lega instanceof LcLega;
    }

    public boolean isMyTeam() {
        return Lega instanceof LcLega && ((LcLega) Lega).my_team_id == ID_Squadra;
    }

    /** Counts one more player of the given role (1 to 4). */
    public void updateRuoli(int id_ruolo) {
        switch (id_ruolo) {
            case 1: portieri++; break;
            case 2: difensori++; break;
            case 3: centrocampisti++; break;
            case 4: attaccanti++; break;
        }
    }

    public int getCreditiResidui() {
        return crediti + additionalCredits;
    }

    /** Free roster slots for a role; without role limits there is always room. */
    public int getRuoliRim(int id_ruolo) {
        int[] dotazione = getDotazione();
        if (dotazione == null) return Integer.MAX_VALUE;
        int[] organico = {0, portieri, difensori, centrocampisti, attaccanti};
        return dotazione[id_ruolo] - organico[id_ruolo];
    }

    /**
     * The highest price this team can pay for one more player while keeping min_credits for every
     * slot still to fill afterwards. nAcquisti players and crediti credits already committed (the
     * cart) are counted as spent. For example, 100 credits, 5 free slots and min_credits 1 give
     * 96. 0 when no slot is left.
     */
    public int getMaxOfferta(int nAcquisti, int crediti) {
        int residui = getCreditiResidui() - crediti;
        int[] dotazione = getDotazione();
        if (dotazione == null) return Math.max(residui, 0);
        int slotRim = dotazione[1] + dotazione[2] + dotazione[3] + dotazione[4]
                - (portieri + difensori + centrocampisti + attaccanti) - nAcquisti;
        if (slotRim <= 0) return 0;
        return Math.max(residui - (slotRim - 1) * getLegaMinCredits(), 0);
    }

    /** Credits the team needs to fill its free slots at the league's minimum price. */
    public int getMinCrediti() {
        int[] dotazione = getDotazione();
        if (dotazione == null) return 0;
        int slotRim = dotazione[1] + dotazione[2] + dotazione[3] + dotazione[4]
                - (portieri + difensori + centrocampisti + attaccanti);
        return Math.max(slotRim, 0) * getLegaMinCredits();
    }

    // {0, portieri, difensori, centrocampisti, attaccanti} of the league, null without limits
    private int[] getDotazione() {
        if (Lega instanceof MercatoLega) {
            MercatoLega l = (MercatoLega) Lega;
            return l.unlimitedRoles() ? null : new int[]{0, l.portieri, l.difensori, l.centrocampisti, l.attaccanti};
        }
        if (Lega instanceof LcLega) {
            LcLega l = (LcLega) Lega;
            return l.unlimitedRoles() ? null : new int[]{0, l.portieri, l.difensori, l.centrocampisti, l.attaccanti};
        }
        return null;
    }

    private int getLegaMinCredits() {
        if (Lega instanceof MercatoLega) return ((MercatoLega) Lega).min_credits;
        if (Lega instanceof LcLega) return ((LcLega) Lega).min_credits;
        return 0;
    }

    /**
     * Reads the team dialog (fragment_team): the name, and the credits shown, which are the
     * league credits plus the additional credits minus the credits spent.
     */
    public static void updateFields(Squadra squadra, View view, int legaCredits, int creditiSpesi) {
        EditText name = view.findViewById(R.id.get_team_name);
        EditText credits = view.findViewById(R.id.additional_credits);
        squadra.name = name.getText().toString();
        String value = credits.getText().toString().trim();
        int shown = value.length() > 0 ? Integer.parseInt(value) : legaCredits - creditiSpesi;
        squadra.additionalCredits = shown - legaCredits + creditiSpesi;
    }

    public static Squadra fromJSON(JSONObject json) throws JSONException {
        if (json == null || !json.has("ID_Squadra")) return null;
        Squadra s = new Squadra();
        s.ID_Squadra = json.getLong("ID_Squadra");
        s.name = json.optString("name");
        s.stemma = json.optString("stemma", null);
        s.uniforme = json.optString("uniforme", null);
        s.uniformeShirt = json.optString("uniformeShirt", null);
        s.stadium = json.optString("stadium", null);
        s.stadiumName = json.optString("stadiumName");
        s.tsLimitInvio = json.optLong("tsLimitInvio");
        s.crediti = json.optInt("crediti");
        s.presidente = LgUser.fromJSON(json.optJSONObject("presidente"));
        JSONArray gestori = json.optJSONArray("gestori");
        if (gestori != null) s.gestori = new ArrayList<>(LgUser.fromJSONArray(gestori));
        s.Lega = LgLega.fromJSON(json.optJSONObject("lega"));
        return s;
    }

    /** A team and its roster in the shape of get_rose's "squadre" entries. */
    public static JSONObject exportJSON(Squadra squadra, Vector<Calciatore> rosa) throws JSONException {
        JSONObject jSquadra = new JSONObject();
        jSquadra.put("ID_Squadra", squadra.ID_Squadra);
        jSquadra.put("name", squadra.name);
        jSquadra.put("crediti", squadra.crediti);
        jSquadra.put("additionalCredits", squadra.additionalCredits);
        JSONArray jRosa = new JSONArray();
        if (rosa != null) {
            for (Calciatore c : rosa) {
                JSONObject jc = new JSONObject();
                jc.put("nid_calciatore", c.nid_calciatore);
                jc.put("id_ruolo", c.id_ruolo);
                jc.put("prezzo", c.prezzo);
                jRosa.put(jc);
            }
        }
        JSONObject root = new JSONObject();
        root.put("squadra", jSquadra);
        root.put("calciatori_squadra", jRosa);
        return root;
    }

    /**
     * Rows of fanta_squadre joined to their fanta_lega row; each team gets its local league.
     */
    public static Vector<Squadra> fromCursorToVector(Cursor cursor) {
        Vector<Squadra> list = new Vector<>();
        if (cursor.moveToFirst()) {
            do {
                Squadra s = new Squadra();
                s.local = true;
                s.ID_Squadra = cursor.getLong(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_TEAM_ID));
                s.name = cursor.getString(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_TEAM_NAME));
                s.additionalCredits = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_TEAM_ADD_CREDITS));
                s.portieri = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_TEAM_P));
                s.difensori = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_TEAM_D));
                s.centrocampisti = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_TEAM_C));
                s.attaccanti = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_TEAM_A));
                s.Lega = LcLega.fromCursor(cursor);
                list.add(s);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /** A fanta_squadre row; a team without id (0) gets a new one. */
    public static ContentValues toContentValues(Squadra squadra) {
        ContentValues values = new ContentValues();
        if (squadra.ID_Squadra > 0)
            values.put(DBManager.DB_TABLE_FANTA_TEAM_ID, squadra.ID_Squadra);
        values.put(DBManager.DB_TABLE_FANTA_TEAM_NAME, squadra.name);
        values.put(DBManager.DB_TABLE_FANTA_TEAM_ADD_CREDITS, squadra.additionalCredits);
        values.put(DBManager.DB_TABLE_FANTA_TEAM_LEAGUE, squadra.Lega != null ? squadra.Lega.getID() : 0);
        values.put(DBManager.DB_TABLE_FANTA_TEAM_P, squadra.portieri);
        values.put(DBManager.DB_TABLE_FANTA_TEAM_D, squadra.difensori);
        values.put(DBManager.DB_TABLE_FANTA_TEAM_C, squadra.centrocampisti);
        values.put(DBManager.DB_TABLE_FANTA_TEAM_A, squadra.attaccanti);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Squadra && ((Squadra) o).ID_Squadra == ID_Squadra;
    }

    @Override
    public int hashCode() {
        return (int) (ID_Squadra ^ (ID_Squadra >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }
}
