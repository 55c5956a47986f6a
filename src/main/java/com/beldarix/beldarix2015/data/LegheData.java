/*
 * Keeps one shared store of the signed-in user's teams and a paged list of league cards, and runs
 * the background server calls that fill or change them. Each static do* method builds a new
 * AsyncTask, stores it in a static field and executes it; the task calls the league or user API
 * off the main thread and handles the APIResponse on the main thread. Most handlers follow one
 * status convention: a non-empty message is shown in a popup, status 2 opens the user activity,
 * status 0 stops, and status 1 applies the data. Tasks that change a team end with a forced team
 * reload, which rewrites the cache and notifies observers.
 */
package com.beldarix.beldarix2015.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.leghe.LegheCard;
import com.beldarix.beldarix2015.model.leghe.LegheFilter;
import com.beldarix.beldarix2015.util.Utils;

import java.io.File;
import java.util.Iterator;
import java.util.Observable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observable singleton; views observe it and are notified after Teams or Leghe is rebuilt.
 */
public class LegheData extends Observable {

    //singleton
    private static LegheData instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static LegheData getInstance() {
        if(instance ==null){
            instance = new LegheData();
        }
        return instance;
    }

    /**
     * The user's teams, cleared and refilled as a whole by updateTeams; utenteIscritto scans it.
     */
    public Vector<Squadra> Teams = new Vector<>();
    public LegheFilter Filter = new LegheFilter();
    /**
     * League cards accumulated page by page: a load at offset 0 replaces the list, any other
     * offset appends to it.
     */
    public Vector<LegheCard> Leghe = new Vector<>();
    public long tsNow;

    /**
     * Observable only delivers notifications when its changed flag is set, so setting it here
     * makes every call reach observers, even when the data did not change.
     */
    @Override
    public void notifyObservers() {
        this.setChanged();
        super.notifyObservers();
    }

    /**
     * One reference per task kind; each do* call replaces the stored reference, and an earlier
     * task of the same kind keeps running.
     */
    private static LoadLegheTask loadLeghe;
    private static LoadSquadreTask loadSquadreTask;
    private static SubscribeSquadraTask subscribeSquadraTask;
    private static RemoveGestoreTask removeGestoreTask;
    private static RemoveSquadraTask removeSquadraTask;
    private static UploadStemmaTask uploadStemmaTask;
    private static InvitoLegaTask invitoLegaTask;
    private static ChatLegaTask chatLegaTask;
    private static SaveMercatoDefaultTask saveMercatoDefaultTask;

    /**
     * Asks the server for the league invitation text; on success the task opens a share intent
     * with it.
     */
    public static void doGetInvitoLega(BeldaRixActivity activity, long ID_Lega){
        invitoLegaTask = new InvitoLegaTask(activity, ID_Lega);
        invitoLegaTask.execute();
    }

    /**
     * Asks the server for the league chat; on success the task opens either an in-app web dialog
     * or an external view of a URL.
     */
    public static void doGetChatLega(BeldaRixHome activity, long ID_Lega){
        chatLegaTask = new ChatLegaTask(activity, ID_Lega);
        chatLegaTask.execute();
    }

    /**
     * Deletes a team on the server, then forces a reload of Teams so the list and the cache
     * reflect the removal.
     */
    public static void doEliminaSquadra(BeldaRixHome activity, JSONObject squadra){
        removeSquadraTask = new RemoveSquadraTask(activity, squadra);
        removeSquadraTask.execute();
    }

    /**
     * Removes a manager from a team on the server, then forces a reload of Teams.
     */
    public static void doEliminaGestore(BeldaRixHome activity, JSONObject squadra){
        removeGestoreTask = new RemoveGestoreTask(activity, squadra);
        removeGestoreTask.execute();
    }

    /**
     * User id and session id are read here, on the caller's thread, when the task is created,
     * whereas the other tasks read them later in doInBackground.
     */
    public static void doSaveMercatoDefault(BeldaRixHome activity, long ID_Lega, int mercatoDefault, APIListener listener){
        saveMercatoDefaultTask = new SaveMercatoDefaultTask(activity, UserData.getInstance(activity).UserSessionInfo.user_id, UserData.getInstance(activity).UserSessionInfo.sess_id, ID_Lega, mercatoDefault, listener);
        saveMercatoDefaultTask.execute();
    }

    /**
     * Registers a new team on the server; on success Teams is reloaded from the server, bypassing
     * the cache.
     */
    public static void doIscriviSquadraNuova(BeldaRixHome activity, JSONObject squadra){
        subscribeSquadraTask = new SubscribeSquadraTask(activity, squadra);
        subscribeSquadraTask.execute();
    }

    /**
     * Loads the user's teams, serving them from the per-user cache when it is still valid and
     * otherwise fetching them from the server; showProgress controls the progress indicator.
     */
    public static void doGetLgSquadre(BeldaRixActivity activity, boolean forceReload, boolean showProgress){
        // With forceReload set, the cache is skipped entirely and the server is always queried.
        boolean loaded = !forceReload;

        if(loaded) {
            //controllo valid cache
            JSONObject data = Utils.JSON.readFromCache(activity, "leagues_202324", "squadre" + UserData.getInstance(activity).UserSessionInfo.user_id);
            if (data != null) {
                try {
                    // Expiry is stored in seconds and compared against currentTimeMillis()/1000; a
                    // missing field reads as 0, which is always in the past and forces a fetch.
                    long cacheExpiresAt = data.optLong("cacheExpiresAt");

                    // Cached teams are applied before the expiry check, so observers see the stale
                    // list immediately while an expired cache is refreshed in the background.
                    updateTeams(data.optJSONObject("listaSquadre"));
                    Log.v("AAAAAA", "loadLgSquadre - cache");

                    // Example: expiry 1000 with the current time at 999 s returns here with no
                    // request; at 1000 s the fetch below runs.
                    if(cacheExpiresAt > System.currentTimeMillis()/1000){
                        return;
                    }

                } catch (JSONException e) {
                    // A parse error in cached data falls through to the network fetch below.
                    e.printStackTrace();
                }
            }
        }

        // Reached on a forced reload, a cache miss, an expired cache or a cache parse error.
        loadSquadreTask = new LoadSquadreTask(activity, UserData.getInstance(activity).UserSessionInfo.user_id, UserData.getInstance(activity).UserSessionInfo.sess_id, showProgress);
        loadSquadreTask.execute();
    }

    public static void doUploadStemma(BeldaRixActivity activity, long ID_Squadra, Bitmap stemma){
        // The bitmap is encoded to Base64 on the caller's thread before the task starts.
        String base64Img = Utils.BitmapUtils.convertToBase64(stemma);
        uploadStemmaTask = new UploadStemmaTask(activity, ID_Squadra, base64Img);
        uploadStemmaTask.execute();
    }

    /**
     * Fetches one page of leagues matching the filter; offset 0 replaces the current list and any
     * other offset appends a page.
     */
    public static void doGetLeghe(BeldaRixHome activity, LegheFilter filter, int offset, boolean showProgress) {
        loadLeghe = new LoadLegheTask(activity, filter, offset, showProgress);
        loadLeghe.execute();
    }

    /**
     * A null response is ignored, leaving Leghe unchanged and observers unnotified.
     */
    private static void updateLeghe(JSONObject leagues, int offset){
        if (leagues != null) {
            try {
                if(offset == 0)
                    LegheData.getInstance().Leghe.clear();
                // If lista_leghe is missing after an offset-0 clear, the exception leaves the list
                // empty and observers are not notified.
                LegheData.getInstance().Leghe.addAll(LegheCard.fromJSONtoArray(leagues.getJSONArray("lista_leghe")));
                LegheData.getInstance().notifyObservers();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds Teams from an object whose values are team objects; the keys themselves are not
     * used.
     */
    private static void updateTeams(JSONObject teams) throws JSONException {
        if (teams != null) {
            // Clearing first means a present but empty object leaves Teams empty, and observers
            // are still notified.
            LegheData.getInstance().Teams.clear();
            Iterator<?> it = teams.keys();
            Squadra squadra = null;
            while(it.hasNext()) {
                // Each value is cast to JSONObject; entries for which Squadra.fromJSON returns
                // null are skipped.
                squadra = Squadra.fromJSON((JSONObject)teams.get((String)it.next()));
                if(squadra !=null)
                    LegheData.getInstance().Teams.add(squadra);
            }
            LegheData.getInstance().notifyObservers();
        }
    }

    /**
     * Linear scan over Teams: true when any loaded team belongs to the given league, false when
     * Teams is empty or not yet loaded.
     */
    public static boolean utenteIscritto(long ID_Lega){
        for(Squadra squadra :  LegheData.getInstance().Teams){
            if(squadra.Lega.ID_Lega == ID_Lega){
                return true;
            }
        }
        return false;
    }

    /* AsyncTasks */

    private static class LoadSquadreTask extends AsyncTask<String, Void, APIResponse> {
        /**
         * User id and session id used for the request and for the cache key when the response is
         * written.
         */
        int userId;
        String sessId;
        BeldaRixActivity activity;
        boolean showProgress;


        public LoadSquadreTask(BeldaRixActivity activity, int userId, String sessId, boolean showProgress) {
            this.userId = userId;
            this.sessId = sessId;
            this.activity = activity;
            this.showProgress = showProgress;
        }
        @Override
        protected APIResponse doInBackground(String... params) {
            // Runs off the main thread; a null return is reported later as a connection error.
            return BeldaRixAPIUser.getSquadreByUid(this.userId, this.sessId);
        }

        @Override
        protected void onPostExecute(final APIResponse result) {
            // The progress indicator is hidden before the cancellation check, so it is removed
            // even for a cancelled task.
            if(showProgress)
                activity.hideProgress();

            if (isCancelled())	return;

            if (result != null) {
                // The server message is shown for every status except 2, which opens the user
                // activity instead.
                if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(activity, result.msg).show();

                if(result.status== 2) activity.startUserActivity(true, true);

                // Status 0 is an error already reported by the popup; nothing is applied.
                if(result.status== 0) return;

                if(result.status== 1){
                    JSONObject teams = result.data;

                    try {
                        // The whole data object is cached below, matching what doGetLgSquadre
                        // reads back: listaSquadre and cacheExpiresAt.
                        LegheData.updateTeams(teams.optJSONObject("listaSquadre"));
                        Log.v("AAAAAA", "loadLgSquadre");
                        //salvataggio cache
                        Utils.JSON.writeToCache(activity, "leagues_202324", "squadre" + userId, teams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            else {
                // A null response is treated as a connection failure.
                Toast.makeText(activity, R.string.errore_connessione, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            if(showProgress)
                activity.showProgress();
        }
    }

    private static class LoadLegheTask extends AsyncTask<String, Void, APIResponse> {


        BeldaRixHome home;
        LegheFilter filter;
        int offset;
        boolean showProgress;


        public LoadLegheTask(BeldaRixHome home, LegheFilter filter, int offset, boolean showProgress){
            this.home = home;
            this.filter = filter;
            this.offset = offset;
            this.showProgress = showProgress;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // Without a valid session the user id sent in the filter is 0.
            int user_id = UserData.getInstance(home).isValidSession()?UserData.getInstance(home).UserSessionInfo.user_id:0;
            // The filter is turned into the request body here, on the background thread.
            return BeldaRixAPILeague.getLeghe(offset, filter.toJSONObject(user_id));
        }

        @Override
        protected void onPostExecute(APIResponse apiResponse) {
            if(showProgress)
                home.hideProgressOverlay();

            if (isCancelled())	return;

            if (apiResponse != null) {
                if (apiResponse.msg.length() > 0 && apiResponse.status != 2) Dialogs.Popup.getDialog(home, apiResponse.msg).show();

                if(apiResponse.status== 2) home.startUserActivity(true, true);

                if(apiResponse.status== 0) return;

                if(apiResponse.status== 1){
                    // The stored offset decides whether updateLeghe replaces or appends.
                    updateLeghe(apiResponse.data, offset);
                }

            }
            else {
                Toast.makeText(home,R.string.errore_connessione,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            if(showProgress)
                home.showProgressOverlay();
        }
    }

    private static class SubscribeSquadraTask extends AsyncTask<String, Void, APIResponse> {

        BeldaRixHome home;
        JSONObject squadraJson;

        public SubscribeSquadraTask(BeldaRixHome home, JSONObject squadraJson){
            this.home = home;
            this.squadraJson =squadraJson;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPILeague.iscriviSquadraNuova(UserData.getInstance(home).UserSessionInfo.user_id, UserData.getInstance(home).UserSessionInfo.sess_id, squadraJson);
        }

        @Override
        protected void onPostExecute(APIResponse apiResponse) {
            // This task always shows and hides the overlay, unlike the load tasks, which can skip
            // it.
            home.hideProgressOverlay();

            if (isCancelled()) return;

            if (apiResponse != null) {

                if (apiResponse.msg.length() > 0 && apiResponse.status != 2) Dialogs.Popup.getDialog(home, apiResponse.msg).show();

                if(apiResponse.status== 2) home.startUserActivity(true, true);

                if(apiResponse.status== 0)return;

                if(apiResponse.status== 1){
                    // Forced reload without progress indicator, so the new team appears in Teams
                    // and the cache is rewritten.
                    LegheData.doGetLgSquadre(home, true, false);
                }
            }
            else {
                Toast.makeText(home,R.string.errore_connessione,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
        }
    }

    private static class RemoveSquadraTask extends AsyncTask<String, Void, APIResponse> {

        BeldaRixHome home;
        JSONObject squadraJson;

        public RemoveSquadraTask(BeldaRixHome home, JSONObject squadraJson){
            this.home = home;
            this.squadraJson =squadraJson;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPILeague.eliminaSquadra(UserData.getInstance(home).UserSessionInfo.user_id, UserData.getInstance(home).UserSessionInfo.sess_id, squadraJson);
        }

        @Override
        protected void onPostExecute(APIResponse apiResponse) {
            home.hideProgressOverlay();

            if (isCancelled()) return;

            if (apiResponse != null) {

                if (apiResponse.msg.length() > 0 && apiResponse.status != 2) Dialogs.Popup.getDialog(home, apiResponse.msg).show();

                if(apiResponse.status== 2) home.startUserActivity(true, true);

                if(apiResponse.status== 0)return;

                if(apiResponse.status== 1){
                    // Same forced reload as after subscribing, so the deleted team disappears from
                    // Teams and from the cache.
                    LegheData.doGetLgSquadre(home, true, false);
                }
            }
            else {
                Toast.makeText(home,R.string.errore_connessione,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
        }
    }

    private static class RemoveGestoreTask extends AsyncTask<String, Void, APIResponse> {

        BeldaRixHome home;
        JSONObject gestoreJson;

        public RemoveGestoreTask(BeldaRixHome home, JSONObject gestoreJson){
            this.home = home;
            this.gestoreJson =gestoreJson;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPILeague.eliminaGestore(UserData.getInstance(home).UserSessionInfo.user_id, UserData.getInstance(home).UserSessionInfo.sess_id, gestoreJson);
        }

        @Override
        protected void onPostExecute(APIResponse apiResponse) {
            home.hideProgressOverlay();

            if (isCancelled()) return;

            if (apiResponse != null) {

                if (apiResponse.msg.length() > 0 && apiResponse.status != 2) Dialogs.Popup.getDialog(home, apiResponse.msg).show();

                if(apiResponse.status== 2) home.startUserActivity(true, true);

                if(apiResponse.status== 0)return;

                if(apiResponse.status== 1){
                    // Forced reload so Teams reflects the removed manager.
                    LegheData.doGetLgSquadre(home, true, false);
                }
            }
            else {
                Toast.makeText(home,R.string.errore_connessione,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
        }
    }

    private static class UploadStemmaTask extends AsyncTask<String, Void, APIResponse> {

        private BeldaRixActivity activity;
        private String imageBase64;
        private long ID_Squadra;

        public UploadStemmaTask(BeldaRixActivity activity, long ID_Squadra, String base64Image) {
            this.activity = activity;
            this.imageBase64 = base64Image;
            this.ID_Squadra = ID_Squadra;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            try {
                // Request body holds the team ID and the image as a PNG data URI built from the
                // Base64 string.
                JSONObject json = new JSONObject();
                json.put("ID_Squadra", ID_Squadra);
                json.put("stemmaImage", "data:image/png;base64,"+imageBase64);

                // A copy of the request body is written to the file image inside the app cache
                // directory image, replacing any earlier copy; mkdirs is harmless when the
                // directory exists.
                File cacheDir = new File(activity.getCacheDir(),"image");
                cacheDir.mkdirs();
                Utils.JSON.writeToFile(new File(cacheDir,"image"), json);

                return BeldaRixAPILeague.uploadStemma(UserData.getInstance(activity).UserSessionInfo.user_id, UserData.getInstance(activity).UserSessionInfo.sess_id, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(APIResponse r) {
            activity.hideProgress();

            if (isCancelled())	return;

            if (r != null) {
                // Unlike the team tasks, the message popup is shown here even when status is 2.
                if (r.msg.length() > 0) Dialogs.Popup.getDialog(activity, r.msg).show();

                // This handler calls the one-argument startUserActivity, whereas the team tasks
                // pass two flags.
                if(r.status== 2) activity.startUserActivity(true);

                if(r.status== 1){
                   // A successful upload forces a team reload, so observers get the team data as
                   // the server now returns it.
                   LegheData.doGetLgSquadre(activity, true, false);
                }

            }else{
                Utils.Toast.show(activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.errore_connessione));
            }
        }

        @Override
        protected void onPreExecute() {
            activity.showProgress();
        }

    }

    private static class InvitoLegaTask extends AsyncTask<String, Void, APIResponse> {

        private BeldaRixActivity activity;
        private long ID_Lega;

        public InvitoLegaTask(BeldaRixActivity activity, long ID_Lega) {
            this.activity = activity;
            this.ID_Lega = ID_Lega;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            try {
                return BeldaRixAPILeague.getInvitoLega(UserData.getInstance(activity).UserSessionInfo.user_id, UserData.getInstance(activity).UserSessionInfo.sess_id, String.valueOf(ID_Lega));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(APIResponse r) {
            activity.hideProgress();

            if (isCancelled())	return;

            if (r != null) {
                if (r.msg.length() > 0) Dialogs.Popup.getDialog(activity, r.msg).show();

                if(r.status== 2) activity.startUserActivity(true);

                if(r.status== 1){
                    // A missing testo field yields null and a generic error toast instead of a
                    // share intent.
                    String text = r.data.optString("testo", null);
                    if(text != null) {
                        activity.startShareIntent(text);
                    }else{
                        Toast.makeText(activity, R.string.errore,Toast.LENGTH_LONG).show();
                    }
                }

            }else{
                Utils.Toast.show(activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.errore_connessione));
            }
        }

        @Override
        protected void onPreExecute() {
            activity.showProgress();
        }

    }

    private static class ChatLegaTask extends AsyncTask<String, Void, APIResponse> {

        private BeldaRixHome home;
        private long ID_Lega;

        public ChatLegaTask(BeldaRixHome home, long ID_Lega) {
            this.home = home;
            this.ID_Lega = ID_Lega;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            try {
                return BeldaRixAPILeague.getChatLega(UserData.getInstance(home).UserSessionInfo.user_id, UserData.getInstance(home).UserSessionInfo.sess_id, String.valueOf(ID_Lega));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(APIResponse r) {
            home.hideProgress();

            if (isCancelled())	return;

            if (r != null) {
                if (r.msg.length() > 0) Dialogs.Popup.getDialog(home, r.msg).show();

                if(r.status== 2) home.startUserActivity(true);

                if(r.status== 1){
                    // The chat object may give a webview value, a url, or both; webview takes
                    // precedence.
                    JSONObject Chat = r.data.optJSONObject("chat");
                    if(Chat != null) {
                        String webview = Chat.optString("webview", null);
                        String url = Chat.optString("url", null);

                        if(webview != null){
                            home.showWebDialogWithOTT(webview, null);
                        }else if(url != null){
                            // Only the url is opened externally; when neither field is present
                            // nothing happens and no error is shown.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            home.startActivity(intent);
                        }
                    }else{
                        Toast.makeText(home, R.string.errore,Toast.LENGTH_LONG).show();
                    }
                }

            }else{
                Utils.Toast.show(home.getWindow().getDecorView().getRootView(), home.getString(R.string.errore_connessione));
            }
        }

        @Override
        protected void onPreExecute() {
            home.showProgress();
        }

    }

    private static class SaveMercatoDefaultTask extends AsyncTask<String, Void, APIResponse> {

        int userId;
        String sessId;
        long ID_Lega;
        int mercatoDefault;
        APIListener listener;
        BeldaRixHome home;

        public SaveMercatoDefaultTask(BeldaRixHome home, int user_id, String sess_id, long ID_Lega, int mercatoDefault, APIListener listener){
            this.userId = user_id;
            this.sessId = sess_id;
            this.ID_Lega = ID_Lega;
            this.mercatoDefault = mercatoDefault;
            this.listener = listener;
            this.home = home;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // If put fails, the exception is printed and the request is still sent with whatever
            // fields were added.
            JSONObject postData = new JSONObject();
            try {
                postData.put("ID_Lega", ID_Lega);
                postData.put("mercatoDefault", mercatoDefault);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return BeldaRixAPILeague.saveMercatoDefault(userId, sessId, postData);
        }

        @Override
        protected void onPostExecute(APIResponse apiResponse) {
            // The overlay shown in onPreExecute is hidden here before anything else is checked.
            home.hideProgressOverlay();

            if (isCancelled()) return;

            if (apiResponse != null) {

                if (apiResponse.msg.length() > 0 && apiResponse.status != 2) Dialogs.Popup.getDialog(home, apiResponse.msg).show();

                if(apiResponse.status== 2) home.startUserActivity(true, true);

                // The listener's onError runs only for status 0; a null response, status 2 or any
                // other status gives it no callback.
                if(apiResponse.status== 0) {
                    if(listener != null)
                        listener.onError();
                    return;
                }

                if(apiResponse.status== 1){
                    if(listener != null)
                        listener.onSuccess(apiResponse.data);
                }
            }
            else {
                Toast.makeText(home,R.string.errore_connessione,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The listener's onStart runs on the main thread before the request is made.
            home.showProgressOverlay();
            if(listener != null)
                listener.onStart();
        }
    }

}
