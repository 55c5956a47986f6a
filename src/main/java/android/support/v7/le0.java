/*
 * Writes the given AudioAttributes straight into the notification's public audioAttributes field,
 * replacing whatever it held.
 */
package android.support.v7;

import android.app.Notification;
import android.media.AudioAttributes;

public final class le0 {
    public static void a(Notification notification, AudioAttributes audioAttributes) {
        notification.audioAttributes = audioAttributes;
    }
}
