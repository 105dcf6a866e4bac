package com.altero.pugpig.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.List;

/**
 * Pages a gallery of images, one ImageViewInstance each. Its intent's data is a
 * pugpig://gallery URL giving image, caption and copyright once per image, in order; its look
 * comes from gallery.json.
 */
public class ImageViewController extends AppCompatViewController {
    /**
     * Shared by every instance and loaded on first use through settings().
     */
    private static Dictionary settings;

    private ViewPager2 pager;
    private List<String> images;
    private List<String> captions;
    private List<String> copyrights;
    private Label captionLabel;
    private Label copyrightLabel;

    static Dictionary settings() {
        if (settings == null) {
            settings = Dictionary.dictionaryWithContentsOfAsset("gallery.json");
        }
        return settings;
    }

    @Override
    public void init() {
        super.init();
        Uri uri = getIntent().getData();
        images = uri.getQueryParameters("image");
        captions = uri.getQueryParameters("caption");
        copyrights = uri.getQueryParameters("copyright");

        pager = new ViewPager2(this);
        pager.setBackgroundColor(backgroundColor());
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each page is told the total image count and sized to fill the pager, because
                // ViewPager2 requires pages that match their parent.
                ImageViewInstance instance = new ImageViewInstance(ImageViewController.this).initWithController(ImageViewController.this, images.size());
                instance.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Its labels are placed by its size, so it lays them out again when that changes.
                instance.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    // Only a change of size triggers a refresh; a move alone does not. Posting
                    // defers the refresh until the current layout pass has finished.
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        view.post(instance::refresh);
                    }
                });
                return new RecyclerView.ViewHolder(instance) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                showImage((ImageViewInstance) holder.itemView, position);
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        });
        setContentView(pager);
    }

    private static String itemAt(List<String> list, int position) {
        // When a list is shorter than the images, the pages past its end get an empty text.
        return position < list.size() ? list.get(position) : "";
    }

    private void showImage(ImageViewInstance instance, int position) {
        instance.setCaption(itemAt(captions, position));
        instance.setCopyright(itemAt(copyrights, position));
        // The page number is set before the download starts, so a download still running for this
        // view's previous page sees the mismatch and is dropped.
        instance.setPageNumber(position);
        // Clears any image left from a recycled page, so the old picture is not shown under the
        // new caption.
        instance.setImage(null);
        // A view that has not been laid out yet is refreshed later by the layout listener instead.
        if (instance.getWidth() > 0) {
            instance.refresh();
        }
        URL url = URLUtils.URLWithString(images.get(position));
        // Runs off the main thread; an unparsable URL or a failed download returns early and
        // leaves the page without an image.
        new Thread(() -> {
            byte[] data = url == null ? null : DataUtils.dataWithContentsOfURL(url);
            if (data == null) {
                return;
            }
            // Decoding also happens on the worker thread, so the main thread only assigns the
            // result.
            Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
            Dispatch.mainQueue().post(() -> {
                // The view may show another image by now.
                if (instance.pageNumber() == position) {
                    instance.setImage(image);
                    instance.refresh();
                }
            });
        }, "ImageViewController").start();
    }

    public boolean captionOverlaysImage() {
        // The value is unboxed directly, so gallery.json must hold a Boolean for this key.
        return (Boolean) settings().objectForKey("CaptionOverlaysImage");
    }

    /**
     * Stops paging while an image is zoomed, so panning it doesn't turn the page.
     */
    public void setTouchesEnabled(boolean enabled) {
        pager.setUserInputEnabled(enabled);
    }

    public void dismissAction() {
        finish();
    }

    public boolean showsPositionIndicator() {
        return (Boolean) settings().objectForKey("ShowsPositionIndicator");
    }

    public int backgroundColor() {
        return Color.parseColor(settings().stringForKey("BackgroundColor"));
    }

    /**
     * The template of the caption and count labels.
     */
    public Label captionLabel() {
        // Built once and then cached; the caption's MaxLines setting must be an Integer.
        if (captionLabel == null) {
            Dictionary caption = (Dictionary) settings().objectForKey("Caption");
            captionLabel = labelWithSettings("Gallery.CaptionLabel", caption);
            captionLabel.setMaxLines((Integer) caption.objectForKey("MaxLines"));
        }
        return captionLabel;
    }

    /**
     * The template of the copyright label, turned to run down the right edge.
     */
    public Label copyrightLabel() {
        if (copyrightLabel == null) {
            copyrightLabel = labelWithSettings("Gallery.CopyrightLabel", (Dictionary) settings().objectForKey("Copyright"));
            copyrightLabel.setMaxLines(1);
            copyrightLabel.setRotation(90);
        }
        return copyrightLabel;
    }

    public EdgeInsets captionEdgeInsets() {
        return edgeInsets((Dictionary) settings().objectForKey("Caption"));
    }

    public EdgeInsets copyrightEdgeInsets() {
        return edgeInsets((Dictionary) settings().objectForKey("Copyright"));
    }

    private Label labelWithSettings(String themeKey, Dictionary labelSettings) {
        // Starts from the theme's label for the key at 14 sp against the gallery background; the
        // gallery's own text colour, background and insets then override the theme's values.
        Label label = PPTheme.currentTheme().labelWithName(themeKey, 14, backgroundColor());
        label.setTextColor(Color.parseColor(labelSettings.stringForKey("TextColor")));
        label.setBackgroundColor(Color.parseColor(labelSettings.stringForKey("BackgroundColor")));
        label.setEdgeInsets(edgeInsets(labelSettings));
        return label;
    }

    // The settings give the insets in dp.
    private EdgeInsets edgeInsets(Dictionary labelSettings) {
        Dictionary insets = (Dictionary) labelSettings.objectForKey("EdgeInsets");
        PPTheme theme = PPTheme.currentTheme();
        // Each inset is converted from dp to pixels and truncated; for example, Top 8 at density
        // 1.5 gives 12.
        return new EdgeInsets((int) theme.scaleToDisplayDensity((Integer) insets.objectForKey("Top")),
                (int) theme.scaleToDisplayDensity((Integer) insets.objectForKey("Left")),
                (int) theme.scaleToDisplayDensity((Integer) insets.objectForKey("Bottom")),
                (int) theme.scaleToDisplayDensity((Integer) insets.objectForKey("Right")));
    }
}
