package com.beldarix.beldarix2015.model.formincampo;

import com.beldarix.beldarix2015.model.core.Squadra;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of a matchday's lineups. tipo 0 is a match between two teams (formazioneH and
 * formazioneA, result in fpartita); any other tipo is a single team's lineup (formazione,
 * ranking in individuale).
 */
public class LgFormazioniInCampo implements Serializable {

    public int tipo;
    public LgFormazione formazioneH;
    public LgFormazione formazioneA;
    public LgFormazione formazione;
    public FPartita fpartita;
    public Individuale individuale;

    /** The match of two teams: fantasy points (NaN until final) and goals (-1 until final). */
    public static class FPartita implements Serializable {
        public Squadra squadraH;
        public Squadra squadraA;
        public double fPuntiH = Double.NaN;
        public double fPuntiA = Double.NaN;
        public int golH = -1;
        public int golA = -1;
    }

    /** A single team's result: fantasy points and standing (pos, 0 when none). */
    public static class Individuale implements Serializable {
        public Squadra squadra;
        public double fPunti = Double.NaN;
        public int pos;
    }

    public static LgFormazioniInCampo fromJSON(JSONObject json, String tipo) throws JSONException {
        LgFormazioniInCampo f = new LgFormazioniInCampo();
        try {
            f.tipo = Integer.parseInt(tipo);
        } catch (NumberFormatException e) {
            f.tipo = 0;
        }
        f.formazioneH = LgFormazione.fromJSON(json.optJSONObject("formazioneH"));
        f.formazioneA = LgFormazione.fromJSON(json.optJSONObject("formazioneA"));
        f.formazione = LgFormazione.fromJSON(json.optJSONObject("formazione"));
        JSONObject jp = json.optJSONObject("fpartita");
        if (jp != null) {
            f.fpartita = new FPartita();
            f.fpartita.squadraH = Squadra.fromJSON(jp.optJSONObject("squadraH"));
            f.fpartita.squadraA = Squadra.fromJSON(jp.optJSONObject("squadraA"));
            f.fpartita.fPuntiH = jp.optDouble("fPuntiH");
            f.fpartita.fPuntiA = jp.optDouble("fPuntiA");
            f.fpartita.golH = jp.optInt("golH", -1);
            f.fpartita.golA = jp.optInt("golA", -1);
        }
        JSONObject ji = json.optJSONObject("individuale");
        if (ji != null) {
            f.individuale = new Individuale();
            f.individuale.squadra = Squadra.fromJSON(ji.optJSONObject("squadra"));
            f.individuale.fPunti = ji.optDouble("fPunti");
            f.individuale.pos = ji.optInt("pos");
        }
        return f;
    }

    /** Whether the team plays in this entry. */
    public boolean isSquadraIn(long idSquadra) {
        return (formazioneH != null && formazioneH.ID_Squadra == idSquadra)
                || (formazioneA != null && formazioneA.ID_Squadra == idSquadra)
                || (formazione != null && formazione.ID_Squadra == idSquadra)
                || (fpartita != null && ((fpartita.squadraH != null && fpartita.squadraH.ID_Squadra == idSquadra)
                        || (fpartita.squadraA != null && fpartita.squadraA.ID_Squadra == idSquadra)))
                || (individuale != null && individuale.squadra != null && individuale.squadra.ID_Squadra == idSquadra);
    }
}
