package com.beldarix.beldarix2015.model.core;

import com.beldarix.beldarix2015.model.classifiche.LgSquadraClassifica;

/**
 * A team of an online league, as the lineups, standings and competitions screens take it; its
 * Lega is an LgLega.
 */
public class LgSquadra extends Squadra {

    public static LgSquadra fromSquadra(Squadra squadra) {
        LgSquadra s = new LgSquadra();
        s.ID_Squadra = squadra.ID_Squadra;
        s.name = squadra.name;
        s.Lega = squadra.Lega;
        s.stemma = squadra.stemma;
        s.uniforme = squadra.uniforme;
        s.uniformeShirt = squadra.uniformeShirt;
        s.stadium = squadra.stadium;
        s.stadiumName = squadra.stadiumName;
        s.presidente = squadra.presidente;
        s.gestori = squadra.gestori;
        s.tsLimitInvio = squadra.tsLimitInvio;
        s.crediti = squadra.crediti;
        return s;
    }

    /** A team of a standing, in the standing's league. */
    public static LgSquadra fromSquadraClassifica(LgSquadraClassifica classifica, Lega lega) {
        LgSquadra s = classifica.squadra != null ? fromSquadra(classifica.squadra) : new LgSquadra();
        s.ID_Squadra = classifica.ID_Squadra;
        s.Lega = lega;
        return s;
    }
}
