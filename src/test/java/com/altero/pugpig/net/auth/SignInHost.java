package com.altero.pugpig.net.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.stubs.AndroidKeyStoreProvider;
import com.altero.pugpig.stubs.SignInServer;
import com.altero.pugpig.util.Dictionary;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Security;
import java.util.ArrayList;

/**
 * The host's part of signing in, for the tests and the start runner: the keystore and the sign-in
 * server stand-ins, the login settings pointed at the server, and the browser.
 */
public class SignInHost {

    /**
     * Installs the keystore, starts a sign-in server and gives the app fresh login providers that
     * use it.
     */
    @SuppressWarnings("unchecked")
    public static SignInServer setUp() throws IOException {
        // Removed first because addProvider does nothing when a provider of that name is already
        // installed, and an earlier test's keystore would stay.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        SignInServer server = new SignInServer();
        // Read fresh from the asset each time, so the endpoints are rewritten for this call's
        // server and not an earlier one.
        Dictionary settings = Dictionary.dictionaryWithContentsOfAsset("login.json");
        for (Dictionary provider : (ArrayList<Dictionary>) settings.objectForKey("LoginProviders")) {
            // Keeps the configured endpoint's query and replaces only where it points.
            provider.put("LoginEndpoint", server.url("/authorize?" + Uri.parse(provider.stringForKey("LoginEndpoint")).getEncodedQuery()));
            provider.put("TokenExchangeEndpoint", server.url("/token"));
        }
        PPPurchasesManager.loginSettings = settings;
        // Clearing the shared manager makes the next sharedManager() build new login providers
        // from these settings.
        PPPurchasesManager.sharedManager = null;
        return server;
    }

    /**
     * The page the app last asked the system to open outside it.
     */
    public static String openedURL() {
        // Consumes the next started activity, so a second call returns the one after it. It fails
        // if none was started.
        return shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity().getDataString();
    }

    /**
     * Plays the browser: opens the page and goes where it redirects to.
     */
    public static boolean browse(String page) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        return open(connection.getHeaderField("Location"));
    }

    /**
     * Hands a pugpig:// URL to the app as the system does when the browser goes to one: to the
     * screen the manifest names for it, which is on top while a login runs. False when no screen
     * of the app takes the URL or that screen is not on top.
     */
    public static boolean open(String appURL) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(view, 0);
        Activity top = Application.topActivity();
        if (target == null || !top.getClass().getName().equals(target.activityInfo.name)) {
            return false;
        }
        // onNewIntent is protected on Activity, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, view));
        return true;
    }
}
