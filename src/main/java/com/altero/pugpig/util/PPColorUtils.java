package com.altero.pugpig.util;

import android.graphics.Color;

public class PPColorUtils {

    /**
     * A lighter shade of a dark colour, or a darker shade of a light one, keeping its alpha.
     */
    public static int highlightColorForColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A value above 0.5 drops by 30%; a lower one gains 0.3 after scaling: 0.8 gives 0.56, and
        // 0.2 gives 0.44.
        hsv[2] = hsv[2] > 0.5f ? hsv[2] * 0.7f : hsv[2] * 0.7f + 0.3f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
