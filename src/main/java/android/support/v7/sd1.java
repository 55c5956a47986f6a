/*
 * Returns the diagnostic text of a MediaDrm state exception by calling its getDiagnosticInfo.
 */
package android.support.v7;

import android.media.MediaDrm;

public final class sd1 {
    /**
     * Adds nothing to the platform call and returns its string exactly as given.
     */
    public static String a(MediaDrm.MediaDrmStateException mediaDrmStateException) {
        return mediaDrmStateException.getDiagnosticInfo();
    }
}
