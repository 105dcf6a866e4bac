package com.altero.pugpig.ui;

import com.altero.pugpig.app.AppCompatViewController;

/**
 * Pages a gallery of images, one ImageViewInstance each.
 */
// filled by: Image gallery
public class ImageViewController extends AppCompatViewController {

    public boolean captionOverlaysImage() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }

    public void setTouchesEnabled(boolean enabled) {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }

    public void dismissAction() {
        finish();
    }

    public boolean showsPositionIndicator() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }

    public int backgroundColor() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }

    public Label captionLabel() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }

    public Label copyrightLabel() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }

    public EdgeInsets captionEdgeInsets() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }

    public EdgeInsets copyrightEdgeInsets() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }
}
