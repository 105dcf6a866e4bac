package com.altero.pugpig.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class URLUtils {

    /**
     * Opens no connection: it lets URLs have schemes that the platform doesn't know, such as
     * pugpig:, tel: or internal-http:.
     */
    private static final URLStreamHandler unknownSchemeHandler = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            throw new IOException("No connection for " + url.getProtocol() + ":");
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
                return new URL(null, string, unknownSchemeHandler);
            } catch (MalformedURLException noScheme) {
                return null;
            }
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
