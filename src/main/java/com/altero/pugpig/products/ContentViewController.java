/*
 * Builds home. On init it lays out the toolbar and the actions view with a cover placeholder, then
 * downloads the feed named in feed.json and makes the feed's first edition current. The current
 * edition is observed for its dataSource, so the actions view follows its page list, and the
 * observer is removed in onDestroy. The toolbar's contents icon opens a list of the edition, its
 * sections and its pages; picking an entry offers audio built from the pages' audio URLs.
 */
package com.altero.pugpig.products;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.datasource.PageListDataSource;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.sounds.ArticleActionsBottomSheet;
import com.altero.pugpig.sounds.EditionActionWindow;
import com.altero.pugpig.sounds.SectionActionWindow;
import com.altero.pugpig.ui.PPDocumentActionsView;
import com.altero.pugpig.ui.Rect;
import com.altero.pugpig.ui.ViewUtils;
import com.altero.pugpig.ui.toolbar.PPToolbar;
import com.altero.pugpig.ui.toolbar.PPToolbarIcons;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigaudio.domain.AudioItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.function.IntPredicate;

/**
 * Home: the toolbar and the current edition's actions view.
 */
public class ContentViewController extends AppCompatViewController {
    /** The share of the actions view's height, from the top, that shows the cover. */
    private static final float RESERVED_THUMBNAIL_AREA = 0.4f;
    /**
     * Static, so it is read once and then shared by every instance of this screen.
     */
    private static Dictionary feedSettings;

    private PPToolbar toolbar;
    private PPDocumentActionsView documentActionsView;
    private Document currentDocument;

    /**
     * feed.json, read once: FeedURL names the feed of editions.
     */
    public static Dictionary feedSettings() {
        if (feedSettings == null) {
            feedSettings = Dictionary.dictionaryWithContentsOfAsset("feed.json");
        }
        return feedSettings;
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.content_view);
        toolbar = findViewById(R.id.content_toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setDelegate(this::handleToolbarAction);
        documentActionsView = findViewById(R.id.document_actions);

        // The cover placeholder fills the top area; the labels draw over it.
        ImageView cover = new ImageView(this);
        cover.setImageResource(R.drawable.logo);
        documentActionsView.addView(cover, 0);
        documentActionsView.setReservedThumbnailAreaWithTop(RESERVED_THUMBNAIL_AREA);
        documentActionsView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // The cover is resized only when the size actually changes. For example, a 1080×1600
            // view gives a 1080×640 cover, since 1600 × 0.4 = 640.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                ViewUtils.setViewFrame(cover, new Rect(0, 0, right - left, (bottom - top) * RESERVED_THUMBNAIL_AREA));
            }
        });
        // The state is set before the edition's folder is deleted and again after its data source
        // is cleared.
        documentActionsView.setArchiveDocumentAction(() -> {
            currentDocument.setState(6);
            FileManager.removeItemAtPath(currentDocument.folder().getPath());
            currentDocument.setDataSource(null);
            currentDocument.setState(0);
        });

        URL feedURL = URLUtils.URLWithString(feedSettings().stringForKey("FeedURL"));
        new AsynchronousDownloader(new URLRequest(feedURL), (response, data, error) -> {
            // The download can finish after the screen is gone, and the views must not be touched
            // then.
            if (isDestroyed()) {
                return;
            }
            try {
                if (error != null) {
                    // A download error is rethrown so it reaches the same log as a feed that fails
                    // to parse. An empty feed leaves currentDocument null.
                    throw error;
                }
                ArrayList<Document> documents = Document.documentsWithFeed(data, feedURL);
                if (!documents.isEmpty()) {
                    setCurrentDocument(documents.get(0));
                }
            } catch (Exception e) {
                PPLog.Log("Feed %s not read: %s", feedURL, e);
            }
        });
    }

    public PPToolbar toolbar() {
        return toolbar;
    }

    /**
     * The edition home shows, null until the feed is read; its dataSource() is the page list once
     * downloaded.
     */
    public Document currentDocument() {
        return currentDocument;
    }

    private void setCurrentDocument(Document document) {
        currentDocument = document;
        // Observing starts before the data source is read, so a page list that arrives later still
        // reaches the actions view through observeValueForKeyPath.
        document.addObserver(this, "dataSource", 0, null);
        documentActionsView.setDataSource(document.dataSource());
        documentActionsView.setCurrentDocument(document);
    }

    /**
     * The page picked in the contents list, whose title and summary the actions view shows.
     */
    public void setCurrentPageNumber(int pageNumber) {
        documentActionsView.setCurrentPageNumber(pageNumber);
    }

    /**
     * Handles the icons PPToolbarIcons leaves to this screen: the contents list, once the edition
     * is downloaded.
     */
    private boolean handleToolbarAction(String action) {
        // Returning false lets other handling take other icons. The contents icon is also ignored
        // until the edition has a page list.
        if (!PPToolbarIcons.ICON_TABLE_OF_CONTENTS.equals(action) || currentDocument == null || currentDocument.dataSource() == null) {
            return false;
        }
        showContents(currentDocument.name(), currentDocument.dataSource());
        return true;
    }

    /**
     * Lists the edition, then each section followed by its pages; picking one offers its audio, if
     * it has any.
     */
    private void showContents(String editionName, PageListDataSource pages) {
        // The two lists run in parallel, and the dialog's index picks the action at the same
        // position. For example, pages 0 and 1 in section A and page 2 in section B give six
        // entries: edition, A, page 0, page 1, B, page 2.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Runnable> actions = new ArrayList<>();
        labels.add(editionName);
        actions.add(() -> {
            ArrayList<AudioItem> tracks = tracks(pages, editionName, number -> true);
            if (!tracks.isEmpty()) {
                showActions(new EditionActionWindow(this, editionName, tracks));
            }
        });
        String section = null;
        for (int page = 0; page < pages.numberOfPages(); page++) {
            String pageSection = pages.sectionForPageNumber(page);
            // A header is added whenever a page's section differs from the last header. Pages with
            // no section add none, and a section that comes back after another gets a second
            // header.
            if (pageSection != null && !pageSection.equals(section)) {
                section = pageSection;
                labels.add(section);
                actions.add(() -> {
                    // pageSection is captured per header, so each header lists only its own
                    // section's tracks.
                    ArrayList<AudioItem> tracks = tracks(pages, editionName, number -> pageSection.equals(pages.sectionForPageNumber(number)));
                    if (!tracks.isEmpty()) {
                        showActions(new SectionActionWindow(this, pageSection, tracks));
                    }
                });
            }
            // The loop counter is copied into a local so the lambda can capture it.
            int pageNumber = page;
            labels.add("    " + pages.titleForPageNumber(page));
            actions.add(() -> {
                setCurrentPageNumber(pageNumber);
                ArrayList<AudioItem> track = tracks(pages, editionName, number -> number == pageNumber);
                if (!track.isEmpty()) {
                    new ArticleActionsBottomSheet(track).show(getSupportFragmentManager(), null);
                }
            });
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.pugpig_toolbar_icon_tableofcontents)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> actions.get(which).run())
                .show();
    }

    private void showActions(PopupWindow actions) {
        actions.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * The tracks of the included pages that have audio, each titled by its page, under the
     * edition's name.
     */
    private static ArrayList<AudioItem> tracks(PageListDataSource pages, String editionName, IntPredicate included) {
        ArrayList<AudioItem> tracks = new ArrayList<>();
        // Tracks keep page order, and pages without audio are skipped.
        for (int page = 0; page < pages.numberOfPages(); page++) {
            String audioURL = pages.audioURLForPageNumber(page);
            if (audioURL != null && included.test(page)) {
                tracks.add(new AudioItem(Uri.parse(audioURL), null, null, pages.titleForPageNumber(page), editionName, AudioItem.NO_DURATION));
            }
        }
        return tracks;
    }

    /**
     * Hands the page list to the actions view once downloaded, and takes it back once archived.
     */
    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        // The key path and change are not read; the current edition's data source is fetched
        // again.
        documentActionsView.setDataSource(currentDocument.dataSource());
    }

    @Override
    protected void onDestroy() {
        // currentDocument is null when the feed never loaded, and then nothing was observed.
        if (currentDocument != null) {
            currentDocument.removeObserver(this, "dataSource");
        }
        documentActionsView.destroy();
        super.onDestroy();
    }
}
