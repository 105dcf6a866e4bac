/*
 * Drives the audio floater through PugpigAudioPlayer the way a library caller does. It sets up the
 * player with a reader activity class, supplies the floater view through a UI event listener,
 * queues a track, and then drags and taps the floater with synthesized touch events. It checks
 * that the floater appears flush in the bottom-right corner, that it can be hidden per activity,
 * that it snaps to the nearest corner above a bottom padding, that a tap opens the player screen,
 * and that a drop on the dismiss target clears the queue.
 */
package com.altero.pugpigaudio.domain;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.sounds.AudioPlayerViewController;
import com.altero.pugpig.sounds.PPAudioUIEventListener;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/** The floater as a library caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class AudioFloaterManagerTest {
    /**
     * setUp takes the set of activity classes that show the floater, and this empty activity is
     * that one class.
     */
    public static class Reader extends AppCompatActivity {
    }

    /**
     * Set by the listener when the player asks for a floater view, so it stays null until a track
     * is queued while a reader is open.
     */
    private ImageView floater;

    private void touch(int action, float x, float y) {
        // Every event is followed by idle(), so snap animations and posted work finish before the
        // position is read.
        floater.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void idle() {
        // Advancing the main looper by 300 ms is the time the test allows for movement and posted
        // work to settle after each step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void floaterShowsWithAudioSnapsToACornerAndClearsTheQueueOnTheTarget() {
        Application application = ApplicationProvider.getApplicationContext();
        // The arguments are an application supplier, a name, the default notification delegate,
        // and the classes of activities that show the floater.
        PugpigAudioPlayer.setUp(() -> application, "reader", PugpigAudioPlayer.getServiceNotificationDelegate(), new HashSet<>(Collections.singleton(Reader.class)));
        PugpigAudioPlayer.setUIEventListener(new PPAudioUIEventListener() {
            @Override
            public View getAudioFloater(Context context) {
                floater = new ImageView(context);
                floater.setImageResource(R.drawable.audio);
                return floater;
            }
        });
        // Queued while the reader is open, the floater shows at once.
        Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
        AudioItem track = new AudioItem(Uri.parse("file:///p1.wav"), null, null, "A walk", "Spring", 0);
        AudioPlayerService.addTracks(reader, new ArrayList<>(Collections.singleton(track)), false, false);
        idle();
        View parent = (View) floater.getParent();
        // right and bottom are the largest x and y that keep the floater inside its parent. For
        // example, a parent 1080 wide and a floater 150 wide give a right of 930.
        int right = parent.getWidth() - floater.getWidth(), bottom = parent.getHeight() - floater.getHeight();
        assertEquals(right, floater.getX(), 0);
        assertEquals(bottom, floater.getY(), 0);
        PugpigAudioPlayer.setFloaterVisibilityForActivity(reader, false);
        assertEquals(View.INVISIBLE, floater.getVisibility());
        PugpigAudioPlayer.setFloaterVisibilityForActivity(reader, true);
        assertEquals(View.VISIBLE, floater.getVisibility());

        // Dropped in the lower left quarter, it snaps to that corner above the padding.
        PugpigAudioPlayer.updateFloaterPaddingBottomForActivity(reader, 30);
        // The press starts at bottom - 30, because the 30 of padding has raised the floater that
        // far.
        touch(ACTION_DOWN, right, bottom - 30);
        touch(ACTION_MOVE, 20, bottom - 100);
        touch(ACTION_UP, 20, bottom - 100);
        // x 20 lies in the left half and bottom - 100 in the lower half, so the floater snaps to x
        // 0 and y bottom - 30, which keeps the padding clear.
        assertEquals(0, floater.getX(), 0);
        assertEquals(bottom - 30, floater.getY(), 0);

        // A press and release with no move in between counts as a tap, and it starts
        // AudioPlayerViewController from the application.
        touch(ACTION_DOWN, 0, bottom - 30);
        touch(ACTION_UP, 0, bottom - 30);
        assertEquals(AudioPlayerViewController.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());

        // A drop on the dismiss target clears the queue.
        touch(ACTION_DOWN, 0, bottom - 30);
        // The drag has started by now, and the dismiss target is looked up in the latest dialog.
        touch(ACTION_MOVE, 0, bottom - 60);
        View target = ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_icon_container);
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        // This x centres the floater horizontally over the target.
        float x = location[0] + (target.getWidth() - floater.getWidth()) / 2f;
        touch(ACTION_MOVE, x, location[1]);
        // Over the target the floater is hidden even before the drop.
        assertEquals(View.INVISIBLE, floater.getVisibility());
        touch(ACTION_UP, x, location[1]);
        assertFalse(AudioPlayerCache.hasAudio());
    }
}
