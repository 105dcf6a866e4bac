/*
 * Checks the StringUtils text helpers: entity decoding and tag stripping, HTML to plain text, the
 * MD5 hex digest, joining and splitting paths, URL parsing with URLUtils, and lookup of localized
 * strings with runtime overrides.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void entitiesAndPathHelpers() {
        // Hex entities decode in either case, and so do decimal and named ones, é included; "&#0;"
        // leaves nothing and tags are dropped. For example, "&#66;&#0;" gives just "B".
        assertEquals("A A B & < \u00e9 c", StringUtils.stringByStrippingHTML("&#x41; &#X41; &#66;&#0; &amp; &lt; &eacute; <b>c</b>"));
        // A newline inside a paragraph folds to one space, a paragraph break becomes a blank line
        // (two CRLFs), and a br becomes one CRLF.
        assertEquals("One two\r\n\r\nThree\r\nfour & more", StringUtils.htmlToPlainText("<p>One\n two</p> <p>Three<br/>four &amp; more</p>"));
        // The digest is lower-case hex, 32 characters for the 16 bytes.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.MD5DigestString("abc"));

        // A slash on both sides of the join collapses to one, and a trailing slash is ignored when
        // the last component is removed.
        assertEquals("a/b", StringUtils.stringByAppendingPathComponent("a/", "/b"));
        assertEquals("a", StringUtils.stringByDeletingLastPathComponent("a/b/"));
        assertEquals("b.txt", StringUtils.stringLastPathComponent("/a/b.txt"));
        // The dot belongs to a directory name, so the last component "c" has no extension.
        assertEquals("", StringUtils.stringPathExtension("a.b/c"));
        // The space in the path does not stop the helper from building a file URL.
        assertEquals("file", URLUtils.fileURLWithPath("/tmp/a b.txt").getProtocol());
        assertNull(URLUtils.URLWithString("not a url"));
        assertNull(URLUtils.URLWithString(null));
        // Schemes with no Java handler still make URLs, for the app's own routes.
        assertEquals("login", URLUtils.URLWithString("pugpig://login").getHost());
    }

    @Test
    public void localizedStringsComeFromTheAppOrItsOverrides() {
        assertEquals("History", StringUtils.getLocalizedString("audioplayer_header_title_history", ""));
        assertEquals("fallback", StringUtils.getLocalizedString("no_such_string", "fallback"));
        try {
            // localizedOverrides is static and shared; the finally block puts back null so other
            // tests see the bundled strings.
            StringUtils.localizedOverrides = Collections.singletonMap("no_such_string", "overridden");
            assertEquals("overridden", StringUtils.getLocalizedString("no_such_string", "fallback"));
            // Once an override map is set, a key it lacks falls back to the default, even though
            // the app has a bundled string for it.
            assertEquals("", StringUtils.getLocalizedString("audioplayer_header_title_history", ""));
        } finally {
            StringUtils.localizedOverrides = null;
        }
    }
}
