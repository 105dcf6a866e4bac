package com.altero.pugpig.sounds;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.stubs.ContentServer;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioActionsTest {
    private ContentServer server;
    private ContentViewController home;

    /** Starts home on the content stand-in and downloads its edition, "Spring Edition". */
    @Before
    public void downloadTheEdition() throws Exception {
        server = new ContentServer(new File("src/test/resources/content"));
        ContentViewController.feedSettings().put("FeedURL", server.url("feed.json").toString());
        home = (ContentViewController) AppHost.launchHome();
        waitFor(() -> home.currentDocument() != null);
        PPDocumentUtils.download(home.currentDocument(), PPDocumentUtils.RequestedBy.User);
        waitFor(() -> home.currentDocument().state() == 5);
    }

    @After
    public void stopContentServer() {
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the toolbar's contents icon and picks the entry with the label given. */
    private void pickFromContents(String label) {
        try { // TEMP until the toolbar is merged
            java.lang.reflect.Field f = home.toolbar().getClass().getDeclaredField("delegate");
            f.setAccessible(true);
            ((com.altero.pugpig.ui.toolbar.PPToolbar.Delegate) f.get(home.toolbar())).handleAction("tableofcontents");
        } catch (Exception e) { throw new RuntimeException(e); }
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int item = 0; item < list.getListView().getCount(); item++) {
            if (list.getListView().getItemAtPosition(item).toString().trim().equals(label)) {
                shadowOf(list).clickOnItem(item);
                idle();
                return;
            }
        }
        throw new AssertionError("Not in the contents: " + label);
    }

    /** The window shown last, here the popup of actions. */
    private View lastWindow() {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getSystemService(WindowManager.class))).getViews();
        return windows.get(windows.size() - 1);
    }

    private static ArrayList<String> queuedTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (AudioItem item : new ArrayList<AudioItem>()) { // TEMP new AudioPlayerCache().getQueue()
            titles.add(item.getTitle() + " / " + item.getSubtitle());
        }
        return titles;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSectionPlaysNextAfterTheCurrentTrackFromHomesContents() throws Exception {
        PPLog.Log("%s", "Audio actions");
        Log.echoToSystemLogs(true);

        pickFromContents("Spring Edition");
        View edition = lastWindow();
        Button playNow = edition.findViewById(R.id.play_now);
        assertEquals("Play edition now", playNow.getText().toString());
        assertEquals("Go to queue", ((Button) edition.findViewById(R.id.go_to_queue)).getText().toString());
        screenshot(edition, "target/edition-popup.png");
        playNow.performClick();

        pickFromContents("Travel");
        Button playNext = lastWindow().findViewById(R.id.play_next);
        assertEquals("Play section next", playNext.getText().toString());
        playNext.performClick();
        idle();

        ArrayList<String> expected = new ArrayList<>();
        expected.add("Gardens wake up / Spring Edition");
        expected.add("A river walk / Spring Edition");
        expected.add("A river walk / Spring Edition");
        assertEquals(expected, queuedTitles());
        assertTrue(ShadowLog.getLogsForTag("PugpigProducts").stream()
                .anyMatch(line -> line.msg.equals("Analytics: audio add section to queue | Travel")));
    }

    @Test
    public void anArticlesSheetSetsThePageAndAddsItsTrackToTheQueue() throws Exception {
        pickFromContents("A river walk");
        ArrayList<View> labels = new ArrayList<>();
        home.findViewById(R.id.document_actions).findViewsWithText(labels, "A river walk", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        ArticleActionsBottomSheet sheet = (ArticleActionsBottomSheet) home.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Play article now", sheet.getPlayNowButton().getText().toString());
        assertEquals("Play article next", sheet.getPlayNextButton().getText().toString());
        assertEquals("Add article to queue", sheet.getAddToQueueButton().getText().toString());
        assertEquals("Go to queue", sheet.getGoToQueueButton().getText().toString());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from((View) sheet.getView().getParent()).getState());

        sheet.getAddToQueueButton().performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().getFragments().isEmpty());
        ArrayList<String> expected = new ArrayList<>();
        expected.add("A river walk / Spring Edition");
        assertEquals(expected, queuedTitles());
    }

    /** Draws home with the popup's window over it, centred as shown (the host places no windows). */
    private void screenshot(View popup, String path) throws Exception {
        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        canvas.translate((root.getWidth() - popup.getWidth()) / 2f, (root.getHeight() - popup.getHeight()) / 2f);
        popup.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
