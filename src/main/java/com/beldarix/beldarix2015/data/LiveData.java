package com.beldarix.beldarix2015.data;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIStatic;
import com.beldarix.beldarix2015.model.core.Calendario;
import com.beldarix.beldarix2015.model.live.LvEvento;
import com.beldarix.beldarix2015.model.live.LvFormazione;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live scores of the current Serie A matchday: the matches, each club's players with their live
 * votes, the events of each match and which matches are over.
 */
public class LiveData extends Observable {

    /** The matchday's number and its matches. */
    public static class LiveCalendar {
        public int Giornata;
        public Vector<Calendario.Partita> Partite = new Vector<>();
    }

    private static final long PERIOD_MS = 60 * 1000;

    private static LiveData instance;

    public static LiveData getInstance() {
        if (instance == null) {
            instance = new LiveData();
        }
        return instance;
    }

    public LiveCalendar Calendar = new LiveCalendar();
    public HashMap<Integer, LvFormazione> Clubs = new HashMap<>();
    public HashMap<Integer, ArrayList<LvEvento>> Eventi = new HashMap<>();
    public Vector<Integer> ID_PartiteDef = new Vector<>();

    @Override
    public void notifyObservers() {
        this.setChanged();
        super.notifyObservers();
    }

    private static Handler handler;
    private static Runnable periodic;

    public static void doGetLive(BeldaRixHome home) {
        new LiveTask(home).execute();
    }

    /**
     * Refreshes every minute while someone observes the live data and the screen is alive.
     */
    public static void setupGetLivePeriodicTask(final BeldaRixHome home) {
        if (periodic != null) handler.removeCallbacks(periodic);
        handler = new Handler(Looper.getMainLooper());
        periodic = new Runnable() {
            @Override
            public void run() {
                if (home.isFinishing() || getInstance().countObservers() == 0) return;
                doGetLive(home);
                handler.postDelayed(this, PERIOD_MS);
            }
        };
        handler.postDelayed(periodic, PERIOD_MS);
    }

    static Calendario.Partita partitaFromJSON(JSONObject json, Calendario.Partita p) {
        p.idPartita = json.optInt("idPartita");
        p.idClubH = json.optInt("idClubH");
        p.idClubA = json.optInt("idClubA");
        p.nomeClubH = json.optString("nomeClubH");
        p.nomeClubA = json.optString("nomeClubA");
        p.golH = json.optInt("golH", -1);
        p.golA = json.optInt("golA", -1);
        p.status = json.optString("status");
        p.timestamp = json.optLong("timestamp");
        return p;
    }

    private static void update(JSONObject data) {
        LiveData live = getInstance();
        JSONObject cal = data.optJSONObject("Calendar");
        if (cal != null) {
            live.Calendar.Giornata = cal.optInt("Giornata");
            live.Calendar.Partite.clear();
            JSONArray partite = cal.optJSONArray("Partite");
            for (int i = 0; partite != null && i < partite.length(); i++) {
                JSONObject p = partite.optJSONObject(i);
                if (p != null) live.Calendar.Partite.add(partitaFromJSON(p, new Calendario.Partita()));
            }
        }
        live.Clubs.clear();
        JSONObject clubs = data.optJSONObject("Clubs");
        if (clubs != null) {
            Iterator<String> it = clubs.keys();
            while (it.hasNext()) {
                String k = it.next();
                JSONObject f = clubs.optJSONObject(k);
                if (f != null) live.Clubs.put(Integer.parseInt(k), LvFormazione.fromJSON(f));
            }
        }
        live.Eventi.clear();
        JSONObject eventi = data.optJSONObject("Eventi");
        if (eventi != null) {
            Iterator<String> it = eventi.keys();
            while (it.hasNext()) {
                String k = it.next();
                live.Eventi.put(Integer.parseInt(k), LvEvento.fromJSONtoArray(eventi.optJSONArray(k)));
            }
        }
        live.ID_PartiteDef.clear();
        JSONArray def = data.optJSONArray("ID_PartiteDef");
        for (int i = 0; def != null && i < def.length(); i++) live.ID_PartiteDef.add(def.optInt(i));
        live.notifyObservers();
    }

    private static class LiveTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;

        LiveTask(BeldaRixHome home) {
            this.home = home;
        }

        @Override
        protected void onPreExecute() {
            home.setRefreshActionButtonState(true);
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIStatic.getLive();
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            home.setRefreshActionButtonState(false);
            if (isCancelled() || result == null) return;
            if (result.status == 1 && result.data != null) update(result.data);
        }
    }
}
