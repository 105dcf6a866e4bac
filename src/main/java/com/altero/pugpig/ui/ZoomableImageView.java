package com.altero.pugpig.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted, with pinch and double-tap zoom and pan.
 */
// filled by: Image gallery
public class ZoomableImageView extends ImageView {

    public interface OnZoomChanged {
        void run(Boolean zoomed);
    }

    private Runnable onChangeStart;
    private Runnable onChangeEnd;
    private OnZoomChanged onZoomChanged;
    private Runnable onDismiss;

    public ZoomableImageView(Context context) {
        super(context);
    }

    public void setOnChangeStart(Runnable onChangeStart) {
        this.onChangeStart = onChangeStart;
    }

    public void setOnChangeEnd(Runnable onChangeEnd) {
        this.onChangeEnd = onChangeEnd;
    }

    public void setOnZoomChanged(OnZoomChanged onZoomChanged) {
        this.onZoomChanged = onZoomChanged;
    }

    public void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    public Rect imageRect() {
        throw new UnsupportedOperationException("filled by: Image gallery");
    }
}
