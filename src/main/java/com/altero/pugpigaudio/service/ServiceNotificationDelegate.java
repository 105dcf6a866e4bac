/*
 * Supplies the small icon, fallback bitmap and channel names that the player's notifications and
 * the list's missing-art fallback read.
 */
package com.altero.pugpigaudio.service;

import android.graphics.Bitmap;

/**
 * What the player's notifications show.
 */
public interface ServiceNotificationDelegate {
    int getSmallIcon();

    Bitmap getFallbackImage();

    String getAudioPlayerChannelName();

    String getDownloaderChannelName();
}
