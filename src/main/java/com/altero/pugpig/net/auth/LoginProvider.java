package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

/**
 * A way to sign in; the completion gets the response dictionary or an error.
 */
public abstract class LoginProvider {

    public interface CompletionHandler {
        void run(Dictionary response, Exception error);
    }

    public abstract void loginWithCompletionHandler(CompletionHandler completion);

    // filled by: Sign in
    protected Dictionary buildResponse(String token, String errorCode, String errorMessage) {
        throw new UnsupportedOperationException("filled by: Sign in");
    }
}
