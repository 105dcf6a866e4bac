/*
 * Drives the audio actions reached from home. Before each test, home is launched and its current
 * edition is downloaded and awaited. The contents dialog then opens an edition or section popup,
 * or an article's bottom sheet. Button clicks are checked through the AudioPlayerCache queue,
 * rendered as title / subtitle pairs, and through an analytics line in the log. The main looper is
 * advanced by hand after clicks so that posted work runs. One test also draws the edition popup
 * over home into a PNG under target.
 */
package com.altero.pugpig.sounds;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpigaudio.io.AudioPlayerCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioActionsTest {
    /**
     * Reassigned in the rotation test, because recreate leaves a new activity instance on top.
     */
    private ContentViewController home;

    /** Home with its edition downloaded from the content stand-in. */
    @Before
    public void downloadTheEdition() throws Exception {
        home = (ContentViewController) AppHost.launchHome();
        // The current document may only be set after launch, so the test waits for it before
        // downloading, then waits until its state reads 5.
        AppHost.waitFor(() -> home.currentDocument() != null);
        PPDocumentUtils.download(home.currentDocument(), PPDocumentUtils.RequestedBy.User);
        AppHost.waitFor(() -> home.currentDocument().state() == 5);
    }

    private static void idle() {
        // Runs main-looper work due within the next 200 ms, so dialogs close and delayed UI
        // updates apply before the next check.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the toolbar's contents icon and picks the entry with the label given. */
    private void pickFromContents(String label) {
        AppHost.tapToolbarIcon(home.toolbar(), "Contents");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Every row is compared by trimmed text, so padded labels still match; if several rows
        // carry the label, each is clicked in turn.
        for (int item = 0; item < list.getListView().getCount(); item++) {
            if (list.getListView().getItemAtPosition(item).toString().trim().equals(label)) {
                shadowOf(list).clickOnItem(item);
                idle();
            }
        }
    }

    private View popup() {
        // The window manager's views are listed in the order they were added, and the last one is
        // taken as the popup just opened.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getSystemService(WindowManager.class))).getViews();
        return windows.get(windows.size() - 1);
    }

    private static String queue() {
        // Joins each queued item as title / subtitle, so a whole queue compares as one string such
        // as [A river walk / Spring Edition].
        return new AudioPlayerCache().getQueue().stream().map(item -> item.getTitle() + " / " + item.getSubtitle()).collect(Collectors.toList()).toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSectionFromHomesContentsPlaysNext() throws Exception {
        PPLog.Log("%s", "Audio actions");
        // Echoing to system logs makes the analytics line visible through ShadowLog; it is
        // switched off again at the end.
        Log.echoToSystemLogs(true);

        pickFromContents("Spring Edition");
        View edition = popup();
        Button playNow = edition.findViewById(R.id.play_now);
        assertEquals("Play edition now", playNow.getText().toString());
        // The popup centred over home, as shown (the host places no windows).
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Home is drawn first, then the canvas is shifted by half the free space on each axis; for
        // example, a 1080-wide root and an 800-wide popup shift right by 140.
        canvas.translate((root.getWidth() - edition.getWidth()) / 2f, (root.getHeight() - edition.getHeight()) / 2f);
        edition.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/edition-popup.png")) {
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        playNow.performClick();

        pickFromContents("Travel");
        Button playNext = popup().findViewById(R.id.play_next);
        assertEquals("Play section next", playNext.getText().toString());
        playNext.performClick();
        idle();
        // The queue ends with a second A river walk entry, the one Play section next adds for
        // Travel after the edition's tracks.
        assertEquals("[Gardens wake up / Spring Edition, A river walk / Spring Edition, A river walk / Spring Edition]", queue());
        // The event is matched by its exact text under the PugpigProducts tag, which only shows up
        // because echoing was turned on above.
        assertTrue(ShadowLog.getLogsForTag("PugpigProducts").stream().anyMatch(line -> line.msg.equals("Analytics: audio add section to queue | Travel")));

        // A section without audio offers nothing to play.
        pickFromContents("Puzzles");
        // Looks up the play button in the newest window; null means that popup offers no play
        // action.
        assertNull(popup().findViewById(R.id.play_now));
        Log.echoToSystemLogs(false);
    }

    @Test
    public void anArticleSetsThePageAndItsSheetAddsToTheQueue() throws Exception {
        pickFromContents("A river walk");
        ArrayList<View> labels = new ArrayList<>();
        // Exactly one view under the actions panel shows the article's title, which shows that
        // picking it moved home to that page.
        home.findViewById(R.id.document_actions).findViewsWithText(labels, "A river walk", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        // Assumes the sheet is the only fragment, so index 0 reaches it.
        ArticleActionsBottomSheet sheet = (ArticleActionsBottomSheet) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Play article now", sheet.getPlayNowButton().getText().toString());

        // Rotated, home comes back with the sheet and its track.
        home.recreate();
        idle();
        // recreate replaces the activity, so the new top activity is fetched and the sheet looked
        // up again in its fragment manager.
        home = (ContentViewController) Application.topActivity();
        sheet = (ArticleActionsBottomSheet) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Add article to queue", sheet.getAddToQueueButton().getText().toString());

        sheet.getAddToQueueButton().performClick();
        idle();
        // A one-item queue after the click shows that the sheet restored after recreation still
        // holds the article's track.
        assertEquals("[A river walk / Spring Edition]", queue());
    }
}
