/*
 * Hosts one WebView that fills the screen and loads URLs into it. init creates the view, so it
 * must run before setPadding or loadURL, which both use it. Each link tapped in the page is first
 * offered to PPBrowserHelper, and the WebView only navigates by itself when that returns false.
 */
package com.altero.pugpig.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.util.PPBrowserHelper;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;

/**
 * The in-app browser: one WebView.
 */
public class BrowserViewController extends AppCompatViewController {
    private WebView webView;

    /**
     * The comparison is exact, so a scheme written in capitals such as "HTTP" does not match.
     */
    public static boolean isSupportedScheme(String scheme) {
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("file");
    }

    @Override
    public void init() {
        super.init();
        webView = new WebView(this);
        // Links tapped in the page open as the app opens any URL.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                // Returning true stops the WebView from loading the link; an unparsable string or
                // a link the helper declines returns false, so the page navigates as usual.
                URL url = URLUtils.URLWithString(urlString);
                return url != null && PPBrowserHelper.openURL(url);
            }
        });
        setContentView(webView);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        webView.setPadding(left, top, right, bottom);
    }

    public void loadURL(URL url) {
        webView.loadUrl(url.toString());
    }
}
