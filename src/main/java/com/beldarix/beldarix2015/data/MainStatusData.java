/*
 * Fetches the status of a matchday in the background and replaces both maps of the shared
 * singleton with the parsed result, then notifies its observers. The periodic task repeats the
 * fetch each minute on the main looper until the home activity finishes or the task is cleared.
 * The parse runs in onPostExecute, so the maps are written on the main thread.
 */
package com.beldarix.beldarix2015.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIStatic;
import com.beldarix.beldarix2015.model.MainStatus;
import com.beldarix.beldarix2015.model.core.Calendario;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;

import org.json.JSONObject;

/**
 * The players' match status for a matchday (in the lineup, on the bench, playing, minutes, live
 * vote and bonuses), by player id, and each club's match, by club id.
 */
public class MainStatusData extends Observable {

    /**
     * Delay between fetches; the periodic task's first fetch also waits this long.
     */
    private static final long PERIOD_MS = 60 * 1000;

    private static MainStatusData instance;

    public static MainStatusData getInstance() {
        if (instance == null) {
            instance = new MainStatusData();
        }
        return instance;
    }

    public HashMap<Integer, MainStatus> MainStatusMap = new HashMap<>();
    public HashMap<Integer, Calendario.Partita> Matches = new HashMap<>();

    @Override
    public void notifyObservers() {
        // Observable only notifies after setChanged, so this must come first.
        this.setChanged();
        super.notifyObservers();
    }

    private static Handler handler;
    private static Runnable periodic;

    /** idGiornata 0 = the current matchday. */
    public static void doGetMainStatus(BeldaRixHome home, int idGiornata) {
        new MainStatusTask(home, idGiornata).execute();
    }

    public static void setupMainStatusPeriodicTask(final BeldaRixHome home, final int idGiornata) {
        // Removes any earlier runnable so two setups never poll at twice the rate.
        clearGetMainStatusPeriodicTask();
        handler = new Handler(Looper.getMainLooper());
        periodic = new Runnable() {
            @Override
            public void run() {
                // Once the activity finishes, the runnable returns without reposting, so polling
                // ends.
                if (home.isFinishing()) return;
                doGetMainStatus(home, idGiornata);
                // The runnable reposts itself after each fetch, giving one fetch per period.
                handler.postDelayed(this, PERIOD_MS);
            }
        };
        handler.postDelayed(periodic, PERIOD_MS);
    }

    public static void clearGetMainStatusPeriodicTask() {
        // handler is assigned together with periodic, so it is set whenever periodic is.
        if (periodic != null) handler.removeCallbacks(periodic);
        periodic = null;
    }

    private static void update(JSONObject data) {
        MainStatusData ms = getInstance();
        // Both maps are emptied before refilling, so ids absent from the new response drop out; a
        // key that is not an integer makes parseInt throw.
        ms.MainStatusMap.clear();
        JSONObject map = data.optJSONObject("MainStatusMap");
        if (map != null) {
            Iterator<String> it = map.keys();
            while (it.hasNext()) {
                String k = it.next();
                JSONObject o = map.optJSONObject(k);
                if (o != null) ms.MainStatusMap.put(Integer.parseInt(k), MainStatus.fromJSON(o));
            }
        }
        ms.Matches.clear();
        JSONObject matches = data.optJSONObject("Matches");
        if (matches != null) {
            Iterator<String> it = matches.keys();
            while (it.hasNext()) {
                String k = it.next();
                JSONObject o = matches.optJSONObject(k);
                if (o != null) ms.Matches.put(Integer.parseInt(k), LiveData.partitaFromJSON(o, new Calendario.Partita()));
            }
        }
        ms.notifyObservers();
    }

    private static class MainStatusTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        int idGiornata;

        MainStatusTask(BeldaRixHome home, int idGiornata) {
            this.home = home;
            this.idGiornata = idGiornata;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIStatic.getMainStatus(idGiornata);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Only status 1 with data replaces the maps; any other response leaves the previous
            // ones in place.
            if (isCancelled() || result == null) return;
            if (result.status == 1 && result.data != null) update(result.data);
        }
    }
}
