/*
 * Looks up app resources by name or id through the context held by PugpigAudioPlayer. Name lookups
 * go through getIdentifier, which searches the app's own package. It yields 0 when no context is
 * set or the name is unknown. In those cases getDrawable, getResources and getString give null.
 */
package com.altero.pugpigaudio.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.altero.pugpigaudio.domain.PugpigAudioPlayer;

public class ResourceUtil {

    public static Drawable getDrawable(String resource) {
        int resId = getIdentifier(resource, "drawable");
        if (resId != 0) {
            Resources resources = PugpigAudioPlayer.getContext().getResources();
            // The drawable is resolved against a fresh theme built from these resources, not an
            // activity's theme.
            return resources.getDrawable(resId, resources.newTheme());
        } else {
            return null;
        }
    }

    public static int getId(String resource) {
        return getIdentifier(resource, "id");
    }

    private static int getIdentifier(String resource, String type) {
        Context context = PugpigAudioPlayer.getContext();
        if (context != null) {
            Resources resources = context.getResources();
            return resources.getIdentifier(resource, type, context.getPackageName());
        } else {
            return 0;
        }
    }

    public static int getLayoutId(String resource) {
        return getIdentifier(resource, "layout");
    }

    public static Resources getResources() {
        return PugpigAudioPlayer.getContext() != null ? PugpigAudioPlayer.getContext().getResources() : null;
    }

    public static String getString(int resId) {
        Context context = PugpigAudioPlayer.getContext();
        if (context != null) {
            Resources resources = context.getResources();
            return resources.getString(resId);
        } else {
            return null;
        }
    }

    public static int getStyleId(String resource) {
        return getIdentifier(resource, "style");
    }

}
