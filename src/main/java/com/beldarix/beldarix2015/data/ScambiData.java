/*
 * Screens pick a status with doGetScambi. It serves a kept list from mScambiHM unless forced;
 * otherwise it runs ScambiTask for mSquadra, using the session held by UserData. The cache key is
 * the status, except that accepted trades with mSwitch on use a separate league key, so team and
 * league lists never mix. AzioneTask sends a create, accept, refuse or cancel. On success it
 * empties the cache and, except after a create, reloads the status on screen. RoseTask loads the
 * rosters and splits them into the own team and the others.
 */
package com.beldarix.beldarix2015.data;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.scambi.ScambiSquadra;
import com.beldarix.beldarix2015.model.scambi.Scambio;

import java.util.HashMap;
import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades of the team mSquadra. mStatus is the list shown (0 pending, 1 accepted, 2 refused,
 * 67 cancelled or invalidated); with mSwitch on, the accepted list is the whole league's. Lists
 * already loaded are kept per status in mScambiHM until a trade changes. mNewScambio is the
 * proposal being built, with the rosters from doGetRose (mSquadraOut = own team, mSquadreIn = the
 * others). Observers get an Integer: 0 list loaded, 1 rosters loaded.
 */
public class ScambiData extends Observable {

    private static final String PREFS = "scambi";
    /**
     * Cache key for the league-wide accepted list. It is negative, so it cannot collide with the
     * status values 0, 1, 2 or 67.
     */
    private static final int LEGA_ACCETTATI = -1;

    private static ScambiData instance;

    public static ScambiData getInstance() {
        if (instance == null) {
            instance = new ScambiData();
        }
        return instance;
    }

    /**
     * Status of the list on screen. Answers for other statuses are cached but not shown.
     */
    public int mStatus = 0;
    public boolean mSwitch = false;
    /**
     * Set by callers before loading. ScambiTask and RoseTask copy it when they are built, so
     * changing it later does not redirect a running request.
     */
    public Squadra mSquadra;
    public Vector<Scambio> mScambi = new Vector<>();
    /**
     * Keyed by listKey: 0, 2 and 67 as they are, 1 for the team's accepted trades and -1 for the
     * league's.
     */
    public HashMap<Integer, Vector<Scambio>> mScambiHM = new HashMap<>();
    public Scambio mNewScambio = new Scambio();
    public ScambiSquadra mSquadraOut;
    public Vector<ScambiSquadra> mSquadreIn = new Vector<>();

    @Override
    public void notifyObservers() {
        // Routes the no-argument call through the override below, so the changed flag is set and
        // observers get null.
        notifyObservers(null);
    }

    @Override
    public void notifyObservers(Object arg) {
        this.setChanged();
        super.notifyObservers(arg);
    }

    public void loadFromSP(BeldaRixHome home) {
        // Stored under "switch"; off when nothing is saved.
        mSwitch = home.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("switch", false);
    }

    public void saveToSP(BeldaRixHome home) {
        home.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("switch", mSwitch).apply();
    }

    private int listKey(int status) {
        // Example: status 1 with mSwitch on gives -1; status 1 with it off gives 1; status 2 gives
        // 2 either way.
        return status == 1 && mSwitch ? LEGA_ACCETTATI : status;
    }

    /** force reloads from the server even when the list was already loaded. */
    public static void doGetScambi(BeldaRixHome home, int status, boolean force) {
        ScambiData data = getInstance();
        // Set before the cache check, so a later answer for a different status is recognised as no
        // longer shown.
        data.mStatus = status;
        Vector<Scambio> cached = data.mScambiHM.get(data.listKey(status));
        if (!force && cached != null) {
            data.mScambi.clear();
            // Copies the kept list into mScambi, so later changes to mScambi leave the cache
            // untouched.
            data.mScambi.addAll(cached);
            data.notifyObservers(0);
            return;
        }
        // The key is worked out now, so if mSwitch is toggled during the request, the answer is
        // only cached.
        new ScambiTask(home, status, data.listKey(status)).execute();
    }

    public static void doCreaScambio(BeldaRixHome home, Scambio scambio, APIListener listener) {
        JSONObject body = null;
        try {
            body = scambio.toJSONObject();
        } catch (JSONException e) {
            // A JSONException is only logged; body is then null.
            e.printStackTrace();
        }
        new AzioneTask(home, AzioneTask.CREA, body, listener).execute();
    }

    public static void doAccettaScambio(BeldaRixHome home, Scambio scambio) {
        new AzioneTask(home, AzioneTask.ACCETTA, idBody(scambio), null).execute();
    }

    public static void doRifiutaScambio(BeldaRixHome home, Scambio scambio) {
        new AzioneTask(home, AzioneTask.RIFIUTA, idBody(scambio), null).execute();
    }

    public static void doAnnullaScambio(BeldaRixHome home, Scambio scambio) {
        new AzioneTask(home, AzioneTask.ANNULLA, idBody(scambio), null).execute();
    }

    /**
     * Accept, refuse and cancel send only {"ID_Scambio": id}.
     */
    private static JSONObject idBody(Scambio scambio) {
        JSONObject body = new JSONObject();
        try {
            body.put("ID_Scambio", scambio.ID_Scambio);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public static void doGetRose(BeldaRixHome home, APIListener listener) {
        new RoseTask(home, listener).execute();
    }

    /* AsyncTasks */

    private static class ScambiTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        int status;
        int key;
        Squadra squadra;

        ScambiTask(BeldaRixHome home, int status, int key) {
            this.home = home;
            this.status = status;
            this.key = key;
            // Copied now, so the request goes for the team chosen at start.
            this.squadra = getInstance().mSquadra;
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            int uid = UserData.getInstance(home).UserSessionInfo.user_id;
            String sessid = UserData.getInstance(home).UserSessionInfo.sess_id;
            // The league list is asked for by the team's league id; team lists by team id and
            // status.
            if (key == LEGA_ACCETTATI)
                return BeldaRixAPILeague.getScambiLega(uid, sessid, String.valueOf(squadra.Lega.ID_Lega));
            return BeldaRixAPILeague.getScambiSquadra(uid, sessid, String.valueOf(squadra.ID_Squadra), String.valueOf(status));
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            home.hideProgressOverlay();
            if (isCancelled()) return;
            if (result == null) {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                return;
            }
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(home, result.msg).show();
            // Status 2 opens the login screen. Parsing goes on only for status 1 with data.
            if (result.status == 2) home.startUserActivity(true, true);
            if (result.status != 1 || result.data == null) return;
            Vector<Scambio> list = new Vector<>();
            JSONArray scambi = result.data.optJSONArray("scambi");
            // A missing "scambi" array gives an empty list, which is still cached and, when
            // current, shown.
            for (int i = 0; scambi != null && i < scambi.length(); i++) {
                JSONObject o = scambi.optJSONObject(i);
                if (o != null) list.add(Scambio.fromJSON(o));
            }
            ScambiData data = getInstance();
            // Cached under the key the request was made for, even when the screen has moved to
            // another list.
            data.mScambiHM.put(key, list);
            // an answer for a list no longer shown is only kept
            if (data.mStatus != status || data.listKey(status) != key) return;
            // Example: a request for status 0 answers after the user switched to 2. The answer is
            // cached under 0, and mScambi and the observers are left alone.
            data.mScambi.clear();
            data.mScambi.addAll(list);
            data.notifyObservers(0);
        }
    }

    /**
     * Create, accept, refuse or cancel a trade. When the server accepts, every kept list is
     * stale: they are dropped and the shown one is reloaded.
     */
    private static class AzioneTask extends AsyncTask<String, Void, APIResponse> {
        /**
         * Chooses the endpoint in doInBackground; any value other than the first three is sent as
         * a cancel.
         */
        static final int CREA = 0, ACCETTA = 1, RIFIUTA = 2, ANNULLA = 3;

        BeldaRixHome home;
        int azione;
        JSONObject body;
        APIListener listener;

        AzioneTask(BeldaRixHome home, int azione, JSONObject body, APIListener listener) {
            this.home = home;
            this.azione = azione;
            this.body = body;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
            if (listener != null) listener.onStart();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            int uid = UserData.getInstance(home).UserSessionInfo.user_id;
            String sessid = UserData.getInstance(home).UserSessionInfo.sess_id;
            switch (azione) {
                case CREA:
                    return BeldaRixAPILeague.postCreaScambio(uid, sessid, body);
                case ACCETTA:
                    return BeldaRixAPILeague.postAccettaScambio(uid, sessid, body);
                case RIFIUTA:
                    return BeldaRixAPILeague.postRifiutaScambio(uid, sessid, body);
                default:
                    return BeldaRixAPILeague.postAnnullaScambio(uid, sessid, body);
            }
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            home.hideProgressOverlay();
            if (isCancelled()) return;
            if (result == null) {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                if (listener != null) listener.onError();
                return;
            }
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(home, result.msg).show();
            if (result.status == 2) {
                home.startUserActivity(true, true);
                return;
            }
            if (result.status != 1) {
                if (listener != null) listener.onError();
                return;
            }
            // Cleared before onSuccess, so a listener that reloads a list fetches it from the
            // server.
            getInstance().mScambiHM.clear();
            if (listener != null) listener.onSuccess(result.data);
            // After a create only the listener gets the answer. For the other actions the status
            // on screen is reloaded with force.
            if (azione != CREA) doGetScambi(home, getInstance().mStatus, true);
        }
    }

    private static class RoseTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        APIListener listener;
        Squadra squadra;

        RoseTask(BeldaRixHome home, APIListener listener) {
            this.home = home;
            this.listener = listener;
            // Copied now, like ScambiTask, so the rosters are split against the team chosen at
            // start.
            this.squadra = getInstance().mSquadra;
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
            if (listener != null) listener.onStart();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPILeague.getRose(UserData.getInstance(home).UserSessionInfo.user_id,
                    UserData.getInstance(home).UserSessionInfo.sess_id, String.valueOf(squadra.ID_Squadra));
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            home.hideProgressOverlay();
            if (isCancelled()) return;
            if (result == null) {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                if (listener != null) listener.onError();
                return;
            }
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(home, result.msg).show();
            if (result.status == 2) {
                home.startUserActivity(true, true);
                return;
            }
            if (result.status != 1 || result.data == null) {
                if (listener != null) listener.onError();
                return;
            }
            ScambiData data = getInstance();
            data.mSquadraOut = null;
            data.mSquadreIn.clear();
            JSONArray squadre = result.data.optJSONArray("squadre");
            for (int i = 0; squadre != null && i < squadre.length(); i++) {
                JSONObject o = squadre.optJSONObject(i);
                if (o == null) continue;
                ScambiSquadra s = ScambiSquadra.fromJSON(o);
                // Entries that fail to parse, or that have no team, are skipped.
                if (s == null || s.squadra == null) continue;
                // The own team is matched by id with the team copied at start; every other team
                // goes to mSquadreIn.
                if (s.squadra.ID_Squadra == squadra.ID_Squadra) data.mSquadraOut = s;
                else data.mSquadreIn.add(s);
            }
            // If the own team is missing from the answer, the listener gets onError and observers
            // are not told, while mSquadreIn keeps what was just added.
            if (data.mSquadraOut == null) {
                if (listener != null) listener.onError();
                return;
            }
            // The listener is told first, then observers with 1.
            if (listener != null) listener.onSuccess(result.data);
            data.notifyObservers(1);
        }
    }
}
