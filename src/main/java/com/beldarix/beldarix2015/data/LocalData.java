/*
 * Keeps the in-memory state of a league stored on the device: the open league, its teams and the
 * user's own teams, all read from and written through DBManager. Each static method writes to the
 * database first and, only when that write succeeds, refreshes the in-memory lists and notifies
 * observers; failures return false or show a toast. saveLega and saveSquadra both dereference
 * Lega, so a league must be loaded before they are called.
 */
package com.beldarix.beldarix2015.data;

import android.app.Activity;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;

import java.util.Observable;
import java.util.Vector;

/**
 * Observable singleton; observers are notified whenever SquadreLega or MieSquadre is refreshed.
 */
public class LocalData extends Observable {

    //singleton
    private static LocalData instance;

    public static LocalData getInstance() {
        if (instance == null) {
            instance = new LocalData();
        }
        return instance;
    }

    /**
     * League currently open; saveLega copies its ID and team id onto the edited league.
     */
    public LcLega Lega;
    public Vector<Squadra> SquadreLega = new Vector<>();
    /**
     * The user's own teams across local leagues, refilled by doGetLcSquadre from
     * getLcSquadre(true).
     */
    public Vector<Squadra> MieSquadre = new Vector<>();

    /**
     * Sets the changed flag so that every call actually reaches observers.
     */
    @Override
    public void notifyObservers() {
        this.setChanged();
        super.notifyObservers();
    }

    public static boolean saveLega(BeldaRixHome home, LcLega lega) {
        LcLega oldLega = LocalData.getInstance().Lega;
        // Keeps the stored identity and the user's team, so an edited league always overwrites the
        // current one.
        lega.ID_Lega = oldLega.getID();
        lega.my_team_id = oldLega.my_team_id;

        // Lowering the budget is rejected if any team would end up below zero. Example: new
        // credits 500, additional 20, spent 530 gives -10, so nothing is saved.
        if(lega.credits < oldLega.credits){
            for(Squadra squadra : LocalData.getInstance().SquadreLega) {
                int CreditsSpentInTeam = DBManager.getInstance(home).getCreditiSpesiInTeam(squadra.getID());

                if (lega.credits + squadra.additionalCredits - CreditsSpentInTeam < 0) {
                    Dialogs.Popup.getDialog(home, "I nuovi crediti lega sono insufficienti perchè la squadra " + squadra.name + " si ritroverebbe in negativo").show();
                    return false;
                }
            }
        }

        // A result of -1 signals a failed write; only on success does the in-memory league change.
        if (DBManager.getInstance(home).saveLcLega(lega) != -1) {
            LocalData.getInstance().Lega = lega;
            Toast.makeText(home, home.getString(R.string.salvataggio_completato), Toast.LENGTH_LONG).show();
            doGetLcSquadre(home);
        } else {
            Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean removeLega(BeldaRixHome home, LcLega lega) {
        if (DBManager.getInstance(home).removeLcLega(lega)) {
            // The user's teams are reloaded so teams from the removed league disappear from
            // MieSquadre.
            doGetLcSquadre(home);
            return true;
        } else {
            return false;
        }
    }

    public static boolean saveSquadra(BeldaRixHome home, Squadra squadra, boolean allSquadre, int value) {
        // The team is written first; SquadreLega is then rebuilt from the database, not edited in
        // place.
        if (DBManager.getInstance(home).saveLcSquadra(squadra, LocalData.getInstance().Lega, allSquadre) != -1) {
            try {
                LocalData.getInstance().SquadreLega.clear();
                LocalData.getInstance().SquadreLega.addAll(DBManager.getInstance(home).getLcSquadre(LocalData.getInstance().Lega.ID_Lega));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
            }
            // Changes affecting all teams also reload MieSquadre, which notifies observers itself.
            if(allSquadre) {
                doGetLcSquadre(home);
            }else{
                LocalData.getInstance().notifyObservers();
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean removeSquadra(BeldaRixHome home, int squadraPos) {
        // squadraPos must be a valid index into SquadreLega; the list entry is dropped only after
        // the database delete succeeds.
        Squadra squadra = LocalData.getInstance().SquadreLega.get(squadraPos);
        if (DBManager.getInstance(home).removeLcSquadra(squadra)) {
             LocalData.getInstance().SquadreLega.remove(squadraPos);
             LocalData.getInstance().notifyObservers();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces MieSquadre with a fresh database read; on failure the list may stay empty and a
     * database error is shown.
     */
    public static void doGetLcSquadre(Activity activity){
        try {
            LocalData.getInstance().MieSquadre.clear();
            LocalData.getInstance().MieSquadre.addAll(DBManager.getInstance(activity).getLcSquadre(true));
            LocalData.getInstance().notifyObservers();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.errore_database, Toast.LENGTH_LONG).show();
        }
    }



}
