package com.altero.pugpig;

import android.app.Activity;

import com.altero.pugpig.net.auth.SignInHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        Activity home = AppHost.launchHome();
        AppHost.screenshot(home, "target/home.png");
        System.out.println("Home is " + home.getClass().getName() + "; screenshot: target/home.png");
    }
}
