package com.altero.pugpig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.altero.pugpig.app.Application;

/**
 * The app's theme: colours, images, fonts and metrics by key.
 */
public class PPTheme {
    private static PPTheme currentTheme;

    public static PPTheme currentTheme() {
        if (currentTheme == null) {
            currentTheme = new PPTheme();
        }
        return currentTheme;
    }

    private static Context context() {
        return Application.context();
    }

    private float dp(float value) {
        return value * context().getResources().getDisplayMetrics().density;
    }

    // filled by: Theme, settings, text and utilities work for real
    public int colorForKey(String key) {
        return 65793;
    }

    // filled by: Theme, settings, text and utilities work for real
    public int colorForKey(String key, int defaultColor) {
        return defaultColor;
    }

    // filled by: Theme, settings, text and utilities work for real
    public int imageForKey(String key) {
        return 0;
    }

    // filled by: Theme, settings, text and utilities work for real
    public Font fontForKey(String key) {
        return new Font(Typeface.DEFAULT, dp(14));
    }

    // filled by: Theme, settings, text and utilities work for real
    public boolean booleanForKey(String key, boolean defaultValue) {
        return defaultValue;
    }

    public static int getResourceID(String name, String type) {
        return context().getResources().getIdentifier(name, type, context().getPackageName());
    }

    public static int dimenResourceValueInPixels(int resourceId) {
        return context().getResources().getDimensionPixelSize(resourceId);
    }

    public static boolean isTablet() {
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setIconForegroundColor(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }

    // filled by: Theme, settings, text and utilities work for real
    public void styleButtonWithName(Button button, String key, int backgroundColor, boolean unused) {
    }

    // filled by: Theme, settings, text and utilities work for real
    public void styleTextViewWithName(TextView textView, String key, int defaultTextSize, int backgroundColor) {
    }

    // filled by: Theme, settings, text and utilities work for real
    public void styleSwitch(Switch view, String key) {
    }

    // filled by: Theme, settings, text and utilities work for real
    public void styleSeekBarWithName(SeekBar seekBar, String key) {
    }

    public Button buttonWithName(String key, Rect frame, int masterColor) {
        Button button = new Button(context());
        styleButtonWithName(button, key, masterColor, false);
        ViewUtils.setViewFrame(button, frame);
        return button;
    }

    public Label labelWithName(String key, int defaultTextSize, int masterColor) {
        Label label = new Label(context());
        styleTextViewWithName(label, key, defaultTextSize, masterColor);
        return label;
    }

    public void setOrientation(Activity controller, String key) {
        if (booleanForKey(key, false)) {
            controller.setRequestedOrientation(controller.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public float buttonWidth() {
        return dp(120);
    }

    public float buttonHeight() {
        return dp(40);
    }

    public float buttonSpacing() {
        return dp(10);
    }

    public float buttonCornerRadius() {
        return dp(4);
    }

    public float documentButtonsSpace() {
        return dp(16);
    }

    public float actionsViewSpacing() {
        return dp(8);
    }

    public float outerGutter() {
        return dp(16);
    }

    public float upperGutter() {
        return dp(16);
    }

    public float scaleToDisplayDensity(int value) {
        return dp(value);
    }

    public float scaleToDisplaySize(int value) {
        return dp(value);
    }
}
