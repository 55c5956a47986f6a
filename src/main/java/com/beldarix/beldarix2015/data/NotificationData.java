/*
 * The inbox lives only on the device: doGetNotifications reads the stored JSON array last entry
 * first, and doCleanNotifications deletes it. Both notify 1 as soon as they finish. Push
 * preferences live on the server and go through PreferencesTask. When given options, the task
 * first saves them, then reads the preferences back with the same device token. It refills the
 * three preference vectors and notifies 2, or notifies 3 when any step fails. deviceToken ties
 * both server calls to this device.
 */
package com.beldarix.beldarix2015.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPINotification;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.notifiche.NotificationMsg;
import com.beldarix.beldarix2015.model.notifiche.NotificationPrefChannel;
import com.beldarix.beldarix2015.model.notifiche.NotificationPrefChannelMOG;
import com.beldarix.beldarix2015.util.Device;

import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification inbox (the received pushes, kept in the "notifications" preferences under
 * "inbox" as a JSON array of {title, message, timestamp}) and this device's push preferences on
 * the server. Observers get an Integer: 1 inbox loaded, 2 preferences loaded, 3 preferences error.
 */
public class NotificationData extends Observable {

    private static final String PREFS = "notifications";

    private static NotificationData instance;

    public static NotificationData getInstance(BeldaRixHome home) {
        if (instance == null) {
            instance = new NotificationData();
        }
        return instance;
    }

    /**
     * Filled in reverse of the order stored under "inbox".
     */
    public Vector<NotificationMsg> Notifications = new Vector<>();
    public Vector<NotificationPrefChannel> NotificationsPrefChannels = new Vector<>();
    public Vector<NotificationPrefChannelMOG> NotificationsPrefChannelsMOG = new Vector<>();
    public Vector<NotificationPrefChannel> NotificationsPrefSquadre = new Vector<>();

    @Override
    public void notifyObservers(Object arg) {
        this.setChanged();
        super.notifyObservers(arg);
    }

    /**
     * The push token of this device: the one the messaging service stored, else the device's id.
     */
    public static String deviceToken(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = p.getString("deviceToken", null);
        // "deviceToken" is read from the same "notifications" preferences. Until a token is
        // stored, the value of Device.getUUID is sent instead, so the server preferences are tied
        // to that value.
        return token != null ? token : Device.getUUID(context);
    }

    public static void doGetNotifications(BeldaRixHome home) {
        NotificationData data = getInstance(home);
        data.Notifications.clear();
        try {
            // A missing "inbox" key reads as "[]" and gives an empty list. Text that does not
            // parse throws before anything is added, so the list stays empty, and observers are
            // still notified.
            JSONArray inbox = new JSONArray(home.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("inbox", "[]"));
            // Walks from the last element down. Example: stored [A, B, C] gives Notifications [C,
            // B, A]. Elements that are not objects are skipped.
            for (int i = inbox.length() - 1; i >= 0; i--) {
                JSONObject o = inbox.optJSONObject(i);
                if (o != null) data.Notifications.add(NotificationMsg.fromJSON(o));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.notifyObservers(1);
    }

    public static boolean doCleanNotifications(BeldaRixHome home) {
        // commit writes synchronously, so the caller learns whether the removal reached storage.
        // The list in memory is cleared and observers are told even when it returns false.
        boolean done = home.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("inbox").commit();
        getInstance(home).Notifications.clear();
        getInstance(home).notifyObservers(1);
        return done;
    }

    public static void doGetPreferences(BeldaRixHome home, String uid) {
        // With options null the task only reads: no overlay and no save.
        new PreferencesTask(home, uid, null).execute();
    }

    /** options: {"channels": {"<key>": 0|1, …}}; the saved preferences are read back afterwards. */
    public static void doSetPreferences(BeldaRixHome home, JSONObject options) {
        // Sends the session's user id as a string; the task reads the token itself when it is
        // built.
        new PreferencesTask(home, String.valueOf(UserData.getInstance(home).UserSessionInfo.user_id), options).execute();
    }

    private static class PreferencesTask extends AsyncTask<String, Void, APIResponse> {
        BeldaRixHome home;
        String uid;
        String token;
        JSONObject options;
        String saveMsg;

        PreferencesTask(BeldaRixHome home, String uid, JSONObject options) {
            this.home = home;
            this.uid = uid;
            this.options = options;
            // Read once at construction, so the save and the read-back use the same token.
            this.token = deviceToken(home);
        }

        @Override
        protected void onPreExecute() {
            if (options != null) home.showProgressOverlay();
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            if (options != null) {
                APIResponse saved = BeldaRixAPINotification.setPreferences(token, options);
                // A missing or failed save answer is returned as it is. onPostExecute then shows
                // its message and notifies 3 without reading the preferences.
                if (saved == null || saved.status != 1) return saved;
                // Shown only after the read-back succeeds; if the read-back fails, this message is
                // never shown.
                saveMsg = saved.msg;
            }
            return BeldaRixAPINotification.getPreferences(token, uid);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            if (options != null) home.hideProgressOverlay();
            NotificationData data = getInstance(home);
            // Any failure ends in notification 3: no answer, a status other than 1 (including 2),
            // or no data. The vectors keep their previous contents.
            if (result == null || result.status != 1 || result.data == null) {
                if (result != null && result.msg.length() > 0) Dialogs.Popup.getDialog(home, result.msg).show();
                data.notifyObservers(3);
                return;
            }
            if (saveMsg != null && saveMsg.length() > 0) Dialogs.Popup.getDialog(home, saveMsg).show();
            data.NotificationsPrefChannels.clear();
            // Each vector is cleared and refilled from its own key: "channels", "channelsMOG" and
            // "squadre". The "squadre" entries are parsed as NotificationPrefChannel too.
            data.NotificationsPrefChannels.addAll(NotificationPrefChannel.fromJSONtoArray(result.data.optJSONArray("channels")));
            data.NotificationsPrefChannelsMOG.clear();
            data.NotificationsPrefChannelsMOG.addAll(NotificationPrefChannelMOG.fromJSONtoArray(result.data.optJSONArray("channelsMOG")));
            data.NotificationsPrefSquadre.clear();
            data.NotificationsPrefSquadre.addAll(NotificationPrefChannel.fromJSONtoArray(result.data.optJSONArray("squadre")));
            data.notifyObservers(2);
        }
    }
}
