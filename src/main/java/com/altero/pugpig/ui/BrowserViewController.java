package com.altero.pugpig.ui;

import android.webkit.WebView;

import com.altero.pugpig.app.AppCompatViewController;

import java.net.URL;

/**
 * The in-app browser: one WebView.
 */
public class BrowserViewController extends AppCompatViewController {
    private WebView webView;

    public static boolean isSupportedScheme(String scheme) {
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("file");
    }

    @Override
    public void init() {
        super.init();
        webView = new WebView(this);
        setContentView(webView);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        webView.setPadding(left, top, right, bottom);
    }

    public void loadURL(URL url) {
        webView.loadUrl(url.toString());
    }
}
