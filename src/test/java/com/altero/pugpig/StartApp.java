package com.altero.pugpig;

import android.app.Activity;
import android.os.Looper;

import com.altero.pugpig.net.auth.SignInHost;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric from its launcher intent and saves home's screenshot as
 * target/home.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        SignInHost.setUp();
        ContentServer contentServer = new ContentServer(new File("src/test/resources/content"));
        ContentViewController.feedSettings().put("FeedURL", contentServer.url("feed.json").toString());
        Activity home = AppHost.launchHome();
        // Waits for the feed, then for the actions view's delayed refresh.
        long end = System.currentTimeMillis() + 10000;
        while (((ContentViewController) home).currentDocument() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppHost.screenshot(home, "target/home.png");
        contentServer.stop();
        System.out.println("Home is " + home.getClass().getName() + "; screenshot: target/home.png");
    }
}
