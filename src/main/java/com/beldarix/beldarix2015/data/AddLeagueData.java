/*
 * Holds a league being created, with its teams, in a shared singleton and writes them to the local
 * database in one save call. Callers fill Lega, Squadre and mMyTeamPos on the shared instance.
 * save then stores the league, stores each team in list order against the league's new row id, and
 * records which team is the user's.
 */
package com.beldarix.beldarix2015.data;

import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixAddLeague;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.local.LcLega;

import java.util.ArrayList;
import java.util.Observable;

public class AddLeagueData extends Observable {

    public LcLega Lega;
    public ArrayList<Squadra> Squadre;
    /**
     * 1-based position in Squadre of the user's team; a value matching no position flags no team,
     * and save then returns false.
     */
    public int mMyTeamPos;

    private static AddLeagueData instance = null;

    public AddLeagueData() {
        Squadre = new ArrayList<Squadra>();
    }

    public static AddLeagueData getInstance() {
        if(instance == null) {
            instance = new AddLeagueData();
        }
        return instance;
    }

    @Override
    public void notifyObservers() {
        // Observable.notifyObservers does nothing unless the changed flag is set, so it is set
        // first.
        setChanged();
        super.notifyObservers();
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns true only when the league insert succeeds and the team at mMyTeamPos gets an id
     * other than -1. A null league or an empty team list saves nothing and shows no toast.
     */
    public static boolean save(BeldaRixAddLeague context) {
        boolean status = false;
        long save_status = -1;
        LcLega lega = getInstance().Lega;
        ArrayList<Squadra> squadre = getInstance().Squadre;

        if(lega!=null && squadre.size()>0) {
            save_status = DBManager.getInstance(context).saveLcLega(lega);
            if(save_status!=-1) {

                // The insert's row id becomes ID_Lega, so each team below is saved against a
                // league that carries it.
                lega.ID_Lega = save_status;

                int position = 1;
                for(Squadra team : squadre) {
                    team.Lega = lega;
                    // Example: with three teams and mMyTeamPos 2, only the second call passes
                    // true; its returned id becomes my_team_id and is handed to NavigationData.
                    save_status = DBManager.getInstance(context).saveLcSquadra(team, lega, (getInstance().mMyTeamPos==position ? true:false));
                    if(save_status!=-1 && getInstance().mMyTeamPos==position) {
                        lega.my_team_id = save_status;
                        NavigationData.saveSquadraIdToSP(context, save_status);
                        status = true;
                    }
                    position++;
                }

                // Reloads the local teams so the newly saved rows are read back.
                LocalData.doGetLcSquadre(context);

            } else {
                Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
            }
        }

        return status;

    }
}
