/*
 * Models a trade proposal between two teams. fromJSON reads it from the server's list, with both
 * teams and both player lists. toJSONObject turns it back into the creation request, which carries
 * only team ids, credits and player ids. isEmpty and clear let a screen reuse one instance while
 * the user builds a proposal.
 */
package com.beldarix.beldarix2015.model.scambi;

import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

// A trade between two teams: the proposing team (out) gives calciatoriOut and creditiOut, the
// other team (in) gives calciatoriIn and creditiIn. status: 0 in progress, 1 accepted,
// 2 refused (the list tab 67 shows the cancelled and invalidated ones).
public class Scambio {

    public long ID_Scambio;
    public int status;
    public long timestamp;
    public Squadra squadraOut;
    public Squadra squadraIn;
    public int creditiOut;
    public int creditiIn;
    public Vector<Calciatore> calciatoriOut = new Vector<>();
    public Vector<Calciatore> calciatoriIn = new Vector<>();

    /**
     * Only the goods count, so a trade with both teams chosen but nothing offered on either side
     * is still empty.
     */
    public boolean isEmpty() {
        return calciatoriOut.isEmpty() && calciatoriIn.isEmpty() && creditiOut == 0 && creditiIn == 0;
    }

    /**
     * The two lists are cleared in place, so any code holding calciatoriOut or calciatoriIn sees
     * them empty afterwards.
     */
    public void clear() {
        ID_Scambio = 0;
        status = 0;
        timestamp = 0;
        squadraOut = null;
        squadraIn = null;
        creditiOut = 0;
        creditiIn = 0;
        calciatoriOut.clear();
        calciatoriIn.clear();
    }

    /**
     * Each player has its own try, so one entry that fails to parse is dropped and the rest of the
     * list is kept.
     */
    private static Vector<Calciatore> calciatoriFromJSON(JSONArray array) {
        Vector<Calciatore> list = new Vector<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            try {
                if (c != null) list.add(Calciatore.fromJSON(c));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Only player ids go to the server. For example, two players with nid_calciatore 10 and 12
     * give [10,12].
     */
    private static JSONArray idsToJSON(Vector<Calciatore> calciatori) {
        JSONArray ids = new JSONArray();
        for (Calciatore c : calciatori) ids.put(c.nid_calciatore);
        return ids;
    }

    /**
     * If a team fails to parse, that side stays null while credits and players are still read.
     */
    public static Scambio fromJSON(JSONObject json) {
        Scambio s = new Scambio();
        s.ID_Scambio = json.optLong("ID_Scambio");
        s.status = json.optInt("status");
        s.timestamp = json.optLong("timestamp");
        try {
            JSONObject out = json.optJSONObject("squadraOut");
            if (out != null) s.squadraOut = Squadra.fromJSON(out);
            JSONObject in = json.optJSONObject("squadraIn");
            if (in != null) s.squadraIn = Squadra.fromJSON(in);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        s.creditiOut = json.optInt("creditiOut");
        s.creditiIn = json.optInt("creditiIn");
        // Both lists are replaced by new Vectors. When the array is missing they are empty, never
        // null.
        s.calciatoriOut = calciatoriFromJSON(json.optJSONArray("calciatoriOut"));
        s.calciatoriIn = calciatoriFromJSON(json.optJSONArray("calciatoriIn"));
        return s;
    }

    // The body of scambi_creaScambio.php.
    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        // A side with no team chosen is sent as id 0.
        json.put("ID_SquadraOut", squadraOut != null ? squadraOut.ID_Squadra : 0);
        json.put("ID_SquadraIn", squadraIn != null ? squadraIn.ID_Squadra : 0);
        json.put("creditiOut", creditiOut);
        json.put("creditiIn", creditiIn);
        json.put("calciatoriOut", idsToJSON(calciatoriOut));
        json.put("calciatoriIn", idsToJSON(calciatoriIn));
        return json;
    }
}
