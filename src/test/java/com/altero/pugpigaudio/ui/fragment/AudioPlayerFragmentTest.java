/*
 * UI tests of AudioPlayerFragment, hosted in AudioPlayerViewController and opened from the Audio
 * icon on the home toolbar. The helpers read the list as text, one line per row built from the
 * visible TextViews, and answer the latest alert dialog. That lets the tests check the now-playing
 * track, the queue and the history after each click. Commands the fragment sends to
 * AudioPlayerService take effect only when AppHost.deliverStartedServices hands them to the same
 * instance.
 */
package com.altero.pugpigaudio.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.sounds.AudioPlayerViewController;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPlayerFragmentTest {

    private static AudioPlayerFragment openPlayer(Activity home) {
        AppHost.tapToolbarIcon(((ContentViewController) home).toolbar(), "Audio");
        // The toolbar tap only records an intent. The player activity is built from that intent,
        // and the main looper is idled so the fragment attaches and binds.
        AppCompatActivity activity = Robolectric.buildActivity(AudioPlayerViewController.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return (AudioPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * The texts that the list's rows show, a row a line.
     */
    private static String rows(AudioPlayerFragment player) {
        // The looper is idled first so pending adapter updates are laid out before the rows are
        // read.
        ShadowLooper.idleMainLooper();
        StringBuilder rows = new StringBuilder();
        ViewGroup list = (ViewGroup) player.getAudioItemList();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts(list.getChildAt(i), rows);
            rows.append('\n');
        }
        return rows.toString();
    }

    private static void texts(View view, StringBuilder texts) {
        // Views that are invisible or gone are skipped along with their children. Each TextView's
        // text is followed by a space, which is why every expected row ends in " ".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Checks the message of the latest dialog, clicks the given button, and idles so the work
     * behind the button runs before the caller asserts.
     */
    private static AlertDialog answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void playsTheQueueGoesToTheNextTrackAndClearsAll() throws Exception {
        Activity home = AppHost.launchHome();
        // With both flags true, First plays at once. The service gets the start before the player
        // opens.
        AudioPlayerService.addTracks(home, AppHost.audioTracks("First", "Second"), true, true);
        AudioPlayerService service = AppHost.deliverStartedServices(AudioPlayerService.class, null);

        AudioPlayerFragment player = openPlayer(home);
        assertEquals("First", player.getNowPlayingTrackTitle().getText().toString());
        assertEquals(View.VISIBLE, player.getPauseButton().getVisibility());
        assertEquals(View.GONE, player.getPlayButton().getVisibility());
        // One-minute tracks are shown as minutes and seconds, "01:00".
        assertEquals("01:00", player.getTrackLength().getText().toString());
        // The now-playing track is shown on its own, so the list holds only the headers and the
        // queued row "Second", with subtitle and length joined by " · ".
        assertEquals("Up next \nSecond Edition · 01:00 \nHistory \n", rows(player));
        AppHost.screenshot(player.requireActivity(), "target/audio_player.png");

        // The click sends a command, and the title changes only after that command is delivered to
        // the service.
        player.getNextTrackButton().performClick();
        AppHost.deliverStartedServices(AudioPlayerService.class, service);
        assertEquals("Second", player.getNowPlayingTrackTitle().getText().toString());
        // First has moved to history, and an empty queue shows the "No tracks up next" row in its
        // place.
        assertEquals("Up next \nNo tracks up next \nHistory \nFirst Edition · 01:00 \n", rows(player));

        player.getClearAll().performClick();
        answer("Clear all queued tracks?", DialogInterface.BUTTON_POSITIVE);
        assertFalse(AudioPlayerCache.hasAudio());
        assertEquals(View.VISIBLE, player.getNowPlayingEmptyMessage().getVisibility());
        // Delivering the stop command that clear-all sent makes the service stop itself.
        AppHost.deliverStartedServices(AudioPlayerService.class, service);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(AudioPlayerService.isPlaying());
        service.onDestroy();
    }

    @Test
    public void selectedTrackPlaysNowKeepingOrClearingTheRestOfTheQueue() throws Exception {
        Activity home = AppHost.launchHome();
        AudioPlayerService.addTracks(home, AppHost.audioTracks("A", "B", "C"), false, false);
        AudioPlayerFragment player = openPlayer(home);
        RecyclerView list = (RecyclerView) player.getAudioItemList();

        // The row at position 2 is C. Confirming with the positive button plays it now and keeps A
        // and B up next.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        answer("Play this track now?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("C", player.getNowPlayingTrackTitle().getText().toString());
        assertEquals("Up next \nA Edition · 01:00 \nB Edition · 01:00 \nHistory \n", rows(player));

        // After the reorder, position 2 holds B. The negative button plays B and drops the rest of
        // the queue without adding anything to history.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        answer("Play this track now?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("B", player.getNowPlayingTrackTitle().getText().toString());
        assertEquals("Up next \nNo tracks up next \nHistory \n", rows(player));
    }
}
