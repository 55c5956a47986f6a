/*
 * Static helper reporting whether a MediaCodec.CodecException says it is recoverable.
 */
package android.support.v7;

import android.media.MediaCodec;

public final class wf1
{
  public static boolean a(MediaCodec.CodecException paramCodecException)
  {
    return paramCodecException.isRecoverable();
  }
}
