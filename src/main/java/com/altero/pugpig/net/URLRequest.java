/*
 * Holds a URL, the HTTP method (GET unless set) and an optional body, which AsynchronousDownloader
 * sends form-encoded.
 */
package com.altero.pugpig.net;

import java.net.URL;

public class URLRequest {
    final URL url;
    String method = "GET";
    byte[] body;

    public URLRequest(URL url) {
        this.url = url;
    }

    public void setHTTPMethod(String method) {
        this.method = method;
    }

    public void setHTTPBody(byte[] body) {
        this.body = body;
    }
}
