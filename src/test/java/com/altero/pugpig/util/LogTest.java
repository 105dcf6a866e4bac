/*
 * Tests the analytics log file KGLogAnalytics.log in the app's files folder. Lines written through
 * PPLog are polled from disk, each start writes a header line, and Log.fileUri exports the log
 * through a content URI. The Log singleton is reset by reflection to act as a fresh app start. The
 * second test fills the file to 512 KB to check that the next start rotates it and that the export
 * joins the rotated part with the current file.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.altero.pugpig.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final File logFile = new File(context.getFilesDir(), "KGLogAnalytics.log");

    /**
     * The logger is a singleton holding the previous test's file: start a new one, as a new app would.
     */
    private static void startNewLog() throws Exception {
        // Clearing the static field makes the next Log call create a new instance, which then
        // writes its own start header.
        Field shared = Log.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    private String waitForLine(String line) throws Exception {
        // Polls every 10 ms for up to 10 seconds because lines reach the file asynchronously;
        // requiring the trailing newline stops a partly written line from matching.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String text = logFile.exists() ? new String(Files.readAllBytes(logFile.toPath()), "UTF-8") : "";
            if (text.contains(line + "\n")) {
                return text;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Not logged: " + line);
    }

    private String exported() throws Exception {
        // Roots are forgotten so the provider resolves them for this context; the scheme check
        // shows the log is shared as a content URI, not as a file path.
        AppHost.forgetFileProviderRoots();
        Uri uri = Log.fileUri();
        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return new String(DataUtils.dataWithContentsOfStream(in), "UTF-8");
        }
    }

    @Test
    public void lineIsWrittenWithUtcTimeAndExported() throws Exception {
        startNewLog();
        // null is written as (null), and %d, %b and %c give 7, false and x.
        PPLog.Log("opened %s %d %b %c", null, 7, false, 'x');
        String text = waitForLine("opened (null) 7 false x");

        String[] lines = text.split("\n");
        assertTrue(lines[0].endsWith(" === Log started (created)"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // parse reads only the leading timestamp of the first logged line, which must lie within a
        // minute of now.
        assertTrue(Math.abs(utc.parse(lines[1]).getTime() - System.currentTimeMillis()) < 60000);

        // The share file's folder does not exist yet.
        assertFalse(new File(context.getCacheDir(), "Library").exists());
        // The exported text must equal the whole log file.
        assertEquals(text, exported());

        // The next start exports the log before writing to it.
        startNewLog();
        // Nothing is logged after this reset, so the export must still match the text read before
        // it.
        assertEquals(text, exported());
    }

    @Test
    public void logPast512KBIsRotatedAtStartAndExportedFirst() throws Exception {
        // Exactly 512 * 1024 = 524288 bytes, which the next header reports as the size found, with
        // no rotation at this size.
        byte[] old = new byte[512 * 1024];
        Arrays.fill(old, (byte) 'o');
        Files.write(logFile.toPath(), old);
        startNewLog();
        PPLog.Log("first");
        String kept = waitForLine("first");
        assertTrue(kept.contains(" === Log started (524288 bytes)\n"));

        // The file is now past 512 KB, holding the old bytes plus a header and a line, so this
        // start rotates it: the header gives the prior length and is marked (rotated), and the new
        // file no longer holds first.
        startNewLog();
        PPLog.Log("second");
        String current = waitForLine("second");
        assertTrue(current.contains(" === Log started (" + kept.length() + " bytes) (rotated)\n"));
        assertFalse(current.contains("first"));
        // The export puts the rotated part before the current file.
        assertEquals(kept + current, exported());
    }
}
