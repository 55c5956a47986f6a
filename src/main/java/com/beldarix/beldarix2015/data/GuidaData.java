/*
 * Keeps player and club cards from the local database in a singleton Observable and refreshes them
 * for the UI. Each do* method fills one of the Vectors or an unread count through DBManager, and
 * most then notify observers with SCHEDE. Any exception is logged and shown as a database-error
 * toast instead of being thrown. Players serves both the filtered list and a club's roster, so
 * whichever call ran last decides its content.
 */
package com.beldarix.beldarix2015.data;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.guida.SchedaClub;
import com.beldarix.beldarix2015.model.guida.SchedeFilter;

import java.util.Observable;
import java.util.Vector;

public class GuidaData extends Observable {

	private static final String logTag = GuidaData.class.toString();
	private static GuidaData instance = null;

	/**
	 * SCHEDE is the only argument sent by the methods here.
	 */
	public static final int SCHEDE = 0;
	public static final int REWARD = 1;

	public Vector<SchedaCalciatore> Players = new Vector<SchedaCalciatore>();
	public Vector<SchedaClub> Clubs = new Vector<SchedaClub>();
	/**
	 * Read only by doGetSchedeCalciatori; the other loaders build their own filters and leave this
	 * one unchanged.
	 */
	public SchedeFilter Filter = new SchedeFilter(0);
    /**
     * Filled by doGetSchedeFormInCampo, which sends no notification, so observers are not told
     * when it changes.
     */
    public Vector<SchedaCalciatore> Schede = new Vector<SchedaCalciatore>();
	/**
	 * Unread counts, refreshed from DBManager after state changes.
	 */
	public int mScCalciatoreToRead = 0;
	public int mScClubToRead = 0;

	public static GuidaData getInstance() {
		if (instance == null) {
			instance = new GuidaData();
		}
		return instance;
	}

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	public static void doGetSchedeCalciatori(final Activity context) {


        try {
            SchedeFilter filter = getInstance().Filter;

            // Cleared before filling, so a failure can leave it empty or partly filled.
            getInstance().Players.clear();

            DBManager.getInstance(context).fillPlayersWithStats(filter, getInstance().Players);
            getInstance().notifyObservers(SCHEDE);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

	}

    public static void doGetSchedeClub(final Activity context) {

        try {

            getInstance().Clubs.clear();

            DBManager.getInstance(context).fillSchedeClubs(getInstance().Clubs);
            getInstance().notifyObservers(SCHEDE);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

    }

    public static void doGetSchedeFormInCampo(final Activity context, final Integer[] ids) {

        try {
            // A fresh filter is loaded from stored settings; role, ordering, substring and
            // visibility are then overridden, so only the other stored settings apply.
            SchedeFilter filter = new SchedeFilter(0);
            filter.loadFromSP(context, false);
            filter.setRuolo(0);
            filter.setOrdering(0);
            filter.setSubstring("");
            filter.setVisibility(SchedaCalciatore.VISIBLE);
            getInstance().Schede.clear();
            DBManager.getInstance(context).fillPlayersByOrderedIdWithStats(ids, filter, getInstance().Schede);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

    }

    public static void doGetSchedeRosaClub(final Activity context, int idClub) {

        Log.v(logTag, "GetSchedeRosaClub "+idClub);

        try {

            SchedeFilter filter = new SchedeFilter(0);
            filter.loadFromSP(context, false);
            filter.setRuolo(0);
            filter.setOrdering(0);
            // The roster also resets filtering and state before restricting to one club, so only
            // the stored settings untouched here still apply.
            filter.resetFiltering();
            filter.resetState();
            filter.setIdClub(idClub);
            filter.setSubstring("");
            filter.setVisibility(SchedaCalciatore.VISIBLE);

            getInstance().Players.clear();

            DBManager.getInstance(context).fillPlayersWithStats(filter, getInstance().Players);

            getInstance().notifyObservers(SCHEDE);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

    }

	public static void doSegnaSchedeCalLette(final Activity context) {

        try {
            // Notifies once after the count update and again through doGetSchedeCalciatori after
            // the reload.
            DBManager.getInstance(context).resetAllPlayersState();
            getInstance().mScCalciatoreToRead = DBManager.getInstance(context).getScCalciatoreToRead();
            getInstance().notifyObservers(SCHEDE);
            doGetSchedeCalciatori(context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

	}

    public static void doSegnaSchedeClubLette(final Activity context) {

        try {
            DBManager.getInstance(context).resetAllTeamsState();
            getInstance().mScClubToRead = DBManager.getInstance(context).getScClubToRead();
            getInstance().notifyObservers(SCHEDE);
            doGetSchedeClub(context);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

    }

	public static void doSetScCalciatoreRead(BeldaRixHome context, int id) {

		try {

			// The count is refreshed and observers notified only when DBManager reports success.
			if (DBManager.getInstance(context).setScCalciatoreRead(id)) {
				getInstance().mScCalciatoreToRead = DBManager.getInstance(context).getScCalciatoreToRead();
				getInstance().notifyObservers(SCHEDE);
			}

		} catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
		}

	}

    public static void doSetScClubRead(BeldaRixHome context, int id) {

        try {

            // Same rule as for players: nothing changes unless the update reports success.
            if (DBManager.getInstance(context).setScClubRead(id)) {
                getInstance().mScClubToRead = DBManager.getInstance(context).getScClubToRead();
                getInstance().notifyObservers(SCHEDE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

    }

}
