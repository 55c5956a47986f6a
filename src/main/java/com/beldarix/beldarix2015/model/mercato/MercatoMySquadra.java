package com.beldarix.beldarix2015.model.mercato;

import org.json.JSONObject;

/**
 * The user's own team in the market: players owned (nAcquistiLeft) over the roster size
 * (nAcquistiRight), and a server message to show, if any.
 */
public class MercatoMySquadra {

    public int nAcquistiLeft;
    public int nAcquistiRight;
    public String msg = "";

    public void fromJSON(JSONObject json) {
        nAcquistiLeft = json.optInt("nAcquistiLeft");
        nAcquistiRight = json.optInt("nAcquistiRight");
        msg = json.optString("msg");
    }
}
