/*
 * Writes the accepted content MIME types straight into the given EditorInfo, replacing any
 * previous array.
 */
package android.support.v7;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoMimeTypes {
    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
