package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.altero.pugpig.util.StringUtils;

// Shows a single image with its caption, copyright and position labels.
class ImageViewInstance extends AbsoluteLayout {

    protected ImageViewController controller;
    protected View captionView;
    protected Label captionLabel;
    protected Label copyrightLabel;
    protected Label countLabel;
    protected ZoomableImageView imageView;
    protected String caption;
    protected String copyright;
    protected boolean showingCaption;
    protected boolean showingCount;
    protected Bitmap image;
    protected int pageCount;
    protected int pageNumber;
    protected Size countSize;
    protected int captionNumberOfLines;

    public ImageViewInstance(Context context) {
        super(context);
    }

    public ImageViewInstance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewInstance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void hideLabelsDuringChange() {
        // Labels are hidden during zoom or pan only when they overlay the image. Otherwise they
        // sit outside it and do not move.
        if (controller.captionOverlaysImage()) {
            showLabels(false);
        }
    }

    private void positionLabelsAfterChange() {
        if (controller.captionOverlaysImage()) {
            positionLabels (imageView.imageRect());
        }
    }

    private void captionTapHandler() {
        // A template line limit of 0 already shows everything, so taps only toggle when a limit
        // was set.
        if (showingCaption && captionNumberOfLines > 0) {
            // Toggle between showing all lines and a maximum of captionNumberOfLines.
            captionLabel.setMaxLines(captionLabel.getMaxLines() == 0? captionNumberOfLines: 0);
            refresh();
        }
    }

    private Label createLabelFromTemplate(Label template) {
        Label label = new Label(getContext());
        label.setFont(template.getFont());
        label.setBackgroundColor(ViewUtils.getBackgroundColor(template));
        label.setTextColor(template.getTextColors());
        label.setShadowLayer(template.getShadowRadius(), template.getShadowDx(), template.getShadowDy(), template.getShadowColor());
        label.setMaxLines(template.getMaxLines());
        label.setEllipsize(template.getEllipsize());
        label.setRotation(template.getRotation());
        label.setGravity(template.getGravity());
        label.setEdgeInsets(template.getEdgeInsets());
        label.setVisibility(GONE);
        return label;
    }

    private void setTouchesEnabledFromZoom(Boolean zoomed) {
        // Touches on the controller are disabled while zoomed, so panning the image is not taken
        // as a page gesture.
        controller.setTouchesEnabled(!zoomed);
    }

    private void dismissFromImage() {
        controller.dismissAction();
    }

    // Calculate the height that a label needs to show a given number of lines of text
    private float heightOfLabel(Label label, Rect rect, EdgeInsets margins, int numberOfLines) {
        // Start by working out how much height we need for the fixed number of lines
        // requested. This represents the maximum size that the label can take up, which
        // will only be needed if there is enough text to fill it.
        float heightForFixedNumberOfLines = label.getExpectedHeight(numberOfLines);

        // Now calculate the actual size needed for the displayed text. This might well
        // end up being smaller than heightForFixedNumberOfLines, if there is not currently
        // enough text to take up the requested number of lines at the current reflow width.
        // If that's the case, the remaining blank lines would be shown at the bottom of the label.
        // But we want to position it so that the actual text is right at the bottom.

        Size constraint = new Size(rect.size.width - margins.left - margins.right,
                heightForFixedNumberOfLines);
        if (showingCount) {
            // If we're going to be showing the count at the right, we want the text to be
            // kept clear of it.
            constraint.width -= countSize.width;
        }
        // Clamped so a narrow view, or a wide count, never gives a negative measuring width.
        if (constraint.width < 0) {
            constraint.width = 0;
        }

        Size actualTextSize = StringUtils.stringSizeWithLabel(label.getText(),
                label, constraint);
        actualTextSize.height += margins.top + margins.bottom;
        if (showingCount) {
            // If we're also showing the count, we don't want the caption view to bounce
            // around depending on whether the text is one line or multiple lines, so
            // make sure the height we return is at least big enough for the count
            actualTextSize.height = Math.max(actualTextSize.height, countSize.height);
        }
        return actualTextSize.height;
    }

    // Called when the caption is tapped; toggles how many caption lines are shown.
    private void onCaptionClicked(View v) {
        captionTapHandler();
    }

    // Calculate the width that a label needs for its text.
    // Note that this is an upper limit, assuming that the text's formatting isn't controlled
    // by the width of the view's container.
    private float widthOfLabel(Label label, Rect rect, EdgeInsets margins) {
        // The 1000 height only needs to exceed any text length, so the result is the text's
        // unwrapped width within the available width.
        Size constraint = new Size(Math.max(rect.size.width - margins.left - margins.right, 0), 1000);
        Size actualTextSize = StringUtils.stringSizeWithLabel(label.getText(),
                label, constraint);
        return actualTextSize.width + margins.left + margins.right;
    }

    // Public methods

    String caption() {
        return caption;
    }

    String copyright() {
        return copyright;
    }

    Bitmap image() {
        return image;
    }

    ImageViewInstance initWithController(ImageViewController controller, int pageCount) {
        this.controller = controller;
        // Stays -1 until setPageNumber is called; refresh shows pageNumber + 1, so an unset page
        // displays as 0.
        pageNumber = -1;
        this.pageCount = pageCount;
        // The count shows only when the controller enables it and there is more than one page.
        showingCount = controller.showsPositionIndicator() && (this.pageCount > 1);

        imageView = new ZoomableImageView(getContext());
        imageView.setBackgroundColor(controller.backgroundColor());
        imageView.setOnChangeStart(() -> hideLabelsDuringChange());
        imageView.setOnChangeEnd(() -> positionLabelsAfterChange());
        imageView.setOnZoomChanged((zoomed) -> setTouchesEnabledFromZoom(zoomed));
        imageView.setOnDismiss(() -> dismissFromImage());
        ViewUtils.setViewFrame(imageView, new Rect(0, 0, -1, -1));

        // CONFIGURE CAPTION BACKGROUND VIEW
        captionView = new View(getContext());
        captionView.setBackgroundColor(ViewUtils.getBackgroundColor(this.controller.captionLabel()));
        // Listen for taps on the caption
        captionView.setOnClickListener((view) -> onCaptionClicked(view));

        // CONFIGURE TEXT LABEL
        // Create a label; we will use this to display the caption text. The 'fixed' number of lines will be captionNumberOfLines (or 0).
        // However, temporarily we might toggle the label's max lines to 0, showing everything (see captionTapHandler)
        captionLabel = createLabelFromTemplate(this.controller.captionLabel());
        // Remembered from the template so a tap can restore the limit after showing all lines.
        captionNumberOfLines = captionLabel.getMaxLines();

        // Create a copyright label
        copyrightLabel = createLabelFromTemplate(this.controller.copyrightLabel());

        // Create a label to show the count. We do this even if the page count is 1.
        countLabel = createLabelFromTemplate(this.controller.captionLabel());

        // The caption and count share the caption view's background, so their own backgrounds are
        // cleared to avoid drawing it twice.
        captionLabel.setBackgroundColor(Color.TRANSPARENT);
        countLabel.setBackgroundColor(Color.TRANSPARENT);
        countLabel.setGravity(Gravity.END);

        addView(imageView);
        addView(captionView);
        addView(captionLabel);
        addView(copyrightLabel);
        addView(countLabel);

        // Work out how much space we need for the right-hand side of the caption, if any
        // is required.
        countSize = new Size(1000, 1000);
        // Measuring "999 of 999" reserves a width that fits any position up to three digits, so
        // the caption does not reflow as the page changes.
        countSize = StringUtils.stringSizeWithLabel(String.format(StringUtils.getLocalizedString("pugpig_label_image_position", "%d of %d"), 999, 999), captionLabel, countSize);
        EdgeInsets insets = this.controller.captionEdgeInsets();
        countSize.width += insets.left + insets.right;
        countSize.height += insets.top + insets.bottom;

        return this;
    }

    int pageNumber() {
        return pageNumber;
    }

    public void positionLabels (Rect imageRect) {

        showLabels(true);

        // Initially allow enough room for all the text to be displayed
        Rect textBounds = new Rect(0, 0, getWidth(), getHeight());

        // If the label is meant to be superimposed over the image, cap its bounds to the image bounds
        if (controller.captionOverlaysImage() && (imageRect != null)) {
            // Clamped to 0 so a zoomed image that extends off screen does not push the labels out
            // of view.
            textBounds.origin.x = Math.max(imageRect.origin.x, 0);
            textBounds.origin.y = Math.max(imageRect.origin.y, 0);
            textBounds.size.width = Math.min(imageRect.size.width, textBounds.size.width);
            textBounds.size.height = Math.min(imageRect.size.height, textBounds.size.height);
        }

        // Place the caption at the bottom of the text bounds
        float labelExpectedHeight = heightOfLabel(captionLabel, textBounds, controller.captionEdgeInsets(), captionLabel.getMaxLines());
        // Bottom-aligned, so the last line of text sits at the foot of the text bounds whatever
        // its height.
        Rect captionLabelFrame = new Rect(textBounds.origin.x, textBounds.origin.y + textBounds.size.height - labelExpectedHeight, textBounds.size.width, labelExpectedHeight);

        // Position the background view under the label
        ViewUtils.setViewFrame(captionView, captionLabelFrame);

        // If we're showing the count, allocate some room on the right for it, at the same
        // height as the caption text.
        if (showingCount) {
            // The caption text gives up the width reserved for the count. The background view
            // keeps the full width.
            captionLabelFrame.size.width -= countSize.width;
        }
        ViewUtils.setViewFrame(captionLabel, captionLabelFrame);
        Rect countLabelFrame = new Rect(captionLabelFrame);
        countLabelFrame.size = countSize;
        // Position the count label so it sits against the rh edge
        countLabelFrame.origin.x += captionLabelFrame.size.width;
        ViewUtils.setViewFrame(countLabel, countLabelFrame);

        // Copyright label
        float copyrightWidth = copyrightLabel.getLineHeight() + controller.copyrightEdgeInsets().top + controller.copyrightEdgeInsets().bottom;
        float copyrightHeight = textBounds.size.height;
        // If the right edge of the displayed image is out of the display area, we need to move the copyright inwards
        float copyrightStartX = textBounds.origin.x + textBounds.size.width;
        float copyrightStartY = textBounds.origin.y;
        // Pulls the label in by its own width so it sits inside the right edge. It is also
        // shortened by the caption height so the two do not overlap.
        if (copyrightStartX > textBounds.size.width - copyrightWidth) { // If image is hidden
            copyrightStartX -= copyrightWidth ;
            if (captionLabel.getVisibility() == View.VISIBLE) {
                copyrightHeight -= labelExpectedHeight;
            }
        }

        float copyrightLength = widthOfLabel(copyrightLabel, new Rect(0, 0, copyrightHeight, 1000), controller.copyrightEdgeInsets());

        // Width and height are the rotated sizes: one line across and the measured text length
        // down.
        Rect copyrightLabelFrame = new Rect(copyrightStartX, copyrightStartY, copyrightWidth,  copyrightLength);
        // Position the copyright along the right edge of the text bounds.
        ViewUtils.setViewFrame(copyrightLabel, copyrightLabelFrame);
    }

    void refresh() {
        if(image == null) {
            // A 1x1 placeholder means the image view is never handed a null bitmap.
            image = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        // caption must be set before refresh; a null caption throws here. An empty caption hides
        // the caption text but not the count.
        showingCaption = caption.length() != 0;

        captionLabel.setText(caption);
        copyrightLabel.setText(copyright);
        // Display a 1-based page count
        countLabel.setText (String.format(StringUtils.getLocalizedString("pugpig_label_image_position", "%d of %d"), (pageNumber + 1), pageCount));

        Rect imageRect = new Rect(0, 0, getWidth(), getHeight());

        Size imageSize = imageRect.size;
        float imageHeight = imageSize.height;
        float imageWidth = imageSize.width;

        // If we need to display our caption _below_ the photo, adjust the size accordingly
        if (!controller.captionOverlaysImage() && (showingCaption || showingCount)) {
            // With a line limit of 0 this measures all the caption text. The image is shrunk so
            // the caption sits below it rather than over it.
            imageHeight -= heightOfLabel(captionLabel, imageRect, controller.captionEdgeInsets(), captionLabel.getMaxLines());
        }

        ViewUtils.setViewFrame(imageView, new Rect(0, 0, imageWidth, imageHeight));

        try {
            imageView.setImageBitmap(image);
        } catch (RuntimeException e) {
            // Ignore images that fail to display.
        }

        positionLabels(imageView.imageRect()); // Note: has to happen after the image has been set

        // Make us visible
        setVisibility(View.VISIBLE);
    }

    void setCaption(String caption) {
        this.caption = caption;
    }

    void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    void setImage(Bitmap image) {
        this.image = image;
    }

    void setPageNumber(int newPageNumber) {
        pageNumber = newPageNumber;
    }

    public void showLabels(boolean show) {

        if (show) {
            // The fade is applied only on Android M and later; earlier versions switch visibility
            // without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                TransitionManager.beginDelayedTransition(this, new Fade());
            }
            captionView.setVisibility((showingCaption || showingCount) ? View.VISIBLE : View.GONE);
            captionLabel.setVisibility(View.VISIBLE);
            copyrightLabel.setVisibility(View.VISIBLE);
            countLabel.setVisibility(showingCount? View.VISIBLE: View.GONE);
        } else {
            captionView.setVisibility(View.GONE);
            captionLabel.setVisibility(View.GONE);
            copyrightLabel.setVisibility(View.GONE);
            countLabel.setVisibility(View.GONE);
        }
    }
}
