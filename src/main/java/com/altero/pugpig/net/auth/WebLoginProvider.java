package com.altero.pugpig.net.auth;

import android.net.Uri;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

/**
 * Signs in through a web page in the browser; the redirect back to the app carries the code.
 */
public abstract class WebLoginProvider extends LoginProvider {
    protected LoginProvider.CompletionHandler pendingCompletion;
    protected Uri requestUri;
    private final String title;
    private final String redirectURI;

    /**
     * The login page of the settings, with the client id, redirect URI and scope as its query.
     */
    public WebLoginProvider(Dictionary data) {
        title = data.stringForKey("Title");
        redirectURI = data.stringForKey("RedirectURI");
        // Built once from the settings; every sign-in opens the same URI.
        requestUri = Uri.parse(data.stringForKey("LoginEndpoint")).buildUpon()
                .appendQueryParameter("client_id", data.stringForKey("ClientID"))
                .appendQueryParameter("redirect_uri", redirectURI)
                .appendQueryParameter("scope", data.stringForKey("Scope"))
                .build();
    }

    public String title() {
        return title;
    }

    /**
     * Opens the login page in the browser; the completion waits for the redirect back.
     */
    @Override
    public void loginWithCompletionHandler(LoginProvider.CompletionHandler completion) {
        // A second sign-in before the redirect replaces the earlier completion, which is then
        // never called.
        pendingCompletion = completion;
        Application.openURL(URLUtils.URLWithString(requestUri.toString()));
    }

    /**
     * Takes the redirect back to the app when it goes to this provider's redirect URI: its code is
     * traded for a token, and a redirect with an error or without a code fails the login.
     */
    public boolean handleRedirect(Uri uri) {
        // The query is cleared before comparing, so scheme, host, path and any fragment must match
        // RedirectURI exactly.
        if (!uri.buildUpon().clearQuery().build().toString().equals(redirectURI)) {
            return false;
        }
        LoginProvider.CompletionHandler completion = pendingCompletion;
        if (completion == null) {
            // A redirect with no sign-in waiting is still claimed, so no other provider takes it.
            return true;
        }
        String code = uri.getQueryParameter("code");
        if (code == null) {
            // Cleared before the completion runs, so a repeated redirect can't answer twice.
            pendingCompletion = null;
            String error = uri.getQueryParameter("error_description");
            completion.run(null, new Exception(error != null ? error : loginFailedMessage()));
            return true;
        }
        processToken(code, token -> {
            // Cleared only when the token exchange ends; a second redirect with a code before then
            // starts another exchange.
            pendingCompletion = null;
            if (token == null) {
                completion.run(null, new Exception(loginFailedMessage()));
            } else {
                completion.run(buildResponse(token, null, null), null);
                // Posted after the completion, so observers hear of the sign-in once the caller
                // has its response.
                NotificationCenter.postNotification("KGAuthChangeNotification", this);
            }
        });
        return true;
    }

    private static String loginFailedMessage() {
        return StringUtils.getLocalizedString("pugpig_error_login_failed", "Signing in failed");
    }

    protected abstract void processToken(String code, RunnableWith<String> completion);
}
