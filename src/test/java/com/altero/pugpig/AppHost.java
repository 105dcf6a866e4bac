package com.altero.pugpig;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.stubs.ContentServer;
import com.altero.pugpigaudio.domain.AudioItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests and the start runner: launches the app as the system would, and saves
 * what a screen shows.
 */
public class AppHost {

    private static ContentServer contentServer;

    /**
     * The feed on the content stand-in, which serves src/test/resources/content.
     */
    public static URL feedURL() throws IOException {
        if (contentServer == null) {
            contentServer = new ContentServer(new File("src/test/resources/content"));
        }
        return contentServer.url("feed.json");
    }

    /**
     * Starts the activity that the manifest names for MAIN/LAUNCHER, with its feed on the content
     * stand-in.
     */
    @SuppressWarnings("unchecked")
    public static Activity launchHome() throws ClassNotFoundException, IOException {
        // The feed URL goes into the settings before the activity is built, so that it is already
        // in place when setup() creates and starts the home screen.
        ContentViewController.feedSettings().put("FeedURL", feedURL().toString());
        android.content.Context context = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
        // The first launcher match is used. If the manifest names none, get(0) throws. Setting the
        // class name explicitly gives the activity the same intent the system would deliver.
        intent.setClassName(context, launchers.get(0).activityInfo.name);
        Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(home, intent).setup().get();
        // Runs the work that the activity's start posted to the main looper, so callers see a
        // settled screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Tracks whose data sources Robolectric's media player knows: a minute long each, ready at
     * once. The title is also the id.
     */
    public static ArrayList<AudioItem> audioTracks(String... titles) {
        ArrayList<AudioItem> tracks = new ArrayList<>();
        for (String title : titles) {
            String url = "https://audio.example/" + title + ".mp3";
            // The duration is 60000 ms and the preparation delay is 0 ms, so prepare completes at
            // once. The source must be registered before a player is handed this URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
            // The duration here matches the 60000 ms registered for the player above.
            tracks.add(new AudioItem(title, Uri.parse(url), null, null, title, "Edition", 60000));
        }
        return tracks;
    }

    /**
     * Hands the started service each intent that the app started it with, creating it for the
     * first when it is null, as the system would.
     */
    public static <T extends Service> T deliverStartedServices(Class<T> serviceClass, T service) {
        android.app.Application application = ApplicationProvider.getApplicationContext();
        // Drains every queued start until none is left. A single service instance receives them
        // all, in the order they were started.
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(serviceClass, intent).create().get();
            }
            // Every intent is delivered with flags 0 and the same start id, 1.
            service.onStartCommand(intent, 0, 1);
        }
        ShadowLooper.idleMainLooper();
        return service;
    }

    /**
     * androidx's FileProvider keeps its roots in a static cache, which would still hold an earlier
     * test's folders.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reaches the private field by its name, so a rename in androidx makes this throw
        // NoSuchFieldException.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Taps the toolbar icon with this label, on the bar or in its overflow menu.
     */
    public static void tapToolbarIcon(androidx.appcompat.widget.Toolbar toolbar, String label) {
        android.view.Menu menu = toolbar.getMenu();
        // Every item with a matching title is performed, not only the first. If nothing matches,
        // nothing happens.
        for (int index = 0; index < menu.size(); index++) {
            if (menu.getItem(index).getTitle().toString().equals(label)) {
                menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, failing after 10 s, then lets the work
     * delayed by up to 200 ms run (such as the actions view's refresh).
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns after only
        // the final 200 ms idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The real sleep lets background threads make progress, while each round moves the
            // looper's clock on by 50 ms.
            Thread.sleep(10);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }
}
