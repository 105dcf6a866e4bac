/*
 * An authorisation failure, known only by its integer code.
 */
package com.altero.pugpig.net.auth;

public class AuthError {
    public final int code;

    public AuthError(int code) {
        this.code = code;
    }
}
