/*
 * Tests the document actions panel on home and the download rules beneath it. The cases are
 * downloading, refreshing and archiving the free edition, cancelling a download held open by a
 * silent local socket, paid editions that yield only their preview, and a server error. Editions
 * come from the feed URL AppHost supplies, and the feed is parsed afresh for each index requested.
 * Progress is read from Document.state: the tests expect 3 right after a download starts, 5 once
 * it completes and 0 after archive, cancel or failure. The looper is advanced so the view's
 * delayed refresh can apply.
 */
package com.altero.pugpig.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PPDocumentActionsViewTest {
    /**
     * Set before each test; also used as the base for resolving edition audio URLs.
     */
    private URL feedURL;

    @Before
    public void findTheFeed() throws Exception {
        feedURL = AppHost.feedURL();
    }
    /** Lets posted work and the view's delayed refresh run. */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static PPDocumentActionsView actionsView(ContentViewController home) throws Exception {
        AppHost.waitFor(() -> home.currentDocument() != null);
        return home.findViewById(R.id.document_actions);
    }

    private Document edition(int index) throws Exception {
        // Each call reads and parses the feed again, so the Document returned is a new object, not
        // the one home holds.
        return Document.documentsWithFeed(DataUtils.dataWithContentsOfURL(feedURL), feedURL).get(index);
    }

    @Test
    public void downloadsTheFreeEditionOnHomeThenArchivesItAfterConfirm() throws Exception {
        ContentViewController home = (ContentViewController) AppHost.launchHome();
        PPDocumentActionsView view = actionsView(home);
        Document document = home.currentDocument();
        assertEquals("Spring Edition", view._issueLabel.getText().toString());
        // The name comes first with its date under it, and the download size shows above the buttons.
        assertTrue(view._issueLabel.getBottom() <= view._dateLabel.getTop());
        ArrayList<View> size = new ArrayList<>();
        view.findViewsWithText(size, "12 KB", View.FIND_VIEWS_WITH_TEXT);
        // The size text is found by its content, and the first match must end above the primary
        // button.
        assertTrue(size.get(0).getBottom() <= view.primaryActionButton().getTop());
        assertEquals("Download", view.primaryActionButton().getText().toString());

        view.primaryActionButton().performClick();
        // The state is already 3 when the click returns, before any network result.
        assertEquals(3, document.state());
        AppHost.waitFor(() -> document.state() == 5);
        assertEquals("Gardens wake up", view._titleLabel.getText().toString());
        assertEquals("Read", view.primaryActionButton().getText().toString());
        // Page number 1 maps to p2.wav, resolved against the feed URL.
        assertEquals(new URL(feedURL, "editions/ed-1/p2.wav").toString(), document.dataSource().audioURLForPageNumber(1));
        // With page zooming off, a downloaded edition is in title-only mode and hides its buttons.
        PPConfig.sharedConfig().settings.put("enableCanZoomPages", false);
        // The setting lives in shared config, so the finally block restores it even if an
        // assertion fails, keeping later tests unaffected.
        try {
            // The refresh is asynchronous, so the looper is advanced before visibility is checked.
            view.updateDescriptionsAsync();
            idle();
            assertEquals(View.GONE, view.primaryActionButton().getVisibility());
            assertEquals(View.GONE, view._archiveButton.getVisibility());
        } finally {
            PPConfig.sharedConfig().settings.put("enableCanZoomPages", true);
        }

        // The toolbar's refresh downloads it again.
        assertTrue(((AppDelegate) Application.delegate()).updateCurrentDocument());
        // Refreshing moves the stored edition back to 3 at once; the test waits for 5 again before
        // archiving.
        assertEquals(3, document.state());
        AppHost.waitFor(() -> document.state() == 5);

        view._archiveButton.performClick();
        // Dismissing the confirmation with the negative button keeps the state at 5.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(5, document.state());
        view._archiveButton.performClick();
        // Confirming archives the edition: state 0, its folder deleted, the title cleared and the
        // button back to Download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, document.state());
        assertFalse(document.folder().exists());
        assertEquals("", view._titleLabel.getText().toString());
        assertEquals("Download", view.primaryActionButton().getText().toString());
    }

    @Test
    public void cancelDuringADownloadGoesBackToTheStateBefore() throws Exception {
        PPDocumentActionsView view = actionsView((ContentViewController) AppHost.launchHome());
        // A server that takes the connection and never answers keeps the download running.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Dictionary entry = new Dictionary();
            entry.put("id", "slow");
            entry.put("name", "Slow Edition");
            entry.put("date", "2024-01-01");
            entry.put("url", "http://127.0.0.1:" + silent.getLocalPort() + "/pages.json");
            // A hand-built entry whose url points at the silent socket; only this Document knows
            // it, so it is set on the view directly.
            Document document = new Document(entry, feedURL);
            view.setCurrentDocument(document);
            idle();

            view.primaryActionButton().performClick();
            idle();
            assertEquals(3, document.state());
            // While the download runs, progress and cancel are visible; cancelling returns the
            // state to 0 and the button to Download.
            assertEquals(View.VISIBLE, view.downloadProgress().getVisibility());
            assertEquals(View.VISIBLE, view._cancelButton.getVisibility());

            view._cancelButton.performClick();
            idle();
            assertEquals(0, document.state());
            assertEquals(View.GONE, view._cancelButton.getVisibility());
            assertEquals("Download", view.primaryActionButton().getText().toString());
        }
    }

    @Test
    public void aPaidEditionDownloadsOnlyItsPreviewWithoutPurchase() throws Exception {
        Document winter = edition(1);
        Document autumn = edition(2);

        PPDocumentUtils.purchase(winter, PPDocumentUtils.RequestedBy.User);
        // Neither a purchase request for one paid edition nor a download request for the other
        // moves its state off 0.
        assertEquals(0, winter.state());
        PPDocumentUtils.download(autumn, PPDocumentUtils.RequestedBy.User);
        assertEquals(0, autumn.state());

        PPDocumentUtils.download(winter, PPDocumentUtils.RequestedBy.User);
        // A download request for the same edition still completes, and its first page carries the
        // preview's title.
        AppHost.waitFor(() -> winter.state() == 5);
        assertEquals("Winter preview", winter.dataSource().titleForPageNumber(0));
    }

    @Test
    public void aServerErrorLeavesTheEditionAsItWas() throws Exception {
        PPDocumentActionsView view = actionsView((ContentViewController) AppHost.launchHome());
        Document summer = edition(3);
        // Index 3 is expected to fail on the server; the test waits for the state to leave 3, then
        // requires 0, no data source and the Download button back.
        view.setCurrentDocument(summer);

        view.primaryActionButton().performClick();
        assertEquals(3, summer.state());
        AppHost.waitFor(() -> summer.state() != 3);
        assertEquals(0, summer.state());
        assertNull(summer.dataSource());
        assertEquals("Download", view.primaryActionButton().getText().toString());
    }
}
