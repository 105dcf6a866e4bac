/*
 * Formats milliseconds as MM:SS, or HH:MM:SS when the hour part is non-zero, each field two
 * digits.
 */
package com.altero.pugpigaudio.util;

import java.util.Locale;

public class TimeUtil {

    public static String getReadableTime(long timeMs) {
        StringBuilder readableTime = new StringBuilder();

        long seconds = (timeMs / 1000) % 60;
        long minutes = (timeMs / (1000 * 60)) % 60;
        // Hours wrap every 24: 90061000 ms (25 h 1 min 1 s) gives 01:01:01.
        long hours = (timeMs / (1000 * 60 * 60)) % 24;

        if (hours != 0) {
            readableTime.append(String.format(Locale.US, "%02d", hours));
            readableTime.append(":");
        }
        readableTime.append(String.format(Locale.US, "%02d", minutes));
        readableTime.append(":");
        readableTime.append(String.format(Locale.US, "%02d", seconds));

        return readableTime.toString();
    }

}
