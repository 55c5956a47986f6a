/*
 * Exposes the errno code carried by an ErrnoException through a static call.
 */
package android.support.v7;

import android.system.ErrnoException;

public final class ErrnoExceptionCompat {

    public static int getErrno(ErrnoException errnoException) {
        return errnoException.errno;
    }
}
