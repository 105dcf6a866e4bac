package com.altero.pugpig.net;

import com.altero.pugpig.util.Dispatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.function.Consumer;

/**
 * Runs the request on a background thread as soon as it is made, and calls the completion on the
 * main thread with the response and its data, or with the error. An HTTP error status is an error.
 */
public class AsynchronousDownloader {
    /**
     * Volatile because it is written on the caller's thread and read in callbacks posted to the
     * main thread.
     */
    private volatile boolean cancelled = false;

    public AsynchronousDownloader(URLRequest request, AsynchronousDownloadCompletionHandler completion) {
        this(request, completion, null);
    }

    /**
     * Also reports on the main thread the share of the body read so far (bytes read against the
     * Content-Length, 0 to 1) to the progress handler, when it is not null and the length is known.
     */
    public AsynchronousDownloader(URLRequest request, AsynchronousDownloadCompletionHandler completion, Consumer<Float> progress) {
        // The request starts as soon as the object is constructed. There is no separate start
        // call.
        new Thread(() -> {
            URLResponse response = null;
            byte[] data = null;
            Exception error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
                connection.setRequestMethod(request.method);
                if (request.body != null) {
                    connection.setDoOutput(true);
                    // Any body is always sent as form-encoded data.
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body);
                    }
                }
                // Reading the status sends the request. Statuses of 400 and above become an
                // IOException, so the completion gets the response and the error.
                response = new URLResponse(connection.getResponseCode());
                if (response.statusCode() >= 400) {
                    throw new IOException("HTTP " + response.statusCode() + " from " + request.url);
                }
                // -1 when the length is unknown, and then no progress is reported.
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                        if (progress != null && length > 0) {
                            // For example, 4096 of 16384 bytes read gives 0.25.
                            float share = (float) out.size() / length;
                            Dispatch.mainQueue().post(() -> {
                                // Checked when the update is delivered, so updates posted before a
                                // cancel are dropped too.
                                if (!cancelled) {
                                    progress.accept(share);
                                }
                            });
                        }
                    }
                    data = out.toByteArray();
                }
            } catch (IOException e) {
                error = e;
            }
            // Final copies, so the posted lambda can capture them.
            final URLResponse finalResponse = response;
            final byte[] finalData = data;
            final Exception finalError = error;
            Dispatch.mainQueue().post(() -> {
                if (!cancelled) {
                    completion.run(finalResponse, finalData, finalError);
                }
            });
        }, "AsynchronousDownloader").start();
    }

    /**
     * The completion is not called after a cancel.
     */
    public void cancel() {
        // The download thread keeps running. Only the delivery of its results stops.
        cancelled = true;
    }
}
