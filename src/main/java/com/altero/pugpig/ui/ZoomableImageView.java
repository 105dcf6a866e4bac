/*
 * Displays a drawable through an image matrix built from two parts. The first is a fit-and-centre
 * transform computed from the view's frame; on top of it, zoomMatrix holds the user's zoom and
 * pan. Touches go to a pinch detector and, when no pinch is in progress, to a tap and scroll
 * detector. Each gesture edits zoomMatrix, after which applyZoom clamps it and pushes the combined
 * matrix to the view. Callbacks report when a gesture starts and ends, when the zoomed state
 * flips, and when the image is flung downward at fit scale.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted, with pinch and double-tap zoom and pan.
 */
public class ZoomableImageView extends ImageView {

    /**
     * Called only when the zoomed state changes, not on every step of scaling.
     */
    public interface OnZoomChanged {
        void run(Boolean zoomed);
    }

    /**
     * Zoom factors over the fitted image: a pinch is capped at 4, and a double tap jumps to 2.5.
     */
    private static final float MAXIMUM_SCALE = 4;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private Runnable onChangeStart;
    private Runnable onChangeEnd;
    private OnZoomChanged onZoomChanged;
    private Runnable onDismiss;

    // The zoom and pan over the fitted image, in view coordinates.
    private final Matrix zoomMatrix = new Matrix();
    /**
     * True while zoomMatrix scales above 1; applyZoom keeps it in step.
     */
    private boolean zoomed;
    /**
     * True from the first change in a gesture until the finger lifts or the gesture is cancelled,
     * so the start and end callbacks each fire once per gesture.
     */
    private boolean changing;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        // The MATRIX scale type is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                startChange();
                // Toggles the zoom: a zoomed image returns to fit, and a fitted image zooms 2.5
                // times around the tap point.
                if (zoomed) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyZoom();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!zoomed) {
                    // At fit scale, drags are left unclaimed.
                    return false;
                }
                startChange();
                // distanceX and distanceY are the previous finger position minus the new one, so
                // they are negated to move the image with the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyZoom();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling of the whole image closes it.
                if (!zoomed && velocityY > Math.abs(velocityX) && onDismiss != null) {
                    onDismiss.run();
                    return true;
                }
                return false;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startChange();
                float scale = scale();
                // The scale is clamped between 1 and 4 and only the ratio is applied. For example,
                // at scale 3 with a factor of 2, the target of 6 is capped to 4, so the matrix is
                // scaled by 4/3 around the focus.
                float newScale = Math.max(1, Math.min(MAXIMUM_SCALE, scale * detector.getScaleFactor()));
                zoomMatrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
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

    /**
     * The image's frame in the parent's coordinates, for the frame the view has been given; null
     * without an image.
     */
    public Rect imageRect() {
        RectF rect = mappedImageRect();
        if (rect == null) {
            return null;
        }
        // Adds the view's left and top offsets to move from view coordinates to parent
        // coordinates.
        return new Rect(getLeft() + rect.left, getTop() + rect.top, rect.width(), rect.height());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image always starts at fit scale.
        zoomMatrix.reset();
        applyZoom();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A change of size alters the fit, so the zoom is dropped.
        zoomMatrix.reset();
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pinch detector is fed first, and the gesture detector is skipped during a pinch so
        // that two moving fingers are not also read as a scroll or fling.
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Ends the change on the gesture's final up event or on a cancel.
        if (changing && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            changing = false;
            if (onChangeEnd != null) {
                onChangeEnd.run();
            }
        }
        // Every touch is consumed.
        return true;
    }

    private void startChange() {
        if (!changing) {
            changing = true;
            if (onChangeStart != null) {
                onChangeStart.run();
            }
        }
    }

    private float scale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Scaling is always applied equally on both axes, so the X scale alone gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    // The view's size as its frame sets it, which may not be laid out yet.
    private float frameSize(int frameValue, int laidOutValue) {
        // Uses the layout params' width or height when it is a real size; MATCH_PARENT and
        // WRAP_CONTENT are negative, so they fall back to the laid-out size.
        return frameValue >= 0 ? frameValue : laidOutValue;
    }

    // The image fitted into the view and centred, then zoomed and panned.
    private Matrix imageMatrix() {
        Drawable drawable = getDrawable();
        ViewGroup.LayoutParams params = getLayoutParams();
        float width = params == null ? getWidth() : frameSize(params.width, getWidth());
        float height = params == null ? getHeight() : frameSize(params.height, getHeight());
        Matrix matrix = new Matrix();
        // With no drawable, or one without an intrinsic size, the fit is skipped and only the zoom
        // is applied.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        // postConcat applies the zoom after the fit, so zoomMatrix works in view coordinates.
        matrix.postConcat(zoomMatrix);
        return matrix;
    }

    private RectF mappedImageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix().mapRect(rect);
        return rect;
    }

    // Keeps a zoomed image covering the view (or centred where it is smaller), then shows it.
    private void applyZoom() {
        RectF rect = mappedImageRect();
        // Shifts a zoomed image back so it covers the view, or is centred on any axis where it is
        // smaller than the view.
        if (rect != null && scale() > 1) {
            zoomMatrix.postTranslate(clampOffset(rect.left, rect.right, getWidth()), clampOffset(rect.top, rect.bottom, getHeight()));
        }
        // Pinching already floors the scale at 1, but resetting here also clears any pan left over
        // at fit scale.
        if (scale() <= 1) {
            zoomMatrix.reset();
        }
        setImageMatrix(imageMatrix());
        boolean nowZoomed = scale() > 1;
        if (nowZoomed != zoomed) {
            zoomed = nowZoomed;
            if (onZoomChanged != null) {
                onZoomChanged.run(zoomed);
            }
        }
    }

    private static float clampOffset(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            // Centres the image: start 0 and end 300 in a 400 view shift by (400 - 300 - 0) / 2 =
            // 50, giving 50..350.
            return (viewSize - end - start) / 2;
        }
        if (start > 0) {
            // Closes a gap on the leading side: start 20 and end 620 in a 400 view shift by -20.
            return -start;
        }
        // Closes a gap on the trailing side: -300..300 in a 400 view shifts by 100; a range that
        // already covers both edges stays where it is.
        return end < viewSize ? viewSize - end : 0;
    }
}
