/*
 * Checks that a file URL lies under the app's cache or files folder, then maps it to a content URI
 * under the package's fileprovider authority.
 */
package com.altero.pugpig.sharing;

import android.content.Context;
import android.net.Uri;

import com.altero.pugpig.app.Application;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Gives other apps content URIs for the files the app shares: those under its cache and files
 * folders, through the manifest's androidx FileProvider.
 */
public class FileProvider {

    private static String authority() {
        return Application.context().getPackageName() + ".fileprovider";
    }

    public static boolean canShareURL(URL url) {
        if (!"file".equals(url.getProtocol())) {
            return false;
        }
        Context context = Application.context();
        try {
            // The canonical path resolves ".." and links before the folder check. The trailing
            // separator stops a sibling folder such as cache2 from matching cache.
            String path = new File(url.getPath()).getCanonicalPath();
            return path.startsWith(context.getCacheDir().getCanonicalPath() + File.separator)
                    || path.startsWith(context.getFilesDir().getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static Uri externalUriForURL(URL url) {
        if (!canShareURL(url)) {
            // Any URL outside the shared folders, or any URL that is not a file URL, gives null.
            return null;
        }
        return androidx.core.content.FileProvider.getUriForFile(Application.context(), authority(), new File(url.getPath()));
    }
}
