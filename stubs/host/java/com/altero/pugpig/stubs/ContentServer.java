package com.altero.pugpig.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

/**
 * Stands in for the publisher's content server: serves the feed, the editions' page lists and
 * their audio files from a folder over HTTP on 127.0.0.1, on a free port; 404 for a missing file.
 */
public class ContentServer {
    private final HttpServer server;

    public ContentServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                String name = file.getName();
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                        : name.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * The URL of a file in the folder.
     */
    public URL url(String path) throws IOException {
        return new URL("http", "127.0.0.1", server.getAddress().getPort(), "/" + path);
    }

    public void stop() {
        server.stop(0);
    }
}
