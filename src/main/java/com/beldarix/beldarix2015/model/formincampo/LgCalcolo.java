/*
 * Accumulates one team's projected score for a matchday and applies team-level modifiers and
 * bonuses from an LgRegole rule set. A caller fills the starters with addTitolare, which keeps
 * mTitolari and the per-role counters in mRuoli in step. calcolaProiezione then scores each
 * starter through calcolaPunti, replaces starters without a positive vote with bench players or
 * gives them an official vote, and fills the per-role vote lists and captain votes. The static
 * calcolaBonus reads those lists and counters for both teams of a fixture. Every modifier goes
 * through addBonusMalus, which both records it and adds it to fPunti, and nothing is cleared
 * between runs except by reset.
 */
package com.beldarix.beldarix2015.model.formincampo;

import android.util.Log;

import com.beldarix.beldarix2015.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class LgCalcolo implements Serializable{

    /**
     * Codes of player bonuses earned by starters, newest first because addBonusTitolare inserts at
     * index 0.
     */
    public Vector<Integer> bonusTitolari = new Vector<>();
    /**
     * Team modifiers applied so far; each entry's valore has already been added to fPunti by
     * addBonusMalus.
     */
    public ArrayList<LgFormazione.LgValue> bonusSquadra = new ArrayList<>();

    /**
     * Zero makes calcolaProiezione and the static modifiers other than bonusCapitano skip this
     * team.
     */
    int idSquadra;
    /**
     * Player ids as decimal strings, matched against String.valueOf(nid_calciatore) by isTitolare.
     */
    public Vector<String> mTitolari = new Vector<>();
    /**
     * Starter count per id_ruolo; role 0 is never counted, and indices 1 to 4 become the digits of
     * the schema code, so counts {0,1,3,4,3} give 1343.
     */
    public int[] mRuoli = {0,0,0,0,0};
    /**
     * Substitutions made by calcolaProiezione, compared against rules.mMaxSostituzioni.
     */
    public int nSost = 0;
    /**
     * Votes of scored starters by role (1 to mVotiP, 2 to mVotiD, 3 to mVotiC, 4 to mVotiA);
     * modDifesa and modAttacco reorder the D and A lists in place.
     */
    public ArrayList<Double> mVotiP = new ArrayList<>();
    public ArrayList<Double> mVotiD = new ArrayList<>();
    public ArrayList<Double> mVotiC = new ArrayList<>();
    public ArrayList<Double> mVotiA = new ArrayList<>();
    /**
     * Vote of the player with isCapitano 1 in slot 0 and isCapitano 2 in slot 1; 0 means no
     * positive vote was recorded.
     */
    public double mVotiCapitano[] = {0,0};
    int giornataInviata; // memorizza l'ultima giornata in cui ha inviato una formazione
    /**
     * Running total of player votes, player bonuses, official votes and team modifiers.
     */
    public double fPunti;

    /**
     * Keys into the LgRegole rule maps, also passed to getDescrizioneBonus for labels.
     */
    public static final int ID_MOD_DIFESA = 11;
    public static final int ID_BONUS_CASA = 12;
    public static final int ID_BONUS_TRASFERTA = 13;
    public static final int ID_MOD_SCHEMA = 14;
    public static final int ID_BONUS_CONFRONTO = 19;
    public static final int ID_MOD_ATTACCO = 20;
    public static final int ID_BONUS_CAPITANO = 21;

    public LgCalcolo(int nidSquadra) {
        this.idSquadra = nidSquadra;
    }

    /**
     * Stores the given Vector itself, so later additions and removals also change the caller's
     * vector; mRuoli stays all zero even if the vector already holds ids.
     */
    public LgCalcolo(int idSquadra, Vector<String> mTitolari) {
        this.mTitolari = mTitolari;
        this.idSquadra = idSquadra;
    }

    public void addPunti(double punti) {
        this.fPunti += punti;
    }

    public double getPunti() {
        return this.fPunti;
    }

    /**
     * Only codes below 10 other than 6 are recorded; calcolaPunti adds the bonus points separately
     * whatever the code.
     */
    public void addBonusTitolare( int functionCode ) {
        if(functionCode < 10) {
            if (functionCode != 6) {
                this.bonusTitolari.add(0, functionCode);
            }
        }
    }

    /**
     * Compares the two teams' role-3 vote sums and gives a banded bonus only to the team ahead; it
     * needs an active rule and two teams with non-zero ids.
     */
    private static void calcolaBonusConfronto(LgCalcolo squadra1, LgCalcolo squadra2, LgRegole rules) {
        if(rules == null) return;

        LgRegole.LgBonusConfronto rule = rules.mBonusConfronto.get(ID_BONUS_CONFRONTO);
        if(rule == null || !rule.active) {
            return;
        }
        if(squadra1 == null || squadra2 == null) return;
        if(squadra1.idSquadra == 0 || squadra2.idSquadra == 0) return;

        double somma1 = 0;
        double somma2 = 0;
        int cnt1 = 0;
        int cnt2 = 0;

        for(Double o : squadra1.mVotiC) {
            cnt1++;
            somma1 += o;
        }
        for(Double o : squadra2.mVotiC) {
            cnt2++;
            somma2 += o;
        }

        // ogni centrocampista mancante vale 5 punti per l'avversario
        int dif = cnt1-cnt2;
        // The team with fewer role-3 votes gets 5.0 added to its sum per missing vote. Example: 4
        // votes summing 26 against 3 summing 19 gives dif 1, the second sum becomes 24, and the
        // first team leads by 2.
        if(dif > 0) {
            somma2 += 5.0f * dif;
        }
        else if(dif < 0) {
            somma1 -= 5.0f * dif;
        }

        // Bands are scanned in the map's iteration order and the first key above the gap wins. A
        // band worth zero still stops the scan without adding anything, and a gap at or above
        // every key earns valoreOverflow. Equal sums enter neither branch, and a null Fasce adds
        // nothing.
        if(somma1-somma2 > 0) {
            if (rule.Fasce != null) {
                boolean foundInFasce = false;
                for (Map.Entry<Float, Float> i : rule.Fasce.entrySet()) {
                    if (somma1 - somma2 < i.getKey()) {
                        if (i.getValue() != (float) 0)
                            squadra1.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_BONUS_CONFRONTO), i.getValue(), 1));
                        foundInFasce = true;
                        break;
                    }
                }
                if (!foundInFasce) {
                    squadra1.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_BONUS_CONFRONTO), rule.valoreOverflow, 1));
                }
            }
        }

        // Mirror of the branch above for the second team; at most one of the two branches runs.
        if(somma2-somma1 > 0) {
            if (rule.Fasce != null) {
                boolean foundInFasce = false;
                for (Map.Entry<Float, Float> i : rule.Fasce.entrySet()) {
                    if (somma2 - somma1 < i.getKey()) {
                        if (i.getValue() != (float) 0)
                            squadra2.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_BONUS_CONFRONTO), i.getValue(), 1));
                        foundInFasce = true;
                        break;
                    }
                }
                if (!foundInFasce) {
                    squadra2.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_BONUS_CONFRONTO), rule.valoreOverflow, 1));
                }
            }
        }

    }

    /**
     * Adds this competition's home bonus to the first team of the fixture; a competition with no
     * entry in BonusPerCompetizione adds nothing.
     */
    public static void bonusGiocaInCasa(LgCalcolo squadra1, LgRegole rules, int idCompetizione) {
        if(rules == null) return;
        if(squadra1 == null) return;
        if(squadra1.idSquadra == 0) return;

        LgRegole.LgBonusCalendario rule = rules.mBonusCalendario.get(ID_BONUS_CASA);
        if(rule != null) {
            Float bonus = rule.BonusPerCompetizione.get(idCompetizione);
            if(bonus != null) {
                squadra1.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_BONUS_CASA), bonus, 1));
            }
        }
    }

    /**
     * Same as bonusGiocaInCasa but with the away rule, applied to the second team.
     */
    public static void bonusGiocaInTrasferta(LgCalcolo squadra2, LgRegole rules, int idCompetizione) {
        if(rules == null) return;
        if(squadra2 == null) return;
        if(squadra2.idSquadra == 0) return;

        LgRegole.LgBonusCalendario rule = rules.mBonusCalendario.get(ID_BONUS_TRASFERTA);
        if(rule != null) {
            Float bonus = rule.BonusPerCompetizione.get(idCompetizione);
            if(bonus != null) {
                squadra2.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_BONUS_TRASFERTA), bonus, 1));
            }
        }
    }

    /**
     * Order matters: modDifesa and modAttacco sort mVotiD and mVotiA in place, and every step
     * reads the vote lists and mRuoli filled by calcolaProiezione, so that must run first for both
     * teams. Each call adds its modifiers again, so calling twice without reset doubles them. Only
     * squadra1 gets the home bonus and only squadra2 the away bonus.
     */
    public static void calcolaBonus(LgCalcolo squadra1, LgCalcolo squadra2, LgRegole rules, int idCompetizione, int giornatacfg) {

        modDifesa(squadra1, rules);
        modDifesa(squadra2, rules);
        modAttacco(squadra1, rules);
        modAttacco(squadra2, rules);
        modSchema(squadra1, rules);
        modSchema(squadra2, rules);

        calcolaBonusConfronto(squadra1, squadra2, rules);
        bonusCapitano(squadra1, rules);
        bonusCapitano(squadra2, rules);

        bonusGiocaInCasa(squadra1, rules, idCompetizione);
        bonusGiocaInTrasferta(squadra2, rules, idCompetizione);

        malusFormazioneNonInviata(squadra1, rules, giornatacfg);
        malusFormazioneNonInviata(squadra2, rules, giornatacfg);

    }

    /**
     * Uses the captain's vote if it is positive and falls in a band, otherwise the vice's, and
     * adds at most one bonus because it returns on the first match. A band with no max matches
     * votes at or above min, one with no min matches votes at or below max, and one with both is
     * min-inclusive, max-exclusive. For the vice, malusVice is added to the band value, so a band
     * worth 1 with malusVice -0.5 gives 0.5; a result of 0 adds nothing but still ends the search.
     */
    private static void bonusCapitano(LgCalcolo squadra, LgRegole rules) {

        Log.v("AAAAA", " ---> bonusPerformance ");
        if(rules == null) return;

        LgRegole.LgBonusPerformance rule = rules.mBonusPerformance.get(ID_BONUS_CAPITANO);
        if(rule != null) {
            if (rule.active) {
                if(squadra == null) return;
                Log.v("AAAAA", " ---> bonusPerformance active ");
                for(int i = 0; i < squadra.mVotiCapitano.length; i++) {
                    double valore = squadra.mVotiCapitano[i];
                    if(valore > 0) {
                        for(LgRegole.LgBonusFascia fascia : rule.Fasce ) {
                            Log.v("AAAAA", " ---> bonusPerformance "+valore+" "+fascia.min+" "+fascia.max+" "+fascia.valore);
                            if( (fascia.max==null && valore >= fascia.min) || (fascia.min==null && valore <= fascia.max) || (fascia.min!=null && fascia.max!=null && fascia.min <= valore && valore < fascia.max) ) {
                                float valoreFin = fascia.valore;
                                if (i==1) {
                                    valoreFin += rule.malusVice;
                                }
                                if (valoreFin != (float) 0)
                                    squadra.addBonusMalus(new LgFormazione.LgValue("Bonus capitano", valoreFin, 1));
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the malus when the last matchday with a sent lineup, set through idGiornataInviata,
     * is before giornatacfg: last sent 10 with current 11 applies it. A zero malus disables the
     * check.
     */
    public static void malusFormazioneNonInviata(LgCalcolo squadra, LgRegole rules, int giornatacfg) {

        if(rules == null) return;
        if(squadra == null) return;
        if(squadra.idSquadra == 0) return;

        Float rule = rules.mMalusFormazioneNonInviata;
        if(rule != 0) {
            if( squadra.giornataInviata < giornatacfg ) {
                squadra.addBonusMalus(new LgFormazione.LgValue("Formazione non inviata", rule, 1));
            }
        }
    }

    /**
     * Averages the two lowest attack votes (the list is sorted ascending in place), then scans the
     * competition-0 bands by ascending key and applies the value of the first key at or above the
     * average. Example: votes 7, 5.5, 6 sort to 5.5, 6, 7, averaging 5.75, and bands {6: -1, 7: 0}
     * give -1. A band value of 0 is still recorded. Fewer than two votes, no bands for key 0, or
     * an average above every key add nothing.
     */
    public static void modAttacco(LgCalcolo squadra, LgRegole rules) {
        if(rules == null) return;
        if(squadra == null) return;
        if(squadra.idSquadra == 0) return;

        LgRegole.LgBonusSquadra rule = rules.mBonusSquadra.get(ID_MOD_ATTACCO);

        if(rule != null) {

            if(squadra.mVotiA.size() >= 2) {

                Collections.sort(squadra.mVotiA);
                List<Double> v = new ArrayList<>(squadra.mVotiA.subList(0, 2));
                Double media = Utils.Array.calculateAverage(v);

                TreeMap<Float,Float> fasce = rule.FascePerCompetizione.get(0);
                if(fasce != null) {
                    for(Float f : fasce.keySet()) {
                        Float bonus = fasce.get(f);
                        if( media <= f ) {
                            squadra.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_MOD_ATTACCO), bonus, 1));
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs at least one P vote and four D votes; the average uses the three highest D votes (list
     * sorted descending in place) plus the first P vote in insertion order.
     */
    public static void modDifesa(LgCalcolo squadra, LgRegole rules) {
        if(rules == null) return;
        if(squadra == null) return;
        if(squadra.idSquadra == 0) return;

        LgRegole.LgBonusSquadra rule = rules.mBonusSquadra.get(ID_MOD_DIFESA);

        if(rule != null) {

            if(squadra.mVotiP.size() >= 1 && squadra.mVotiD.size() >= 4) {

                Collections.sort(squadra.mVotiD, Collections.reverseOrder());

                double votoP1 = squadra.mVotiP.get(0);
                List<Double> voti = new ArrayList<>(squadra.mVotiD.subList(0, 3));
                voti.add(votoP1);

                for(Double vt : voti) {
                    Log.v("AAAAA", "voto "+vt);
                }

                Double media = Utils.Array.calculateAverage(voti);

                int b = 0;

                // The fixed ladder gives 5 for an average of 7 or more, 3 from 6.5 and 1 from 6,
                // and nothing below 6. Example: D votes 6, 7, 6.5, 5.5 keep 7, 6.5 and 6, add a P
                // vote of 6.5, average 6.5, and give 3.
                if(rule.Bonus != null && rule.Bonus.equals("modDifesaComeGazzetta") ) {
                    if (media >= 7) {
                        b = 5;
                    }
                    else if(media >= 6.5 && media < 7) {
                        b = 3;
                    }
                    else if(media >= 6 && media < 6.5) {
                        b = 1;
                    }
                    if( b > 0 ) {
                        squadra.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_MOD_DIFESA), b, 1));
                    }
                }
                else {
                    // Otherwise the competition-0 bands are scanned from the highest key down and
                    // the first key at or below the average applies; an average below every key
                    // adds nothing.
                    TreeMap<Float, Float> fasce = rule.FascePerCompetizione.get(0);
                    if (fasce != null) {

                        for (Float f : fasce.descendingKeySet()) {
                            Float bonus = fasce.get(f);
                            if (media >= f) {
                                squadra.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_MOD_DIFESA), bonus, 1));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the schema code from the role counters, so counts 1, 3, 4, 3 for roles 1 to 4 give
     * 1343.0. It applies only the band whose key equals that code exactly, so a lineup whose code
     * is not a key gets nothing.
     */
    public static void modSchema(LgCalcolo squadra, LgRegole codiciSchema) {

        if(codiciSchema==null) return;
        if(squadra==null) return;
        if(squadra.idSquadra == 0) return;
        LgRegole.LgBonusSquadra rule = codiciSchema.mBonusSquadra.get(ID_MOD_SCHEMA);

        if(rule != null) {

            Float codSchema = (float)(squadra.mRuoli[1]*1000)+(float)(squadra.mRuoli[2]*100)+(float)(squadra.mRuoli[3]*10)+(float)(squadra.mRuoli[4]);
            TreeMap<Float, Float> fasce = rule.FascePerCompetizione.get(0);

            if (fasce != null) {
                for (Float f : fasce.descendingKeySet()) {
                    Float bonus = fasce.get(f);
                    if (codSchema.equals(f)) {
                        squadra.addBonusMalus(new LgFormazione.LgValue(getDescrizioneBonus(ID_MOD_SCHEMA), bonus, 1));
                        break;
                    }
                }
            }
        }
    }

    // aggiunge il calciatore (richiede id_ruolo del calciatore)
    public void addTitolare( LgCalciatore calc ) {
        // id_ruolo must be 0 to 4, since it indexes mRuoli.
        this.addTitolare(calc, calc.id_ruolo);
    }

    // aggiunge il calciatore (indica manualmente il ruolo cui appartiene)
    public void addTitolare(LgCalciatore calc, int id_ruolo) {
        // fa un add del nid del calciatore
        if(this.mTitolari.add(String.valueOf(calc.nid_calciatore))) {
            // Vector.add always returns true, so the counter rises on every call, even for an id
            // already listed; role 0 skips the counter, which calcolaProiezione uses after moving
            // the counters itself.
            if (id_ruolo !=0) {
                this.mRuoli[id_ruolo]++;
            }
        }
    }

    // rimuove il calciatore (richiede id_ruolo del calciatore)
    public void remTitolare( LgCalciatore calc ) {
        // Same role-index rule as the one-argument addTitolare.
        this.remTitolare(calc, calc.id_ruolo);
    }

    // rimuove il calciatore (indica manualmente il ruolo cui appartiene)
    public void remTitolare(LgCalciatore calc, int id_ruolo) {
        // fa un remove del nid del calciatore, solo se esiste
        if(this.mTitolari.remove(String.valueOf(calc.nid_calciatore))) {
            // Vector.remove drops only the first matching id and returns false when it is absent,
            // so removing an unlisted player leaves the counters untouched.
            if(id_ruolo !=0) {
                this.mRuoli[id_ruolo]--;
            }
        }
    }

    public boolean isTitolare(String cid) {
        return (this.mTitolari.contains(cid));
    }

    /**
     * idSquadra and giornataInviata are kept.
     */
    public void reset() {
        this.mTitolari.clear();
        // New arrays are allocated rather than zeroed, so code holding the old mRuoli or
        // mVotiCapitano arrays keeps the old values.
        this.mRuoli = new int[]{0, 0, 0, 0, 0};
        this.mVotiCapitano = new double[]{0, 0};
        this.nSost = 0;
        this.fPunti = 0;
        this.mVotiP.clear();
        this.mVotiD.clear();
        this.mVotiC.clear();
        this.mVotiA.clear();
        this.bonusSquadra.clear();
        this.bonusTitolari.clear();
    }

    /**
     * Every team modifier passes here, so fPunti and bonusSquadra stay in step.
     */
    public void addBonusMalus(LgFormazione.LgValue value) {
        this.bonusSquadra.add(value);
        addPunti(value.valore);
    }

    /**
     * Codes without a case, such as ID_BONUS_CAPITANO, return an empty string.
     */
    public static String getDescrizioneBonus(int code) {
        switch ( code ) {
            case ID_BONUS_CASA:
                return "Giocare in casa";
            case ID_BONUS_TRASFERTA:
                return "Giocare in trasferta";
            case ID_MOD_SCHEMA:
                return "Modificatore schema";
            case ID_MOD_DIFESA:
                return "Modificatore difesa";
            case ID_MOD_ATTACCO:
                return "Modificatore attacco";
            case ID_BONUS_CONFRONTO:
                return "Modificatore centrocampo";
        }
        return "";
    }

    /**
     * Scores starters, substitutes those without a positive projected vote, then scores the bench
     * players who came in. It expects mTitolari and mRuoli to be filled already, and reset to be
     * called before a rerun, since points and lists only accumulate.
     */
    public void calcolaProiezione( ArrayList<LgCalciatore> list_calc_tit, ArrayList<LgCalciatore> list_calc_pan,
                                   LgRegole rules) {

        Log.v("AAAAA"," ---> Calcolo proiezione "+this.idSquadra);
        if(this.idSquadra == 0) {
            Log.v("AAAAA", " <--- Calcolo proiezione " + this.idSquadra);
            return;
        }

        // The schema code here and after the loops is only logged.
        Float cSchema = (float)(mRuoli[1]*1000)+(float)(mRuoli[2]*100)+(float)(mRuoli[3]*10)+(float)(mRuoli[4]);
        Log.v("AAAAA", "SCHEMA PRE "+cSchema);

        for(int i = 0; i < list_calc_tit.size(); i++) {

            LgCalciatore c;

            // The order of starters decides who gets first pick of the bench when several need a
            // replacement.
            if( rules.mOrdineSostituzioni == 1 ) { // ordine diretto
                c = list_calc_tit.get(i);
            }
            else { // ordine inverso
                c = list_calc_tit.get(list_calc_tit.size()-(i+1));
            }

            // titolare senza voto: va sostituito
            if( this.isTitolare(String.valueOf(c.nid_calciatore)) && !this.calcolaPunti(c, rules) ) {

                // calcolaPunti runs only for players still listed as starters and has already
                // added the points of those with a vote; this block handles starters where it
                // returned false.
                boolean sost_effettuata = false;

                Log.v("AAAAA", c.calciatore + " DA SOSTITUIRE");

                Log.v("AAAAA", rules.mMaxSostituzioni+" "+this.nSost);
                // A value of -1 means no limit on substitutions.
                if(rules.mMaxSostituzioni == -1 || rules.mMaxSostituzioni > this.nSost) {
                    // Method 1 tries a bench player of the same role first, then a player of
                    // another role, but only if the resulting counters form a code in mIDSchemi.
                    if(rules.mIDMetodoSostituzione == 1) {
                        for(LgCalciatore p : list_calc_pan) {
                            if( p.id_ruolo == c.id_ruolo && p.votoProiezione(rules) > 0 && !isTitolare(String.valueOf(p.nid_calciatore)) ) {
                                this.remTitolare(c);
                                this.addTitolare(p);
                                this.nSost++;
                                sost_effettuata = true;
                                Log.v("AAAAA", c.calciatore + " SOSTITUITO CON " + p.calciatore);
                                break;
                            }
                        }
                        if(!sost_effettuata) {
                            for(LgCalciatore p : list_calc_pan) {
                                if( p.id_ruolo != c.id_ruolo && p.votoProiezione(rules) > 0 && !isTitolare(String.valueOf(p.nid_calciatore)) ) {
                                    // The counters are moved before the check and moved back if
                                    // the code is not allowed; on success, role 0 is passed to rem
                                    // and add so the counters are not changed twice. Example:
                                    // counts 1,3,4,3 with a role-3 starter replaced by a role-4
                                    // player give 1334, accepted only if that code is listed.
                                    this.mRuoli[p.id_ruolo]++;
                                    this.mRuoli[c.id_ruolo]--;
                                    int cSchema_new = mRuoli[1]*1000+mRuoli[2]*100+mRuoli[3]*10+mRuoli[4];
                                    if(rules.mIDSchemi.contains(cSchema_new)) {
                                        this.remTitolare(c, 0);
                                        this.addTitolare(p, 0);
                                        this.nSost++;
                                        sost_effettuata = true;
                                        Log.v("AAAAA", c.calciatore + " SOSTITUITO CON " + p.calciatore);
                                        break;
                                    }
                                    this.mRuoli[p.id_ruolo]--;
                                    this.mRuoli[c.id_ruolo]++;
                                }
                            }
                        }
                    }
                    else if(rules.mIDMetodoSostituzione == 2) { // stessoRuolo solo
                        for(LgCalciatore p : list_calc_pan) {
                            if( p.id_ruolo == c.id_ruolo && p.votoProiezione(rules) > 0 && !isTitolare(String.valueOf(p.nid_calciatore)) ) {
                                this.remTitolare(c);
                                this.addTitolare(p);
                                nSost++;
                                sost_effettuata = true;
                                Log.v("AAAAA", c.calciatore + " SOSTITUITO CON " + p.calciatore);
                                break;
                            }
                        }
                    }
                    else if(rules.mIDMetodoSostituzione == 3) { // sostituzione libera con vincolo modulo
                        // Unlike method 1, a single pass takes the first eligible bench player in
                        // list order, so a cross-role player listed earlier can come in before a
                        // same-role player listed later.
                        for(LgCalciatore p : list_calc_pan) {
                            if( p.votoProiezione(rules) > 0 && !isTitolare(String.valueOf(p.nid_calciatore)) ) {
                                if( p.id_ruolo == c.id_ruolo ) {
                                    this.remTitolare(c);
                                    this.addTitolare(p);
                                    this.nSost++;
                                    sost_effettuata = true;
                                    Log.v("AAAAA", c.calciatore + " SOSTITUITO CON " + p.calciatore);
                                    break;
                                }
                                else {
                                    this.mRuoli[p.id_ruolo]++;
                                    this.mRuoli[c.id_ruolo]--;
                                    int cSchema_new = mRuoli[1]*1000+mRuoli[2]*100+mRuoli[3]*10+mRuoli[4];
                                    if(rules.mIDSchemi.contains(cSchema_new)) {
                                        this.remTitolare(c, 0);
                                        this.addTitolare(p, 0);
                                        this.nSost++;
                                        sost_effettuata = true;
                                        Log.v("AAAAA", c.calciatore + " SOSTITUITO CON " + p.calciatore);
                                        break;
                                    }
                                    else {
                                        this.mRuoli[p.id_ruolo]--;
                                        this.mRuoli[c.id_ruolo]++;
                                    }
                                }
                            }
                        }
                    }
                }

                // With no substitute, a positive official vote always counts toward points. It
                // enters a role's vote list only if that role's modifier rule exists and has
                // usaVotoUfficio set; role 3 checks the midfield comparison rule.
                if( !sost_effettuata && rules.mVotoUfficio > 0 ) {

                    Log.v("AAAAA", c.calciatore+" VOTO D'UFFICIO");

                    c.mainStatus.isVotoUfficio = 1;

                    if( c.id_ruolo == 1 && rules.mBonusSquadra.get(ID_MOD_DIFESA) != null ) {
                        if( rules.mBonusSquadra.get(ID_MOD_DIFESA).usaVotoUfficio ) {
                            mVotiP.add(rules.mVotoUfficio);
                        }
                    }
                    if( c.id_ruolo == 2 && rules.mBonusSquadra.get(ID_MOD_DIFESA) != null ) {
                        if( rules.mBonusSquadra.get(ID_MOD_DIFESA).usaVotoUfficio ) {
                            mVotiD.add(rules.mVotoUfficio);
                        }
                    }
                    if( c.id_ruolo == 3 && rules.mBonusConfronto.get(ID_BONUS_CONFRONTO) != null ) {
                        if( rules.mBonusConfronto.get(ID_BONUS_CONFRONTO).usaVotoUfficio ) {
                            mVotiC.add(rules.mVotoUfficio);
                        }
                    }
                    if( c.id_ruolo == 4 && rules.mBonusSquadra.get(ID_MOD_ATTACCO) != null ) {
                        if( rules.mBonusSquadra.get(ID_MOD_ATTACCO).usaVotoUfficio ) {
                            mVotiA.add(rules.mVotoUfficio);
                        }
                    }
                    this.addPunti(rules.mVotoUfficio);
                }
            }
        }

        // Bench players who came in are now in mTitolari and are scored here; the others are
        // skipped.
        for(int i = 0; i < list_calc_pan.size(); i++) {

            LgCalciatore c = list_calc_pan.get(i);

            if( this.isTitolare(String.valueOf(c.nid_calciatore)) ) {
                this.calcolaPunti(c, rules);
            }
        }

        cSchema = (float)(mRuoli[1]*1000)+(float)(mRuoli[2]*100)+(float)(mRuoli[3]*10)+(float)(mRuoli[4]);
        Log.v("AAAAA", "SCHEMA POST "+cSchema);

        Log.v("AAAAA", " <--- Calcolo proiezione " + this.idSquadra);
    }

    /**
     * Returns false and changes nothing when the projected vote is not positive; otherwise adds it
     * to fPunti and returns true.
     */
    public boolean calcolaPunti (LgCalciatore calc, LgRegole rules) {

        Double voto = calc.votoProiezione(rules);

        if (voto > 0) {

            addPunti(voto);

            // An eliminated player's vote still counts toward points, but the role list gets
            // mVotoEliminati instead, and only when the matching rule allows it. No captain vote
            // or bonuses are recorded for such a player.
            if( calc.mainStatus.isVotoCalciatoreEliminato == 1) { // calciatore eliminato

                if( calc.id_ruolo == 1 && rules.mBonusSquadra.get(ID_MOD_DIFESA) != null) {
                    if( rules.mBonusSquadra.get(ID_MOD_DIFESA).usaVotoEliminati ) {
                        mVotiP.add(rules.mVotoEliminati);
                    }
                }
                if( calc.id_ruolo == 2 && rules.mBonusSquadra.get(ID_MOD_DIFESA) != null) {
                    if( rules.mBonusSquadra.get(ID_MOD_DIFESA).usaVotoEliminati ) {
                        mVotiD.add(rules.mVotoEliminati);
                    }
                }
                if( calc.id_ruolo == 3 && rules.mBonusConfronto.get(ID_BONUS_CONFRONTO) != null ) {
                    if( rules.mBonusConfronto.get(ID_BONUS_CONFRONTO).usaVotoEliminati) {
                        mVotiC.add(rules.mVotoEliminati);
                    }
                }
                if( calc.id_ruolo == 4 && rules.mBonusSquadra.get(ID_MOD_ATTACCO) != null) {
                    if( rules.mBonusSquadra.get(ID_MOD_ATTACCO).usaVotoEliminati ) {
                        mVotiA.add(rules.mVotoEliminati);
                    }
                }
            }
            else {

                if (calc.id_ruolo == 1) {
                    mVotiP.add(voto);
                }
                if (calc.id_ruolo == 2) {
                    mVotiD.add(voto);
                }
                if (calc.id_ruolo == 3) {
                    mVotiC.add(voto);
                }
                if (calc.id_ruolo == 4) {
                    mVotiA.add(voto);
                }

                // isCapitano 1 or 2 selects slot 0 or 1 of mVotiCapitano.
                if (calc.isCapitano != 0) {
                    mVotiCapitano[calc.isCapitano - 1] = voto;
                }

                // Player bonuses from calc.bonuses apply only with a positive, non-NaN V and a
                // non-NaN bonus; each bonus value is added even when addBonusTitolare does not
                // record its code.
                if (!Double.isNaN(calc.V) && calc.V > 0 && !Double.isNaN(calc.bonus)) {

                    if (calc.bonuses != null) {
                        for (LgCalciatore.LgBonus bonus : calc.bonuses) {
                            addPunti(bonus.value);
                            addBonusTitolare(bonus.id);
                        }
                    }
                }
                // When V and bonus are both NaN or zero, status bonus codes are priced by role
                // through rules.mBonusCalciatori, and codes missing from the map are skipped. If V
                // is positive but bonus is NaN, or V is zero or NaN but bonus is non-zero, neither
                // branch adds bonuses.
                if ( (Double.isNaN(calc.V) || calc.V == (double) 0) && (Double.isNaN(calc.bonus) || calc.bonus == (double) 0)) {
                    if (calc.mainStatus.bonus.size() > 0) {
                        for (int idx = 0; idx < calc.mainStatus.bonus.size(); idx++) {
                            int valore = calc.mainStatus.bonus.get(idx);
                            if (rules.mBonusCalciatori.containsKey(valore)) {

                                LgRegole.LgBonusCalciatori b = rules.mBonusCalciatori.get(valore);

                                if (b != null) {
                                    // PuntiPerRuolo is indexed by id_ruolo.
                                    addPunti(b.PuntiPerRuolo[calc.id_ruolo]);
                                    addBonusTitolare(valore);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the value that malusFormazioneNonInviata compares with the current matchday; reset
     * keeps it.
     */
    public void idGiornataInviata(int idGiornataInviata) {
        this.giornataInviata = idGiornataInviata;
    }
}
