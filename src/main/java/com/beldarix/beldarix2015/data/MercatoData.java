/*
 * Holds the transfer-market state for one selected team in a lazily created singleton that UI
 * observers watch. It fills that state from the local database for local leagues and from the
 * league API for remote ones. doGetRose and doGetGestioneMovimenti choose the source with
 * mSquadra.isLocal(). A remote load first applies any cached JSON, then runs an AsyncTask whose
 * result is applied to the same fields and written back to the cache. Buying and selling either
 * write straight to the DB, post a single movement, or queue into mCarrello, depending on the
 * league's tipoAcquisti. mSquadra must be set before calling any static method that reads it.
 */
package com.beldarix.beldarix2015.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.guida.SchedeFilter;
import com.beldarix.beldarix2015.model.mercato.MercatoCarrello;
import com.beldarix.beldarix2015.model.mercato.MercatoLega;
import com.beldarix.beldarix2015.model.mercato.MercatoMySquadra;
import com.beldarix.beldarix2015.model.mercato.MercatoRegole;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.interfaces.DialogInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observers receive one of the int codes below as the notification argument, so each observer can
 * tell which part of the state changed.
 */
public class MercatoData extends Observable {
    private static final String TAG = MercatoData.class.toString();

    // API Calls
    private static RoseTask roseTask;
    /**
     * Each field keeps the most recently started task of its kind; starting a new request of that
     * kind replaces the reference.
     */
    private static GestioneMovimentiTask gestioneMovimentiTask;
    private static SaveMovementsTask saveMovementsTask;
    private static ExportTask exportTask;

    // Header Fields
    public MercatoLega mLega;
    /**
     * mLega is replaced by a new object on every load, so references taken earlier keep the old
     * league. mMySquadra is rebuilt for local loads but filled in place for remote ones.
     */
    public MercatoMySquadra mMySquadra;

    // Other Fields
    public MercatoRegole mRegole;
    /**
     * Queues purchases and sales when the league does not apply them one by one; it is cleared
     * after a successful save.
     */
    public MercatoCarrello mCarrello;

    // Calciatori
    public Vector<SchedaCalciatore> mSvincolati;
    /**
     * Ids of the players that can be bought in a remote league, read from
     * "nid_calciatori_acquistabili". They restrict both the available-players query and the random
     * draw.
     */
    public Integer[] mSvincolatiIds;
    /**
     * Five rows, indexed by the numeric keys of "nidPerRuoloCustom". A row with no key in the
     * response stays an empty array.
     */
    public Integer[][] mRuoliCustomIds;

    // Squadre & Rose
    public Vector<Squadra> mSquadre;
    /**
     * Roster of each team, keyed by the team id. The keys match the ids in mSquadre, where remote
     * loads put the user's own team first.
     */
    public HashMap<Long, Vector<Calciatore>> mRose;

    // Other
    public boolean mWarning;
    /**
     * Team whose market is shown. It decides local versus remote loading and supplies the league
     * id that keys the draw preferences, and its id keys the cache entries.
     */
    public Squadra mSquadra;
    /**
     * Filter applied when refilling mSvincolati; setRuolo changes its role.
     */
    public SchedeFilter mFilter;
    public long SelectedSquadraId;

    /**
     * Space-separated ids missing from the local DB, each followed by a space, for example "12 40
     * ".
     */
    public String mWarningIDs;

    /**
     * Notification codes: PLAYERS after mSvincolati is refilled, MOVIMENTI after teams and rosters
     * are reloaded, FILTER after a role change, CARRELLO after a cart addition, ASSEGNAZIONE after
     * a save or a local purchase.
     */
    public static final int PLAYERS = 0;
    public static final int MOVIMENTI = 1;
    public static final int FILTER = 2;
    public static final int CARRELLO = 3;
    public static final int ACQUISTA = 4;
    public static final int ASSEGNAZIONE = 5;

    private static MercatoData instance = null;

    /**
     * Builds the instance on the first call. After reset() the next call starts again from an
     * empty state.
     */
    public static MercatoData getInstance() {
        if (instance == null)
            instance = new MercatoData();
        return instance;
    }

    /**
     * Starts every structure empty rather than null, so screens can read them before any load.
     * mRuoliCustomIds gets five empty rows so role indexes 0-4 are valid from the start.
     */
    public MercatoData() {
        mLega = new MercatoLega();
        mMySquadra = new MercatoMySquadra();
        mRegole = new MercatoRegole();
        mCarrello = new MercatoCarrello();
        mSvincolati = new Vector<>();
        mSvincolatiIds = new Integer[0];
        mRuoliCustomIds = new Integer[5][0];
        mSquadre = new Vector<>();
        mRose = new HashMap<>();
        mFilter = new SchedeFilter(0);
        SelectedSquadraId = 0;

        mWarningIDs = "";
    }

    /**
     * Sends a JSON snapshot of the current market to the user export endpoint. On success it drops
     * the local league copy, reloads both league lists and offers to share the invite link.
     */
    private static class ExportTask extends AsyncTask<String, Void, APIResponse> {
        /**
         * Non-cancellable, indeterminate dialog shown from onPreExecute until onPostExecute.
         */
        private final MaterialDialog progressDialog;
        private BeldaRixHome home;
        private String exportData;

        public ExportTask(BeldaRixHome home) {
            this.home = home;
            progressDialog = new MaterialDialog.Builder(this.home)
                    .content(this.home.getString(R.string.export_in_corso))
                    .cancelable(false)
                    .progress(true, 0)
                    .build();
        }

        /**
         * Returns null when no snapshot could be built, and onPostExecute treats null as a
         * connection error.
         */
        protected APIResponse doInBackground(String... params) {
            APIResponse result;
            JSONObject data = new JSONObject();

            // exportData stays null when exportJSON threw in onPreExecute.
            if (exportData == null)
                return null;

            try {
                // The export uses a copy of the singleton's state taken on the UI thread.
                data = new JSONObject(exportData);
                result = BeldaRixAPIUser.exportLegaClient(UserData.getInstance(home).UserSessionInfo.user_id,
                        UserData.getInstance(home).UserSessionInfo.sess_id, data);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        /**
         * Status 0 means failure with a message, 2 means the session is no longer valid and the
         * user screen is opened, and 1 means the export succeeded.
         */
        protected void onPostExecute(APIResponse result) {
            progressDialog.dismiss();

            if (isCancelled())
                return;

            if (result != null) {
                // Unlike the other tasks, this one shows the server message only for status 0; the
                // success message goes into the dialog below instead.
                if (result.msg.length() > 0) {
                    if (result.status == 0) {
                        Dialogs.Popup.getDialog(home, result.msg).show();
                    }
                }

                if (result.status == 2) {
                    home.startUserActivity(true, true);
                    return;
                }

                if (result.status == 0) {
                    return;
                } else if (result.status == 1) {
                    String linkMsg = "";
                    try {
                        // If "msgLinkIscrizione" is missing, the exception is logged and the link
                        // shared later is the empty string.
                        linkMsg = result.data.getString("msgLinkIscrizione");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The local league copy is removed before the remote and local league lists
                    // are reloaded, so the reload no longer includes it.
                    DBManager.getInstance(home).removeLcLega(MercatoData.getInstance().mLega.toLcLegaID());

                    LegheData.doGetLgSquadre(home, true, true);

                    LocalData.doGetLcSquadre(home);

                    // A final copy is needed because the anonymous listener below captures it.
                    final String link = linkMsg;
                    Dialogs.Popup.getDialogBuilder(home, home.getString(R.string.info), result.msg)
                            .setNegativeButton(R.string.not_now, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.invita_alla_lega, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    home.startShareIntent(link);
                                    dialog.dismiss();
                                }
                            }).build().show();
                }
            } else {
                Dialogs.Popup.getDialog(home, home.getString(R.string.errore_connessione)).show();
            }
        }

        /**
         * Runs on the UI thread, so the snapshot of the singleton is serialised before the
         * background work starts. If exportJSON throws, exportData stays null.
         */
        protected void onPreExecute() {
            progressDialog.show();
            try {
                exportData = MercatoData.getInstance().exportJSON().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a {"movimenti": ...} object built by doSalvaCarrello or by a single buy or sell.
     */
    private static class SaveMovementsTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        int userId;
        String sessionId;
        JSONObject movements;

        public SaveMovementsTask(BeldaRixHome home, int userId, String sessionId, JSONObject movements) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.movements = movements;
            this.home = home;
        }

        protected APIResponse doInBackground(String... params) {
            APIResponse result;
            result = BeldaRixAPILeague.postSalvaMovimenti(
                    userId,
                    sessionId,
                    movements
            );

            return result;
        }

        /**
         * On status 1 it starts a fresh remote reload, which skips the cache and shows the
         * overlay. It then empties the cart and notifies ASSEGNAZIONE at once, before that reload
         * has returned.
         */
        protected void onPostExecute(APIResponse result) {
            // The overlay is hidden before the cancel check so it never stays on screen.
            home.hideProgressOverlay();

            if (isCancelled())
                return;

            if (result != null) {
                // Any server message is shown unless the status is 2, so status 1 messages appear
                // as well as failures.
                if (result.msg.length() > 0) {
                    if (result.status != 2) {
                        Dialogs.Popup.getDialog(home, result.msg).show();
                    }
                }

                if (result.status == 2) {
                    home.startUserActivity(true, true);
                    return;
                }

                if (result.status == 0) {
                    return;
                } else if (result.status == 1) {
                    // Refresh Data
                    doGetGestioneMovimenti(home, true);

                    // Init carrello
                    MercatoData.getInstance().mCarrello.clear();
                    MercatoData.getInstance().notifyObservers(MercatoData.ASSEGNAZIONE);
                }
            } else {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }
        }

        protected void onPreExecute() {
            home.showProgressOverlay();
        }
    }

    /**
     * Fetches the full market state for squadraId: league, own team, all rosters, buyable ids,
     * custom roles and rules.
     */
    private static class GestioneMovimentiTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        int userId;
        String sessionId;
        long squadraId;
        /**
         * True shows a blocking overlay. False only spins the refresh button, which is used when
         * cached data is already on screen.
         */
        boolean showProgress;

        public GestioneMovimentiTask(BeldaRixHome home, int userId, String sessionId, long squadraId, boolean showProgress) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.squadraId = squadraId;
            this.showProgress = showProgress;
            this.home = home;
        }

        protected APIResponse doInBackground(String... identification) {
            APIResponse result;
            result = BeldaRixAPILeague.getGestioneMovimenti(
                    userId,
                    sessionId,
                    squadraId + ""
            );

            return result;
        }

        /**
         * The overlay or refresh-button state is undone before the cancel check, matching
         * whichever onPreExecute set.
         */
        protected void onPostExecute(APIResponse result) {
            if (showProgress)
                home.hideProgressOverlay();
            else
                home.setRefreshActionButtonState(false);

            if (isCancelled())
                return;

            if (result != null) {
                if (result.msg.length() > 0) {
                    if (result.status != 2) {
                        Dialogs.Popup.getDialog(home, result.msg).show();
                    }
                }

                if (result.status == 2) {
                    home.startUserActivity(true, true);
                    return;
                }

                if (result.status == 0) {
                    return;
                } else if (result.status == 1) {
                    JSONObject jobj = result.data;

                    try {
                        // The warning flag is true here, so missing-player warnings are raised
                        // only for fresh network data. The cache under "gm_" plus the team id is
                        // written only if applying succeeded, because a JSONException skips the
                        // write.
                        applyGestioneMovimentiJson(jobj, squadraId, home, true);
                        Utils.JSON.writeToCache(home, "asta", "gm_" + squadraId, jobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }
        }

        protected void onPreExecute() {
            if (showProgress)
                home.showProgressOverlay();
            else
                home.setRefreshActionButtonState(true);
        }
    }

    /**
     * Same flow as GestioneMovimentiTask, but for rosters only, cached under "rose_" plus the team
     * id. It leaves buyable ids and rules untouched.
     */
    private static class RoseTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        int userId;
        String sessionId;
        long squadraId;
        boolean showProgress;

        public RoseTask(BeldaRixHome home, int userId, String sessionId, long squadraId, boolean showProgress) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.squadraId = squadraId;
            this.showProgress = showProgress;
            this.home = home;
        }

        protected APIResponse doInBackground(String... identification) {
            APIResponse result;
            result = BeldaRixAPILeague.getRose(
                    userId,
                    sessionId,
                    squadraId + ""
            );

            return result;
        }

        protected void onPostExecute(APIResponse result) {
            if (showProgress)
                home.hideProgressOverlay();
            else
                home.setRefreshActionButtonState(false);

            if (isCancelled())
                return;

            if (result != null) {
                if (result.msg.length() > 0) {
                    if (result.status != 2) {
                        Dialogs.Popup.getDialog(home, result.msg).show();
                    }
                }

                if (result.status == 2) {
                    home.startUserActivity(true, true);
                    return;
                }

                if (result.status == 0) {
                    return;
                } else if (result.status == 1) {
                    JSONObject jobj = result.data;

                    try {
                        // Applied before caching, so a response that fails to parse is not stored.
                        applyRoseJson(jobj, squadraId, home);
                        Utils.JSON.writeToCache(home, "asta", "rose_" + squadraId, jobj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }
        }

        protected void onPreExecute() {
            if (showProgress)
                home.showProgressOverlay();
            else
                home.setRefreshActionButtonState(true);
        }
    }

    // Reset Data
    public static void reset() {
        // Only the reference is dropped; running tasks still call getInstance() and will create
        // and fill a new instance.
        instance = null;
    }

    // DB Methods

    public static Vector<SchedaCalciatore> doGetEstratti(BeldaRixHome home) {
        // Drawn player ids are kept in the "drawingPrefs" preferences under "estratti_" plus the
        // league id. A missing key gives "", and splitting that yields one empty entry for the DB
        // query.
        SharedPreferences sharedPref = home.getSharedPreferences("drawingPrefs", Activity.MODE_PRIVATE);
        String estratti = sharedPref.getString("estratti_" + getInstance().mSquadra.Lega.getID(), "");

        Vector<SchedaCalciatore> schede = new Vector<>();

        try {
            // Any DB failure shows a toast and returns the empty vector.
            schede = DBManager.getInstance(home).getScCalciatoriByIds(estratti.split(","), true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

        return schede;
    }

    public static int doGetTotalEstratti(BeldaRixHome home) {
        SharedPreferences sharedPref = home.getSharedPreferences("drawingPrefs", Activity.MODE_PRIVATE);
        String estratti = sharedPref.getString("estratti_" + getInstance().mSquadra.Lega.getID(), "");

        // Needed because "".split(",") returns one element, not zero. For example, "9, 4" gives 2.
        if (estratti.length() == 0)
            return 0;

        return estratti.split(",").length;
    }

    /**
     * Rebuilds the list without index pos, joining the kept entries with ",". With "9, 4, 2" the
     * entries are "9", " 4" and " 2"; for pos 1 the result is "9, 2". A pos outside the range
     * keeps every entry, and the method returns true in every case.
     */
    public static boolean doRemoveEstratto(BeldaRixHome home, int pos) {
        SharedPreferences sharedPref = home.getSharedPreferences("drawingPrefs", Activity.MODE_PRIVATE);
        Squadra squadra = getInstance().mSquadra;
        String estratti = sharedPref.getString("estratti_" + squadra.Lega.getID(), "");

        String[] entries = estratti.split(",");

        String newest = "";
        for (int i = 0; i < entries.length; i++) {
            if (i != pos) {
                if (newest.length() > 0)
                    newest += ",";
                newest += entries[i];
            }
        }

        sharedPref.edit().putString("estratti_" + squadra.Lega.getID(), newest).apply();

        return true;
    }

    /**
     * Returns the draw count together with the drawn player, or null when nothing was found or the
     * DB failed; in that case the stored list and count are unchanged.
     */
    public static Pair<Integer, SchedaCalciatore> doEstraiRandom(BeldaRixHome home, int role) {
        SharedPreferences sharedPref = home.getSharedPreferences("drawingPrefs", Activity.MODE_PRIVATE);
        Squadra squadra = getInstance().mSquadra;
        String estratti = sharedPref.getString("estratti_" + squadra.Lega.getID(), "");

        SchedaCalciatore scheda = null;
        try {
            // A local league draws from its own league's players. A remote league restricts the
            // draw to mSvincolatiIds and the custom role lists. Both exclude the ids already
            // drawn.
            if (squadra.isLocal()) {
                scheda = DBManager.getInstance(home).getScCalciatoreRandomOfLeague(role, squadra.Lega.getID(), estratti);
            } else {
                scheda = DBManager.getInstance(home).getScCalciatoreRandom(
                        Utils.joinStringArray(MercatoData.getInstance().mSvincolatiIds, ","),
                        estratti,
                        role,
                        MercatoData.getInstance().mRuoliCustomIds
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
        }

        if (scheda != null) {
            // The new id is put first with ", ". For example, "4" plus a draw of 9 becomes "9, 4",
            // and the count returned below is 2.
            estratti = scheda.getId() + (estratti.length() > 0 ? ", " : "") + estratti;
            sharedPref.edit().putString("estratti_" + squadra.Lega.getID(), estratti).apply();
        }

        return new Pair<>(estratti.length() == 0 ? 0 : estratti.split(",").length, scheda);
    }

    public static void doResetEstrazione(BeldaRixHome home) {
        SharedPreferences sharedPref = home.getSharedPreferences("drawingPrefs", Activity.MODE_PRIVATE);
        Squadra squadra = getInstance().mSquadra;
        // Removing the key makes later reads fall back to "", which counts as zero draws.
        sharedPref.edit().remove("estratti_" + squadra.Lega.getID()).apply();
    }

    /**
     * Empties mSvincolati and lets the DB refill the same vector through mFilter. PLAYERS is sent
     * only when the fill succeeds.
     */
    public static void doGetCalciatoriDisponibili(Activity activity) {
        Squadra squadra = getInstance().mSquadra;

        try {
            getInstance().mSvincolati.clear();

            if (squadra.isLocal()) {
                DBManager.getInstance(activity).fillAvailablePlayersOfLeague(
                        squadra.Lega.getID(),
                        getInstance().mFilter,
                        getInstance().mSvincolati
                );
            } else {
                DBManager.getInstance(activity).fillAvailablePlayers(
                        getInstance().mSvincolatiIds,
                        getInstance().mRuoliCustomIds,
                        getInstance().mFilter,
                        getInstance().mSvincolati
                );
            }

            getInstance().notifyObservers(PLAYERS);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.errore_database, Toast.LENGTH_LONG).show();
        }
    }

    // Asta Locale Methods

    public static void doGetRose(BeldaRixHome home, boolean refresh) {
        Squadra squadra = getInstance().mSquadra;

        if (squadra.isLocal())
            loadGestioneMovimentiLocal(home);
        else
            loadRoseRemote(home, refresh);
    }

    public static void doGetGestioneMovimenti(BeldaRixHome home, boolean refresh) {
        Squadra squadra = getInstance().mSquadra;

        if (squadra.isLocal())
            loadGestioneMovimentiLocal(home);
        else
            loadGestioneMovimentiRemote(home, refresh);
    }

    /**
     * Runs synchronously on the calling thread and reads everything from the DB. The refresh
     * button spins while it runs.
     */
    private static void loadGestioneMovimentiLocal(BeldaRixHome home) {
        home.setRefreshActionButtonState(true);

        getInstance().mSquadre.clear();
        getInstance().mRose.clear();

        try {
            DBManager db = DBManager.getInstance(home);

            Squadra squadra = getInstance().mSquadra;

            // Read Lega
            getInstance().mLega = db.getAstaLegaByID(squadra.Lega.getID());

            // Read mMySquadra
            getInstance().mMySquadra = new MercatoMySquadra();
            // The user's purchase slots come from mLega.total().
            getInstance().mMySquadra.nAcquistiRight = getInstance().mLega.total();

            // Read Squadre & Rose
            for (Squadra s : db.getLcSquadre(squadra.Lega.getID())) {
                getInstance().mRose.put(s.getID(), db.getFantaPlayersOfFantaTeam(s.getID()));
                s.Lega = getInstance().mLega;
                // Remaining credits are the league budget minus what the team has spent; for
                // example, 500 minus 320 leaves 180.
                s.crediti = getInstance().mLega.credits - db.getCreditiSpesiInTeam(s.getID());
                getInstance().mSquadre.add(s);

                // For the user's own team, the remaining purchases are the sum of its four
                // per-role counts.
                if (s.getID() == squadra.getID())
                    getInstance().mMySquadra.nAcquistiLeft = s.portieri + s.difensori + s.centrocampisti + s.attaccanti;
            }

            // Read Rules
            getInstance().mRegole.toLocal();

            // Notify Observers
            getInstance().notifyObservers(MOVIMENTI);

            home.setRefreshActionButtonState(false);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure mSquadre and mRose stay cleared, because they were emptied before the try
            // block.
            home.setRefreshActionButtonState(false);
            Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
        }
    }

    // Asta Remota Methods

    private static void loadGestioneMovimentiRemote(BeldaRixHome home, boolean refresh) {
        Squadra squadra = getInstance().mSquadra;
        // Guards direct calls, since the dispatcher already routes local leagues elsewhere.
        if (squadra.isLocal())
            return;

        boolean progress = true;
        // Without refresh, the cached response is shown first, with warnings off, and the network
        // request still runs afterwards.
        if (!refresh) {
            JSONObject jobj = Utils.JSON.readFromCache(home, "asta", "gm_" + squadra.getID());
            if (jobj != null)
                try {
                    applyGestioneMovimentiJson(jobj, squadra.getID(), home, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            // A cache hit turns the overlay off, so the request only spins the refresh button over
            // the data already shown.
            progress = jobj == null;
        }

        gestioneMovimentiTask = new GestioneMovimentiTask(home, UserData.getInstance(home).UserSessionInfo.user_id,
                UserData.getInstance(home).UserSessionInfo.sess_id, squadra.getID(), progress);
        gestioneMovimentiTask.execute();
    }

    /**
     * Same cache-then-network flow as loadGestioneMovimentiRemote, using the "rose_" cache entry
     * and RoseTask.
     */
    private static void loadRoseRemote(BeldaRixHome home, boolean refresh) {
        Squadra squadra = getInstance().mSquadra;
        if (squadra.isLocal())
            return;

        boolean progress = true;
        if (!refresh) {
            JSONObject jobj = Utils.JSON.readFromCache(home, "asta", "rose_" + squadra.getID());
            if (jobj != null)
                try {
                    applyRoseJson(jobj, squadra.getID(), home);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            progress = jobj == null;
        }

        roseTask = new RoseTask(home, UserData.getInstance(home).UserSessionInfo.user_id,
                UserData.getInstance(home).UserSessionInfo.sess_id, squadra.getID(), progress);
        roseTask.execute();
    }

    /**
     * Requires the keys "lega", "mySquadra", "squadre", "nid_calciatori_acquistabili" and
     * "regole"; "nidPerRuoloCustom" is optional. A missing required key throws after the earlier
     * fields have already been replaced.
     */
    private static void applyGestioneMovimentiJson(JSONObject jobj, long my_team_id, BeldaRixHome home, boolean warning) throws JSONException {
        if (jobj != null) {
            // IDs of the players known to the local DB
            boolean localCheck = true;
            Vector<SchedaCalciatore> schede;
            try {
                // If reading the DB ids fails, the method returns before clearing anything and no
                // observer is notified.
                schede = DBManager.getInstance(home).getScCalciatoriIDs();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
                return;
            }

            // Init Structures
            getInstance().mRuoliCustomIds = new Integer[5][0];
            getInstance().mSquadre.clear();
            getInstance().mRose.clear();

            // Read Lega
            getInstance().mLega = MercatoLega.fromJSON(jobj.getJSONObject("lega"));
            getInstance().mLega.my_team_id = my_team_id;

            // Read mMySquadra
            getInstance().mMySquadra.fromJSON(jobj.getJSONObject("mySquadra"));

            // Read Squadre & Rose
            JSONArray jarr = jobj.getJSONArray("squadre");
            JSONArray jarrS;
            JSONObject jobjS;

            String ids = "";
            boolean warn = false;
            for (int i = 0; i < jarr.length(); i++) {
                jobjS = jarr.getJSONObject(i);
                Squadra squadra = Squadra.fromJSON(jobjS.getJSONObject("squadra"));
                squadra.Lega = getInstance().mLega;

                jarrS = jobjS.getJSONArray("calciatori_squadra");
                Calciatore calciatore;
                Vector<Calciatore> rosa = new Vector<>();
                for (int j = 0; j < jarrS.length(); j++) {
                    calciatore = Calciatore.fromJSON(jarrS.getJSONObject(j));

                    squadra.updateRuoli(calciatore.id_ruolo);

                    rosa.add(calciatore);

                    if (localCheck) {
                        // The lookup wraps the bare id in a new SchedaCalciatore, so it relies on
                        // SchedaCalciatore equality matching by id.
                        if (!schede.contains(new SchedaCalciatore(calciatore.getId()))) {
                            ids += calciatore.getId() + " ";
                            warn = true;
                            Log.v("AAAA1", calciatore.getId() + " " + calciatore.calciatore + " (rose) non esiste nel DB locale");
                        }
                    }
                }

                // The user's own team is put at index 0 so it is listed first.
                if (squadra.getID() == my_team_id)
                    getInstance().mSquadre.add(0, squadra);
                else
                    getInstance().mSquadre.add(squadra);

                // A team id that appears twice replaces the earlier roster in mRose, while both
                // teams stay in mSquadre.
                getInstance().mRose.put(squadra.getID(), rosa);
            }

            // Read Svincolati ID
            jarr = jobj.getJSONArray("nid_calciatori_acquistabili");
            getInstance().mSvincolatiIds = new Integer[jarr.length()];
            for (int i = 0; i < jarr.length(); i++) {
                Integer cid = jarr.getInt(i);
                getInstance().mSvincolatiIds[i] = cid;

                // Local Check
                if (localCheck) {
                    if (!schede.contains(new SchedaCalciatore(cid.intValue()))) {
                        ids += cid + " ";
                        warn = true;
                        Log.v("AAAA2", cid + " (svincolato) non esiste nel DB locale");
                    }
                }
            }

            // Read Custom Ruoli IDs
            JSONObject customRuoli = jobj.optJSONObject("nidPerRuoloCustom");
            if (customRuoli != null) {
                Iterator i = customRuoli.keys();
                String key;
                JSONArray values;
                while (i.hasNext()) {
                    key = (String) i.next();
                    values = customRuoli.optJSONArray(key);

                    getInstance().mRuoliCustomIds[Integer.parseInt(key)] = new Integer[values.length()];
                    for (int j = 0; j < values.length(); j++) {
                        Integer cid = values.getInt(j);
                        getInstance().mRuoliCustomIds[Integer.parseInt(key)][j] = cid;
                    }
                }
            }

            // Rules
            getInstance().mRegole.fromJSON(jobj.getJSONObject("regole"));

            // Notify Observers
            getInstance().mWarning = warn && warning;
            getInstance().mWarningIDs = ids;
            getInstance().notifyObservers(MOVIMENTI);
        }
    }

    /**
     * Same parsing as applyGestioneMovimentiJson without the buyable ids, custom roles, rules or
     * DB check. mRuoliCustomIds is still reset to five empty rows.
     */
    private static void applyRoseJson(JSONObject jobj, long my_team_id, BeldaRixHome home) throws JSONException {
        // Init Structures
        getInstance().mRuoliCustomIds = new Integer[5][0];
        getInstance().mSquadre.clear();
        getInstance().mRose.clear();

        // Read Lega
        getInstance().mLega = MercatoLega.fromJSON(jobj.getJSONObject("lega"));
        getInstance().mLega.my_team_id = my_team_id;

        // Read mMySquadra
        getInstance().mMySquadra.fromJSON(jobj.getJSONObject("mySquadra"));

        // Read Squadre & Rose
        JSONArray jarr = jobj.getJSONArray("squadre");
        JSONArray jarrS;
        JSONObject jobjS;
        for (int i = 0; i < jarr.length(); i++) {
            jobjS = jarr.getJSONObject(i);
            Squadra squadra = Squadra.fromJSON(jobjS.getJSONObject("squadra"));
            squadra.Lega = getInstance().mLega;

            jarrS = jobjS.getJSONArray("calciatori_squadra");
            Calciatore calciatore;
            Vector<Calciatore> rosa = new Vector<>();
            for (int j = 0; j < jarrS.length(); j++) {
                calciatore = Calciatore.fromJSON(jarrS.getJSONObject(j));

                squadra.updateRuoli(calciatore.id_ruolo);

                rosa.add(calciatore);
            }

            if (squadra.getID() == my_team_id)
                getInstance().mSquadre.add(0, squadra);
            else
                getInstance().mSquadre.add(squadra);

            getInstance().mRose.put(squadra.getID(), rosa);
        }

        // Notify Observers
        getInstance().notifyObservers(MOVIMENTI);
    }

    /**
     * If carrello.toJSON throws, the exception is logged and the task posts an object without
     * "movimenti".
     */
    public static void doSalvaCarrello(BeldaRixHome home, MercatoCarrello carrello, Squadra squadra) {
        JSONObject data = new JSONObject();

        try {
            data.put("movimenti", carrello.toJSON(squadra.getID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MercatoData.saveMovementsTask = new SaveMovementsTask(
                home,
                UserData.getInstance(home).UserSessionInfo.user_id,
                UserData.getInstance(home).UserSessionInfo.sess_id,
                data
        );

        MercatoData.saveMovementsTask.execute();
    }

    /**
     * tipoAcquisti 1 applies each purchase at once, locally or on the server; any other value
     * queues it in the cart.
     */
    public static void doAcquistaCalciatore(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        if (getInstance().mLega.tipoAcquisti == 1) {
            if (getInstance().mSquadra.isLocal()) {
                acquistaCalciatoreLocal(home, calc, squadra, prezzo);
            } else {
                doAcquistaCalciatoreRemote(home, calc, squadra, prezzo);
            }
        } else {
            doAcquistaCalciatoreCarrello(home, calc, squadra, prezzo);
        }
    }

    public static void doAcquistaCalciatoreCarrello(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        // The cart returns 0 on success, 1 for too few credits, 2 for the purchase limit, 3 for
        // the role limit and 4 for an error. Any other code gives no feedback.
        int code = MercatoCarrello.acquistaCalciatore(calc, prezzo, squadra, getInstance());

        switch (code) {
            case 0:
                Toast.makeText(home, R.string.aggiunto_al_carrello_acquisti, Toast.LENGTH_SHORT).show();
                getInstance().notifyObservers(MercatoData.CARRELLO);
                break;
            case 1:
                Toast.makeText(home, R.string.crediti_insuff, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(home, R.string.raggiunto_limite_acquisti, Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(home, R.string.raggiunto_limite_ruolo, Toast.LENGTH_LONG).show();
                break;
            case 4:
                Toast.makeText(home, R.string.errore, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Builds {"movimenti": {team: {"acquisti": {player: price}}}} with every key and value as a
     * string. For example, team 12, player 345 and price 20 give
     * {"movimenti":{"12":{"acquisti":{"345":"20"}}}}.
     */
    public static void doAcquistaCalciatoreRemote(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        JSONObject data = new JSONObject();
        try {
            JSONObject movimenti = new JSONObject();
            JSONObject acquisti = new JSONObject();
            acquisti.put(calc.getId() + "", prezzo + "");

            JSONObject squadre = new JSONObject();
            squadre.put("acquisti", acquisti);

            movimenti.put(squadra.getID() + "", squadre);

            data.put("movimenti", movimenti);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MercatoData.saveMovementsTask = new SaveMovementsTask(
                home,
                UserData.getInstance(home).UserSessionInfo.user_id,
                UserData.getInstance(home).UserSessionInfo.sess_id,
                data
        );

        MercatoData.saveMovementsTask.execute();
    }

    /**
     * The data is reloaded only after a successful DB write, but ASSEGNAZIONE and the DB result
     * message are sent either way.
     */
    private static void acquistaCalciatoreLocal(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        DBManager.DBCode dbCode = DBManager.getInstance(home).acquistaCalciatore(calc, squadra, prezzo);
        if (dbCode == DBManager.DBCode.ESuccessfull) {
            // Refresh Data
            doGetGestioneMovimenti(home, false);
        }

        getInstance().notifyObservers(MercatoData.ASSEGNAZIONE);
        Toast.makeText(home, dbCode.msg, Toast.LENGTH_LONG).show();
    }

    public static void doCediCalciatore(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        if (getInstance().mLega.tipoAcquisti == 1) {
            if (getInstance().mSquadra.isLocal()) {
                cediCalciatoreLocal(home, calc, squadra, prezzo);
            } else {
                cediCalciatoreRemote(home, calc, squadra, prezzo);
            }
        } else {
            doCediCalciatoreCarrello(home, calc, squadra, prezzo);
        }
    }

    public static void doCediCalciatoreCarrello(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        // Only code 0 gets a toast and a CARRELLO notification; other codes return silently.
        int code = MercatoCarrello.cediCalciatore(calc, prezzo, getInstance());

        switch (code) {
            case 0:
                Toast.makeText(home, R.string.aggiunto_al_carrello_cessioni, Toast.LENGTH_SHORT).show();
                getInstance().notifyObservers(MercatoData.CARRELLO);
                break;
        }
    }

    /**
     * Passes mLega to the DB call. There is no direct notification here; a successful sale reaches
     * observers through the reload's MOVIMENTI.
     */
    private static void cediCalciatoreLocal(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        DBManager.DBCode dbCode = DBManager.getInstance(home).cediCalciatore(calc, getInstance().mLega, squadra, prezzo);
        if (dbCode == DBManager.DBCode.ESuccessfull) {
            // Refresh Data
            doGetGestioneMovimenti(home, false);
        }

        Toast.makeText(home, dbCode.msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Same message shape as a remote purchase, with "cessioni" in place of "acquisti".
     */
    private static void cediCalciatoreRemote(BeldaRixHome home, Calciatore calc, Squadra squadra, int prezzo) {
        JSONObject data = new JSONObject();
        try {
            JSONObject movimenti = new JSONObject();
            JSONObject cessioni = new JSONObject();
            cessioni.put(calc.getId() + "", prezzo + "");

            JSONObject squadre = new JSONObject();
            squadre.put("cessioni", cessioni);

            movimenti.put(squadra.getID() + "", squadre);

            data.put("movimenti", movimenti);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MercatoData.saveMovementsTask = new SaveMovementsTask(
                home,
                UserData.getInstance(home).UserSessionInfo.user_id,
                UserData.getInstance(home).UserSessionInfo.sess_id,
                data
        );

        MercatoData.saveMovementsTask.execute();
    }

    // Core Methods

    public static void setRuolo(int ruolo) {
        // Changes the shared filter in place and only notifies; mSvincolati is refilled later by
        // doGetCalciatoriDisponibili.
        MercatoData.getInstance().mFilter.setRuolo(ruolo);
        MercatoData.getInstance().notifyObservers(MercatoData.FILTER);
    }

    // Request Export
    public static void doExport(BeldaRixHome home) {
        // The snapshot is taken when the task starts, in ExportTask.onPreExecute.
        exportTask = new ExportTask(home);
        exportTask.execute();
    }

    // JSON Converter

    public JSONObject exportJSON() throws JSONException {
        // Lists the teams in mSquadre order, each with its roster from mRose; a team with no mRose
        // entry passes null as its roster.
        JSONObject root = new JSONObject();

        root.put("lega", MercatoLega.exportJSON(mLega));

        JSONArray squadreJarr = new JSONArray();
        for (Squadra squadra : mSquadre) {
            squadreJarr.put(Squadra.exportJSON(squadra, mRose.get(squadra.getID())));
        }

        root.put("squadre", squadreJarr);

        return root;
    }

    @Override
    public void notifyObservers(Object data) {
        // java.util.Observable delivers only when the changed flag is set, so setting it here
        // makes every notifyObservers call reach the observers.
        setChanged();
        super.notifyObservers(data);
    }
}
