/*
 * Returns the diagnostic info string held by a MediaCodec.CodecException.
 */
package android.support.v7;

import android.media.MediaCodec;

public final class nf1 {
    public static String a(MediaCodec.CodecException e) {
        return e.getDiagnosticInfo();
    }
}
