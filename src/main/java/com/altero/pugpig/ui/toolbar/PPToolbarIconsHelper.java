package com.altero.pugpig.ui.toolbar;

// filled by: Toolbar icons, app actions and opening URLs
public class PPToolbarIconsHelper {
    public static int iconAction(String icon) {
        throw new UnsupportedOperationException("filled by: Toolbar icons, app actions and opening URLs");
    }
}
