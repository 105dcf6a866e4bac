package com.altero.pugpig.util;

import android.app.Activity;
import android.content.res.Resources;
import android.view.WindowManager;

import com.altero.pugpig.app.Application;

public class PPWindowUtils {

    /**
     * The system navigation bar's height in pixels where the top activity's window draws behind
     * it, else 0.
     */
    public static int getNavigationBarHeight() {
        Activity activity = Application.topActivity();
        // Unless the navigation bar is translucent, the content ends above the bar and needs no
        // inset.
        if (activity == null || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0) {
            return 0;
        }
        Resources resources = Application.context().getResources();
        // This is the framework's own dimension, looked up by name. It is 0 when the platform does
        // not define it.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
