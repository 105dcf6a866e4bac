package com.altero.pugpig.net.auth;

public interface AuthCompletionHandler {
    void run(String productIdentifier, String receipt, String signature, Object extra, AuthError error);
}
