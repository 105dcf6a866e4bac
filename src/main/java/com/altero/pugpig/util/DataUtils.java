/*
 * Byte helpers: hashing data with the platform's MessageDigest, as lowercase hex for MD5 or as raw
 * bytes for SHA-256, and reading a whole stream or URL into memory.
 */
package com.altero.pugpig.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DataUtils {

    /**
     * A missing algorithm becomes an unchecked IllegalStateException, so callers handle no checked
     * exception.
     */
    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String MD5DigestString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest("MD5", data)) {
            // Masking with 0xff turns a negative byte into 0 to 255 and %02x pads to two digits,
            // so -1 gives "ff" and 10 gives "0a"; 16 digest bytes give 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static byte[] SHA256Digest(byte[] data) {
        return digest("SHA-256", data);
    }

    public static byte[] dataWithContentsOfStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Null when the URL can't be read.
     */
    public static byte[] dataWithContentsOfURL(URL url) {
        try (InputStream in = url.openStream()) {
            return dataWithContentsOfStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
