/*
 * Feeds one home lineup and a rule set, both written as single-quoted JSON that `org.json`
 * accepts, through the live-score calculator and checks the projected total. The order of calls
 * is: give each player a status, register the starters, run the projection with starters, bench
 * and rules, then apply the team bonuses for competition 1 and matchday 10. Worked total: votes 6
 * + 24.5 + 6 + 6.5 = 43, plus the goal bonus 3 gives 46, and the defence, captain and home bonuses
 * bring it to 49.
 */
package com.beldarix.beldarix2015.model.formincampo;

import static org.junit.Assert.assertEquals;

import com.beldarix.beldarix2015.model.MainStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LgCalcoloTest {

    // Home team 7: a forward without a vote is replaced by the bench forward; the captain scores
    // a goal bonus; the defence modifier, the captain bonus and the home bonus apply.
    private static final String FIC = "{'formazioneH': {'ID_Squadra': 7, 'invio': {'ID_Giornata_inviata': 10},"
            + " 'titolari': ["
            + "  {'nid_calciatore': 1, 'id_ruolo': 1, 'V': 6},"
            + "  {'nid_calciatore': 2, 'id_ruolo': 2, 'V': 6}, {'nid_calciatore': 3, 'id_ruolo': 2, 'V': 7},"
            + "  {'nid_calciatore': 4, 'id_ruolo': 2, 'V': 6.5}, {'nid_calciatore': 5, 'id_ruolo': 2, 'V': 5},"
            + "  {'nid_calciatore': 6, 'id_ruolo': 3, 'V': 6, 'bonus': 3, 'isCapitano': 1, 'bonuses': [{'id': 1, 'value': 3}]},"
            + "  {'nid_calciatore': 7, 'id_ruolo': 4}],"
            + " 'riserve': [{'nid_calciatore': 8, 'id_ruolo': 4, 'V': 6.5}]}}";

    /**
     * In `bonusSquadra` the band keys are thresholds. The defence average 6.375 is at least 6 and
     * below 6.5, so it takes +1 rather than +3. The captain's vote 6 falls in the performance band
     * with `min` 6, worth +1.
     */
    private static final String REGOLE = "{'metodoSostituzione': 1, 'ordineSostituzioni': 1, 'maxSostituzioni': 3,"
            + " 'malusFormazioneNonInviata': -1, 'ID_Schemi': [1343, 1442],"
            + " 'bonusCalendario': {'12': {'1': 1}},"
            + " 'bonusPerformance': {'21': {'active': 1, 'malusVice': -0.5, 'fasce': [{'min': null, 'max': 5.5, 'valore': -1}, {'min': 6, 'max': null, 'valore': 1}]}},"
            + " 'bonusSquadra': {'11': {'fascePerCompetizione': {'0': {'6': 1, '6.5': 3}}}}}";

    @Test
    public void projectionWithSubstitutionCaptainAndModifiers() throws Exception {
        LgFormazioniInCampo fic = LgFormazioniInCampo.fromJSON(new JSONObject(FIC), "0");
        LgRegole regole = LgRegole.fromJSON(new JSONObject(REGOLE));
        LgFormazione f = fic.formazioneH;
        // Every starter and bench player gets a fresh `MainStatus` before the calculator sees the
        // lineup.
        for (LgCalciatore c : f.titolari) c.mainStatus = new MainStatus();
        for (LgCalciatore c : f.riserve) c.mainStatus = new MainStatus();

        LgCalcolo calcolo = new LgCalcolo(f.ID_Squadra);
        // The lineup was sent for matchday 10, the same matchday passed to `calcolaBonus`, so the
        // `malusFormazioneNonInviata` of -1 is not applied.
        calcolo.idGiornataInviata(f.invio.ID_Giornata_inviata);
        for (LgCalciatore c : f.titolari) calcolo.addTitolare(c);
        calcolo.calcolaProiezione(f.titolari, f.riserve, regole);
        LgCalcolo.calcolaBonus(calcolo, null, regole, 1, 10);

        // votes 6 + 24.5 + 6 + 6.5 (substitute), goal bonus 3, defence +1 (average 6.375),
        // captain +1, home +1; the lineup was sent for this matchday, so no malus
        assertEquals(1, calcolo.nSost);
        // Three team bonuses were applied, namely defence, captain and home, each worth +1.
        assertEquals(3, calcolo.bonusSquadra.size());
        assertEquals(49.0, calcolo.getPunti(), 1e-9);
    }
}
