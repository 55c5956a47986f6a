/*
 * Static helpers forward each write to the given Guava Hasher and return the result typed as
 * PrimitiveSink. All calls feed the same hasher, so callers must invoke them in the order the data
 * should be hashed.
 */
package android.support.v7;

import com.google.common.hash.Hasher;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class HasherPrimitiveSinks {

  public static PrimitiveSink putBoolean(Hasher hasher, boolean b) {
    return hasher.putBoolean(b);
  }

  public static PrimitiveSink putByte(Hasher hasher, byte b) {
    return hasher.putByte(b);
  }

  /**
   * Guava consumes the buffer's remaining bytes and advances its position to its limit.
   */
  public static PrimitiveSink putByteBuffer(Hasher hasher, ByteBuffer b) {
    return hasher.putBytes(b);
  }

  public static PrimitiveSink putByteArray(Hasher hasher, byte[] b) {
    return hasher.putBytes(b);
  }

  /**
   * Only bytes from offset through offset + length - 1 are fed; offset 2, length 3 hashes
   * bytes[2], bytes[3] and bytes[4].
   */
  public static PrimitiveSink putByteArrayRange(
      Hasher hasher, byte[] bytes, int offset, int length) {
    return hasher.putBytes(bytes, offset, length);
  }

  public static PrimitiveSink putChar(Hasher hasher, char c) {
    return hasher.putChar(c);
  }

  public static PrimitiveSink putDouble(Hasher hasher, double d) {
    return hasher.putDouble(d);
  }

  public static PrimitiveSink putFloat(Hasher hasher, float f) {
    return hasher.putFloat(f);
  }

  public static PrimitiveSink putInt(Hasher hasher, int i) {
    return hasher.putInt(i);
  }

  public static PrimitiveSink putLong(Hasher hasher, long l) {
    return hasher.putLong(l);
  }

  public static PrimitiveSink putShort(Hasher hasher, short s) {
    return hasher.putShort(s);
  }

  public static PrimitiveSink putString(
      Hasher hasher, CharSequence charSequence, Charset charset) {
    return hasher.putString(charSequence, charset);
  }

  /**
   * The chars are fed without charset encoding, unlike putString, which encodes them with the
   * given charset first.
   */
  public static PrimitiveSink putUnencodedChars(Hasher hasher, CharSequence charSequence) {
    return hasher.putUnencodedChars(charSequence);
  }

}
