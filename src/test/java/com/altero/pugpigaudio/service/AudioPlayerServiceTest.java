/*
 * Tests AudioPlayerService through its static entry points: the modes of addTracks, removeTracks,
 * playback with a foreground notification, moving a finished track into history, pausing,
 * analytics calls, and failed tracks. Start intents are only recorded until
 * AppHost.deliverStartedServices hands them to one service instance, so the test decides when each
 * command runs. Queue state is checked through new AudioPlayerCache instances, which read what the
 * service saved.
 */
package com.altero.pugpigaudio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.altero.pugpig.AppHost;
import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.io.AudioPlayerCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    private static String titles(List<AudioItem> items) {
        StringBuilder titles = new StringBuilder();
        for (AudioItem item : items) {
            titles.append(item.getTitle());
        }
        return titles.toString();
    }

    /**
     * Takes the next started service intent, checks that it targets the service, and returns its
     * action; a plain add has no action, so the result is null.
     */
    private static String startedAction(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    @Test
    public void addModesOrderTheQueueAndRemoveClearsIt() throws Exception {
        Activity home = AppHost.launchHome();
        // Trace: A gives "A"; B with the first flag false is appended, giving "AB"; C and D with
        // it true go right after the first track, giving "ACDB"; E with both flags true goes to
        // the front, giving "EACDB".
        AudioPlayerService.addTracks(home, AppHost.audioTracks("A"), true, false);
        AudioPlayerService.addTracks(home, AppHost.audioTracks("B"), false, false);
        AudioPlayerService.addTracks(home, AppHost.audioTracks("C", "D"), true, false);
        assertEquals("ACDB", titles(new AudioPlayerCache().getQueue()));
        AudioPlayerService.addTracks(home, AppHost.audioTracks("E"), true, true);
        assertEquals("EACDB", titles(new AudioPlayerCache().getQueue()));
        // Each addTracks call starts the service once. The first three starts carry no action, and
        // only the play-now add carries ACTION_PLAY_NOW.
        assertEquals(null, startedAction(home));
        startedAction(home);
        startedAction(home);
        assertEquals(AudioPlayerService.ACTION_PLAY_NOW, startedAction(home));

        // removeTracks clears the saved audio at once and sends ACTION_STOP to the service.
        AudioPlayerService.removeTracks(home);
        assertFalse(AudioPlayerCache.hasAudio());
        assertEquals(AudioPlayerService.ACTION_STOP, startedAction(home));
    }

    @Test
    public void finishedTrackMovesToHistoryAndTheNextPlays() throws Exception {
        List<String> events = new ArrayList<>();
        // The dynamic proxy logs every analytics call as the method name followed by the title of
        // its first argument, which must be an AudioItem.
        PugpigAudioPlayer.setAnalyticsManager((AudioPlayerAnalytics) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AudioPlayerAnalytics.class}, (proxy, method, args) -> events.add(method.getName() + " " + ((AudioItem) args[0]).getTitle())));
        Activity home = AppHost.launchHome();
        AudioPlayerService.addTracks(home, AppHost.audioTracks("A", "B"), false, false);
        // null makes AppHost create the service. Later calls pass the same instance, so every
        // command reaches the one that is playing.
        AudioPlayerService service = AppHost.deliverStartedServices(AudioPlayerService.class, null);
        assertTrue(AudioPlayerService.isPlaying());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("A", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(notification.contentIntent);

        // The tracks last 01:00, as the player screen shows them. Idling 61 seconds therefore lets
        // A complete and B play for one more second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AudioPlayerCache cache = new AudioPlayerCache();
        assertEquals("B", titles(cache.getQueue()));
        assertEquals("A", titles(cache.getHistory()));
        assertTrue(AudioPlayerService.isPlaying());

        AudioPlayerService.send(home, AudioPlayerService.ACTION_PAUSE, 0);
        AppHost.deliverStartedServices(AudioPlayerService.class, service);
        assertFalse(AudioPlayerService.isPlaying());
        // That leftover second is why the saved position is 1000 ms into B.
        assertEquals(1000, new AudioPlayerCache().getPosition());
        // Each track logs its add, its start and its completion, in the order they happened, and
        // the pause is reported for B.
        assertEquals("[trackAudioAddToQueue A, trackAudioAddToQueue B, trackAudioStartedPlaying A, trackAudioTrackComplete A, "
                + "trackAudioStartedPlaying B, trackAudioPause B]", events.toString());
        service.onDestroy();
    }

    @Test
    public void failedTrackStaysQueuedAndPlayCanRetry() throws Exception {
        // With ASSERT, any call made in an invalid player state fails the test, so the error path
        // must leave the MediaPlayer usable.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Activity home = AppHost.launchHome();
        AudioPlayerService.addTracks(home, AppHost.audioTracks("A", "B"), false, false);
        DataSource source = DataSource.toDataSource("https://audio.example/A.mp3");
        // The error is scheduled 500 ms into A, so one second of idling reaches it.
        ShadowMediaPlayer.getMediaInfo(source).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        AudioPlayerService service = AppHost.deliverStartedServices(AudioPlayerService.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AudioPlayerService.isPlaying());
        // The failed track stays at the head of the queue and is not moved to history.
        assertEquals("AB", titles(new AudioPlayerCache().getQueue()));

        // addException makes setDataSource throw for A's source, so both retries of play fail
        // before playback starts.
        ShadowMediaPlayer.addException(source, new IOException());
        for (int tries = 0; tries < 2; tries++) {
            AudioPlayerService.send(home, AudioPlayerService.ACTION_PLAY, 0);
            AppHost.deliverStartedServices(AudioPlayerService.class, service);
        }
        assertFalse(AudioPlayerService.isPlaying());
        assertEquals("AB", titles(new AudioPlayerCache().getQueue()));
        // Robolectric does not destroy the service on its own, so the test calls onDestroy itself.
        service.onDestroy();
    }
}
