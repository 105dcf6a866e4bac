package com.altero.pugpig.util;

import android.content.res.Resources;

import com.altero.pugpig.app.Application;

public class PPWindowUtils {

    /**
     * The system navigation bar's height in pixels, 0 when the system names none.
     */
    public static int getNavigationBarHeight() {
        Resources resources = Application.context().getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
