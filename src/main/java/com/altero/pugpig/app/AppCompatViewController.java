package com.altero.pugpig.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.PPPermissionUtils;
import com.altero.pugpig.util.URLUtils;

/**
 * Base of the app's screens: builds the screen in init(), lets a handler take the back press, and
 * presents other screens through a ViewLauncher.
 */
public class AppCompatViewController extends AppCompatActivity {

    /**
     * Return true when the back press was consumed; false lets the screen handle it as usual.
     */
    public interface OnBackPressedHandler {
        boolean hasHandledBackPress();
    }

    private OnBackPressedHandler onBackPressedHandler;

    public void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and before ViewLauncher.loaded, so a launcher's onLoad
        // callback sees the screen already built.
        init();
        ViewLauncher.loaded(this);
        // Runs for the intent that created this screen. A link reaching a screen that already
        // exists comes through onNewIntent.
        routeInternalURL(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        routeInternalURL(intent);
    }

    /**
     * Hands a pugpig:// link that opened this screen, such as the sign-in page's redirect back to
     * the app, to the app delegate.
     */
    private void routeInternalURL(Intent intent) {
        // Only VIEW intents that carry a URL are routed. Any other intent is ignored.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            ((AppDelegate) Application.delegate()).routeInternalAppURL(URLUtils.URLWithString(intent.getDataString()));
        }
    }

    @Override
    public void onBackPressed() {
        // With no handler, or one that returns false, the default back behaviour runs.
        if (onBackPressedHandler == null || !onBackPressedHandler.hasHandledBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Only one handler is kept. A new one replaces the old, and null removes it.
     */
    public void setOnBackPressedHandler(OnBackPressedHandler handler) {
        onBackPressedHandler = handler;
    }

    public void presentViewController(ViewLauncher<?> launcher) {
        launcher.launchFrom(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result reaches PPPermissionUtils after the default handling.
        PPPermissionUtils.permissionResult(requestCode, permissions, grantResults);
    }
}
