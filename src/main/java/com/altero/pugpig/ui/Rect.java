/*
 * A frame as an origin plus a size, in the float units ViewUtils.setViewFrame reads, where a
 * negative width or height means fill the parent. The copy constructor makes a new Size, so the
 * copy's size can change independently.
 */
package com.altero.pugpig.ui;

public class Rect {
    public static class Point {
        public float x;
        public float y;
    }

    public final Point origin = new Point();
    public Size size;

    public Rect() {
        this(0, 0, 0, 0);
    }

    public Rect(float x, float y, float width, float height) {
        origin.x = x;
        origin.y = y;
        size = new Size(width, height);
    }

    public Rect(Rect rect) {
        this(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
    }
}
