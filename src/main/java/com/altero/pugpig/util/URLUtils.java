package com.altero.pugpig.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class URLUtils {

    /**
     * Null when the string is not a URL.
     */
    public static URL URLWithString(String string) {
        try {
            return new URL(string);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL fileURLWithPath(String path) {
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
