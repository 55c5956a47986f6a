/*
 * Moves a local league between three forms: a fanta_lega cursor row, ContentValues for writing it,
 * and the settings form. Every instance comes from the constructor, which sets tipo to 1.
 * fromCursorToVector reads every row of a cursor. readAllFields fills the role sizes only when the
 * unlimited switch is off, which keeps them at 0 for unlimitedRoles. toContentValues adds the id
 * only when it is positive.
 */
package com.beldarix.beldarix2015.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.data.DBManager;
import com.beldarix.beldarix2015.model.core.Lega;

import java.util.Vector;

/**
 * A local league (fanta_lega): budget per team (credits), minimum price (min_credits), roster
 * size per role and the user's own team. Role sizes all 0 mean unlimited roles. Local leagues
 * are auction leagues.
 */
public class LcLega extends Lega {

    public int credits;
    public int min_credits;
    public int portieri;
    public int difensori;
    public int centrocampisti;
    public int attaccanti;
    public long my_team_id;

    public LcLega() {
        // fromCursor and readAllFields both build through this constructor, so every league they
        // return has tipo 1.
        tipo = 1;
    }

    public boolean unlimitedRoles() {
        return portieri == 0 && difensori == 0 && centrocampisti == 0 && attaccanti == 0;
    }

    public static LcLega fromCursor(Cursor cursor) {
        LcLega l = new LcLega();
        // getColumnIndex returns -1 for a column the query did not select, so the cursor must
        // include every fanta_lega column read here.
        l.ID_Lega = cursor.getLong(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_ID));
        l.nome = cursor.getString(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_NAME));
        l.credits = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_CREDITS));
        l.min_credits = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_MIN_CREDITS));
        l.portieri = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_P));
        l.difensori = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_D));
        l.centrocampisti = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_C));
        l.attaccanti = cursor.getInt(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_N_A));
        l.my_team_id = cursor.getLong(cursor.getColumnIndex(DBManager.DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID));
        return l;
    }

    public static Vector<LcLega> fromCursorToVector(Cursor cursor) {
        Vector<LcLega> list = new Vector<>();
        // moveToFirst starts from the first row whatever the cursor's current position, and
        // returns false on an empty cursor, which gives an empty vector. The caller still owns the
        // cursor and must close it.
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        return list;
    }

    /** A fanta_lega row; a league without id (0) gets a new one. */
    public static ContentValues toContentValues(LcLega lega) {
        ContentValues values = new ContentValues();
        if (lega.ID_Lega > 0)
            values.put(DBManager.DB_TABLE_FANTA_LEAGUE_ID, lega.ID_Lega);
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_NAME, lega.nome);
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_CREDITS, lega.credits);
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_MIN_CREDITS, lega.min_credits);
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_N_P, lega.portieri);
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_N_D, lega.difensori);
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_N_C, lega.centrocampisti);
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_N_A, lega.attaccanti);
        // my_team_id is written even when it is 0.
        values.put(DBManager.DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID, lega.my_team_id);
        return values;
    }

    /**
     * A league from the settings form (fragment_settings_league). With the unlimited-roles switch
     * on, the role sizes are 0.
     */
    public static LcLega readAllFields(View view) {
        // ID_Lega and my_team_id stay 0 here, so toContentValues leaves the id out unless the
        // caller sets it first.
        LcLega l = new LcLega();
        l.nome = ((EditText) view.findViewById(R.id.get_league_name)).getText().toString();
        l.credits = parseInt(((EditText) view.findViewById(R.id.get_league_credits)).getText().toString());
        l.min_credits = parseInt(((EditText) view.findViewById(R.id.get_league_mincredits)).getText().toString());
        // With the switch off and all four pickers at 0, unlimitedRoles is still true.
        if (!((CompoundButton) view.findViewById(R.id.are_unlimited_row_tick)).isChecked()) {
            l.portieri = ((NumberPicker) view.findViewById(R.id.get_league_n_p)).getValue();
            l.difensori = ((NumberPicker) view.findViewById(R.id.get_league_n_d)).getValue();
            l.centrocampisti = ((NumberPicker) view.findViewById(R.id.get_league_n_c)).getValue();
            l.attaccanti = ((NumberPicker) view.findViewById(R.id.get_league_n_a)).getValue();
        }
        return l;
    }

    private static int parseInt(String s) {
        try {
            // trim lets " 500 " parse as 500. Empty text, "abc" or a number too large for an int
            // throw NumberFormatException and give 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
