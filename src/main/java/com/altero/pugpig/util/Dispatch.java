/*
 * Gives a new Handler that posts to the main thread on each call.
 */
package com.altero.pugpig.util;

import android.os.Handler;
import android.os.Looper;

public class Dispatch {
    public static Handler mainQueue() {
        return new Handler(Looper.getMainLooper());
    }
}
