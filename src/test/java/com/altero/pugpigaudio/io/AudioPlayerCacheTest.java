/*
 * Checks that AudioPlayerCache.save persists history, queue, playback position and the offline
 * flag, so that a newly constructed cache reads them all back, each item's fields and metadata
 * included, and the static hasAudio reports saved audio.
 */
package com.altero.pugpigaudio.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.altero.pugpigaudio.domain.AudioItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerCacheTest {
    @Test
    public void savedStateSurvivesANewInstance() {
        AudioItem played = new AudioItem("id/1", Uri.parse("https://audio.example/1.mp3"), Uri.parse("https://audio.example/1.png"), null, "One", "Edition", 1200);
        played.addMetaData("section", "News");
        AudioItem queued = new AudioItem("id/2", Uri.parse("file:///audio/2.mp3"), null, null, "Two", null, 0);
        AudioPlayerCache cache = new AudioPlayerCache();
        // Both flags are false here. finishCurrent then moves "One" into history and leaves "Two"
        // as the current track.
        cache.add(Arrays.asList(played, queued), false, false);
        cache.finishCurrent();
        cache.setPosition(3000);
        cache.setOffline(true);
        cache.save();

        AudioPlayerCache restored = new AudioPlayerCache();
        AudioItem history = restored.getHistory().get(0);
        // All fields are joined into one string, so a mismatch shows every value at once; the
        // metadata map prints in the form of a Java Map.
        assertEquals("id/1 https://audio.example/1.mp3 https://audio.example/1.png One Edition 1200 {section=News}",
                history.getId() + " " + history.getSourceUri() + " " + history.getImageUri() + " " + history.getTitle() + " "
                        + history.getSubtitle() + " " + history.getDuration() + " " + history.getMetadata());
        AudioItem current = restored.getCurrent();
        // The item was built with a duration of 0, yet it reads back as -1.
        assertEquals("id/2 file:///audio/2.mp3 Two -1", current.getId() + " " + current.getSourceUri() + " " + current.getTitle() + " " + current.getDuration());
        assertNull(current.getImageUri());
        assertNull(current.getSubtitle());
        // The current track still counts as part of the queue, which is why the size is 1.
        assertEquals(1, restored.getQueue().size());
        assertEquals(3000, restored.getPosition());
        assertTrue(restored.isOffline());
        // hasAudio is static, so it answers from saved state rather than from either instance.
        assertTrue(AudioPlayerCache.hasAudio());
    }
}
