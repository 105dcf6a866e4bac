/*
 * Static string helpers for '/'-separated paths, HTML-to-text conversion, escaping, parsing with
 * zero defaults, localized lookup and text measurement. htmlToPlainText chains several of them: it
 * collapses whitespace, rewrites tags with regexes, splits on CRLF and runs stringByStrippingHTML
 * on each line. stringSizeWithFont and stringSizeWithLabel both build or fetch a TextPaint and
 * hand it to stringSizeWithPaint. The static localizedOverrides map is shared state: when it is
 * set, getLocalizedString reads only from it and never from app resources.
 */
package com.altero.pugpig.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class StringUtils {

    /**
     * When non-null, a key missing from this map yields the fallback even if a matching string
     * resource exists, and a key mapped to null returns null.
     */
    public static Map<String, String> localizedOverrides;

    /**
     * Hashes the string's UTF-8 bytes; the form of the result is whatever
     * DataUtils.MD5DigestString returns.
     */
    public static String MD5DigestString(String string) {
        return DataUtils.MD5DigestString(stringDataUsingEncoding(string, "UTF-8"));
    }

    /**
     * Null entries add nothing but still get separators, so ["a", null, "b"] joined by "," gives
     * "a,,b"; an empty list gives "".
     */
    public static String componentsJoinedByString(ArrayList<String> components, String separator) {
        if (components == null)
            return null;

        StringBuilder result = new StringBuilder(components.size() * 64);

        boolean separate = false;
        for (String component : components) {
            if (separate)
                result.append(separator);
            if (component != null)
                result.append(component);
            separate = true;
        }

        return result.toString();
    }

    public static ArrayList<String> componentsSeparatedByNewlineCharacters(String string) {
        if (string == null)
            return null;

        return CharacterSet.newlineCharacterSet.splitStringWithSet(string);
    }

    /**
     * The separator is a regular expression passed to String.split, so "." or "|" must be escaped;
     * trailing empty parts are dropped, e.g. "a,b,," split by "," gives [a, b]. Wrapping in
     * ArrayList makes the result resizable.
     */
    public static ArrayList<String> componentsSeparatedByString(String string, String separator) {
        if (string == null)
            return null;
        if (separator == null)
            throw new IllegalArgumentException();

        return new ArrayList<>(Arrays.asList(string.split(separator)));
    }

    /**
     * Null-safe equality: two nulls are equal, null against non-null is not.
     */
    public static boolean equals(String a, String b) {
        return (a == b) || (a != null && a.equals(b));
    }

    public static String getLocalisableQuantityString(int resourceID, int quantity, Object... formatArgs) {
        return Application.context().getResources().getQuantityString(resourceID, quantity, formatArgs);
    }

    /**
     * Without overrides, the key is looked up as a string resource name in the app's package;
     * getIdentifier returns 0 when none exists, which selects the fallback.
     */
    public static String getLocalizedString(String key, String fallback) {
        if (localizedOverrides != null) {
            return  localizedOverrides.containsKey(key) ? localizedOverrides.get(key) : fallback;
        }
        else {
            Resources res = Application.context().getResources();
            int resource = res.getIdentifier(key, "string", Application.context().getPackageName());
            return resource != 0 ? res.getString(resource) : fallback;
        }
    }

    /**
     * Throws on null input. Whitespace is collapsed first, so the CRLFs inserted below for br, tr,
     * table, p and heading tags are the only line breaks left in the result.
     */
    public static String htmlToPlainText(String string) {
        string = stringWithNormalisedWhitespace(string);
        // Removes whole comments, script, header, footer, head and figure blocks with their
        // content, CDATA sections and declarations such as a doctype.
        string = string.replaceAll("(?xs)(<!--.*?-->)|(<script.*?</script>)|(<header.*?</header>)|(<footer.*?</footer>)|(<head.*?</head>)|(<figure.*?</figure>)|(<!\\[.*?]]>)|(<![^\\[].*?>)", "");
        // The quoted-attribute alternation lets a '>' inside a quoted value stay within the tag
        // match instead of ending it.
        string = string.replaceAll("(?xs)(<br[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n");
        string = string.replaceAll("(?xs)(</tr[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n");
        string = string.replaceAll("(?xs)(</table[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n");
        // Closing paragraphs and headings give a blank line, e.g. "<p>a</p><p>b</p>" becomes "a",
        // a blank line, then "b".
        string = string.replaceAll("(?xs)(</p[^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n\r\n");
        string = string.replaceAll("(?xs)(</h[0-9][^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "\r\n\r\n");
        // Removes every remaining tag whose first character after '<' is not '!', '[' or '>'.
        string = string.replaceAll("(?xs)(<[^!\\[>][^>'\"]*?(('[^']*?'|\"[^\"]*?\")[^>'\"]*?)*?>)", "");
        // Trims spaces at the start and end of each line.
        string = string.replaceAll("(?m)(^[ ]+)|([ ]+$)", "");

        // Each line is stripped alone, as stripping collapses the CRLF breaks into spaces.
        ArrayList<String> lines = componentsSeparatedByString(string, "\r\n");
        for (int i = 0; i < lines.size(); i++)
            lines.set(i, stringByStrippingHTML(lines.get(i)));
        // The final trim drops leading and trailing CRLFs left by break tags at either end.
        return componentsJoinedByString(lines, "\r\n").trim();
    }

    /**
     * Locale.US keeps output independent of the device locale, e.g. "%.1f" with 1.5 gives "1.5",
     * never "1,5".
     */
    public static String machineFormat(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static StringBuilder mutableStringWithContentsOfURL(URL url) {
        String str = stringWithContentsOfURL(url);
        if (str == null)
            return null;

        return new StringBuilder(str);
    }

    /**
     * Returns "" instead of throwing when the range runs past the end, so lookahead checks near
     * the end of the string simply compare false.
     */
    private static String safeSubstring(String string, int beginIndex, int endIndex) {
        try {
            return string.substring(beginIndex, endIndex);
        }

        catch (IndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * Backslashes are doubled first so the backslashes added for quotes and newlines are not
     * doubled again; a"b becomes a\"b.
     */
    public static String stringAsJavascriptEscapedString(String string) {
        string = string.replaceAll("\\\\", "\\\\\\\\");
        string = string.replaceAll("\"", "\\\\\"");
        string = string.replaceAll("\n", "\\\\n");
        return string;
    }

    public static String stringAsXMLEscapedString(String string) {
        // The ampersand is replaced first so the '&' of the entities added afterwards is not
        // escaped a second time.
        string = string.replace("&", "&amp;");
        string = string.replace("<", "&lt;");
        string = string.replace(">", "&gt;");
        string = string.replace("\"", "&quot;");
        string = string.replace("'", "&apos;");

        return string;
    }

    public static String stringByAddingPercentEscapes(String string, String legalUrlCharactersToBeEscaped) {
        // No escaping is performed; the string is returned unchanged.
        return string;
    }

    /**
     * Leaves exactly one slash at the join: "a/" + "/b" and "a" + "b" both give "a/b". Only one
     * leading slash is removed, so "a/" + "//b" gives "a//b".
     */
    public static String stringByAppendingPathComponent(String string1, String string2) {
        if (string1 == null)
            return null;
        if (string2 == null)
            return string1;

        boolean endsWithSlash = string1.endsWith("/");
        boolean startsWithSlash = string2.startsWith("/");

        if (endsWithSlash && startsWithSlash)
            string2 = string2.substring(1);
        else if (!endsWithSlash && !startsWithSlash)
            string1 += "/";

        return string1 + string2;
    }

    /**
     * A trailing slash is removed first, so "dir/" with "txt" gives "dir.txt".
     */
    public static String stringByAppendingPathExtension(String string, String extension) {
        if (string == null)
            return null;
        if (extension == null)
            throw new IllegalArgumentException();

        if (string.endsWith("/"))
            string = string.substring(0, string.length() - 1);

        return string + "." + extension;
    }

    /**
     * Traces: "a/b/c" gives "a/b"; "a/b/" skips the trailing slash and gives "a"; "/a" finds the
     * slash at 0, bumps to 1 and gives "/"; "abc" finds none, bumps -1 to 0 and gives "".
     */
    public static String stringByDeletingLastPathComponent(String string) {
        if (string == null)
            return null;

        int index = string.length() - 1;
        if (index > 0 && string.endsWith("/"))
            index--;

        index = string.lastIndexOf('/', index);
        if (index <= 0)
            index++;

        return string.substring(0, index);
    }

    /**
     * Scans character by character: tags are dropped, script and style element bodies are skipped,
     * entities are decoded, and each whitespace run becomes one space.
     */
    public static String stringByStrippingHTML(String string) {
        StringBuilder builder = new StringBuilder(string.length());
        int index = 0;

        while (index < string.length()) {
            char c1 = string.charAt(index++);

            if (c1 == '<') {
                // Case-insensitive lookahead for the element name right after '<'; safeSubstring
                // makes a short tail compare false.
                boolean skipScript = safeSubstring(string, index, index + "script".length()).equalsIgnoreCase("script");
                boolean skipStyle = !skipScript && safeSubstring(string, index, index + "style".length()).equalsIgnoreCase("style");

                if (skipScript || skipStyle) {
                    index += 5;

                    boolean complete = false;
                    while (!complete && index < string.length()) {
                        c1 = string.charAt(index++);

                        // A "/>" ends a self-closing script or style tag with no body to skip.
                        if (c1 == '/' && index < string.length() && string.charAt(index) == '>')
                            complete = true;
                        else if (c1 == '>') {
                            // After the opening tag's '>', scans for "</" followed by the same
                            // element name; the '>' of that closing tag is consumed by the loop
                            // below.
                            while (!complete && index + 1 < string.length()) {
                                c1 = string.charAt(index++);
                                char c2 = string.charAt(index);

                                if (c1 == '<' && c2 == '/') {
                                    index++;
                                    complete |= skipScript && safeSubstring(string, index, index + "script".length()).equalsIgnoreCase("script");
                                    complete |= skipStyle && safeSubstring(string, index, index + "style".length()).equalsIgnoreCase("style");
                                }
                            }
                        }
                    }
                }

                // Discards through the next '>', which ends either an ordinary tag or a skipped
                // element's closing tag; an unterminated tag drops the rest of the string.
                while (index < string.length()) {
                    c1 = string.charAt(index++);
                    if (c1 == '>')
                        break;
                }
            } else if (c1 == '&') {
                // Collects characters up to a ';', which is consumed; with no ';' the rest of the
                // string becomes the entity text.
                StringBuilder entity = new StringBuilder(10);

                while (index < string.length()) {
                    c1 = string.charAt(index);
                    if (c1 != ';')
                        entity.append(c1);
                    index++;
                    if (c1 == ';')
                        break;
                }

                if (entity.length() > 0) {
                    String entityName;
                    c1 = entity.charAt(0);

                    if (c1 == '#') {
                        // A numeric value of 0 or one that fails to parse drops the entity; "#x41" is
                        // hexadecimal.
                        int digit = entity.length() > 1 && Character.toLowerCase(entity.charAt(1)) == 'x' ? stringIntegerValue(entity.substring(2), 16) : stringIntegerValue(entity.substring(1));
                        if (digit == 0)
                            continue;
                        builder.appendCodePoint(digit);
                    } else if (c1 == 'x') {
                        int digit = stringIntegerValue(entity.substring(1), 16);
                        if (digit == 0)
                            continue;
                        builder.appendCodePoint(digit);
                    } else {
                        // These five names are mapped directly, with nbsp becoming a plain space;
                        // any other name is decoded through DeprecatedUtils.fromHtml.
                        if ((entityName = entity.toString()).equals("amp")) {
                            builder.append("&");
                        } else if (entityName.equals("nbsp")) {
                            builder.append(" ");
                        } else if (entityName.equals("lt")) {
                            builder.append("<");
                        } else if (entityName.equals("gt")) {
                            builder.append(">");
                        } else if (entityName.equals("quot")) {
                            builder.append("\"");
                        } else {
                            builder.append(DeprecatedUtils.fromHtml("&" + entityName + ";").toString());
                        }
                    }
                }
            } else if (Character.isWhitespace(c1) || Character.isSpaceChar(c1)) {
                builder.append(' ');
                while (index < string.length() && (Character.isWhitespace(c1 = string.charAt(index)) || Character.isSpaceChar(c1)))
                    index++;
            } else
                builder.append(c1);
        }

        return builder.toString().trim();
    }

    /**
     * If every character is a member, minIndex reaches the length, the second loop never runs and
     * substring(length, length) returns "".
     */
    private static String stringByTrimmingCharactersInSet(String string, CharacterSet characterSet) {
        if (string == null || string.length() == 0)
            return string;

        int minIndex = 0;
        while (minIndex < string.length() && characterSet.characterIsMember(string.charAt(minIndex)))
            minIndex++;

        int maxIndex = string.length() - 1;
        while (maxIndex >= minIndex && characterSet.characterIsMember(string.charAt(maxIndex)))
            maxIndex--;

        return string.substring(minIndex, maxIndex + 1);
    }

    public static String stringByTrimmingWhitespaceCharacters(String string) {
        if (string == null)
            return null;

        return stringByTrimmingCharactersInSet(string, CharacterSet.whitespaceCharacterSet);
    }

    /**
     * An unsupported charset name gives null rather than an exception.
     */
    public static byte[] stringDataUsingEncoding(String string, String charsetName) {
        if (string == null)
            return null;

        try {
            return string.getBytes(charsetName);
        }

        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Unparseable text gives 0, the same result as "0".
     */
    public static float stringFloatValue(String string) {
        try {
            return Float.parseFloat(string);
        }

        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Null, empty, non-numeric or out-of-range input all give 0, since Integer.valueOf throws
     * NumberFormatException for each.
     */
    public static int stringIntegerValue(String string) {
        try {
            return Integer.valueOf(string);
        }

        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Parses in the given radix, e.g. ("41", 16) gives 65; failures give 0.
     */
    public static int stringIntegerValue(String string, int radix) {
        try {
            return Integer.valueOf(string, radix);
        }

        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the text after the last '/', e.g. "a/b.txt" gives "b.txt"; a string with no slash,
     * or only a leading one as in "/b", gives "".
     */
    public static String stringLastPathComponent(String string) {
        if (string == null)
            return null;

        int index = string.lastIndexOf('/');
        if (index <= 0)
            return "";

        return string.substring(index + 1);
    }

    /**
     * "dir/file.txt" gives "txt"; ".hidden" and "dir/.hidden" give "" because the dot starts a
     * name; "a.b/c" gives "" because the text after the dot holds a '/'.
     */
    public static String stringPathExtension(String string) {
        if (string == null)
            return null;

        int index = string.lastIndexOf('.');
        if (index <= 0 || string.charAt(index - 1) == '/')
            return "";

        String extension = string.substring(index + 1);
        if (extension.contains("/"))
            return "";

        return extension;
    }

    /**
     * Builds an anti-aliased paint from the font's typeface and size.
     */
    public static Size stringSizeWithFont(String str, Font font, Size constrainedSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(font.typeface);
        paint.setTextSize(font.size);

        return stringSizeWithPaint(str, paint, constrainedSize);
    }

    public static Size stringSizeWithLabel(String str, Label label, Size constrainedSize) {
        return stringSizeWithPaint(str, label.getPaint(), constrainedSize);
    }

    public static Size stringSizeWithPaint(CharSequence source, TextPaint paint, Size constrainedSize) {
        if (constrainedSize.width < 0)
            return new Size(0, 0);

        float boundsWidth = 0;

        StaticLayout layout = new StaticLayout(source, paint, (int) constrainedSize.width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        for (int index = 0; index < layout.getLineCount(); index++)
            boundsWidth = Math.max(layout.getLineWidth(index), boundsWidth);

        float boundsHeight = Math.min(layout.getHeight(), constrainedSize.height);

        return new Size((float) Math.ceil(boundsWidth), (float) Math.ceil(boundsHeight));
    }

    /**
     * Returns null when the URL is null or DataUtils returns no data; otherwise decodes the bytes
     * as UTF-8.
     */
    public static String stringWithContentsOfURL(URL url) {
        if (url == null)
            return null;

        byte[] data = DataUtils.dataWithContentsOfURL(url);
        if (data == null)
            return null;

        try {
            return new String(data, "UTF-8");
        }

        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Null bytes give "", while an unsupported charset gives null.
     */
    public static String stringWithData(byte[] bytes, int offset, int length, String charsetName) {
        if (bytes == null)
            return "";

        try {
            return new String(bytes, offset, length, charsetName);
        }

        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String stringWithData(byte[] bytes, String charsetName) {
        if (bytes == null)
            return "";

        try {
            return new String(bytes, charsetName);
        }

        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Replacements run in order with the doubled backslash last, so a literal backslash followed
     * by 't' becomes a tab character.
     */
    public static String stringWithNativeUnescapedString(String string) {
        if (string == null)
            return null;

        string = string.replace("\\n", "\n");
        string = string.replace("\\r", "\r");
        string = string.replace("\\t", "\t");
        string = string.replace("\\\"", "\"");
        string = string.replace("\\\\", "\\");

        return string;
    }

    /**
     * Any whitespace run, including newlines, becomes one space and the ends are trimmed; null
     * input throws.
     */
    public static String stringWithNormalisedWhitespace(String string) {
        return string.replaceAll("\\s+", " ").trim();
    }
}
