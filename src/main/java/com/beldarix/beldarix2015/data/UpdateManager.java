/*
 * Runs three background jobs against the BeldaRix API for the home activity: an app version check,
 * a count of pending data updates, and the update download, which stores data through DBManager.
 * Each job is an AsyncTask whose static starter method keeps the latest instance in a static
 * field. The jobs share the "app_prefs" SharedPreferences, where each section's server timestamp
 * is read before a request and advanced only after that section is stored. The pending count lives
 * in the one UpdateManager instance and is pushed to its observers after a count check, or after a
 * full update that returns 1.
 */
package com.beldarix.beldarix2015.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIStatic;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.helper.TaskListener;
import com.beldarix.beldarix2015.model.ProgressInfo;
import com.beldarix.beldarix2015.util.Utils;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so screens can watch mUpdates. getInstance does no locking; every shown
 * caller reaches it from onPostExecute, which runs on the main thread.
 */
public class UpdateManager extends Observable {
    /**
     * Each doCheckAppVersion or doCheckUpdate call replaces these references with a new task; the
     * earlier task is not cancelled and keeps running.
     */
    private static CheckAppVersionTask checkAppVersionTask;
    private static CheckUpdatesTask checkUpdatesTask;
    /**
     * Modes select what UpdateTask downloads: everything, only quotazioni, or only voti beldarix.
     */
    public static int MODE_ALL = 0;
    public static int MODE_QU_ONLY = 1;
    public static int MODE_VF_ONLY = 2;
    private static UpdateManager instance;
    private static UpdateTask updateTask;
    /**
     * Pending update count last reported: CheckUpdatesTask sets it from the server or the cached
     * value, and a full update that returns 1 sets it to 0.
     */
    public int mUpdates = 0;

    static class CheckAppVersionTask extends AsyncTask<Void, ProgressInfo, APIResponse> {
        private BeldaRixHome home;
        private int platform;

        public CheckAppVersionTask(BeldaRixHome home, int platform) {
            this.home = home;
            this.platform = platform;
        }

        /**
         * Returns null at once if cancelled. If the package lookup fails, versionCode 0 is sent to
         * the API instead.
         */
        protected APIResponse doInBackground(Void... voidArr) {
            if (isCancelled()) {
                return null;
            }
            int versionCode;
            try {
                versionCode = this.home.getPackageManager().getPackageInfo(this.home.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            }
            return BeldaRixAPIStatic.checkAppVersion(versionCode, this.platform);
        }

        protected void onPreExecute() {

        }

        protected void onPostExecute(APIResponse response) {
            // Nothing is done for a finishing activity, a cancelled task, a null response or
            // status 0 or 2; of the remaining statuses only 1 is handled below.
            if (!this.home.isFinishing() && !isCancelled() && response != null && response.status != 2 && response.status != 0) {
                if (response.status == 1) {
                    JSONObject data = response.data;
                    if (data != null) {
                        // The message is acted on only when it is non-empty. A priority above 3
                        // opens the update dialog with true as its last argument, so 4 opens the
                        // dialog while 3 or a missing priority (default 0) passes the message to
                        // continueUpdate.
                        if (response.msg.length() > 0 && response.status != 2) {
                            data.optInt("forceClose", 0);
                            String img = data.optString("img", null);
                            if (data.optInt("priority", 0) > 3) {
                                Dialogs.showAggiornamentoDialog(this.home, response.msg, img, true);
                            } else {
                                this.home.continueUpdate(0, response.msg);
                            }
                        }
                        // The "ads" editor is applied even when neither block below is present.
                        // Missing keys inside a present block fall back to 120, 3, 1 and 120.
                        SharedPreferences.Editor edit = this.home.getSharedPreferences("ads", Context.MODE_PRIVATE).edit();
                        JSONObject adsSettings = data.optJSONObject("adsSettings");
                        if (adsSettings != null) {
                            edit.putInt("secTraAds", adsSettings.optInt("secTraAds", 120));
                            edit.putInt("numSchermate", adsSettings.optInt("numSchermate", 3));
                            edit.putInt("oguryFV", adsSettings.optInt("fv", 1));
                        }
                        JSONObject reward = data.optJSONObject("reward");
                        if (reward != null) {
                            edit.putInt("sbloccoInMin", reward.optInt("sbloccoInMin", 120));
                        }
                        edit.apply();
                        JSONObject concorso = data.optJSONObject("concorso");
                        if (concorso != null) {
                            // Stored in the separate "dash_prefs202324" file. Missing fields are
                            // stored as 0, and putString with null removes the string key rather
                            // than storing a value.
                            SharedPreferences.Editor concorsoEdit = this.home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE).edit();
                            concorsoEdit.putLong("ID_LegaConcorso", concorso.optLong("ID_LegaConcorso", 0));
                            concorsoEdit.putInt("showFloatingConcorso", concorso.optInt("showFloatingConcorso", 0));
                            concorsoEdit.putString("linkIscrizioneConcorso", concorso.optString("linkIscrizioneConcorso", null));
                            concorsoEdit.putString("urlRegolamentoEPremiConcorso", concorso.optString("urlRegolamentoEPremiConcorso", null));
                            concorsoEdit.apply();
                        }
                    }
                }
            }
        }
    }

    static class CheckUpdatesTask extends AsyncTask<Void, ProgressInfo, APIResponse> {
        private BeldaRixHome home;
        private TaskListener listener;
        private SharedPreferences prefs;

        public CheckUpdatesTask(BeldaRixHome home, TaskListener listener) {
            this.home = home;
            this.listener = listener;
            // Prefs are fetched in the constructor, on the calling thread, and reused by both
            // background and main-thread methods.
            this.prefs = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        }

        protected APIResponse doInBackground(Void... voidArr) {
            if (isCancelled()) {
                return null;
            }
            // Asks the server only when no count has been cached yet (nUpdates still -1) or more
            // than 60 minutes have passed since tsLastRunUpdates, which is saved in seconds;
            // otherwise it returns null and onPostExecute reports the cached count.
            return (this.prefs.getInt("nUpdates", -1) == -1 || Utils.DateTime.minutesSpent(this.prefs.getLong("tsLastRunUpdates", 1)) > 60) ? BeldaRixAPIStatic.gafNumSchedeUpdates(this.prefs.getLong("tsGafSchede", -1), this.prefs.getLong("tsStatisticheAnnoCur", -1), this.prefs.getLong("tsQuotazioni", -1), this.prefs.getLong("tsVf", -1)) : null;
        }

        protected void onPreExecute() {
            if (this.listener != null) {
                this.listener.onStart();
            }
        }

        protected void onPostExecute(APIResponse response) {
            // Starts from the cached count (0 if none), so a throttled or cancelled run still
            // reports the last known value.
            int nUpdates = this.prefs.getInt("nUpdates", 0);
            if (response != null) {
                // The server message is shown for every status except 2, even when the count
                // itself is not updated.
                if (response.msg.length() > 0 && response.status != 2) {
                    Dialogs.Popup.getDialog(this.home, response.msg).show();
                }
                if (response.status == 1) {
                    try {
                        JSONObject data = response.data;
                        // A missing "nUpdates" throws JSONException, which leaves nUpdates at the
                        // cached value and skips saving both the count and tsLastRunUpdates.
                        nUpdates = data.getInt("nUpdates");
                        SharedPreferences.Editor edit = this.prefs.edit();
                        edit.putInt("nUpdates", nUpdates);
                        edit.putLong("tsLastRunUpdates", System.currentTimeMillis() / 1000);
                        edit.apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Observers and the listener are notified on every run, with either the new or the
            // cached count.
            UpdateManager.getInstance().mUpdates = nUpdates;
            UpdateManager.getInstance().notifyObservers();
            if (this.listener != null) {
                this.listener.onComplete(nUpdates);
            }
        }
    }

    static class UpdateTask extends AsyncTask<Void, ProgressInfo, Integer> {
        private BeldaRixHome home;
        private DBManager dbManager;
        private boolean forceRefresh;
        private int mode;
        private ProgressInfo.ProgressTaskListener progressListener;
        private String message;
        /**
         * status and message hold the server reply; only MODE_ALL sets them, and onPostExecute
         * reads them only in that mode.
         */
        private int status;

        public UpdateTask(BeldaRixHome home, int mode, boolean forceRefresh, boolean z2) {
            this.home = home;
            this.dbManager = DBManager.getInstance(this.home);
            this.forceRefresh = forceRefresh;
            this.mode = mode;
            this.status = 0;
            this.message = "";
            // DBManager reports progress through this listener from the background thread;
            // publishProgress hands each update to onProgressUpdate on the main thread.
            this.progressListener = new ProgressInfo.ProgressTaskListener() {
                public void progress(ProgressInfo progressInfo) {
                    UpdateTask.this.publishProgress(progressInfo);
                }
            };
        }

        /**
         * Returns 0 when cancelled or when the full-update status is not 1, 1 when done, and -1
         * for any exception. A partial mode that is skipped because its last run was recent also
         * returns 1.
         */
        protected Integer doInBackground(Void... voidArr) {
            try {
                if (isCancelled()) {
                    this.home.hideProgressPanel();
                    return Integer.valueOf(0);
                }
                APIResponse response;
                // One editor collects every timestamp change; in MODE_ALL it is applied once at
                // the end, after all sections were tried.
                SharedPreferences.Editor edit = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit();
                // -1 marks a section that has never been downloaded; these values are sent so the
                // server can reply with changes since each timestamp.
                long tsGafSchede = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("tsGafSchede", -1);
                long tsStatisticheAnnoCur = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("tsStatisticheAnnoCur", -1);
                long tsStatisticheAnniPassati = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("tsStatisticheAnniPassati", -1);
                long tsQuotazioni = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("tsQuotazioni", -1);
                long tsVf = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("tsVf", -1);
                long tsLastRunQuotazioni = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("tsLastRunQuotazioni", -1);
                long tsLastRunVf = this.home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getLong("tsLastRunVf", -1);
                Log.v("FP_MENU", "timestamp before update is " + tsGafSchede);
                if (this.mode == UpdateManager.MODE_ALL) {
                    // The same text is published before and after the request, with values -1 and
                    // 100.
                    publishProgress(new ProgressInfo[]{new ProgressInfo(R.string.download_schede, -1)});
                    response = BeldaRixAPIStatic.gafAggiornaTutto(tsGafSchede, tsStatisticheAnnoCur, tsStatisticheAnniPassati, tsQuotazioni, tsVf);
                    publishProgress(new ProgressInfo[]{new ProgressInfo(R.string.download_schede, 100)});
                    this.status = response.status;
                    this.message = response.msg;
                    if (this.status != 1) {
                        return Integer.valueOf(0);
                    }
                    JSONObject data = response.data;
                    JSONObject section = data.optJSONObject("schede");
                    if (section != null) {
                        JSONObject schedeCalciatori = section.optJSONObject("schede_calciatori");
                        JSONObject schedeClubs = section.optJSONObject("schede_clubs");
                        // Read before the DB writes; optLong gives 0 if the section has no
                        // timestamp.
                        long ts = section.optLong("tsGafSchede");
                        int schedeResult;
                        if (schedeCalciatori != null) {
                            schedeResult = this.dbManager.updateScCalciatori(schedeCalciatori, this.progressListener, tsGafSchede, this.forceRefresh);
                        } else {
                            schedeResult = -1;
                        }
                        if (schedeClubs != null) {
                            int clubsResult = this.dbManager.updateScClubs(schedeClubs, this.progressListener, tsGafSchede, this.forceRefresh);
                            if (schedeCalciatori == null || schedeResult != -1) {
                                schedeResult = clubsResult;
                            }
                        }
                        // schedeResult holds -1 when the players update failed, otherwise the clubs
                        // result when that block is present, otherwise the players result, otherwise
                        // -1. The schede timestamp advances only when schedeResult is not -1.
                        if (schedeResult != -1) {
                            edit.putLong("tsGafSchede", ts);
                            Log.v("FP_TIMESTAMPS", "GafSchede " + ts);
                        } else {
                            Log.v("FP_TIMESTAMPS", "Errore aggiornamento GafSchede");
                        }
                    }
                    publishProgress(new ProgressInfo[]{new ProgressInfo(R.string.aggiornamento_statistiche, -1)});
                    section = data.optJSONObject("statistiche_anno_cur");
                    if (section != null) {
                        // The stats timestamp advances only when updateStats returns 1, so after a
                        // failure the next request asks again from the old timestamp.
                        long ts = section.optLong("tsStatisticheAnnoCur");
                        if (this.dbManager.updateStats(section.optJSONObject("statistiche"), R.string.aggiornamento_statistiche_anno_corrente, this.progressListener) == 1) {
                            edit.putLong("tsStatisticheAnnoCur", ts);
                            Log.v("FP_TIMESTAMPS", "StatisticheAnnoCur " + ts);
                        } else {
                            Log.v("FP_TIMESTAMPS", "Errore aggiornamento StatisticheAnnoCur");
                        }
                    }
                    section = data.optJSONObject("statistiche_anni_passati");
                    if (section != null) {
                        long ts = section.optLong("tsStatisticheAnniPassati");
                        if (this.dbManager.updateStats(section.optJSONObject("statistiche"), R.string.aggiornamento_statistiche_anni_precedenti, this.progressListener) == 1) {
                            edit.putLong("tsStatisticheAnniPassati", ts);
                            Log.v("FP_TIMESTAMPS", "StatisticheAnniPassati " + ts);
                        } else {
                            Log.v("FP_TIMESTAMPS", "Errore aggiornamento StatisticheAnnoCur");
                        }
                    }
                    publishProgress(new ProgressInfo[]{new ProgressInfo(R.string.aggiornamento_quotazioni, -1)});
                    JSONObject quotazioni = data.optJSONObject("quotazioni");
                    if (quotazioni != null) {
                        long ts = quotazioni.optLong("tsQuotazioni");
                        // Besides the data timestamp, a success saves tsLastRunQuotazioni in
                        // seconds, which gates the MODE_QU_ONLY branch below.
                        if (this.dbManager.updateQuotazioni(quotazioni.optJSONObject("calciatori"), this.progressListener) == 1) {
                            edit.putLong("tsQuotazioni", ts);
                            edit.putLong("tsLastRunQuotazioni", System.currentTimeMillis() / 1000);
                            Log.v("FP_TIMESTAMPS", "Quotazioni " + ts);
                        } else {
                            Log.v("FP_TIMESTAMPS", "Errore aggiornamento Quotazioni");
                        }
                    }
                    publishProgress(new ProgressInfo[]{new ProgressInfo(R.string.aggiornamento_voti_beldarix, -1)});
                    section = data.optJSONObject("vfs");
                    if (section != null) {
                        long ts = section.optLong("tsVf");
                        // A success saves tsLastRunVf in seconds as well, which gates the
                        // MODE_VF_ONLY branch.
                        if (this.dbManager.updateVotiBeldarix(section.optJSONObject("schede_calciatori"), this.progressListener) == 1) {
                            edit.putLong("tsVf", ts);
                            edit.putLong("tsLastRunVf", System.currentTimeMillis() / 1000);
                            Log.v("FP_TIMESTAMPS", "VotiBeldarix " + ts);
                        } else {
                            Log.v("FP_TIMESTAMPS", "Errore aggiornamento VotiBeldarix");
                        }
                    }
                    // The cached count is set to 0 whichever sections succeeded; since it is no
                    // longer -1, the next count check calls the server only once 60 minutes have
                    // passed since tsLastRunUpdates.
                    edit.putInt("nUpdates", 0);
                    edit.apply();
                } else if (this.mode == UpdateManager.MODE_QU_ONLY && Utils.DateTime.minutesSpent(tsLastRunQuotazioni) > 360) {
                    Log.v("Quotazioni", "" + Utils.DateTime.minutesSpent(tsLastRunQuotazioni));
                    publishProgress(new ProgressInfo[]{new ProgressInfo(R.string.aggiornamento_quotazioni, -1)});
                    // The response status is not checked here; data is used directly and any
                    // exception lands in the catch block as -1.
                    JSONObject data = BeldaRixAPIStatic.gafQuotazioni(tsQuotazioni).data;
                    long ts = data.optLong("tsQuotazioni");
                    if (this.dbManager.updateQuotazioni(data.optJSONObject("calciatori"), this.progressListener) == 1) {
                        edit.putLong("tsQuotazioni", ts);
                        edit.putLong("tsLastRunQuotazioni", System.currentTimeMillis() / 1000);
                        // In partial modes the editor is applied only on success, so a failure
                        // leaves every stored timestamp unchanged.
                        edit.apply();
                        Log.v("FP_TIMESTAMPS", "Quotazioni " + ts);
                    } else {
                        Log.v("FP_TIMESTAMPS", "Errore aggiornamento Quotazioni");
                    }
                } else if (this.mode == UpdateManager.MODE_VF_ONLY && Utils.DateTime.minutesSpent(tsLastRunVf) > 360) {
                    // Same 360-minute gate as the quotazioni branch, measured from tsLastRunVf.
                    publishProgress(new ProgressInfo[]{new ProgressInfo(R.string.aggiornamento_voti_beldarix, -1)});
                    JSONObject data = BeldaRixAPIStatic.gafVotiBeldarix(tsVf).data;
                    long ts = data.optLong("tsVf");
                    if (this.dbManager.updateVotiBeldarix(data.optJSONObject("schede_calciatori"), this.progressListener) == 1) {
                        edit.putLong("tsVf", ts);
                        edit.putLong("tsLastRunVf", System.currentTimeMillis() / 1000);
                        edit.apply();
                        Log.v("FP_TIMESTAMPS", "VotiBeldarix " + ts);
                    } else {
                        Log.v("FP_TIMESTAMPS", "Errore aggiornamento VotiBeldarix");
                    }
                }
                return Integer.valueOf(1);
            } catch (Exception e) {
                Log.v("UpdatePlayersTask", "catch block");
                e.printStackTrace();
                return Integer.valueOf(-1);
            }
        }

        protected void onPreExecute() {
            this.home.showProgressPanel();
        }

        /**
         * A cancelled task only hides the panel: no message, popup or observer update.
         */
        protected void onPostExecute(Integer num) {
            if (isCancelled()) {
                this.home.hideProgressPanel();
                return;
            }
            // Maps the result to a string id: 0 gives no_aggiornamenti, 1 gives
            // operazione_completata, and any other value gives errore_connessione.
            int messageId = num.intValue();
            if (messageId == 0) {
                messageId = R.string.no_aggiornamenti;
            } else if (messageId != 1) {
                messageId = R.string.errore_connessione;
            } else {
                messageId = R.string.operazione_completata;
            }
            if (this.mode == UpdateManager.MODE_ALL) {
                // The server message popup is shown only in full mode and never for status 2.
                if (this.message.length() > 0 && this.status != 2) {
                    Dialogs.Popup.getDialog(this.home, this.message).show();
                }
                if (num.intValue() == 1) {
                    try {
                        // Refreshes the unread counters after new data; if either read throws,
                        // both are set to 0 before GuidaData observers are told with argument 0.
                        GuidaData.getInstance().mScCalciatoreToRead = this.dbManager.getScCalciatoreToRead();
                        GuidaData.getInstance().mScClubToRead = this.dbManager.getScClubToRead();
                    } catch (Exception unused) {
                        GuidaData.getInstance().mScCalciatoreToRead = 0;
                        GuidaData.getInstance().mScClubToRead = 0;
                    }
                    GuidaData.getInstance().notifyObservers(Integer.valueOf(0));
                    // Clears the pending count, since a full update has just fetched everything
                    // the server offered.
                    UpdateManager.getInstance().mUpdates = 0;
                    UpdateManager.getInstance().notifyObservers();
                }
            }
            // The final message stays in the panel, with value -2, only for a full update while
            // the home is visible; every other case hides the panel.
            if (this.home.isVisible() && this.mode == UpdateManager.MODE_ALL) {
                this.home.updateProgressPanel(messageId, -2);
            } else {
                this.home.hideProgressPanel();
            }
        }

        protected void onProgressUpdate(ProgressInfo... progressInfoArr) {
            // Only the first ProgressInfo is shown; every publishProgress call here passes exactly
            // one.
            ProgressInfo progressInfo = progressInfoArr[0];
            this.home.updateProgressPanel(progressInfo.text, progressInfo.value);
        }
    }

    /**
     * execute uses AsyncTask's default serial executor, while doUpdate uses THREAD_POOL_EXECUTOR,
     * so a long update does not hold back these checks.
     */
    public static void doCheckAppVersion(BeldaRixHome home, int platform) {
        checkAppVersionTask = new CheckAppVersionTask(home, platform);
        checkAppVersionTask.execute(new Void[0]);
    }

    public static void doCheckUpdate(BeldaRixHome home, TaskListener listener) {
        checkUpdatesTask = new CheckUpdatesTask(home, listener);
        checkUpdatesTask.execute(new Void[0]);
    }

    public static void doUpdate(BeldaRixHome home, int mode, boolean forceRefresh, boolean z2) {
        // A new task starts when none exists or the previous one is pending or finished; a call
        // made while one is running is dropped together with its mode and flags.
        if (updateTask == null || updateTask.getStatus() != AsyncTask.Status.RUNNING) {
            updateTask = new UpdateTask(home, mode, forceRefresh, z2);
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Returns true when the installed versionCode is above the saved lastRunVersionCode. Example:
     * saved 41, installed 42 starts a forced full update if no UpdateTask was created yet in this
     * process, saves 42 and returns true; the next call returns false. A failed package lookup
     * returns false without saving.
     */
    public static boolean doUpdateDatabase(BeldaRixHome home) {
        boolean newVersion = true;
        SharedPreferences sharedPreferences = home.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        try {
            PackageInfo packageInfo = home.getPackageManager().getPackageInfo(home.getPackageName(), PackageManager.GET_META_DATA);
            if (sharedPreferences.getLong("lastRunVersionCode", 0) >= packageInfo.versionCode) {
                newVersion = false;
            } else {
                if (updateTask == null) {
                    doUpdate(home, MODE_ALL, true, false);
                }
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Saved whether or not an update was started, so the forced full update is tried
                // at most once per new version.
                edit.putLong("lastRunVersionCode", packageInfo.versionCode);
                edit.apply();
            }
            return newVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Observable.notifyObservers does nothing unless the changed flag is set, so setChanged is
     * needed first; the superclass clears the flag after notifying.
     */
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
