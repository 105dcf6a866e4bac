/*
 * Holds a frame's four edge insets; the constructor takes them as top, left, bottom, right, which
 * is not clockwise order.
 */
package com.altero.pugpig.ui;

public class EdgeInsets {
    public int top;
    public int left;
    public int bottom;
    public int right;

    public EdgeInsets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
