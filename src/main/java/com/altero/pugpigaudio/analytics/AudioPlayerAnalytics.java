/*
 * Lists the events the audio player reports; most carry the track with its position and duration
 * as longs.
 */
package com.altero.pugpigaudio.analytics;

import android.app.Activity;

import com.altero.pugpigaudio.domain.AudioItem;

/**
 * The audio player's analytics events.
 */
public interface AudioPlayerAnalytics {
    void trackAudioAddToQueue(AudioItem audioItem);

    void trackAudioClear();

    void trackAudioOfflineToggle(boolean offlineMode);

    /**
     * The service reports this when a paused track resumes, with the player's current position and
     * duration.
     */
    void trackAudioPlay(AudioItem currentAudioItem, long position, long duration);

    void trackAudioTrackComplete(AudioItem audioItem, long duration);

    void trackAudioSkipNext(AudioItem audioItem, long position, long duration);

    void trackAudioSkipPrevious(AudioItem audioItem, long position, long duration);

    void trackAudioPause(AudioItem audioItem, long position, long duration);

    void trackAudioPlayerAppear(Activity activity);

    /**
     * Reported once a newly loaded track is prepared, with the saved start position.
     */
    void trackAudioStartedPlaying(AudioItem audioItem, long position, long duration);
}
