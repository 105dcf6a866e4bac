/*
 * Draws text itself, with a line limit and a rotation applied on the canvas rather than to the
 * view. The getters return values this class records, not the platform's. In onDraw, a label
 * limited to one line of boring text uses a single-line layout with ellipsizing; any other label
 * uses a StaticLayout that reports at most maxLines lines, where 0 means no limit.
 * getExpectedHeight turns a line count into a pixel height from the current font metrics.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

// A text label that draws its own text layout, supporting rotation and a line limit,
// and keeping its shadow settings.
public class Label extends AppCompatTextView {

    /**
     * Zero means no line limit. It is recorded here so that getMaxLines returns exactly the value
     * last set.
     */
    private int maxLines;
    /**
     * Degrees applied to the canvas in onDraw. The view's own rotation is never changed because
     * setRotation does not call super.
     */
    private float rotation;
    /**
     * The shadow values are recorded in setShadowLayer so that copies made from this label can
     * read them back.
     */
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;

    public Label(Context context) {
        super(context);
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Label(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Masking with HORIZONTAL_GRAVITY_MASK drops the relative-direction bit, so END reduces to
     * RIGHT and also yields ALIGN_OPPOSITE.
     */
    private Layout.Alignment getAlignment() {
        // Derive the layout alignment from the horizontal gravity.
        switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                return Layout.Alignment.ALIGN_CENTER;
            case Gravity.RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    public EdgeInsets getEdgeInsets() {
        return new EdgeInsets(getPaddingTop(), getPaddingLeft(), getPaddingBottom(), getPaddingRight());
    }

    /**
     * Example: with lineHeight 20, maxLines 3, ascent-top gap 2 and bottom-descent gap 1, the
     * result is ceil(60 + 2 + 1) = 63.
     */
    public float getExpectedHeight(int maxLines) {
        if (maxLines == 0) {
            // If we plan to display everything, and don't know how much stuff there is to display,
            // then just return a huge number.
            return Float.MAX_VALUE;
        } else {
            Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
            // Add the extra space above the first line and below the last line.
            int topLineGap = metrics.ascent - metrics.top;
            int bottomLineGap = metrics.bottom - metrics.descent;
            return (float) Math.ceil((getLineHeight() * maxLines) + topLineGap + bottomLineGap);
        }
    }

    public Font getFont() {
        return new Font(getTypeface(), getTextSize());
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public float getShadowDx() {
        return shadowDx;
    }

    @Override
    public float getShadowDy() {
        return shadowDy;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    @Override
    public String getText() {
        return super.getText().toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Re-sync the paint colour with the current text colour so that text shadows are kept.
        getPaint().setColor(getCurrentTextColor());

        canvas.save();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width;

        // With no rotation, the text width is the view width minus the left and right padding.
        if (rotation == 0) {
            width = getWidth() - left - getPaddingRight();
        } else {
            // Swap width & height for rotated text.
            width = getHeight() - left - getPaddingRight();
            int tmp = getWidth() - top;
            top = left;
            left = tmp;
        }

        // A layout cannot take a negative width, which padding larger than the view would
        // otherwise give.
        if (width < 0) {
            width = 0;
        }

        // The metrics are null unless maxLines is 1 and the text is boring, so every other label
        // falls back to the capped multi-line layout.
        BoringLayout.Metrics metrics = SingleLineLayout.metrics(this);
        Layout layout = metrics != null ? new SingleLineLayout(this, width, metrics) : new MultipleLineLayout(this, width);
        // Translating before rotating makes the rotation pivot at the padded origin instead of the
        // view's corner.
        canvas.translate(left, top);
        canvas.rotate(rotation);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Unlike getText, this returns the CharSequence with its spans intact, which the layouts need
     * for drawing.
     */
    protected CharSequence rawGetText() {
        return super.getText();
    }

    public void setEdgeInsets (EdgeInsets insets) {
        setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    public void setFont (Font font) {
        setTypeface(font.typeface);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
    }

    @Override
    public void setMaxLines (int lines) {
        this.maxLines = lines;
        super.setMaxLines(lines);
    }

    /**
     * Only the value is recorded; onDraw applies it when drawing.
     */
    @Override
    public void setRotation (float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        super.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Capping getLineCount at maxLines makes StaticLayout draw only the first maxLines lines.
     */
    private static class MultipleLineLayout extends StaticLayout {

        private int maxLines;

        private MultipleLineLayout(Label label, int width) {
            super (label.rawGetText(), label.getPaint(), width, label.getAlignment(), 1, 0, true);
            this.maxLines = label.getMaxLines();
            // A value of 0 means no line limit
            if (maxLines == 0) {
                maxLines = Integer.MAX_VALUE;
            }
        }

        @Override
        public int getLineCount() {
            int actual = super.getLineCount();
            return actual > maxLines ? maxLines : actual;
        }

        @Override
        public int getLineForVertical(int vertical) {
            int actual = super.getLineForVertical(vertical);
            return actual >= maxLines ? maxLines - 1 : actual;
        }
    }

    private static class SingleLineLayout extends BoringLayout {

        private SingleLineLayout(Label label, int width, Metrics metrics) {
            super (label.rawGetText(), label.getPaint(), width, label.getAlignment(), 1, 0, metrics, true, label.getEllipsize(), width);
        }

        private static Metrics metrics(Label label) {
            return label.maxLines != 1 ? null : BoringLayout.isBoring(label.rawGetText(), label.getPaint());
        }
    }
}
