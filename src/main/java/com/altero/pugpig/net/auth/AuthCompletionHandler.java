package com.altero.pugpig.net.auth;

/**
 * The answer to a request for a product's credentials: the store, its receipt and the user's
 * identity there, or an error.
 */
public interface AuthCompletionHandler {
    /**
     * Callers treat a null error as success.
     */
    void run(String productIdentifier, String store, String receipt, String userIdentifier, AuthError error);
}
