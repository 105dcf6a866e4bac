/*
 * A typeface with its size in pixels, which callers apply with COMPLEX_UNIT_PX.
 */
package com.altero.pugpig.ui;

import android.graphics.Typeface;

public class Font {
    public Typeface typeface;
    public float size;

    public Font(Typeface typeface, float size) {
        this.typeface = typeface;
        this.size = size;
    }
}
