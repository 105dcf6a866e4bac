/*
 * Renews a sign-in token and answers through a login completion handler.
 */
package com.altero.pugpig.net.auth;

public interface RenewProvider {
    void renewTokenWithCompletionHandler(String oauthIdentifier, LoginProvider.CompletionHandler completion);
}
