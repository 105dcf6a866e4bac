package com.altero.pugpig.net;

import android.app.AlertDialog;

// filled by: Editions and the edition actions view
public class PPDocumentUtils {

    public enum RequestedBy {
        User
    }

    private static UnsupportedOperationException unfilled() {
        return new UnsupportedOperationException("filled by: Editions and the edition actions view");
    }

    public static AlertDialog confirmArchive(Document document, Runnable archiveAction) {
        throw unfilled();
    }

    public static void cancelDownloading(Document document) {
        throw unfilled();
    }

    public static boolean hasPreview(Document document) {
        if (document == null) {
            return false;
        }
        throw unfilled();
    }

    public static void download(Document document, RequestedBy requestedBy) {
        throw unfilled();
    }

    public static void purchase(Document document, RequestedBy requestedBy) {
        throw unfilled();
    }

    public static boolean isDownloaded(Document document) {
        if (document == null) {
            return false;
        }
        throw unfilled();
    }
}
