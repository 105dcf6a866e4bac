package com.altero.pugpig.net;

import android.os.Looper;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.PageListDataSource;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One edition of the feed: its details, state (0 new, 1 updated, 2 authorising, 3 downloading,
 * 4 processing, 5 downloaded, 6 clearing), progress and observers.
 */
public class Document {
    /**
     * One registration. The same observer can be registered twice and is then called twice.
     */
    private static class Observation {
        final Object observer;
        final String keyPath;
        final Object context;

        Observation(Object observer, String keyPath, Object context) {
            this.observer = observer;
            this.keyPath = keyPath;
            this.context = context;
        }
    }

    private final String identifier;
    private final String name;
    private final String description;
    private final Date issueDate;
    private final Dictionary categories;
    private final URL contentURL;
    private final URL previewURL;
    private final String productIdentifier;

    private int state = 0;
    private float downloadProgress = 0;
    private PageListDataSource dataSource;
    private final ArrayList<Observation> observations = new ArrayList<>();

    /** The running download and the state it started from, for a cancel. */
    AsynchronousDownloader downloader;
    /**
     * Both of these are set by PPDocumentUtils.
     */
    int stateBeforeDownload;
    /** Whether the downloaded page list is only the preview's. */
    boolean holdsPreview;

    /**
     * An edition from a feed entry; its URLs are relative to the feed's. An edition whose page list
     * (or only its preview's) is already in the files folder starts downloaded.
     */
    public Document(Dictionary entry, URL feedURL) throws IOException, ParseException {
        identifier = entry.stringForKey("id");
        name = entry.stringForKey("name");
        description = entry.stringForKey("description");
        // An unparsable date throws ParseException, which also fails documentsWithFeed for the
        // whole feed.
        issueDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(entry.stringForKey("date"));
        categories = (Dictionary) entry.objectForKey("categories");
        // For example, feed ".../feed.json" and url "e1/pages.json" give ".../e1/pages.json".
        contentURL = new URL(feedURL, entry.stringForKey("url"));
        previewURL = entry.stringForKey("preview_url") == null ? null : new URL(feedURL, entry.stringForKey("preview_url"));
        productIdentifier = entry.stringForKey("product_id");
        // True only when the preview file exists and the whole edition's file does not. The whole
        // edition's file wins.
        holdsPreview = !contentFile().exists() && previewFile().exists();
        if (contentFile().exists() || holdsPreview) {
            // A read failure propagates as IOException. Only an unreadable page list is caught.
            try (InputStream in = new FileInputStream(holdsPreview ? previewFile() : contentFile())) {
                dataSource = new PageListDataSource(DataUtils.dataWithContentsOfStream(in), holdsPreview ? previewURL : contentURL);
                state = 5;
            } catch (JSONException e) {
                // An unreadable page list leaves the edition new.
            }
        }
    }

    /**
     * The editions a feed lists, in its order.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Document> documentsWithFeed(byte[] data, URL feedURL) throws JSONException, IOException, ParseException {
        ArrayList<Document> documents = new ArrayList<>();
        for (Dictionary entry : (ArrayList<Dictionary>) Dictionary.dictionaryWithJSONObject(new JSONObject(new String(data, "UTF-8"))).objectForKey("editions")) {
            documents.add(new Document(entry, feedURL));
        }
        return documents;
    }

    /**
     * An edition that holds only its preview counts as updated (1) once it is purchased.
     */
    public int state() {
        // The stored state stays 5. Reporting 1 makes isDownloaded false, so purchase and download
        // fetch the whole edition.
        return state == 5 && holdsPreview && isPurchased() ? 1 : state;
    }

    public void setState(int state) {
        this.state = state;
        // Observers receive the stored value, not state(), so they get 5 even when state() would
        // report 1.
        notifyObservers("state", state);
    }

    public boolean requiresAuthorisation() {
        return productIdentifier != null;
    }

    public boolean isPurchased() {
        return PPPurchasesManager.sharedManager().isDocumentPurchased(this);
    }

    public boolean hasAuthorisation() {
        // Same answer as isPurchased.
        return isPurchased();
    }

    /**
     * Observers are called on the main thread through their public
     * observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context).
     */
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        // Duplicates are not checked, and each registration is notified separately.
        observations.add(new Observation(observer, keyPath, context));
    }

    public void removeObserver(Object observer, String keyPath) {
        // Removes every registration of this observer for the key path, matching observers by
        // identity.
        observations.removeIf(o -> o.observer == observer && o.keyPath.equals(keyPath));
    }

    private void notifyObservers(String keyPath, Object value) {
        // Calls from other threads are re-posted to the main thread. The value sent is the one
        // passed now, even though delivery happens later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Dispatch.mainQueue().post(() -> notifyObservers(keyPath, value));
            return;
        }
        Dictionary change = new Dictionary();
        change.put("new", value);
        // Iterates over a copy, so observers can add or remove registrations while being notified.
        for (Observation observation : new ArrayList<>(observations)) {
            if (observation.keyPath.equals(keyPath)) {
                try {
                    // getMethod finds only public methods with exactly these parameter types.
                    // Otherwise it throws IllegalStateException.
                    observation.observer.getClass().getMethod("observeValueForKeyPath", String.class, Object.class, Dictionary.class, Object.class)
                            .invoke(observation.observer, keyPath, this, change, observation.context);
                } catch (NoSuchMethodException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // An observer's exception is rethrown unchecked, and observers after it are
                    // not called.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }

    public String name() {
        return name;
    }

    public String categoryWithScheme(String scheme) {
        // Null when the entry has no categories, or no entry for the scheme.
        return categories == null ? null : categories.stringForKey(scheme);
    }

    public Date issueDate() {
        return issueDate;
    }

    public float downloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
        notifyObservers("downloadProgress", downloadProgress);
    }

    public String description() {
        return description;
    }

    URL contentURL() {
        return contentURL;
    }

    URL previewURL() {
        return previewURL;
    }

    /**
     * The store's product of a paid edition, null for a free one.
     */
    public String productIdentifier() {
        return productIdentifier;
    }

    /**
     * The downloaded page list, null until downloaded.
     */
    public PageListDataSource dataSource() {
        return dataSource;
    }

    public void setDataSource(PageListDataSource dataSource) {
        this.dataSource = dataSource;
        notifyObservers("dataSource", dataSource);
    }

    /**
     * The edition's folder in the app's files folder.
     */
    public File folder() {
        // With no files folder, the parent is null and the path becomes the relative
        // "editions/<id>".
        return new File(Application.filesDir(), "editions/" + identifier);
    }

    File contentFile() {
        return new File(folder(), "pages.json");
    }

    File previewFile() {
        return new File(folder(), "preview.json");
    }
}
