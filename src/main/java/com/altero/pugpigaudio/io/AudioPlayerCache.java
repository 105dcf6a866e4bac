package com.altero.pugpigaudio.io;

/**
 * The queue, history and position of the audio player, kept across runs.
 */
// filled by: Audio: queue and playback service, and the audio player screen
public class AudioPlayerCache {
    public static boolean hasAudio() {
        throw new UnsupportedOperationException("filled by: Audio: queue and playback service, and the audio player screen");
    }
}
