/*
 * Receives a finished download's response and body, or its error.
 */
package com.altero.pugpig.net;

public interface AsynchronousDownloadCompletionHandler {
    void run(URLResponse response, byte[] data, Exception error);
}
