/*
 * Writes the given RemoteViews straight into the notification's headsUpContentView field,
 * replacing any earlier value; a null notification throws NullPointerException.
 */
package android.support.v7;

import android.app.Notification;
import android.widget.RemoteViews;

public final class NotificationHeadsUpSetter {
    public static void setHeadsUpContentView(Notification notification, RemoteViews remoteViews) {
        notification.headsUpContentView = remoteViews;
    }
}
