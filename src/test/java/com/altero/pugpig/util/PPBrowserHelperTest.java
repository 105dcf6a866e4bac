/*
 * Robolectric tests of PPBrowserHelper.openURL that check which screen or intent each kind of
 * address produces. A web page opens BrowserViewController, whose WebView loads the address. A
 * mailto link goes out through a chooser that wraps a SENDTO intent. The "external-" and
 * "internal-" prefixes force where a link opens, and app routes answer for themselves. Every check
 * reads the next start that the home activity's shadow recorded, so checks must take intents in
 * the same order the openURL calls made them.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.net.auth.LoginModalActivity;
import com.altero.pugpig.ui.BrowserViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PPBrowserHelperTest {

    // Builds the screen that the last openURL started and gives its WebView.
    private static WebView openedBrowser(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each openURL start
        // can be read only once; a second read for the same call gets null and fails on
        // getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BrowserViewController.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from the same intent and
        // taken through setup; only then does the WebView exist and record the URL it loaded.
        Activity browser = Robolectric.buildActivity(BrowserViewController.class, intent).setup().get();
        // The WebView must be the first child of the content frame; if the layout wraps it in
        // another view, this cast fails.
        return (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void opensWebPagesInTheAppBrowserAndMailInAChooser() throws Exception {
        Activity home = AppHost.launchHome();
        assertTrue(PPBrowserHelper.openURL(URLUtils.URLWithString("https://example.com/page"), false));
        WebView webView = openedBrowser(home);
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        // The test expects a top padding above zero, not a specific amount.
        assertTrue(webView.getPaddingTop() > 0);

        // The query string of the mailto address is split into extras: the subject and the body
        // end up outside the recipient list.
        assertTrue(PPBrowserHelper.openURL(URLUtils.URLWithString("mailto:ann@example.com?subject=Hi&body=Hello")));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void prefixesForceWhereLinksOpenAndRoutesAnswerForThemselves() throws Exception {
        Activity home = AppHost.launchHome();
        // The prefix is removed before the address leaves the app, so the VIEW intent carries the
        // plain https URL.
        assertTrue(PPBrowserHelper.openURL(URLUtils.URLWithString("external-https://example.com/out"), false));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/out", view.getDataString());

        // A file the app can share leaves it as a content URI that the other app may read.
        String tides = new File(home.getFilesDir(), "tide-table.html").getPath();
        assertTrue(PPBrowserHelper.openURL(URLUtils.fileURLWithPath(tides), true));
        view = shadowOf(home).getNextStartedActivity();
        // The app's files directory maps to the provider path "files/", so the file name appears
        // unchanged after it.
        assertEquals("content://com.altero.pugpig.products.lib.fileprovider/files/tide-table.html", view.getDataString());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // "internal-" keeps even a plain http address inside the app's browser, and the WebView
        // loads it without the prefix.
        assertTrue(PPBrowserHelper.openURL(URLUtils.URLWithString("internal-http://example.com/in"), true));
        WebView webView = openedBrowser(home);
        assertEquals("http://example.com/in", shadowOf(webView).getLastLoadedUrl());

        // A link tapped in the page goes through openURL: an app route opens its screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "pugpig://login"));
        assertEquals(LoginModalActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // An unknown app route returns false and starts nothing, which is why the next started
        // activity is null.
        assertFalse(PPBrowserHelper.openURL(URLUtils.URLWithString("pugpig://nosuchroute")));
        assertNull(shadowOf(home).getNextStartedActivity());
        // A string without a scheme makes no URL, so nothing can open it.
        assertNull(URLUtils.URLWithString("www.example.com/page"));
    }
}
