package com.altero.pugpig;

import android.app.Activity;

import com.altero.pugpig.net.auth.SignInHost;
import com.altero.pugpig.products.ContentViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric from its launcher intent, with its feed on the content
 * stand-in and its sign-in on the sign-in stand-in, and saves home's screenshot as
 * target/home.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    /**
     * NATIVE graphics makes draw() produce real pixels, and the qualifiers fix the screen size, so
     * the screenshot has a known size and content.
     */
    @Test
    public void start() throws Exception {
        SignInHost.setUp();
        Activity home = AppHost.launchHome();
        // Waits for the feed, then for the actions view's delayed refresh.
        AppHost.waitFor(() -> ((ContentViewController) home).currentDocument() != null);
        AppHost.screenshot(home, "target/home.png");
        System.out.println("Home is " + home.getClass().getName() + "; screenshot: target/home.png");
    }
}
