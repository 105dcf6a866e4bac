/*
 * Draws its own rounded fill in onDraw rather than using a background drawable. First the whole
 * shape is drawn in the background colour, then the same shape in the track colour, clipped to the
 * progress fraction of the width. The text is drawn on top of both.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

/**
 * A button-like view whose track colour fills from the left with the progress.
 */
public class PPProgressView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int backgroundColor;
    private int trackColor;
    private float cornerRadius;
    private float progress;

    public PPProgressView(Context context) {
        super(context);
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setTrackColor(int color) {
        trackColor = color;
        invalidate();
    }

    /**
     * The colour of the part the track has not filled yet.
     */
    @Override
    public void setBackgroundColor(int color) {
        // The colour is kept for onDraw and not passed to super, so the view gets no background
        // drawable.
        backgroundColor = color;
        invalidate();
    }

    public void setFont(Font font) {
        setTypeface(font.typeface);
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, font.size);
    }

    /**
     * From 0 (no track) to 1 (all track).
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        canvas.save();
        // Clipping the rounded shape keeps the track's rounded left corners; a width of 200 at
        // progress 0.25 clips to 0..50. Progress is not clamped: above 1 fills everything and
        // below 0 fills nothing.
        canvas.clipRect(0, 0, getWidth() * progress, getHeight());
        paint.setColor(trackColor);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        canvas.restore();
        // The text is drawn last so it stays above both fills.
        super.onDraw(canvas);
    }
}
