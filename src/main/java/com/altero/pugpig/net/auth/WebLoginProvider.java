package com.altero.pugpig.net.auth;

import android.net.Uri;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;

/**
 * Signs in through a web page in the browser; the redirect back to the app carries the code.
 */
// filled by: Sign in
public abstract class WebLoginProvider extends LoginProvider {
    protected LoginProvider.CompletionHandler pendingCompletion;
    protected Uri requestUri;

    public WebLoginProvider(Dictionary data) {
    }

    @Override
    public void loginWithCompletionHandler(LoginProvider.CompletionHandler completion) {
        throw new UnsupportedOperationException("filled by: Sign in");
    }

    protected abstract void processToken(String code, RunnableWith<String> completion);
}
