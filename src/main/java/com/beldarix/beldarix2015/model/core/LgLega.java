/*
 * Builds an online league from the league service's JSON, adding service settings to Lega's id,
 * name and type. fromJSON never returns null: a null object yields an empty league with tipo 1.
 */
package com.beldarix.beldarix2015.model.core;

import org.json.JSONObject;

/**
 * An online league, as the league service sends it inside each team ("lega").
 */
public class LgLega extends Lega {

    public String apiFic;
    public int maxSquadre;
    public int tipoAcquisti;
    public int mercatoDefault;
    public int corrierefun;
    public int corrierefunExported;
    public int trackInviti;
    public int nAffiliati;
    public String urlRegolamentoEPremi;

    public static LgLega fromJSON(JSONObject json) {
        LgLega lega = new LgLega();
        if (json == null) return lega;
        lega.ID_Lega = json.optLong("ID_Lega");
        lega.nome = json.optString("nome");
        // A missing tipo keeps the auction default 1 that Lega sets, instead of optInt's 0.
        lega.tipo = json.optInt("tipo", 1);
        lega.apiFic = json.optString("apiFic");
        lega.maxSquadre = json.optInt("maxSquadre");
        lega.tipoAcquisti = json.optInt("tipoAcquisti");
        lega.mercatoDefault = json.optInt("mercatoDefault");
        lega.corrierefun = json.optInt("corrierefun");
        lega.corrierefunExported = json.optInt("corrierefunExported");
        lega.trackInviti = json.optInt("trackInviti");
        lega.nAffiliati = json.optInt("nAffiliati");
        lega.urlRegolamentoEPremi = json.optString("urlRegolamentoEPremi");
        return lega;
    }
}
