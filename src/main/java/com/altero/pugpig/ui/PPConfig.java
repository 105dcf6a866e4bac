package com.altero.pugpig.ui;

/**
 * The app's feature flags.
 */
public class PPConfig {
    private static PPConfig sharedConfig;

    public static PPConfig sharedConfig() {
        if (sharedConfig == null) {
            sharedConfig = new PPConfig();
        }
        return sharedConfig;
    }

    // filled by: Theme, settings, text and utilities work for real
    public static boolean isDevelopmentMode() {
        return false;
    }

    // filled by: Theme, settings, text and utilities work for real
    public boolean enableCanZoomPages() {
        return false;
    }

    // filled by: Theme, settings, text and utilities work for real
    public boolean enableDocPicker() {
        return false;
    }

    // filled by: Theme, settings, text and utilities work for real
    public boolean enableSearch() {
        return false;
    }

    // filled by: Theme, settings, text and utilities work for real
    public boolean enableTextResize() {
        return false;
    }

    // filled by: Theme, settings, text and utilities work for real
    public boolean enableNightMode() {
        return false;
    }
}
