package com.altero.pugpig.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class URLUtils {

    /**
     * Lets URLs be made with schemes Java has no handler for (pugpig:, tel:, internal-http:); such
     * URLs can't be opened.
     */
    private static final URLStreamHandler unopenableHandler = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // Every open on such a URL fails with IOException, so dataWithContentsOfURL gives null
            // for it.
            throw new IOException("No handler for " + url);
        }
    };

    /**
     * Null when the string is not a URL.
     */
    public static URL URLWithString(String string) {
        try {
            return new URL(string);
        } catch (MalformedURLException e) {
            try {
                // Tried only when Java has no handler for the scheme. A string with no scheme at
                // all still fails here and gives null.
                return new URL(null, string, unopenableHandler);
            } catch (MalformedURLException notURL) {
                return null;
            }
        }
    }

    public static URL fileURLWithPath(String path) {
        try {
            // The URI step percent-encodes spaces and other characters that a URL can't hold as
            // they are.
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
