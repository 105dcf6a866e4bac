package com.altero.pugpig.ui;

import com.altero.pugpig.util.Dictionary;

/**
 * The app's feature flags, read once from config.json; a flag that is absent is off.
 */
public class PPConfig {
    /**
     * Created on first use and kept for the process.
     */
    private static PPConfig sharedConfig;

    /**
     * The flags by name; tests may change values here.
     */
    public final Dictionary settings = Dictionary.dictionaryWithContentsOfAsset("config.json");

    public static PPConfig sharedConfig() {
        if (sharedConfig == null) {
            sharedConfig = new PPConfig();
        }
        return sharedConfig;
    }

    private boolean flag(String key) {
        // An absent key, or a value that isn't a boolean, reads as off.
        return Boolean.TRUE.equals(settings.get(key));
    }

    /**
     * Static, unlike the other flags, so it can be asked without the instance.
     */
    public static boolean isDevelopmentMode() {
        return sharedConfig().flag("isDevelopmentMode");
    }

    public boolean enableCanZoomPages() {
        return flag("enableCanZoomPages");
    }

    public boolean enableDocPicker() {
        return flag("enableDocPicker");
    }

    public boolean enableSearch() {
        return flag("enableSearch");
    }

    public boolean enableTextResize() {
        return flag("enableTextResize");
    }

    public boolean enableNightMode() {
        return flag("enableNightMode");
    }
}
