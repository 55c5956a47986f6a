/*
 * A single request fetches the matchday and its lineups. ProbFormTask puts the refresh button in
 * its busy state while it runs. On success it replaces Giornata.id and the whole ProbFormList,
 * then notifies observers with no argument.
 */
package com.beldarix.beldarix2015.data;

import android.os.AsyncTask;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIStatic;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.ProbForm;

import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Probable lineups of the next Serie A matchday, one ProbForm per match.
 */
public class ProbFormData extends Observable {

    /** The matchday; id 0 = none known yet. */
    public static class ProbFormGiornata {
        /**
         * Set from the answer's "Giornata" object; if that object is missing, it goes back to 0.
         */
        public int id;
    }

    private static ProbFormData instance;

    public static ProbFormData getInstance() {
        if (instance == null) {
            instance = new ProbFormData();
        }
        return instance;
    }

    public ProbFormGiornata Giornata = new ProbFormGiornata();
    public Vector<ProbForm> ProbFormList = new Vector<>();

    /**
     * Only this no-argument form sets the changed flag, so it is the call that reaches observers;
     * Observable's notifyObservers(Object) on this class reaches none.
     */
    @Override
    public void notifyObservers() {
        this.setChanged();
        super.notifyObservers();
    }

    public static void doGetProbabiliFormazioni(BeldaRixHome home) {
        new ProbFormTask(home).execute();
    }

    private static class ProbFormTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;

        ProbFormTask(BeldaRixHome home) {
            this.home = home;
        }

        @Override
        protected void onPreExecute() {
            home.setRefreshActionButtonState(true);
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIStatic.getProbabiliFormazioni();
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Reset before the cancel check, so the button does not stay busy.
            home.setRefreshActionButtonState(false);
            if (isCancelled()) return;
            if (result == null) {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                return;
            }
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(home, result.msg).show();
            if (result.status == 1 && result.data != null) {
                JSONObject g = result.data.optJSONObject("Giornata");
                // optInt gives 0 when "id" is absent.
                getInstance().Giornata.id = g != null ? g.optInt("id") : 0;
                getInstance().ProbFormList.clear();
                JSONArray list = result.data.optJSONArray("ProbFormList");
                // A missing "ProbFormList" leaves the list empty, and observers are still
                // notified.
                if (list != null) getInstance().ProbFormList.addAll(ProbForm.fromJSONtoArray(list));
                getInstance().notifyObservers();
            }
        }
    }
}
