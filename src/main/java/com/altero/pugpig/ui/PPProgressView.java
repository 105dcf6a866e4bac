package com.altero.pugpig.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A button-like view whose track colour fills from the left with the progress.
 */
// filled by: Editions and the edition actions view
public class PPProgressView extends TextView {

    public PPProgressView(Context context) {
        super(context);
    }

    public void setCornerRadius(int radius) {
    }

    public void setTrackImage(int color) {
    }

    public void setFont(Font font) {
        setTypeface(font.typeface);
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, font.size);
    }

    public void setProgress(float progress) {
    }
}
