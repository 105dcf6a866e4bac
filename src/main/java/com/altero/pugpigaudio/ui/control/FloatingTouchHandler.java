/*
 * Lets a user drag a view within its parent while a short touch still counts as a click.
 * ACTION_DOWN records the finger's raw position and its offset from the view. Each ACTION_MOVE
 * places the view at that offset, clamped by margins plus Padding. The shared isMoving flag
 * decides whether ACTION_UP clicks or ends a drag.
 */
package com.altero.pugpigaudio.ui.control;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class FloatingTouchHandler implements View.OnTouchListener {

    /**
     * Raw pixel distance from the down point that either axis must exceed before the touch becomes
     * a drag.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;

    private final Padding padding;

    /**
     * Offset from the finger to the view's corner, fixed at ACTION_DOWN so the grab point stays
     * under the finger.
     */
    private float dX;
    private float dY;
    private float downRawX;
    private float downRawY;

    /**
     * Starts as a no-op, so onTouch can call it without a check until setMoveListener replaces it.
     */
    private MoveListener moveListener = new MoveListener() {
        @Override
        public void onMoveStart() {

        }

        @Override
        public void onMoving(View view) {

        }

        @Override
        public void onMoveEnd(View view) {

        }
    };
    private boolean isMoving = false;

    public FloatingTouchHandler(Padding padding) {
        this.padding = padding;
    }

    public Padding getPadding() {
        return padding;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;

            case MotionEvent.ACTION_MOVE:
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();

                // The ceiling is applied after the floor, so it wins when the parent is too small.
                // Example: leftMargin 16 plus start padding 8 gives a floor of 24. Parent 1080,
                // view 168, rightMargin 16 and end padding 8 give a ceiling of 888.
                float newX = rawX + dX;
                newX = Math.max(layoutParams.leftMargin + padding.getStart(), newX); // don't allow the FAB past the start margin
                newX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin - padding.getEnd(), newX); // don't allow the FAB past the end margin

                float newY = rawY + dY;
                newY = Math.max(layoutParams.topMargin + padding.getTop(), newY); // don't allow the FAB past the top margin
                newY = Math.min(parentHeight - viewHeight - layoutParams.bottomMargin - padding.getBottom(), newY); // don't allow the FAB past the bottom margin

                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                // The view already follows the finger below the tolerance; only onMoveStart and
                // the click decision wait for it. A 6 px move can still click, an 11 px move
                // starts a drag.
                if (!isMoving && (Math.abs(rawX - downRawX) > CLICK_DRAG_TOLERANCE || Math.abs(rawY - downRawY) > CLICK_DRAG_TOLERANCE)) {
                    isMoving = true;
                    moveListener.onMoveStart();
                }
                moveListener.onMoving(view);
                return true;

            case MotionEvent.ACTION_UP:
                if (isMoving) {
                    moveListener.onMoveEnd(view);
                    isMoving = false;
                    return true;
                } else {
                    return view.performClick();
                }

            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends as a lifted one would, so the next tap is a click again.
                if (isMoving) {
                    moveListener.onMoveEnd(view);
                    isMoving = false;
                }
                return false;

            default:
                return false;
        }
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public interface Padding {

        int getStart();

        int getTop();

        int getEnd();

        int getBottom();

    }

    /**
     * onMoving runs on every move, even below the tolerance.
     */
    public interface MoveListener {

        void onMoveStart();

        void onMoving(View view);

        void onMoveEnd(View view);

    }

}
