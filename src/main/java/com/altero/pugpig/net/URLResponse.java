/*
 * Holds only the HTTP status code of a finished request.
 */
package com.altero.pugpig.net;

public class URLResponse {
    private final int statusCode;

    URLResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int statusCode() {
        return statusCode;
    }
}
