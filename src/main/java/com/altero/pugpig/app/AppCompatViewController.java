package com.altero.pugpig.app;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpig.util.PPPermissionUtils;

/**
 * Base of the app's screens: builds the screen in init(), lets a handler take the back press, and
 * presents other screens through a ViewLauncher.
 */
public class AppCompatViewController extends AppCompatActivity {

    public interface OnBackPressedHandler {
        boolean hasHandledBackPress();
    }

    private OnBackPressedHandler onBackPressedHandler;

    public void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        ViewLauncher.loaded(this);
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedHandler == null || !onBackPressedHandler.hasHandledBackPress()) {
            super.onBackPressed();
        }
    }

    public void setOnBackPressedHandler(OnBackPressedHandler handler) {
        onBackPressedHandler = handler;
    }

    public void presentViewController(ViewLauncher<?> launcher) {
        launcher.launchFrom(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PPPermissionUtils.permissionResult(requestCode, permissions, grantResults);
    }
}
