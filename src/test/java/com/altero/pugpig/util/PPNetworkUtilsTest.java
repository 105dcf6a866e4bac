/*
 * Tests that PPNetworkUtils.asyncCheckURL reports a URL as reachable only when a HEAD request gets
 * a 200 answer, and that the callback runs on the main looper. A local JDK HttpServer provides a
 * path that answers 200, a path that answers 404, and, once stopped, an address where nothing
 * listens.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PPNetworkUtilsTest {

    /**
     * Turns the asynchronous callback into a return value. It polls for up to 15 seconds and idles
     * the main looper after each sleep, so the callback posted there can run. If no answer
     * arrives, result stays null and unboxing the return value throws.
     */
    private static boolean check(String url) throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        PPNetworkUtils.asyncCheckURL(new URL(url), reachable -> {
            looper.set(Looper.myLooper());
            result.set(reachable);
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The callback records its own looper, and it must match the main looper.
        assertEquals(Looper.getMainLooper(), looper.get());
        return result.get();
    }

    @Test
    public void onlyA200HeadAnswerIsReachable() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only a HEAD request to "/ok" gets 200, so a GET or any other path counts as
            // unreachable.
            boolean ok = exchange.getRequestMethod().equals("HEAD") && exchange.getRequestURI().getPath().equals("/ok");
            // A length of -1 sends the headers with no body, which is what a HEAD answer needs.
            exchange.sendResponseHeaders(ok ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        String ok = "http://127.0.0.1:" + server.getAddress().getPort() + "/ok";
        try {
            assertTrue(check(ok));
            assertFalse(check(ok.replace("/ok", "/missing")));
        } finally {
            server.stop(0);
        }
        // No server listens there now.
        assertFalse(check(ok));
    }
}
