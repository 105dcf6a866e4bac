package com.altero.pugpig.net;

import android.app.AlertDialog;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.PageListDataSource;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.PPStringUtils;

import java.io.FileOutputStream;
import java.net.URL;

/**
 * Downloading, buying, cancelling and archiving an edition.
 */
public class PPDocumentUtils {

    public enum RequestedBy {
        User
    }

    /**
     * Asks before archiving; the confirm button runs the archive action.
     */
    public static AlertDialog confirmArchive(Document document, Runnable archiveAction) {
        // Needs a top activity to attach to. The dialog is shown at once and returned.
        return new AlertDialog.Builder(Application.topActivity())
                .setMessage(Application.context().getString(R.string.pugpig_archive_confirm_message, document.name()))
                .setPositiveButton(PPStringUtils.get(R.string.pugpig_button_docview_archive), (dialog, which) -> archiveAction.run())
                .setNegativeButton(PPStringUtils.get(R.string.pugpig_button_cancel), null)
                .show();
    }

    /**
     * Stops a running download; the edition goes back to the state it had before.
     */
    public static void cancelDownloading(Document document) {
        // Does nothing when no download is running, including while authorising (2), when
        // downloader is still null.
        if (document.downloader != null) {
            // The completion is dropped, so nothing is written to the edition's folder.
            document.downloader.cancel();
            document.downloader = null;
            document.setDownloadProgress(0);
            document.setState(document.stateBeforeDownload);
        }
    }

    public static boolean hasPreview(Document document) {
        if (document == null) {
            return false;
        }
        // True whenever the feed lists a preview URL, whether or not it is downloaded.
        return document.previewURL() != null;
    }

    /**
     * Downloads the page list into the edition's folder (3 downloading, 4 processing,
     * 5 downloaded): the whole edition when it is free or purchased, else its preview, kept in a
     * file of its own until the whole edition replaces it; a paid
     * edition without a preview is not downloaded, and a purchased one only with the store's
     * credentials for it (2 authorising). A failed download goes back to the state before.
     */
    public static void download(Document document, RequestedBy requestedBy) {
        // Whole when the edition is free or purchased.
        boolean whole = !document.requiresAuthorisation() || document.isPurchased();
        URL url = whole ? document.contentURL() : document.previewURL();
        int state = document.state();
        // No URL means an unpurchased paid edition without a preview. The busy states are skipped
        // so a second call does not start another download.
        if (url == null || state == 2 || state == 3 || state == 4 || state == 6) {
            return;
        }
        // Taken from state(), so an updated (1) edition returns to 1 on failure.
        document.stateBeforeDownload = state;
        if (whole && document.requiresAuthorisation()) {
            document.setState(2);
            PPPurchasesManager.sharedManager().authorisation().requestCredentialsForProductIdentifier(document.productIdentifier(), (productIdentifier, store, receipt, userIdentifier, error) -> {
                if (error == null) {
                    fetch(document, url);
                } else {
                    document.setState(document.stateBeforeDownload);
                }
            });
        } else {
            fetch(document, url);
        }
    }

    private static void fetch(Document document, URL url) {
        document.setDownloadProgress(0);
        document.setState(3);
        // Compares identity, so this is true only when url is the object that previewURL()
        // returns.
        boolean preview = url == document.previewURL();
        document.downloader = new AsynchronousDownloader(new URLRequest(url), (response, data, error) -> {
            // Cleared first, so a cancel after completion does nothing.
            document.downloader = null;
            try {
                if (error != null) {
                    throw error;
                }
                document.setState(4);
                // Parsed before writing, so an unreadable list leaves the files on disk untouched.
                PageListDataSource dataSource = new PageListDataSource(data, url);
                document.folder().mkdirs();
                try (FileOutputStream out = new FileOutputStream(preview ? document.previewFile() : document.contentFile())) {
                    out.write(data);
                }
                if (!preview) {
                    // Once the whole edition is saved, the preview file is removed.
                    document.previewFile().delete();
                }
                document.holdsPreview = preview;
                document.setDataSource(dataSource);
                document.setState(5);
            } catch (Exception e) {
                PPLog.Log("Edition %s not downloaded: %s", document.name(), e);
                document.setDownloadProgress(0);
                document.setState(document.stateBeforeDownload);
            }
        }, document::setDownloadProgress);
    }

    /**
     * Downloads a free or purchased edition that is not downloaded yet; starts buying a paid one.
     */
    public static void purchase(Document document, RequestedBy requestedBy) {
        // An unpurchased paid edition goes to the store. No download starts here.
        if (document.requiresAuthorisation() && !document.isPurchased()) {
            PPPurchasesManager.sharedManager().buyDocument(document);
        } else if (!isDownloaded(document)) {
            download(document, requestedBy);
        }
    }

    public static boolean isDownloaded(Document document) {
        if (document == null) {
            return false;
        }
        return document.state() == 5;
    }
}
