/*
 * Shows a draggable floating audio-player view over each enabled activity while audio is cached,
 * and snaps it to a screen corner. The manager registers itself for activity lifecycle callbacks
 * so that it can create the floater when an activity starts or resumes and drop its state when the
 * activity is destroyed. All per-activity state lives in maps keyed by activity.hashCode(). A
 * floater is positioned only after its first global layout pass has been recorded in created.
 * Dragging shows a bottom-sheet dismiss target, and releasing the floater either snaps it to the
 * nearest corner or removes the tracks.
 */
package com.altero.pugpigaudio.domain;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.ui.control.FloatingTouchHandler;
import com.altero.pugpigaudio.util.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

public class AudioFloaterManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Supplies the insets that FloatingTouchHandler reads through Padding, plus anchor offsets for
     * resting positions. The activity is held weakly so that the handler does not keep it
     * reachable.
     */
    static class AudioFloatPadding implements FloatingTouchHandler.Padding {
        final WeakReference<Activity> activityReference;
        private int top = 0;
        private int bottom = 0;

        public AudioFloatPadding(WeakReference<Activity> activityReference) {
            this.activityReference = activityReference;
        }

        /**
         * Returns 0 once the activity has been collected, so getTopAnchor then adds nothing for
         * the bar.
         */
        private int getActionBarHeight() {
            Activity activity = activityReference.get();
            if (activity != null) {
                if (activity instanceof AppCompatActivity) {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                    ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
                    if (supportActionBar != null) {
                        return appCompatActivity.getSupportActionBar() != null ? supportActionBar.getHeight() : 0;
                    }
                }

                // Reached when the activity is not an AppCompatActivity or has no support action
                // bar; it falls back to the framework action bar, and to 0 if there is none.
                return activity.getActionBar() != null ? activity.getActionBar().getHeight() : 0;
            }

            return 0;
        }

        /**
         * The four getSafe methods read the decor view's stable window insets on each call, so the
         * values follow inset changes without any caching.
         */
        private int getSafeBottom() {
            Window window = activityReference.get().getWindow();
            return window != null ? window.getDecorView().getRootWindowInsets().getStableInsetBottom() : 0;
        }

        private int getSafeLeft() {
            Window window = activityReference.get().getWindow();
            return window != null ? window.getDecorView().getRootWindowInsets().getStableInsetLeft() : 0;
        }

        private int getSafeRight() {
            Window window = activityReference.get().getWindow();
            return window != null ? window.getDecorView().getRootWindowInsets().getStableInsetRight() : 0;
        }

        private int getSafeTop() {
            Window window = activityReference.get().getWindow();
            return window != null ? window.getDecorView().getRootWindowInsets().getStableInsetTop() : 0;
        }

        @Override
        public int getBottom() {
            return getSafeBottom();
        }

        /**
         * Resting-position offset from the bottom edge: the caller-set bottom plus the stable
         * bottom inset. For example, bottom 100 with an inset of 48 gives 148.
         */
        public int getBottomAnchor() {
            return bottom + getSafeBottom();
        }

        @Override
        public int getEnd() {
            return getSafeRight();
        }

        @Override
        public int getStart() {
            return getSafeLeft();
        }

        @Override
        public int getTop() {
            return getSafeTop();
        }

        /**
         * Resting-position offset from the top edge, adding the action bar height so the floater
         * does not cover the bar.
         */
        public int getTopAnchor() {
            return top + getSafeTop() + getActionBarHeight();
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public void setTop(int top) {
            this.top = top;
        }
    }

    /**
     * The corner the floater rests in after a drag ends or the layout changes.
     */
    enum Location {
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight
    }

    /**
     * Activity classes allowed to get a floater. Once it is assigned, it also drives whether the
     * lifecycle callbacks stay registered.
     */
    private HashSet<Class<? extends Activity>> enabledActivities = new HashSet<>();
    /**
     * These four maps share the same activity-hash keys, and onActivityDestroyed clears all of
     * them.
     */
    private HashMap<Integer, View> floaters = new HashMap<>();
    private HashMap<Integer, FloatingTouchHandler> touchHandlers = new HashMap<>();
    private HashMap<Integer, BottomSheetDialog> dismissViews = new HashMap<>();

    /**
     * Activities whose floater has finished its first global layout. moveToRestingPosition does
     * nothing for an activity that is not in this set, because the view sizes are not known yet.
     */
    private HashSet<Integer> created = new HashSet<>();
    /**
     * Activities hidden with setFloaterVisibilityForActivity(false); allowedToShow refuses them
     * even when audio is present.
     */
    private HashSet<Integer> invisibleFloaters = new HashSet<>();
    /**
     * A single field shared by every activity, so a corner chosen in one activity is also used by
     * the others.
     */
    private Location location = Location.BottomRight;
    private boolean lifecycleCallbacksAttached = false;

    public AudioFloaterManager(HashSet<Class<? extends Activity>> enabledActivities) {
        setEnabledActivities(enabledActivities);
    }

    /**
     * A floater may show only when the cache holds audio and the caller has not hidden it for this
     * activity.
     */
    private boolean allowedToShow(Activity activity) {
        if (!AudioPlayerCache.hasAudio() || invisibleFloaters.contains(activity.hashCode())) {
            return false;
        }

        return true;
    }

    /**
     * Moves the floater to its corner before making it visible, so it never appears at a stale
     * position.
     */
    private void applyFloaterVisibility(boolean shouldShow, Activity activity, View floater) {
        if (shouldShow) {
            moveToRestingPosition(activity, false);
        }

        floater.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Lazily builds, once per activity, the dismiss dialog and the touch handler together with its
     * move listener; later calls return the cached handler. The padding setters and
     * moveToRestingPosition also call this, so they can create the dialog before any floater
     * exists.
     */
    private FloatingTouchHandler getTouchHandler(Activity activity) {
        if (!touchHandlers.containsKey(activity.hashCode())) {
            View dismissContentView = activity.getLayoutInflater().inflate(ResourceUtil.getLayoutId("view_audio_dismiss_floater"), null);
            // A top-to-bottom gradient that fades from translucent black to fully transparent
            // behind the dismiss icon.
            dismissContentView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0x66000000, 0x00000000}));
            // Hands the dismiss icon to the UI listener so the host can customise it before the
            // dialog is built.
            PugpigAudioPlayer.getUIEventListener().onDismissAudioFloater(dismissContentView.findViewById(ResourceUtil.getId("dismiss_icon")));
            CardView dismissIconContainer = dismissContentView.findViewById(ResourceUtil.getId("dismiss_icon_container"));
            // Forces the sheet to the expanded state each time it starts, so the dismiss target is
            // fully on screen when a drag begins.
            BottomSheetDialog dismissView = new BottomSheetDialog(activity,ResourceUtil.getStyleId("TransparentBottomSheetTheme")){
                @Override
                public void onStart() {
                    super.onStart();
                    if(dismissContentView != null){
                        View parentView = (View) dismissContentView.getParent();
                        BottomSheetBehavior behavior = BottomSheetBehavior.from(parentView);
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            };
            dismissView.setContentView(dismissContentView);
            // Not cancelable, so back presses or outside touches cannot close it; only onMoveEnd
            // hides it.
            dismissView.setCancelable(false);

            dismissViews.put(activity.hashCode(), dismissView);

            FloatingTouchHandler handler = new FloatingTouchHandler(new AudioFloatPadding(new WeakReference<Activity>(activity)));

            handler.setMoveListener(new FloatingTouchHandler.MoveListener() {
                // Whether the floater was over the dismiss target at the last move event. It
                // persists across drags, so after a drop on the target the first move off it makes
                // the floater visible again.
                private boolean overlapping = false;

                @Override
                public void onMoveStart() {
                    dismissView.show();
                }

                @Override
                public void onMoving(View view) {
                    // Changes visibility and icon scale only when the overlap state flips, not on
                    // every move event.
                    boolean isOverlapping = isViewOverlapping(dismissIconContainer, view);

                    if (isOverlapping != overlapping) {
                        if (isOverlapping) {
                            view.setVisibility(View.INVISIBLE);
                            dismissIconContainer.animate().scaleX(1.10f).scaleY(1.10f).setDuration(0).start();
                        } else {
                            view.setVisibility(View.VISIBLE);
                            dismissIconContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
                        }

                        overlapping = isOverlapping;
                    }
                }

                @Override
                public void onMoveEnd(View view) {
                    dismissView.hide();

                    // Splits the parent at its centre lines and picks the quadrant that holds the
                    // floater's centre. For example, in a 1080x1920 parent, x 700, width 200 gives
                    // a centre of 800, which is greater than 540, so right. y 300, height 150
                    // gives 375, which is not greater than 960, so top. The result is TopRight.
                    if (!overlapping) {
                        View parentView = (View) view.getParent();
                        int center = parentView.getWidth() / 2;
                        int floaterCenter = (int) view.getX() + view.getWidth() / 2;

                        boolean right = floaterCenter > center;

                        center = parentView.getHeight() / 2;
                        floaterCenter = (int) view.getY() + view.getHeight() / 2;

                        boolean bottom = floaterCenter > center;

                        if (!right && !bottom) {
                            location = Location.TopLeft;
                        } else if (right && !bottom) {
                            location = Location.TopRight;
                        } else if (!right) {
                            location = Location.BottomLeft;
                        } else {
                            location = Location.BottomRight;
                        }

                        moveToRestingPosition(activity, true);
                    } else {
                        // dropped onto the dismiss target
                        AudioPlayerService.removeTracks(activity);
                        // The floater stays invisible, as set during the drag, and the shared
                        // corner resets to BottomRight for the next floater shown.
                        location = Location.BottomRight;
                    }
                }
            });

            touchHandlers.put(activity.hashCode(), handler);
        } else {
            return touchHandlers.get(activity.hashCode());
        }

        return touchHandlers.get(activity.hashCode());
    }

    /**
     * Tests a zero-width vertical segment at the floater's horizontal centre against the first
     * view's on-screen box. For a floater at (100,500), 80x80 with top padding 10, the segment is
     * x=140 from y=505 to 540. Rect.intersect needs strict inequalities, so x must lie strictly
     * inside the box.
     */
    private boolean isViewOverlapping(View firstView, View secondView) {
        int[] firstPosition = new int[2];
        int[] secondPosition = new int[2];

        firstView.getLocationOnScreen(firstPosition);
        secondView.getLocationOnScreen(secondPosition);

        Rect rectFirstView = new Rect(firstPosition[0], firstPosition[1],
                firstPosition[0] + firstView.getMeasuredWidth(), firstPosition[1] + firstView.getMeasuredHeight());
        Rect rectSecondView = new Rect(secondPosition[0] + secondView.getMeasuredWidth() / 2,
                secondPosition[1] + secondView.getPaddingTop() / 2,
                secondPosition[0] + secondView.getMeasuredWidth() / 2,
                secondPosition[1] + secondView.getMeasuredHeight() / 2);

        return rectFirstView.intersect(rectSecondView);
    }

    /**
     * Computes the target corner from the parent size, the floater size and the padding anchors.
     * For BottomRight in a 1080x1920 parent, with a 200x150 floater, end inset 0 and bottom anchor
     * 148, the result is x=880 and y=1920-150-148=1622.
     */
    private void moveToRestingPosition(Activity activity, boolean animate) {
        if (created.contains(activity.hashCode())) {
            View floater = floaters.get(activity.hashCode());

            if (floater != null) {
                int newX = (int) floater.getX();
                int newY = (int) floater.getY();
                int width = floater.getWidth();
                int height = floater.getMeasuredHeight();
                View parentView = (View) floater.getParent();

                int parentWidth = parentView.getWidth();
                int parentHeight = parentView.getHeight();

                // The cast relies on getPadding returning the AudioFloatPadding that
                // getTouchHandler passed to the handler.
                AudioFloatPadding padding = (AudioFloatPadding) getTouchHandler(activity).getPadding();

                switch (location) {
                    case TopLeft:
                        newX = padding.getStart();
                        newY = padding.getTopAnchor();
                        break;
                    case TopRight:
                        newX = parentWidth - width - padding.getEnd();
                        newY = padding.getTopAnchor();
                        break;
                    case BottomLeft:
                        newX = padding.getStart();
                        newY = parentHeight - height - padding.getBottomAnchor();
                        break;
                    case BottomRight:
                        newX = parentWidth - width - padding.getEnd();
                        newY = parentHeight - height - padding.getBottomAnchor();
                        break;
                }

                if (!animate) {
                    floater.setX(newX);
                    floater.setY(newY);
                } else {
                    // Animated moves take 250 ms. Non-animated moves are used when showing the
                    // floater or reacting to layout changes, so it does not visibly slide in.
                    floater.animate().x(newX).y(newY).setDuration(250).start();
                }
            }
        }
    }

    /**
     * A null set is ignored. The new set is stored first; then the callbacks are registered the
     * first time a non-empty set arrives, and unregistered when an empty set replaces them. Both
     * steps need the player context to be the Application.
     */
    private void setEnabledActivities(HashSet<Class<? extends Activity>> enabledActivities) {
        if (enabledActivities == null) {
            return;
        }

        this.enabledActivities = enabledActivities;

        if (!lifecycleCallbacksAttached) {
            if (this.enabledActivities.size() <= 0) {
                return;
            }

            Context context = PugpigAudioPlayer.getContext();

            if (!(context instanceof Application)) {
                return;
            }

            ((Application) context).registerActivityLifecycleCallbacks(this);

            lifecycleCallbacksAttached = true;
        } else {
            // A non-empty set while the callbacks are already attached needs no change.
            if (!this.enabledActivities.isEmpty()) { // not empty set
                return;
            }

            Context context = PugpigAudioPlayer.getContext();

            if (!(context instanceof Application)) {
                return;
            }

            ((Application) context).unregisterActivityLifecycleCallbacks(this);
            lifecycleCallbacksAttached = false;
        }
    }

    /**
     * Builds the floater only for enabled activity classes, and only when the caller forces it
     * visible or audio is cached; otherwise it returns without touching any state.
     */
    protected void createFloaterForActivity(Activity activity, boolean visible) {
        if (enabledActivities.contains(activity.getClass())) {
            View floater = floaters.get(activity.hashCode());

            if (floater == null) {
                if (visible || AudioPlayerCache.hasAudio()) {
                    floater = PugpigAudioPlayer.getUIEventListener().getAudioFloater(activity);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    floater.setLayoutParams(layoutParams);
                    floater.setOnTouchListener(getTouchHandler(activity));
                    // A tap opens the full player. Drags are handled by the touch handler set just
                    // above.
                    floater.setOnClickListener(v -> PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(v.getContext()));
                    // Starts invisible; updateFloaterStateForActivity decides visibility after the
                    // first layout.
                    floater.setVisibility(View.INVISIBLE);

                    // Re-snaps the floater to its corner whenever the parent's width or height
                    // changes. The -1 starting values make the first layout only record the sizes.
                    floater.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        int parentWidth = -1;
                        int parentHeight = -1;

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            View parentView = (View) v.getParent();
                            int newParentWidth = parentView.getWidth();
                            int newParentHeight = parentView.getHeight();

                            if (parentWidth != -1 && parentWidth != newParentWidth) { // width has changed
                                moveToRestingPosition(activity, false);
                            } else if (parentHeight != -1 && parentHeight != newParentHeight) { // Height has changed
                                moveToRestingPosition(activity, false);
                            }

                            parentHeight = newParentHeight;
                            parentWidth = newParentWidth;
                        }
                    });

                    ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                    // The floater is added straight to the window's root view, so it overlays the
                    // activity's own content.
                    root.addView(floater);

                    floaters.put(activity.hashCode(), floater);
                } else {
                    return;
                }
            }

            // Runs both for a new floater and for an existing one, so repeated starts refresh its
            // visibility.
            updateFloaterStateForActivity(activity, visible);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    /**
     * Drops every piece of state for the activity and closes its dismiss dialog if one was built.
     */
    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        floaters.remove(activity.hashCode());
        touchHandlers.remove(activity.hashCode());
        invisibleFloaters.remove(activity.hashCode());
        created.remove(activity.hashCode());
        BottomSheetDialog dismissView = dismissViews.remove(activity.hashCode());

        if (dismissView != null) {
            dismissView.dismiss();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {
    }

    /**
     * Refreshes an existing floater only after its first layout has been recorded; otherwise it
     * creates the floater if audio has appeared since the activity started.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        if (floaters.containsKey(activity.hashCode())) {
            if (created.contains(activity.hashCode())) {
                updateFloaterStateForActivity(activity, false);
            }
        } else {
            if (AudioPlayerCache.hasAudio()) {
                createFloaterForActivity(activity, false);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The false argument means the floater appears only if allowedToShow passes.
        createFloaterForActivity(activity, false);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    /**
     * Records the caller's choice in invisibleFloaters, then applies it at once. Even visible=true
     * shows the floater only when audio is cached.
     */
    public void setFloaterVisibilityForActivity(Activity activity, boolean visible) {
        if (visible) {
            invisibleFloaters.remove(activity.hashCode());
        } else {
            invisibleFloaters.add(activity.hashCode());
        }

        View floater = floaters.get(activity.hashCode());

        if (floater != null) {
            if (allowedToShow(activity)) {
                // Repositions only when the floater changes from hidden to shown, so a floater
                // already on screen is not moved.
                if (floater.getVisibility() != View.VISIBLE) {
                    moveToRestingPosition(activity, false);
                    floater.setVisibility(View.VISIBLE);
                }
            } else {
                floater.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The new bottom offset is kept in the handler's padding and takes effect at once with an
     * animated re-snap. Before the first layout the move does nothing, but the offset still
     * applies later.
     */
    public void updateFloaterPaddingBottomForActivity(Activity activity, int bottom) {
        if (activity != null) {
            FloatingTouchHandler.Padding padding = getTouchHandler(activity).getPadding();

            ((AudioFloatPadding) padding).setBottom(bottom);

            moveToRestingPosition(activity, true);
        }
    }

    /**
     * Same as the bottom variant, for the offset added under the top edge and the action bar.
     */
    public void updateFloaterPaddingTopForActivity(Activity activity, int top) {
        if (activity != null) {
            ((AudioFloatPadding) getTouchHandler(activity).getPadding()).setTop(top);

            moveToRestingPosition(activity, true);
        }
    }

    /**
     * A true value for visible forces the floater to show, even without audio or after it was
     * hidden. shouldShow is captured now, so a deferred run applies this call's decision.
     */
    public void updateFloaterStateForActivity(Activity activity, boolean visible) {
        View floater = floaters.get(activity.hashCode());

        if (floater != null) {
            boolean shouldShow = visible || allowedToShow(activity);
            Runnable updateFloater = () -> applyFloaterVisibility(shouldShow, activity, floater);

            if (!created.contains(activity.hashCode())) {
                // wait for the first layout pass before positioning the floater
                floater.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Only the first layout callback to see the activity still missing from
                        // created positions the floater and removes itself. Listeners added by
                        // earlier calls then find the activity already marked and do nothing.
                        if (!created.contains(activity.hashCode())) {
                            floater.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            created.add(activity.hashCode());

                            updateFloater.run();
                        }
                    }
                });
            } else {
                updateFloater.run();
            }
        }
    }
}
