/*
 * Handles the two Firebase Cloud Messaging callbacks. A token refresh is saved in the
 * "notifications" preferences and sent to the server together with the previous token and the user
 * id, if a session exists. An incoming message is appended to the JSON inbox in the same
 * preferences, then shown as a notification whose tap reopens the home activity with the
 * "notifications" extra. The inbox is written before the notification is posted, so the list
 * already holds the message when the user opens it.
 */
package com.beldarix.beldarix2015.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.BeldaRixAPINotification;
import com.beldarix.beldarix2015.data.NotificationData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.model.notifiche.NotificationMsg;
import com.beldarix.beldarix2015.util.Settings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's receiver for its push host, Firebase Cloud Messaging. A new token is stored where
 * NotificationData reads it and registered with the server; a message goes to the inbox
 * ("notifications" preferences, "inbox") and is posted as a notification that opens it.
 */
public class MessagingService extends FirebaseMessagingService {

    /**
     * The notification channel id. From Android O on, every notification posted here needs this
     * channel to exist.
     */
    private static final String CHANNEL = "push";

    // Called on a background thread, so the server is called right here.
    @Override
    public void onNewToken(@NonNull String token) {
        // The stored token is read before it is overwritten, so the server receives both the new
        // and the old value.
        String oldToken = NotificationData.deviceToken(this);
        // commit() writes synchronously, so the new token is on disk before the server call below.
        getSharedPreferences("notifications", MODE_PRIVATE).edit().putString("deviceToken", token).commit();
        UserData userData = UserData.getInstance(this);
        // Without a valid session the token is registered with a null user id.
        String uid = userData.isValidSession() ? String.valueOf(userData.UserSessionInfo.user_id) : null;
        BeldaRixAPINotification.setDeviceToken(token, oldToken, uid, String.valueOf(Settings.PLATFORM));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        // Values from the data payload come first. The notification payload only fills what is
        // missing, and a title or text absent from both stays null.
        String title = message.getData().get("title");
        String text = message.getData().get("message");
        if (message.getNotification() != null) {
            if (title == null) title = message.getNotification().getTitle();
            if (text == null) text = message.getNotification().getBody();
        }
        SharedPreferences prefs = getSharedPreferences("notifications", MODE_PRIVATE);
        JSONArray inbox;
        // A corrupt inbox string makes the method return: the message is neither stored nor shown.
        try {
            inbox = new JSONArray(prefs.getString("inbox", "[]"));
            // Stored in seconds, as NotificationMsg.timestamp expects.
            inbox.put(new NotificationMsg(title, text, System.currentTimeMillis() / 1000).toJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        prefs.edit().putString("inbox", inbox.toString()).commit();

        // the launcher opens the inbox
        Intent intent = new Intent(this, BeldaRixHome.class);
        // NEW_TASK is needed to start an activity from a service. CLEAR_TASK makes the home
        // activity start fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This extra tells the home activity to open the notifications list.
        intent.putExtra("notifications", true);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23 (M), so it is added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every message. Creating a channel whose id already exists keeps that channel
            // and only updates its name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id is the inbox length after adding, so with 3 stored messages the new
        // one is posted as 4 and does not replace the earlier ones. All of them share request code
        // 0, so FLAG_UPDATE_CURRENT updates one common PendingIntent.
        manager.notify(inbox.length(), new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_bell_white_48dp)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, flags))
                .build());
    }
}
