package com.altero.pugpig.util;

import com.altero.pugpig.app.Application;

import java.io.File;

public class FileManager {

    /**
     * Removes a file or a folder with its contents; a null path removes nothing.
     */
    public static boolean removeItemAtPath(String path) {
        return path != null && removeItem(new File(path));
    }

    private static boolean removeItem(File file) {
        // listFiles() gives null for a plain file or an unreadable folder, so those go straight to
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeItem(child);
            }
        }
        // Only the top item's result is returned. If any child stays behind, the folder's own
        // delete fails too.
        return file.delete();
    }

    public static String cachesDirectoryPath() {
        return Application.context().getCacheDir().getAbsolutePath();
    }
}
