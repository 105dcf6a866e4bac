/*
 * Reads styling values from one shared, lazily created theme and applies them to Android widgets.
 * Keys are built as "<key>.BackgroundColor", "<key>.Font" and so on, and a key that is absent
 * keeps the widget's own setting or the caller's default. Sizes are returned in pixels, converted
 * from dp or sp with the display metrics of Application.context().
 */
package com.altero.pugpig.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dictionary;

import java.util.Arrays;
import java.util.List;

/**
 * The app's theme: colours, images, fonts and metrics by key, read once from theme.json. Colours
 * are "#RRGGBB" or "#AARRGGBB", images drawable names, fonts {"Family", "Style", "Size" in sp}.
 */
public class PPTheme {
    private static PPTheme currentTheme;
    private static final List<String> fontStyles = Arrays.asList("normal", "bold", "italic", "bold_italic");

    /**
     * The theme's keys and values; tests may change values here.
     */
    public final Dictionary settings = Dictionary.dictionaryWithContentsOfAsset("theme.json");

    /**
     * The first call parses theme.json; every later call reuses that instance, and it is never
     * reset.
     */
    public static PPTheme currentTheme() {
        if (currentTheme == null) {
            currentTheme = new PPTheme();
        }
        return currentTheme;
    }

    private static Context context() {
        return Application.context();
    }

    /**
     * For example, dp(16) is 32 px at density 2.
     */
    private float dp(float value) {
        return value * context().getResources().getDisplayMetrics().density;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context().getResources().getDisplayMetrics());
    }

    /**
     * A key stored with a null value counts as absent.
     */
    private boolean has(String key) {
        return settings.get(key) != null;
    }

    /**
     * 65793 when the key has no colour.
     */
    public int colorForKey(String key) {
        return colorForKey(key, 65793);
    }

    public int colorForKey(String key, int defaultColor) {
        // A key that is present but holds a string Color.parseColor cannot read throws instead of
        // falling back to the default.
        return has(key) ? Color.parseColor(settings.stringForKey(key)) : defaultColor;
    }

    /**
     * The drawable named by the key, 0 when none.
     */
    public int imageForKey(String key) {
        // getIdentifier also returns 0 when no drawable has that name.
        return has(key) ? getResourceID(settings.stringForKey(key), "drawable") : 0;
    }

    /**
     * The default font at 14 sp when the key has none.
     */
    public Font fontForKey(String key) {
        return fontForKey(key, sp(14));
    }

    /**
     * Style is looked up by its index in fontStyles, whose order matches Typeface NORMAL, BOLD,
     * ITALIC and BOLD_ITALIC; a style not in the list gives -1, which is clamped to normal. A
     * numeric Size is read as sp; otherwise defaultSize, already in pixels, is used unchanged.
     */
    private Font fontForKey(String key, float defaultSize) {
        Dictionary font = has(key) ? (Dictionary) settings.get(key) : new Dictionary();
        Object size = font.get("Size");
        return new Font(Typeface.create(font.stringForKey("Family"), Math.max(0, fontStyles.indexOf(font.stringForKey("Style")))),
                size instanceof Number ? sp(((Number) size).floatValue()) : defaultSize);
    }

    public boolean booleanForKey(String key, boolean defaultValue) {
        // The value is cast, so a key that is present must hold a Boolean.
        return has(key) ? (Boolean) settings.get(key) : defaultValue;
    }

    public static int getResourceID(String name, String type) {
        return context().getResources().getIdentifier(name, type, context().getPackageName());
    }

    public static int dimenResourceValueInPixels(int resourceId) {
        return context().getResources().getDimensionPixelSize(resourceId);
    }

    public static boolean isTablet() {
        // A smallest width of 600 dp or more counts as a tablet in either orientation.
        return context().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setIconForegroundColor(ImageView imageView, int color) {
        imageView.setColorFilter(color);
    }

    /**
     * Applies "<key>.BackgroundColor", "<key>.Font" and "<key>.TextColor" where configured; with no
     * text colour, one readable against the view's or else the given background is taken. A
     * background with no alpha (0 or 65793) leaves the text colour as it is.
     */
    private void styleText(TextView view, String key, float defaultTextSize, int backgroundColor) {
        // The background is resolved even when the key is not configured, so the text colour below
        // can still be chosen against it.
        int background = colorForKey(key + ".BackgroundColor", backgroundColor);
        if (has(key + ".BackgroundColor")) {
            view.setBackgroundColor(background);
        }
        // The size is applied even without a font key, so defaultTextSize always takes effect.
        Font font = fontForKey(key + ".Font", defaultTextSize);
        if (has(key + ".Font")) {
            view.setTypeface(font.typeface);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
        if (has(key + ".TextColor")) {
            view.setTextColor(colorForKey(key + ".TextColor"));
        } else if (Color.alpha(background) != 0) {
            // Dark text on a light background, light text on a dark one.
            boolean light = Color.red(background) * 299 + Color.green(background) * 587 + Color.blue(background) * 114 > 128000;
            // White gives 255 × 1000 = 255000, which is above 128000, so the text is black; a mid
            // grey of 128 gives exactly 128000, which is not above the threshold, so the text is
            // white.
            view.setTextColor(light ? Color.BLACK : Color.WHITE);
        }
    }

    public void styleButtonWithName(Button button, String key, int backgroundColor, boolean unused) {
        // The default is the button's current text size, already in pixels, so a button with no
        // configured size keeps the size it has.
        styleText(button, key, button.getTextSize(), backgroundColor);
        if (has(key + ".AllCaps")) {
            // The default of true is never reached here, because the key is known to be present.
            button.setAllCaps(booleanForKey(key + ".AllCaps", true));
        }
    }

    /**
     * The text is defaultTextSize sp unless "<key>.Font" gives a size.
     */
    public void styleTextViewWithName(TextView textView, String key, int defaultTextSize, int backgroundColor) {
        styleText(textView, key, sp(defaultTextSize), backgroundColor);
    }

    /**
     * "<key>.TintColor" tints the switch when on; off, it is light grey.
     */
    public void styleSwitch(Switch view, String key) {
        if (has(key + ".TintColor")) {
            // The checked state comes first because a ColorStateList uses the first entry that
            // matches; the empty state set matches every other state.
            ColorStateList tint = new ColorStateList(new int[][] {{android.R.attr.state_checked}, {}}, new int[] {colorForKey(key + ".TintColor"), Color.LTGRAY});
            view.setThumbTintList(tint);
            view.setTrackTintList(tint);
        }
    }

    /**
     * "<key>.TintColor" tints the progress and the thumb.
     */
    public void styleSeekBarWithName(SeekBar seekBar, String key) {
        if (has(key + ".TintColor")) {
            ColorStateList tint = ColorStateList.valueOf(colorForKey(key + ".TintColor"));
            seekBar.setProgressTintList(tint);
            seekBar.setThumbTintList(tint);
        }
    }

    public Button buttonWithName(String key, Rect frame, int masterColor) {
        Button button = new Button(context());
        styleButtonWithName(button, key, masterColor, false);
        // Sets the layout params and, when both sizes are non-negative, lays the button out at
        // once.
        ViewUtils.setViewFrame(button, frame);
        return button;
    }

    public Label labelWithName(String key, int defaultTextSize, int masterColor) {
        Label label = new Label(context());
        styleTextViewWithName(label, key, defaultTextSize, masterColor);
        return label;
    }

    public void setOrientation(Activity controller, String key) {
        // When the key is true, locks the activity in the orientation it has now; false or absent
        // leaves rotation free.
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

    /**
     * Uses the same dp conversion as scaleToDisplaySize, and both return pixels; for example, 8 at
     * density 2 gives 16.
     */
    public float scaleToDisplayDensity(int value) {
        return dp(value);
    }

    public float scaleToDisplaySize(int value) {
        return dp(value);
    }
}
