/*
 * Parses HTML into styled text, with the legacy mode flag on Android N and later and the
 * one-argument call before.
 */
package com.altero.pugpig.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class DeprecatedUtils {
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }
}
