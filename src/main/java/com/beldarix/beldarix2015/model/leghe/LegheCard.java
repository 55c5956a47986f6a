package com.beldarix.beldarix2015.model.leghe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

// A league in the list of existing leagues one can join (get_leghe: lista_leghe[]).
public class LegheCard {

    public long ID_Lega;
    public String nomeLega = "";
    public int maxNumSquadre;
    public int curNumSquadre;
    // rules and prizes page, empty for a league without prizes
    public String urlPremi = "";
    // 1 auction, 2 quotations
    public int tipoMercato;
    public boolean fantacontrario;
    // competitions, e.g. "Campionato, Coppa"
    public String competizioni = "";
    // 0: any
    public int giornataIniziale;

    public static LegheCard fromJSON(JSONObject json) {
        LegheCard c = new LegheCard();
        c.ID_Lega = json.optLong("ID_Lega");
        c.nomeLega = json.optString("nomeLega");
        c.maxNumSquadre = json.optInt("maxNumSquadre");
        c.curNumSquadre = json.optInt("curNumSquadre");
        c.urlPremi = json.optString("urlPremi");
        c.tipoMercato = json.optInt("tipoMercato");
        c.fantacontrario = json.optInt("fantacontrario") == 1;
        c.competizioni = json.optString("competizioni");
        c.giornataIniziale = json.optInt("giornataIniziale");
        return c;
    }

    public static Vector<LegheCard> fromJSONtoArray(JSONArray array) {
        Vector<LegheCard> list = new Vector<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) list.add(fromJSON(json));
        }
        return list;
    }
}
