/*
 * Application.onCreate stores this object as the shared context, creates the AppDelegate and
 * registers itself for activity lifecycle callbacks, then sets up the audio player with that
 * context. Other code reaches the context, the delegate and the top activity through the static
 * accessors. topActivity follows the lifecycle: it is set when an activity is created or resumed,
 * and cleared when that same activity is destroyed.
 */
package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.sharing.FileProvider;
import com.altero.pugpig.sounds.PPAudioUIEventListener;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.ServiceNotificationDelegate;

import java.io.File;
import java.net.URL;

/**
 * Keeps the application context and the top activity, owns the one AppDelegate and sets up the
 * audio library.
 */
public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    private static Context context;
    private static Activity topActivity;
    /**
     * Typed as Object; callers cast it to AppDelegate, as AppCompatViewController does.
     */
    private static Object delegate;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before setUp, because both the supplier lambda and the notification delegate
        // read context.
        context = this;
        delegate = new AppDelegate();
        // Registering itself is what lets onActivityCreated, onActivityResumed and
        // onActivityDestroyed keep topActivity current.
        registerActivityLifecycleCallbacks(this);

        // This app's listener supplies no floater, so no activity is enabled for one.
        PugpigAudioPlayer.setUp(() -> context, getPackageName(), new ServiceNotificationDelegate() {
            @Override
            public int getSmallIcon() {
                return R.drawable.audio;
            }

            @Override
            public Bitmap getFallbackImage() {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
            }

            @Override
            public String getAudioPlayerChannelName() {
                return context.getString(R.string.audioplayer_navigation_title);
            }

            @Override
            public String getDownloaderChannelName() {
                return context.getString(R.string.audioplayer_downloads_channel);
            }
        });
        PugpigAudioPlayer.setUIEventListener(new PPAudioUIEventListener());
        PugpigAudioPlayer.setAnalyticsManager(KGAnalyticsManager.sharedInstance());
    }

    public static Context context() {
        return context;
    }

    public static Object delegate() {
        return delegate;
    }

    public static File filesDir() {
        // Null until onCreate or initialiseInEditModeForView has set context.
        return context == null ? null : context.getFilesDir();
    }

    /**
     * Sets up context and delegate from the view's application context only when onCreate has not
     * already done so.
     */
    public static void initialiseInEditModeForView(View view) {
        if (context == null) {
            context = view.getContext().getApplicationContext();
            delegate = new AppDelegate();
        }
    }

    public static Activity topActivity() {
        return topActivity;
    }

    public static AppCompatViewController topViewController() {
        // Null when no activity is on top; throws ClassCastException if the top activity does not
        // extend AppCompatViewController.
        return (AppCompatViewController) topActivity;
    }

    /**
     * Opens the URL outside the app, in whatever the system offers for it.
     */
    public static void openURL(URL url) {
        // A URL that FileProvider maps to a shareable Uri is opened through that Uri; any other
        // URL is parsed from its string as it is.
        Uri shared = FileProvider.externalUriForURL(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, shared != null ? shared : Uri.parse(url.toString()));
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity; read permission is granted only for the FileProvider Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (shared != null ? Intent.FLAG_GRANT_READ_URI_PERMISSION : 0));
        context.startActivity(intent);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        topActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The identity check keeps a newer activity on top. If B has already been created or
        // resumed when A is destroyed, topActivity stays B.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
