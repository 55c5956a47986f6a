package com.beldarix.beldarix2015.model.formincampo;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One competition played on a matchday (an entry of get_fgiornate's "competizioni"). _current
 * marks the entries of the current matchday.
 */
public class LgFGiornata implements Serializable {

    public int ID_Giornata;
    public int nGiornata;
    public int ID_Competizione;
    public boolean _current;

    /** The matchday id and number come from the enclosing "giornata". */
    public static LgFGiornata fromJSON(JSONObject json, int ID_Giornata, int nGiornata) {
        LgFGiornata g = new LgFGiornata();
        g.ID_Giornata = ID_Giornata;
        g.nGiornata = nGiornata;
        g.ID_Competizione = json.optInt("ID_Competizione");
        return g;
    }
}
