package com.altero.pugpigaudio.service;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.altero.pugpigaudio.domain.AudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the queue.
 */
// filled by: Audio: queue and playback service, and the audio player screen
public class AudioPlayerService extends MediaBrowserServiceCompat {

    private static UnsupportedOperationException unfilled() {
        return new UnsupportedOperationException("filled by: Audio: queue and playback service, and the audio player screen");
    }

    public static void addTracks(Activity activity, ArrayList<AudioItem> audioItems, boolean next, boolean now) {
        throw unfilled();
    }

    public static void removeTracks(Activity activity) {
        throw unfilled();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        throw unfilled();
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        throw unfilled();
    }
}
