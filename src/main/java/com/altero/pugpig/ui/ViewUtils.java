/*
 * Places views by absolute frames and reads a view's plain background colour.
 */
package com.altero.pugpig.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

public class ViewUtils {

    /**
     * Copies the frame into the view's layout params, and applies it at once unless a width or
     * height of -1 fills the parent.
     */
    @SuppressWarnings("deprecation")
    public static void setViewFrame(View view, Rect frame) {
        int x = Math.round(frame.origin.x);
        int y = Math.round(frame.origin.y);
        int width = frame.size.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(frame.size.width);
        int height = frame.size.height < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(frame.size.height);
        ViewGroup.LayoutParams params;
        // A RelativeLayout parent receives the origin as left and top margins; any other parent
        // receives AbsoluteLayout params that carry x and y.
        if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(width, height);
            relative.leftMargin = x;
            relative.topMargin = y;
            params = relative;
        } else {
            params = new AbsoluteLayout.LayoutParams(width, height, x, y);
        }
        view.setLayoutParams(params);
        // Example: the frame (10.4, 20.6, -1, 50) rounds to x 10 and y 21 with a width of
        // MATCH_PARENT, so the view is not laid out here and waits for its parent to lay it out.
        if (width >= 0 && height >= 0) {
            view.layout(x, y, x + width, y + height);
        }
    }

    public static int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        // Returns 0 when the background is an image, any other kind of drawable, or absent.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }
}
