/*
 * A single instance, built from the application context, holds the current UserSession, loaded
 * from preferences at construction, and the registration form. The account calls run as
 * AsyncTasks, most of which copy the user id and session id when they are built. Successful login
 * and user-details answers pass through sessionFromJSON and saveUserSession, which writes the
 * preferences, swaps UserSessionInfo and notifies 0. UserDetailsTask, OTTTask and BackupTask treat
 * status 2 as an ended session. Backup and restore move the user's player-card changes between the
 * local database and the server.
 */
package com.beldarix.beldarix2015.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.activity.BeldaRixUser;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPIUser;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.UserSession;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.util.Utils;

import java.util.HashSet;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's session (kept in the "user_session" preferences) and the account calls. Observers
 * get an Integer: 0 when the session or the profile changed (the registration screens also send
 * 1 = back and 2 = next through it).
 */
public class UserData extends Observable {

    public enum LoginType {
        /**
         * doLogin sends type.name().toLowerCase() as "type"; for example GOOGLE is sent as
         * "google".
         */
        EMAIL, FACEBOOK, GOOGLE, APPLE
    }

    /**
     * The registration/profile form, filled step by step; toJSONObject is the "user" body of
     * register and save_user_details.
     */
    public static class UserSessRegData {
        /**
         * Stays 0 until doSaveUserDetails copies in the session's id.
         */
        public int user_id = 0;
        public String user_name = "";
        public String user_mail = "";
        public String user_firstname = "";
        public String user_lastname = "";
        public String user_gender = "";
        public String user_birthday = "";
        public String user_favclub = "";

        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("user_id", user_id);
            json.put("user_name", user_name);
            json.put("user_mail", user_mail);
            json.put("user_firstname", user_firstname);
            json.put("user_lastname", user_lastname);
            json.put("user_gender", user_gender);
            json.put("user_birthday", user_birthday);
            json.put("user_favclub", user_favclub);
            return json;
        }
    }

    private static final String PREFS = "user_session";

    private static UserData instance;

    public static UserData getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance does not hold on to an
            // activity.
            instance = new UserData(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;
    public UserSession UserSessionInfo;
    public UserSessRegData UserSessRegData = new UserSessRegData();

    private UserData(Context context) {
        this.context = context;
        this.UserSessionInfo = loadUserSession();
    }

    @Override
    public void notifyObservers() {
        // The no-argument call sends 0.
        notifyObservers(0);
    }

    @Override
    public void notifyObservers(Object arg) {
        this.setChanged();
        super.notifyObservers(arg);
    }

    public boolean isValidSession() {
        // Valid means a positive user id, a non-empty session id, and either no expiry (0) or an
        // expiry in seconds that is still ahead. Example: with now at 1,000,000 ms (1000 s),
        // sess_expired 1001 is valid and 1000 is not.
        return UserSessionInfo.user_id > 0 && UserSessionInfo.sess_id != null && UserSessionInfo.sess_id.length() > 0
                && (UserSessionInfo.sess_expired == 0 || UserSessionInfo.sess_expired > System.currentTimeMillis() / 1000);
    }

    /**
     * A logged-in user whose profile lacks one of the fields the completion sheet asks for.
     */
    public boolean incompleteUserProfile() {
        // Checks the saved session's profile, not the form in UserSessRegData.
        return isValidSession() && (empty(UserSessionInfo.user_firstname) || empty(UserSessionInfo.user_lastname)
                || empty(UserSessionInfo.user_gender) || empty(UserSessionInfo.user_birthday) || empty(UserSessionInfo.user_favclub));
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public void cleanUserSession() {
        // Removes every key in "user_session", then resets the session and the form in memory
        // before notifying 0.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        UserSessionInfo = new UserSession();
        UserSessRegData = new UserSessRegData();
        notifyObservers(0);
    }

    public void saveUserSession(UserSession session) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        e.putInt("user_id", session.user_id);
        e.putString("user_name", session.user_name);
        e.putString("user_mail", session.user_mail);
        e.putString("user_picture", session.user_picture);
        e.putString("user_firstname", session.user_firstname);
        e.putString("user_lastname", session.user_lastname);
        e.putString("user_gender", session.user_gender);
        e.putString("user_birthday", session.user_birthday);
        e.putString("user_favclub", session.user_favclub);
        e.putStringSet("user_inapps", session.user_inapps);
        e.putString("sess_id", session.sess_id);
        e.putLong("sess_created", session.sess_created);
        e.putLong("sess_expired", session.sess_expired);
        // apply writes in the background, but UserSessionInfo is swapped at once, so code in this
        // process sees the new session right away.
        e.apply();
        UserSessionInfo = session;
        notifyObservers(0);
    }

    private UserSession loadUserSession() {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        UserSession s = new UserSession();
        s.user_id = p.getInt("user_id", 0);
        s.user_name = p.getString("user_name", "");
        s.user_mail = p.getString("user_mail", "");
        s.user_picture = p.getString("user_picture", "");
        s.user_firstname = p.getString("user_firstname", "");
        s.user_lastname = p.getString("user_lastname", "");
        s.user_gender = p.getString("user_gender", "");
        s.user_birthday = p.getString("user_birthday", "");
        s.user_favclub = p.getString("user_favclub", "");
        // The set from getStringSet must not be changed, so it is copied into a new HashSet.
        s.user_inapps = new HashSet<>(p.getStringSet("user_inapps", new HashSet<String>()));
        // A missing sess_id reads as "", which isValidSession treats as no session.
        s.sess_id = p.getString("sess_id", "");
        s.sess_created = p.getLong("sess_created", 0);
        s.sess_expired = p.getLong("sess_expired", 0);
        return s;
    }

    /**
     * Builds the session from the answer of login, register and user details:
     * user{uid, name, mail, picture, nome, cognome, sesso, data_di_nascita, club_del_cuore},
     * session{sessid, created, expired}, inApps{}.
     */
    static UserSession sessionFromJSON(JSONObject data) throws JSONException {
        // getJSONObject, getInt and getString throw when user, session, uid or sessid is missing.
        // Callers log the error and keep the old session. The other fields fall back to "" or 0.
        JSONObject user = data.getJSONObject("user");
        JSONObject session = data.getJSONObject("session");
        UserSession s = new UserSession();
        s.user_id = user.getInt("uid");
        s.user_name = user.optString("name");
        s.user_mail = user.optString("mail");
        s.user_picture = user.optString("picture");
        s.user_firstname = user.optString("nome");
        s.user_lastname = user.optString("cognome");
        s.user_gender = user.optString("sesso");
        s.user_birthday = user.optString("data_di_nascita");
        s.user_favclub = user.optString("club_del_cuore");
        s.sess_id = session.getString("sessid");
        s.sess_created = session.optLong("created");
        s.sess_expired = session.optLong("expired");
        JSONObject inApps = data.optJSONObject("inApps");
        // Built from "inApps", or from an empty object when that key is missing, with the user id
        // as the second argument.
        s.user_inapps = Utils.JSON.JSONObjectToEncryptedStringSet(inApps != null ? inApps : new JSONObject(), String.valueOf(s.user_id));
        return s;
    }

    /**
     * Diagnostics for the support mail (the device's part comes from Device.getString).
     */
    public static String getString(BeldaRixActivity activity) {
        UserData u = getInstance(activity);
        // Reads the stored session, so before login it reports uid 0 and empty strings. Each line
        // ends in <br/> for an HTML body.
        return "uid: " + u.UserSessionInfo.user_id + "<br/>"
                + "username: " + u.UserSessionInfo.user_name + "<br/>"
                + "email: " + u.UserSessionInfo.user_mail + "<br/>";
    }

    /* calls */

    /**
     * a, b: EMAIL email and password; FACEBOOK the access token; GOOGLE the OAuth access token
     * (may be null) and the id token; APPLE the access token and the id token. firstName and
     * lastName come only from Apple's first sign-in.
     */
    public static void doLogin(BeldaRixUser activity, LoginType type, String a, String b, String c, String firstName, String lastName) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type.name().toLowerCase());
            // EMAIL sends email and password. The other types send token and idToken, with null
            // turned into "". Example: Google with no OAuth token sends token "" along with its id
            // token.
            if (type == LoginType.EMAIL) {
                body.put("email", a);
                body.put("password", b);
            } else {
                body.put("token", a != null ? a : "");
                body.put("idToken", b != null ? b : "");
            }
            // Names are added only when given.
            if (firstName != null) body.put("firstName", firstName);
            if (lastName != null) body.put("lastName", lastName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new LoginTask(activity, body).execute();
    }

    public static void doLogout(BeldaRixHome home) {
        new LogoutTask(home).execute();
    }

    public static void doGetUserDetails(Context context) {
        new UserDetailsTask(context, null).execute();
    }

    public static void doSaveUserDetails(BeldaRixActivity activity) {
        JSONObject body = new JSONObject();
        try {
            UserData u = getInstance(activity);
            // The form takes its user_id from the session, so the save targets the logged-in user.
            u.UserSessRegData.user_id = u.UserSessionInfo.user_id;
            body.put("user", u.UserSessRegData.toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new UserDetailsTask(activity, body).execute();
    }

    public static void doGetOTT(Context context, APIListener listener) {
        new OTTTask(context, listener).execute();
    }

    /**
     * Saves the user's own changes to the player cards (custom role, favourite, note) on the
     * server.
     */
    public static void doBackup(BeldaRixHome home) {
        JSONArray list = new JSONArray();
        try {
            // Only the cards with custom changes are sent, and a null note is sent as "".
            for (SchedaCalciatore sc : DBManager.getInstance(home).getAllCustomScCalciatori()) {
                JSONObject o = new JSONObject();
                o.put("nid", sc.getId());
                o.put("ruolo", sc.getIdRuoloCustom());
                o.put("preferenza", sc.preferenza);
                o.put("note", sc.getNote() != null ? sc.getNote() : "");
                list.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new BackupTask(home, list).execute();
    }

    public static void doRestore(BeldaRixHome home) {
        new BackupTask(home, null).execute();
    }

    /* AsyncTasks */

    private static class LoginTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixUser activity;
        JSONObject body;

        LoginTask(BeldaRixUser activity, JSONObject body) {
            this.activity = activity;
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            activity.showProgress();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIUser.login(body);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Uses the login screen's own progress indicator, and there is no cancel check.
            activity.hideProgress();
            if (result == null) {
                Toast.makeText(activity, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                return;
            }
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(activity, result.msg).show();
            if (result.status == 1 && result.data != null) {
                try {
                    // A malformed answer is logged and the old session stays; on success
                    // saveUserSession notifies 0.
                    getInstance(activity).saveUserSession(sessionFromJSON(result.data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The session is cleared whatever the server answers: the user asked to leave. Clearing goes
     * through startUserActivity(logout), which also drops the cached league data and opens login.
     */
    private static class LogoutTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        int userId;
        String sessId;

        LogoutTask(BeldaRixHome home) {
            this.home = home;
            // Copied at construction, before startUserActivity clears the session.
            this.userId = getInstance(home).UserSessionInfo.user_id;
            this.sessId = getInstance(home).UserSessionInfo.sess_id;
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIUser.logout(userId, sessId);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            home.hideProgressOverlay();
            // Runs for any result, null included.
            home.startUserActivity(true, true);
        }
    }

    /**
     * With a body it saves the profile form, else it reloads the profile. Either way the answer
     * carries the whole user, which replaces the stored one (the session id stays).
     */
    private static class UserDetailsTask extends AsyncTask<String, Void, APIResponse> {
        Context context;
        JSONObject body;
        int userId;
        String sessId;

        UserDetailsTask(Context context, JSONObject body) {
            this.context = context;
            this.body = body;
            this.userId = getInstance(context).UserSessionInfo.user_id;
            this.sessId = getInstance(context).UserSessionInfo.sess_id;
        }

        @Override
        protected void onPreExecute() {
            // Progress shows only for saves started from an activity; reloads run silently.
            if (body != null && context instanceof BeldaRixActivity) ((BeldaRixActivity) context).showProgress();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return body != null ? BeldaRixAPIUser.saveUserDetails(userId, sessId, body) : BeldaRixAPIUser.getUserDetails(userId, sessId);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            BeldaRixActivity activity = context instanceof BeldaRixActivity ? (BeldaRixActivity) context : null;
            if (body != null && activity != null) activity.hideProgress();
            if (result == null) {
                // With no answer, a reload fails silently; only a save shows the toast.
                if (body != null) Toast.makeText(context, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                return;
            }
            if (activity != null && result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(activity, result.msg).show();
            if (result.status == 2) {
                // From an activity this opens the login screen; from any other context the session
                // is only cleared.
                if (activity != null) activity.startUserActivity(true);
                else getInstance(context).cleanUserSession();
                return;
            }
            if (result.status == 1 && result.data != null) {
                try {
                    // The answer goes through sessionFromJSON, and saveUserSession then rewrites
                    // every stored field, the in-app set included.
                    getInstance(context).saveUserSession(sessionFromJSON(result.data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onSuccess gets the data object, whose "ott" the web pages append to their URL.
     */
    private static class OTTTask extends AsyncTask<String, Void, APIResponse> {
        Context context;
        APIListener listener;
        int userId;
        String sessId;

        OTTTask(Context context, APIListener listener) {
            this.context = context;
            this.listener = listener;
            this.userId = getInstance(context).UserSessionInfo.user_id;
            this.sessId = getInstance(context).UserSessionInfo.sess_id;
        }

        @Override
        protected void onPreExecute() {
            if (listener != null) listener.onStart();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPIUser.getOTT(userId, sessId);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Status 2 leads to login only when the context is an activity, and the listener is
            // then not told.
            if (result != null && result.status == 2 && context instanceof BeldaRixActivity) {
                ((BeldaRixActivity) context).startUserActivity(true);
                return;
            }
            if (listener == null) return;
            // No answer, a status other than 1, or missing data all end in onError. This includes
            // status 2 from a context that is not an activity.
            if (result != null && result.status == 1 && result.data != null) listener.onSuccess(result.data);
            else listener.onError();
        }
    }

    /**
     * list null = restore: the saved changes are written back into the player cards.
     */
    private static class BackupTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        JSONArray list;
        int userId;
        String sessId;

        BackupTask(BeldaRixHome home, JSONArray list) {
            this.home = home;
            this.list = list;
            this.userId = getInstance(home).UserSessionInfo.user_id;
            this.sessId = getInstance(home).UserSessionInfo.sess_id;
        }

        @Override
        protected void onPreExecute() {
            home.showProgressOverlay();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // With a list this is a backup, sent as {"calciatori": [...]}.
            if (list != null) {
                JSONObject body = new JSONObject();
                try {
                    body.put("calciatori", list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return BeldaRixAPIUser.backup(userId, sessId, body);
            }
            // A restore writes the cards in doInBackground, off the main thread, before
            // onPostExecute runs.
            APIResponse r = BeldaRixAPIUser.restore(userId, sessId);
            if (r != null && r.status == 1 && r.data != null) {
                JSONArray saved = r.data.optJSONArray("calciatori");
                for (int i = 0; saved != null && i < saved.length(); i++) {
                    JSONObject o = saved.optJSONObject(i);
                    // Missing fields become 0 or "" through the opt getters.
                    if (o != null)
                        DBManager.getInstance(home).setPlayerCustomRuoloPreferenzaNote(o.optInt("nid"), o.optInt("ruolo"), o.optInt("preferenza"), o.optString("note"));
                }
            }
            return r;
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            home.hideProgressOverlay();
            if (result == null) {
                Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                return;
            }
            if (result.msg.length() > 0 && result.status != 2) Dialogs.Popup.getDialog(home, result.msg).show();
            // There is no return after this, but status 2 also fails the status 1 test below.
            if (result.status == 2) home.startUserActivity(true, true);
            // Only a successful restore changes the local cards, so only then are GuidaData
            // observers sent SCHEDE. A successful backup shows just the server's message.
            if (result.status == 1 && list == null) {
                // The toast shows only when the server sent no message, since a message has
                // already appeared as a popup.
                if (result.msg.length() == 0) Toast.makeText(home, R.string.salvataggio_completato, Toast.LENGTH_LONG).show();
                GuidaData.getInstance().notifyObservers(GuidaData.SCHEDE);
            }
        }
    }
}
