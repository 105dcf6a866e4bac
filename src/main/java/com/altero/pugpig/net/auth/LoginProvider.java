package com.altero.pugpig.net.auth;

import com.altero.pugpig.util.Dictionary;

/**
 * A way to sign in; the completion gets the response dictionary or an error.
 */
public abstract class LoginProvider {

    /**
     * A failure passes a null response with the error; WebLoginProvider passes a response and a
     * null error on success.
     */
    public interface CompletionHandler {
        void run(Dictionary response, Exception error);
    }

    /**
     * The completion may run long after this returns, once the sign-in ends.
     */
    public abstract void loginWithCompletionHandler(CompletionHandler completion);

    /**
     * What a login or renew answers: the token, or an error code with its message.
     */
    protected Dictionary buildResponse(String token, String errorCode, String errorMessage) {
        Dictionary response = new Dictionary();
        response.put("token", token);
        response.put("errorCode", errorCode);
        response.put("errorMessage", errorMessage);
        return response;
    }
}
