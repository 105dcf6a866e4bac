/*
 * Implements the audio library's analytics callbacks and adds two queue events of its own. Each
 * method passes an event name and its details to track, which joins them into one line and writes
 * it through PPLog. One shared instance serves the whole app.
 */
package com.altero.pugpig.net.analytics;

import android.app.Activity;

import com.altero.pugpig.util.PPLog;
import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.domain.AudioItem;

/**
 * Records the app's analytics events in the log.
 */
public class KGAnalyticsManager implements AudioPlayerAnalytics {
    private static KGAnalyticsManager sharedInstance;

    /**
     * Synchronized, so threads that call it first at the same time still share one instance.
     */
    public static synchronized KGAnalyticsManager sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KGAnalyticsManager();
        }
        return sharedInstance;
    }

    private void track(String event, Object... details) {
        StringBuilder line = new StringBuilder("Analytics: ").append(event);
        for (Object detail : details) {
            // An AudioItem is written as its title and any other detail through string conversion.
            // For example, trackAudioPlay on an item titled "Intro" at 5000 of 60000 gives
            // "Analytics: audio play | Intro | 5000 | 60000".
            line.append(" | ").append(detail instanceof AudioItem ? ((AudioItem) detail).getTitle() : detail);
        }
        // The built line is passed as the argument to "%s", so a % inside a title is printed
        // rather than read as part of the format.
        PPLog.Log("%s", line);
    }

    /**
     * Not part of AudioPlayerAnalytics; only the app calls this and the section variant.
     */
    public void trackAudioAddEditionToQueue(String editionName) {
        track("audio add edition to queue", editionName);
    }

    public void trackAudioAddSectionToQueue(String sectionName) {
        track("audio add section to queue", sectionName);
    }

    @Override
    public void trackAudioAddToQueue(AudioItem audioItem) {
        track("audio add to queue", audioItem);
    }

    @Override
    public void trackAudioClear() {
        track("audio clear");
    }

    @Override
    public void trackAudioOfflineToggle(boolean offlineMode) {
        track("audio offline toggle", offlineMode);
    }

    @Override
    public void trackAudioPlay(AudioItem audioItem, long position, long duration) {
        track("audio play", audioItem, position, duration);
    }

    @Override
    public void trackAudioTrackComplete(AudioItem audioItem, long duration) {
        track("audio track complete", audioItem, duration);
    }

    @Override
    public void trackAudioSkipNext(AudioItem audioItem, long position, long duration) {
        track("audio skip next", audioItem, position, duration);
    }

    @Override
    public void trackAudioSkipPrevious(AudioItem audioItem, long position, long duration) {
        track("audio skip previous", audioItem, position, duration);
    }

    @Override
    public void trackAudioPause(AudioItem audioItem, long position, long duration) {
        track("audio pause", audioItem, position, duration);
    }

    @Override
    public void trackAudioPlayerAppear(Activity activity) {
        // Only the activity's simple class name is logged.
        track("audio player appear", activity.getClass().getSimpleName());
    }

    @Override
    public void trackAudioStartedPlaying(AudioItem audioItem, long position, long duration) {
        track("audio started playing", audioItem, position, duration);
    }
}
