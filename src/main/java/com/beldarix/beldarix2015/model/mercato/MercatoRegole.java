package com.beldarix.beldarix2015.model.mercato;

import org.json.JSONObject;

/**
 * Where market prices come from and whether the user may change them: acquistiSorgente
 * ("quotazione" presets the purchase price) and cessioniSorgente ("prezzo" or "quotazione"
 * presets the sale price).
 */
public class MercatoRegole {

    public String acquistiSorgente = "";
    public boolean acquistiEditable = true;
    public String cessioniSorgente = "";
    public boolean cessioniEditable = true;

    public void fromJSON(JSONObject json) {
        acquistiSorgente = json.optString("acquistiSorgente");
        acquistiEditable = json.optBoolean("acquistiEditable", true);
        cessioniSorgente = json.optString("cessioniSorgente");
        cessioniEditable = json.optBoolean("cessioniEditable", true);
    }

    /** A local auction: free purchase prices, sales preset to the price paid. */
    public void toLocal() {
        acquistiSorgente = "";
        acquistiEditable = true;
        cessioniSorgente = "prezzo";
        cessioniEditable = true;
    }
}
