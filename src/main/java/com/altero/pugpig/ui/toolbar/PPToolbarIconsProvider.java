package com.altero.pugpig.ui.toolbar;

import java.util.Map;

/**
 * Answers which toolbar icons show, with which drawables and labels, and handles their clicks.
 */
public interface PPToolbarIconsProvider {
    /**
     * Called by setIconsProvider before any other method, with the toolbar being filled.
     */
    void init(PPToolbar toolbar);

    boolean iconVisible(String icon);

    boolean updateWithContext(String icon, Map context);

    int iconResourceID(String icon);

    int selectedIconResourceID(String icon);

    int textResourceID(String icon);

    /**
     * Reached only when the toolbar's delegate did not handle the tap.
     */
    boolean handleClick(String icon);

    int iconAction(String icon);
}
