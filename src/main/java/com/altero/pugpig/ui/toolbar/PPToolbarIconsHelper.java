package com.altero.pugpig.ui.toolbar;

import android.view.MenuItem;

import com.altero.pugpig.util.Dictionary;

import java.util.Map;

/**
 * Reads the toolbar settings (toolbar.json) once: the icons of each screen, how each icon is shown
 * and the search page.
 */
public class PPToolbarIconsHelper {
    /**
     * Read on first use and kept for the life of the process. A missing or bad file throws from
     * that first call.
     */
    private static Dictionary settings;

    static Dictionary settings() {
        if (settings == null) {
            settings = Dictionary.dictionaryWithContentsOfAsset("toolbar.json");
        }
        return settings;
    }

    /**
     * The search page that the global search icon opens.
     */
    public static String globalSearchURL() {
        return settings().stringForKey("GlobalSearchURL");
    }

    /**
     * How the icon is shown: in the overflow menu when the settings say "never", else always on
     * the bar.
     */
    public static int iconAction(String icon) {
        // An icon missing from IconActions gives null, which shows it always on the bar.
        Object show = ((Map<?, ?>) settings().objectForKey("IconActions")).get(icon);
        return PPToolbarIcons.SHOW_NEVER.equals(show) ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS;
    }
}
