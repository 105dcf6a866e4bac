/*
 * Carries out the app's actions by starting screens from the top activity, or from the application
 * context when none is showing. Internal URLs go to the account screen or the gallery by host, and
 * any other URL is offered to each login provider as a possible sign-in redirect. Other actions
 * open the audio player, home, the system settings page or the search page, or download home's
 * edition again.
 */
package com.altero.pugpig.products;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.auth.LoginModalActivity;
import com.altero.pugpig.net.auth.LoginProvider;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.net.auth.WebLoginProvider;
import com.altero.pugpig.sounds.AudioPlayerViewController;
import com.altero.pugpig.ui.ImageViewController;
import com.altero.pugpig.ui.toolbar.PPToolbarIconsHelper;
import com.altero.pugpig.util.PPBrowserHelper;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;

/**
 * The app's actions, as the toolbar and internal URLs ask for them.
 */
public class AppDelegate {

    /**
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, because a non-activity
     * context has no task to join. It always returns true so each route can return its result
     * directly.
     */
    private boolean startActivity(Intent intent) {
        Activity top = Application.topActivity();
        Context context = top != null ? top : Application.context();
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private boolean startController(Class<? extends Activity> controllerClass) {
        return startActivity(new Intent(Application.context(), controllerClass));
    }

    /**
     * Routes pugpig:// URLs; false for a route the app doesn't know.
     */
    public boolean routeInternalAppURL(URL url) {
        // Converted to an android Uri so the host and query parameters can be read.
        Uri uri = Uri.parse(url.toString());
        if ("login".equals(uri.getHost())) {
            return showAccount();
        }
        if ("gallery".equals(uri.getHost())) {
            return startActivity(new Intent(Application.context(), ImageViewController.class).setData(uri));
        }
        // Every provider gets the URL in order, and the first one whose redirect URI matches takes
        // it. The cast requires each provider to be a WebLoginProvider.
        for (LoginProvider provider : PPPurchasesManager.sharedManager().loginProviders()) {
            if (((WebLoginProvider) provider).handleRedirect(uri)) {
                return true;
            }
        }
        return false;
    }

    public URL authorisedURLfromURL(URL url) {
        return url;
    }

    public boolean openAudioPlayer() {
        return startController(AudioPlayerViewController.class);
    }

    /**
     * This app has no scrapbook.
     */
    public Object scrapbook() {
        return null;
    }

    public boolean openScrapbook() {
        return false;
    }

    public boolean returnToDocumentPicker() {
        // REORDER_TO_FRONT brings an existing home screen forward instead of stacking a new one.
        return startActivity(new Intent(Application.context(), ContentViewController.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Downloads the edition home shows again; false when home shows none.
     */
    public boolean updateCurrentDocument() {
        Activity top = Application.topActivity();
        // An edition is found only when home is the top activity. From any other screen this
        // returns false.
        Document document = top instanceof ContentViewController ? ((ContentViewController) top).currentDocument() : null;
        if (document == null) {
            return false;
        }
        PPDocumentUtils.download(document, PPDocumentUtils.RequestedBy.User);
        return true;
    }

    public boolean showAccount() {
        return startController(LoginModalActivity.class);
    }

    public boolean showSettings() {
        // Opens the system's details page for this app's own package.
        return startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + Application.context().getPackageName())));
    }

    /**
     * Opens the search page named in the settings in the in-app browser.
     */
    public void openGlobalSearch() {
        PPBrowserHelper.openURL(URLUtils.URLWithString(PPToolbarIconsHelper.globalSearchURL()), false);
    }
}
