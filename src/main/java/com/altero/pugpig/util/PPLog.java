/*
 * On the first call, turns echoing to the system log on only in development mode, then hands every
 * message to Log. Any exception from formatting or logging is caught and written to the system log
 * along with the format string.
 */
package com.altero.pugpig.util;

import androidx.annotation.NonNull;

import com.altero.pugpig.ui.PPConfig;

public class PPLog
{
    private static boolean initialised = false;

    public static void Log(final @NonNull String format, Object... args)
    {
        try {
            if (!initialised) {
                initialised = true;
                Log.echoToSystemLogs(PPConfig.isDevelopmentMode());
            }

            Log.log(format, args);
        } catch (Exception e) {
            // For debugging logging errors.
            android.util.Log.w("PugpigProducts", StringUtils.machineFormat("Log exception: %s : %s", e.getLocalizedMessage(), format));
        }
    }
}
