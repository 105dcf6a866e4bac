package com.altero.pugpig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.PPBrowserHelper;
import com.altero.pugpig.util.URLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewControllerTest {
    /**
     * Long enough to wrap past the caption's line limit, so tapping the caption has room to grow.
     */
    private static final String LONG_CAPTION = "Boats at dawn in the harbour, seen from the old lighthouse on the northern pier, "
            + "before the fishing fleet sets out for the day and the market opens on the quay";

    private static String imageFile(String name, int color) throws Exception {
        // Draws a 400 by 300 image in one colour with a white circle, saves it as PNG under the
        // given name and returns its file URL; openGallery waits for that width of 400 to know the
        // image was decoded.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(200, 150, 90, paint);
        File file = new File(Application.context().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return URLUtils.fileURLWithPath(file.getPath()).toString();
    }

    // Opens the gallery route from home and gives the started gallery, its images loaded.
    private static Activity openGallery(String query) throws Exception {
        Activity home = AppHost.launchHome();
        // openURL only records the start request on home; the recorded intent is then built into a
        // real activity by Robolectric.
        assertTrue(PPBrowserHelper.openURL(URLUtils.URLWithString("pugpig://gallery?" + query)));
        Activity gallery = Robolectric.buildActivity(ImageViewController.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits until the first page's image is present and at its full 400-pixel width, not
        // merely assigned.
        AppHost.waitFor(() -> instance(gallery, 0).image() != null && instance(gallery, 0).image().getWidth() == 400);
        return gallery;
    }

    private static ViewPager2 pager(Activity gallery) {
        // Assumes the pager is the first child of the content view.
        return (ViewPager2) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ImageViewInstance instance(Activity gallery, int position) {
        RecyclerView list = (RecyclerView) pager(gallery).getChildAt(0);
        // ViewPager2 keeps its pages in a RecyclerView as its first child, and each page's item
        // view is the ImageViewInstance.
        return (ImageViewInstance) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        // A single-pointer event at (x, y), recycled after dispatch because MotionEvent objects
        // are pooled.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean shows(Label label, String text) {
        // A hidden label with the right text does not count as shown.
        return label.getVisibility() == View.VISIBLE && label.getText().equals(text);
    }

    @Test
    public void pagesImagesWithCaptionCopyrightAndPosition() throws Exception {
        Activity gallery = openGallery("image=" + Uri.encode(imageFile("one.png", Color.rgb(30, 90, 160)))
                + "&caption=" + Uri.encode(LONG_CAPTION) + "&copyright=" + Uri.encode("© Ann Lee")
                + "&image=" + Uri.encode(imageFile("two.png", Color.rgb(170, 60, 40))) + "&caption=Nets&copyright=" + Uri.encode("© Bo"));
        ImageViewInstance first = instance(gallery, 0);
        assertTrue(shows(first.countLabel, "1 of 2"));
        assertTrue(shows(first.captionLabel, LONG_CAPTION));
        assertTrue(shows(first.copyrightLabel, "© Ann Lee"));
        AppHost.screenshot(gallery, "target/gallery.png");

        // Height at the caption's line limit, before the tap.
        int limitedHeight = first.captionLabel.getHeight();
        first.captionView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, first.captionLabel.getMaxLines());
        // A line limit of 0 is the expanded state here, and the height must then exceed one and a
        // half times the limited height; for example, 60 pixels must become more than 90.
        assertTrue(first.captionLabel.getHeight() > limitedHeight * 3 / 2);

        ViewPager2 pager = pager(gallery);
        long down = SystemClock.uptimeMillis();
        int width = pager.getWidth();
        // The swipe runs right to left from 90% to 10% of the width in eight moves of 10%, 20 ms
        // apart, and lifts at 180 ms, quick enough to move to the next page.
        touch(pager, MotionEvent.ACTION_DOWN, down, down, width * 0.9f, 200);
        for (int step = 1; step <= 8; step++) {
            touch(pager, MotionEvent.ACTION_MOVE, down, down + step * 20, width * (0.9f - step * 0.1f), 200);
        }
        touch(pager, MotionEvent.ACTION_UP, down, down + 180, width * 0.1f, 200);
        // Two seconds let the settle animation finish before the current page is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(instance(gallery, 1).countLabel, "2 of 2"));
        assertTrue(shows(instance(gallery, 1).captionLabel, "Nets"));
    }

    @Test
    public void singleImageHasNoCountNoEmptyCaptionAndNoPagingWhileZoomed() throws Exception {
        Activity gallery = openGallery("image=" + Uri.encode(imageFile("one.png", Color.DKGRAY)) + "&caption=&copyright=");
        ImageViewInstance only = instance(gallery, 0);
        assertEquals(View.GONE, only.countLabel.getVisibility());
        assertEquals(View.GONE, only.captionView.getVisibility());

        long down = SystemClock.uptimeMillis();
        // Two taps at one point with the second press 150 ms after the first form a double tap;
        // paging must already be off once the second press lands, and after release the zoomed
        // image is wider than the page.
        touch(only.imageView, MotionEvent.ACTION_DOWN, down, down, 150, 150);
        touch(only.imageView, MotionEvent.ACTION_UP, down, down + 50, 150, 150);
        touch(only.imageView, MotionEvent.ACTION_DOWN, down + 150, down + 150, 150, 150);
        assertFalse(pager(gallery).isUserInputEnabled());
        touch(only.imageView, MotionEvent.ACTION_UP, down + 150, down + 200, 150, 150);
        assertTrue(only.imageView.imageRect().size.width > only.getWidth());
    }
}
