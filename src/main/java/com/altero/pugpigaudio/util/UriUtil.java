/*
 * Reports whether a URI uses the file scheme; a null URI or a missing scheme gives false.
 */
package com.altero.pugpigaudio.util;

import android.content.ContentResolver;
import android.net.Uri;

public class UriUtil {

    public static boolean isLocalFile(Uri streamUri) {
        return streamUri != null && streamUri.getScheme() != null && streamUri.getScheme().equals(ContentResolver.SCHEME_FILE);
    }

}
