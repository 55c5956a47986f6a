/*
 * Builds a lineup from the titolari and panchinari arrays. A missing key gives an empty list, so
 * both lists are never null after fromJSON.
 */
package com.beldarix.beldarix2015.model.live;

import org.json.JSONObject;

import java.util.ArrayList;

// A club's lineup in a live match.
public class LvFormazione {

    public ArrayList<LvCalciatore> titolari = new ArrayList<>();
    public ArrayList<LvCalciatore> panchinari = new ArrayList<>();

    public static LvFormazione fromJSON(JSONObject json) {
        LvFormazione f = new LvFormazione();
        f.titolari = LvCalciatore.fromJSONtoArray(json.optJSONArray("titolari"));
        f.panchinari = LvCalciatore.fromJSONtoArray(json.optJSONArray("panchinari"));
        return f;
    }
}
