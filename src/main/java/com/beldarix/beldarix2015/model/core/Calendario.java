package com.beldarix.beldarix2015.model.core;

import java.io.Serializable;

/**
 * Serie A fixtures of a matchday, as the live and main-status services send them.
 */
public class Calendario {

    public static class Partita implements Serializable {
        public int idPartita;
        public int idClubH;
        public int idClubA;
        public String nomeClubH;
        public String nomeClubA;
        /** -1 means no score. */
        public int golH = -1;
        public int golA = -1;
        /** e.g. "FP" (full time), "PT" (half time), "SOSP" (suspended), or empty before kick-off. */
        public String status = "";
        /** Kick-off, in seconds. */
        public long timestamp;
    }
}
