/*
 * Shows one document's details and actions. It displays the name, a subtitle or date, the current
 * page's title and summary, and the download size, plus a centred row of buttons: purchase,
 * subscribe, log in, preview, archive and cancel. A progress view sits over the purchase button.
 * setCurrentDocument watches the document's state, downloadProgress and dataSource. Changes queue
 * updateDescriptions, which fills the label texts and calls refreshItems to place the labels,
 * which in turn calls refreshButtons to set visibility and lay out the button row. onLayout
 * repeats this only when the view's size changes. Callers must call destroy to stop the document
 * and auth-change callbacks.
 */
package com.altero.pugpig.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPColorUtils;
import com.altero.pugpig.util.PPDispatchUtils;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.PPWindowUtils;
import com.altero.pugpig.util.URLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Also acts as a Control: registered target/action pairs are stored and fired by the EventManager,
 * not by this view's own code.
 */
public class PPDocumentActionsView extends RelativeLayout  implements  Control {

    /**
     * Fraction of the view height reserved above the thumbnails. refreshItems multiplies it by
     * getHeight(), so 0.5 in a 1000px view puts bottomPos at 500 plus 24dp scaled.
     */
    private float _bottom;
    /**
     * Titles indexed by document state, filled by setupPrimaryActionButtonTitles. Index 7 is the
     * fallback title used when no price string is available.
     */
    private ArrayList _buttonTitles;

    private Button _primaryActionButton;
    Button _subscribeButton;
    Button _loginButton;
    private Button _previewButton;
    Button _archiveButton;
    Button _cancelButton;
    Label _issueLabel;
    Label _dateLabel;
    Label _titleLabel;
    Label _summaryLabel;
    private ImageView _logo;
    private Document _currentDocument;
    int _currentPageNumber;
    private PPProgressView _downloadProgress;
    private DocumentExtendedDataSource _dataSource;
    private Label _downloadSizeLabel;

    /**
     * Size recorded at the last layoutSubviews run. It starts at 0x0 and is reset in initControl,
     * so the first real layout always counts as a size change.
     */
    private Size lastLayoutSize = new Size(0,0);
    /**
     * Scratch size that onLayout reuses on every pass to compare against lastLayoutSize without
     * allocating.
     */
    private final Size tempLayoutSize = new Size(0,0);

    /**
     * Passed to PPDocumentUtils.confirmArchive when the archive button is tapped. It stays null
     * until setArchiveDocumentAction is called.
     */
    private Runnable _archiveDocumentAction = null;
    /**
     * Cached result of PPDocumentUtils.hasPreview for the current document. Null means not yet
     * computed, and setCurrentDocument resets it to null for each new document.
     */
    private Boolean _currentDocumentHasPreview = null;
    /**
     * Last archive confirmation dialog, kept so that repeated taps while it is showing do not
     * stack more dialogs.
     */
    private AlertDialog activeDialog;

    private final EventManager em = new EventManager(this);

    /**
     * Each constructor builds all labels and buttons immediately through initControl, so the view
     * is fully populated before it is first laid out.
     */
    public PPDocumentActionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }
    public PPDocumentActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }
    public PPDocumentActionsView(Context context) {
        super(context);
        initControl();
    }
    /**
     * A new confirmation opens only when no dialog exists or the previous one has been dismissed.
     */
    private void archiveButtonPressed() {
        if (activeDialog == null || (!activeDialog.isShowing())) {
            activeDialog = PPDocumentUtils.confirmArchive(_currentDocument, _archiveDocumentAction);
        }
    }

    /**
     * Plain list lookup, so a state outside 0..7 throws IndexOutOfBoundsException from
     * ArrayList.get.
     */
    private String buttonTitleForState(int documentState) {
        return (String)(buttonTitles().get(documentState));
    }

    private ArrayList buttonTitles() {
        return _buttonTitles;
    }

    private void cancelButtonPressed() {
        PPDocumentUtils.cancelDownloading(currentDocument());
    }

    private Document currentDocument() {
        return _currentDocument;
    }

    /**
     * Computes the value once per document and reuses it for every later refreshButtons call.
     */
    private boolean currentDocumentHasPreview() {
        if (_currentDocumentHasPreview == null) {
            _currentDocumentHasPreview = PPDocumentUtils.hasPreview(_currentDocument);
        }
        return _currentDocumentHasPreview;
    }

    private DocumentExtendedDataSource dataSource() {
        return _dataSource;
    }

    /**
     * Both steps run after a 0.1 s delay. updateDescriptions also ends by calling refreshItems, so
     * a size change can lay the items out twice.
     */
    private void layoutSubviews() {
        updateDescriptionsAsync();
        refreshItemsAsync();
    }

    /**
     * Login goes through the app delegate's internal URL routing instead of opening a screen
     * directly.
     */
    private void loginButtonPressed() {
        ((AppDelegate)Application.delegate()).routeInternalAppURL(URLUtils.URLWithString("pugpig://login"));
    }

    private ImageView logo() {
        return _logo;
    }

    /**
     * The preview button starts a user-requested download. refreshButtons relabels the same button
     * as the update action when the document state is 1.
     */
    private void previewButtonPressed() {
        PPDocumentUtils.download(_currentDocument, PPDocumentUtils.RequestedBy.User);
    }

    private void primaryButtonPressed() {
        PPDocumentUtils.purchase(_currentDocument, PPDocumentUtils.RequestedBy.User);
    }

    /**
     * Called by name from NotificationCenter for KGAuthChangeNotification, registered in
     * setupButtons. It only re-queues the description and layout refresh.
     */
    private void refreshAuthStatus() {
        updateDescriptionsAsync();
    }

    /**
     * Branches are tested in order. Busy states 2, 3, 4 and 6 get their own title and are
     * disabled. State 5 without a preview shows the downloaded title. Unpurchased documents that
     * need authorisation show a price. States 0 and 1 get their titles. If no branch matches, for
     * example state 5 with a preview and no authorisation needed, the title is empty and the
     * enabled flag is left as it was.
     */
    private void refreshButton(Button button, Document document) {
        String title = "";

        if (document.state() == 6 || document.state() == 2
                || document.state() == 3 || document.state() == 4) {
            title = buttonTitleForState(document.state());
            button.setEnabled(false);
        }
        else if (document.state() == 5 && !PPDocumentUtils.hasPreview(document)) {
            title = buttonTitleForState(5);
            button.setEnabled(true);
        }
        else if (document.requiresAuthorisation() && !document.isPurchased()) {
            title = PPPurchasesManager.sharedManager().priceStringForDocument(document);
            // With no price string available, the title falls back to the index 7 entry, the
            // requires-authorisation text.
            if (title == null || title.length() == 0) {
                title = buttonTitleForState(7);
            }
            button.setEnabled(true);
        }
        else if (document.state() == 0 || document.state() == 1) {
            title = buttonTitleForState(document.state());
            button.setEnabled(true);
        }
        button.setText(title);

        // Center text
        button.setGravity(Gravity.CENTER);
    }

    /**
     * Works out which buttons and labels are visible for the current document and orientation. It
     * then places the visible buttons left to right in one horizontally centred row. With no
     * document, only the labels stay visible and no button is laid out.
     */
    private void refreshButtons() {
        boolean showPrimaryActionButton = (_currentDocument != null);
        boolean showDownloadProgress = (_currentDocument != null);
        boolean showArchiveButton = (_currentDocument != null);
        boolean hidePreviewButton = true;
        boolean hideSubscribeButton = true;
        boolean isDownloadedOrUpdated = false;

        if (_currentDocument != null) {
            // States 5 and 1 use the downloaded and updated titles. This flag drives the archive
            // button and the label hiding below.
            isDownloadedOrUpdated = (_currentDocument.state() == 5 || _currentDocument.state() == 1);

            refreshButton(primaryActionButton(), _currentDocument);

            // The preview shows only for an unpurchased, unauthorised document that needs
            // authorisation and has a preview. It is also hidden while the document is downloaded
            // (5), authorising (2), downloading (3) or processing (4).
            hidePreviewButton = !(_currentDocument.requiresAuthorisation() && currentDocumentHasPreview() && !_currentDocument.hasAuthorisation() && !_currentDocument.isPurchased()
                    && _currentDocument.state() != 5
                    && _currentDocument.state() != 3
                    && _currentDocument.state() != 2
                    && _currentDocument.state() != 4);

            if (_currentDocument.state() == 0) {
                // Show unless the document has to be bought and cannot be
                showPrimaryActionButton = !_currentDocument.requiresAuthorisation() || _currentDocument.isPurchased() || PPPurchasesManager.sharedManager().canBuySingleDocument(_currentDocument);
            } else if (_currentDocument.state() == 5) {
                // Only offer buying when a preview is downloaded and the document can be bought
                showPrimaryActionButton = PPDocumentUtils.hasPreview(_currentDocument) && _currentDocument.requiresAuthorisation() && !_currentDocument.isPurchased() && PPPurchasesManager.sharedManager().canBuySingleDocument(_currentDocument);
            }

            // The progress bar and the cancel button appear only in state 3, the downloading
            // state.
            showDownloadProgress = _currentDocument.state() == 3;
            showArchiveButton = isDownloadedOrUpdated;

            hideSubscribeButton = !PPPurchasesManager.sharedManager().canBuySubscription();
        }

        // Login is hidden when there is no document, login is unavailable, the document needs no
        // authorisation, or it is already purchased.
        boolean hideLoginButton = _currentDocument == null || ((!PPPurchasesManager.sharedManager().canLogin()) || !_currentDocument.requiresAuthorisation() || _currentDocument.isPurchased());
        // For documents with a preview, login is also hidden once the reader has access by any
        // route.
        if (PPDocumentUtils.hasPreview(_currentDocument)) {
            boolean hasAccess = !_currentDocument.requiresAuthorisation() || _currentDocument.hasAuthorisation() || _currentDocument.isPurchased();
            hideLoginButton = hasAccess || hideLoginButton;
        }

        // Decide which labels to show; landscape phones show fewer of them
        boolean issueTitleOnly = (!PPConfig.sharedConfig().enableCanZoomPages() && isDownloadedOrUpdated);
        boolean landscapePhone = !PPTheme.isTablet() && getWidth() > getHeight();

        // A landscape phone always hides the date and summary. It hides the issue and size labels
        // only once the document is downloaded or updated.
        _issueLabel.setVisibility((issueTitleOnly || (landscapePhone && isDownloadedOrUpdated)) ? View.GONE : View.VISIBLE);
        _dateLabel.setVisibility((issueTitleOnly || landscapePhone) ? View.GONE : View.VISIBLE);
        _summaryLabel.setVisibility((issueTitleOnly || landscapePhone) ? View.GONE : View.VISIBLE);
        _downloadSizeLabel.setVisibility((issueTitleOnly || (landscapePhone && isDownloadedOrUpdated)) ? View.GONE : View.VISIBLE);

        _titleLabel.setVisibility(issueTitleOnly ? View.GONE : View.VISIBLE);

        // When issueTitleOnly is true, every label, the progress view and every button except
        // cancel are hidden. Cancel depends only on showDownloadProgress, which needs state 3, and
        // state 3 keeps issueTitleOnly false anyway.
        _previewButton.setVisibility(issueTitleOnly || hidePreviewButton ? View.GONE : View.VISIBLE);
        primaryActionButton().setVisibility(issueTitleOnly || !showPrimaryActionButton ? View.GONE : View.VISIBLE);
        downloadProgress().setVisibility(issueTitleOnly || !showDownloadProgress ? View.GONE : View.VISIBLE);
        _archiveButton.setVisibility(issueTitleOnly || !showArchiveButton ? View.GONE : View.VISIBLE);
        _cancelButton.setVisibility(!showDownloadProgress ? View.GONE : View.VISIBLE);
        _subscribeButton.setVisibility(issueTitleOnly || hideSubscribeButton ? View.GONE : View.VISIBLE);
        _loginButton.setVisibility(issueTitleOnly || hideLoginButton ? View.GONE : View.VISIBLE);

        // In state 1 the preview button, if visible, carries the updated title instead of the
        // preview title.
        if (_previewButton.getVisibility() == View.VISIBLE && _currentDocument.state() == 1) {
            _previewButton.setText(PPStringUtils.getCharSequence(R.string.pugpig_button_docview_updated));
        } else {
            _previewButton.setText(PPStringUtils.getCharSequence(R.string.pugpig_button_docview_preview));
        }

        //Layout the buttons horizontally
        PPTheme theme = PPTheme.currentTheme();
        // The order these are added fixes the left-to-right order: preview, primary, subscribe,
        // login, archive, cancel.
        ArrayList<View> viewsToLayout = new ArrayList<View>();
        if (_previewButton.getVisibility() == View.VISIBLE) {
            viewsToLayout.add(_previewButton);
        }
        if (primaryActionButton().getVisibility() == View.VISIBLE) {
            viewsToLayout.add(primaryActionButton());
        }
        if (_subscribeButton.getVisibility() == View.VISIBLE) {
            viewsToLayout.add(_subscribeButton);
        }
        if (_loginButton.getVisibility() == View.VISIBLE) {
            viewsToLayout.add(_loginButton);
        }
        if (_archiveButton.getVisibility() == View.VISIBLE) {
            viewsToLayout.add(_archiveButton);
        }
        if (_cancelButton.getVisibility() == View.VISIBLE) {
            viewsToLayout.add(_cancelButton);
        }

        float width = theme.buttonWidth();
        float height = theme.buttonHeight();
        int numButton = viewsToLayout.size();
        float marginInner = theme.buttonSpacing();
        // Centres the row. For example, a 1080px view with three 300px buttons and 20px spacing
        // has a row width of 940, so startX = 540 - 470 = 70. With no visible buttons the row
        // width is zero.
        float startX = (getWidth() * 0.5f) - ((width * numButton) + (marginInner * (numButton > 0 ? (numButton - 1) : 0)) )*0.5f;
        // If the row is wider than the view, the buttons shrink equally. For example, in a 400px
        // view with three buttons and 20px spacing, width becomes floor((400 - 40 - 40) / 3) = 106
        // and the row starts at x = 20.
        if (startX < 0) {
            float newWidth = (float)Math.floor((getWidth() - marginInner*2 - (numButton - 1)*marginInner) / numButton);
            startX = marginInner;
            width = newWidth;
        }

        // Leave room for the navigation bar in portrait
        float bottomMargin = 0;
        // A square view counts as portrait, so it also reserves the navigation bar height.
        if (getWidth() <= getHeight()) {
            bottomMargin += PPWindowUtils.getNavigationBarHeight();
        }
        // The row's top sits one button height plus documentButtonsSpace above the bottom edge,
        // raised further by the navigation bar margin.
        float topMargin = getHeight() - theme.documentButtonsSpace() - height - bottomMargin;

        float x = startX;
        // A single rect is reused, and its x is advanced by one button width plus spacing after
        // each view is framed.
        Rect rect = new Rect(x,topMargin,width,height);
        for (View buttonToLayout : viewsToLayout) {
            ViewUtils.setViewFrame(buttonToLayout, rect);
            // The progress view is given the primary button's frame so that it covers the button
            // in the same spot.
            if (buttonToLayout == primaryActionButton()) {
                ViewUtils.setViewFrame(downloadProgress(), rect);
            }
            buttonToLayout.invalidate();
            rect.origin.x += rect.size.width + theme.buttonSpacing();
        }

    }

    /**
     * refreshItems is invoked by its name string after 0.1 s, so renaming that method means
     * updating this string too.
     */
    private void refreshItemsAsync() {
        PPDispatchUtils.performNewSelectorAfterDelay(this, "refreshItems", null, 0.1f);
    }

    private void setArchiveButton(Button archiveButton) {
        _archiveButton = archiveButton;
    }

    private void setBottom(float bottom) {
        _bottom = bottom;
    }

    private void setButtonTitles(ArrayList buttonTitles) {
        _buttonTitles = buttonTitles;
    }

    private void setDateLabel(Label dateLabel) {
        _dateLabel = dateLabel;
    }

    private void setDownloadProgress(PPProgressView downloadProgress) {
        _downloadProgress = downloadProgress;
    }

    private void setDownloadSizeLabel(Label downloadSizeLabel) {
        _downloadSizeLabel = downloadSizeLabel;
    }

    private void setIssueLabel(Label issueLabel) {
        _issueLabel = issueLabel;
    }

    private void setLogo(ImageView logo) {
        _logo = logo;
    }

    private void setPreviewButton(Button previewButton) {
        _previewButton = previewButton;
    }

    private void setPrimaryActionButton(Button button) {
        _primaryActionButton = button;
    }

    private void setSubscribeButton(Button subscribeButton) {
        _subscribeButton = subscribeButton;
    }

    private void setSummaryLabel(Label summaryLabel) {
        _summaryLabel = summaryLabel;
    }

    private void setTitleLabel(Label titleLabel) {
        _titleLabel = titleLabel;
    }

    /**
     * Order matters here. Titles must exist before index 3 is read. The primary button must exist
     * before the progress view copies its text colour and elevation. The progress view is added
     * last, so it is drawn above the buttons.
     */
    private void setupButtons() {
        PPTheme theme = PPTheme.currentTheme();
        int masterColor = theme.colorForKey("Document.BackgroundColor");
        // Registers refreshAuthStatus by name for auth changes. destroy removes this registration.
        NotificationCenter.addObserver(this, "refreshAuthStatus", "KGAuthChangeNotification", null);
        setupPrimaryActionButtonTitles();
        Rect defaultFrame = new Rect(0, 0, theme.buttonWidth(), theme.buttonHeight());

        setPrimaryActionButton(theme.buttonWithName("Document.ActionButton", defaultFrame, masterColor));
        setSubscribeButton(theme.buttonWithName("Document.SubscribeButton", defaultFrame, masterColor));
        _loginButton = theme.buttonWithName("Document.LoginButton", defaultFrame, masterColor);
        setPreviewButton(theme.buttonWithName("Document.PreviewButton",	defaultFrame, masterColor));
        setArchiveButton(theme.buttonWithName("Document.ArchiveButton",	defaultFrame, masterColor));
        _cancelButton = theme.buttonWithName("Document.CancelButton",	defaultFrame, masterColor);

        setDownloadProgress(new PPProgressView(getContext()));
        // Index 3 holds the downloading title, which the progress view shows while state 3 is
        // active.
        String downloadingTitle = (String)buttonTitles().get(3);
        int buttonColor = theme.colorForKey("Document.ActionButton.BackgroundColor");
        downloadProgress().setCornerRadius((int) theme.buttonCornerRadius());
        // The track uses a highlight of the action button's background colour, so the filled part
        // stands out against the unfilled background.
        downloadProgress().setTrackColor(PPColorUtils.highlightColorForColor(buttonColor));
        downloadProgress().setGravity(Gravity.CENTER);
        downloadProgress().setBackgroundColor(buttonColor);
        downloadProgress().setFont(theme.fontForKey("Document.ActionButton.Font"));
        downloadProgress().setAllCaps(theme.booleanForKey("Document.ActionButton.AllCaps", true));
        downloadProgress().setTextColor(primaryActionButton().getTextColors().getDefaultColor());
        downloadProgress().setElevation(primaryActionButton().getElevation());

        // The progress view's text is set only when the downloading title is non-empty.
        if (downloadingTitle != null && !downloadingTitle.equals("")) {
            downloadProgress().setText(downloadingTitle);
        }
        ViewUtils.setViewFrame(downloadProgress(), defaultFrame);

        primaryActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                primaryButtonPressed();
            }
        });

        _subscribeButton.setText(PPStringUtils.get(R.string.pugpig_button_docview_subscribe));
        _subscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeButtonPressed();
            }
        });

        _loginButton.setText(PPStringUtils.get(R.string.pugpig_button_docview_login));
        _loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButtonPressed();
            }
        });

        _previewButton.setText(PPStringUtils.get(R.string.pugpig_button_docview_preview));
        _previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previewButtonPressed();
            }
        });

        _archiveButton.setText(PPStringUtils.get(R.string.pugpig_button_docview_archive));
        _archiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                archiveButtonPressed();
            }
        });

        _cancelButton.setText(PPStringUtils.get(R.string.pugpig_button_cancel));
        _cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonPressed();
            }
        });

        addView(primaryActionButton());
        addView(_subscribeButton);
        addView(_loginButton);
        addView(_previewButton);
        addView(_archiveButton);
        addView(_cancelButton);
        addView(downloadProgress());
    }

    /**
     * The eight entries must stay in state order (0 new through 6 clearing), followed by the
     * requires-authorisation fallback at 7, because refreshButton indexes this list by state.
     */
    private void setupPrimaryActionButtonTitles() {
        // Indexed by document state
        setButtonTitles(new ArrayList(Arrays.asList(
                PPStringUtils.get(R.string.pugpig_button_docview_new),
                PPStringUtils.get(R.string.pugpig_button_docview_updated),
                PPStringUtils.get(R.string.pugpig_button_docview_authorising),
                PPStringUtils.get(R.string.pugpig_button_docview_downloading),
                PPStringUtils.get(R.string.pugpig_button_docview_processing),
                PPStringUtils.get(R.string.pugpig_button_docview_downloaded),
                PPStringUtils.get(R.string.pugpig_button_docview_clearing),
                PPStringUtils.get(R.string.pugpig_button_docview_requiresauthorisation))));
    }

    private void subscribeButtonPressed () {
        PPPurchasesManager.sharedManager().buySubscription();
    }

    @Override
    public void addActionForControlEvents(Object target, String action, int events) {
        em.addActionForControlEvents(target, action, events);
    }

    /**
     * Removes the three document observers and the auth notification observer. Without this call,
     * callbacks keep reaching this view after it is discarded.
     */
    public void destroy() {
        if (_currentDocument != null) {
            _currentDocument.removeObserver(this, "state");
            _currentDocument.removeObserver(this, "downloadProgress");
            _currentDocument.removeObserver(this, "dataSource");
        }
        NotificationCenter.removeObserver(this, "KGAuthChangeNotification", null);
    }

    PPProgressView downloadProgress() {
        return _downloadProgress;
    }

    /**
     * Uses the theme's document background colour as the master colour for every label and button.
     */
    void initControl() {
        initControl(PPTheme.currentTheme().colorForKey("Document.BackgroundColor"));
    }

    /**
     * In the layout editor, the application is initialised for this view first so that the theme
     * lookups below work.
     */
    void initControl(int masterColor) {
        if (isInEditMode()) {
            Application.initialiseInEditModeForView(this);
        }
        PPTheme theme = PPTheme.currentTheme();
        setIssueLabel(theme.labelWithName("Document.TitleLabel", 18, masterColor));
        setDateLabel(theme.labelWithName("Document.DateLabel", 14, masterColor));
        setTitleLabel(theme.labelWithName("Document.PageTitleLabel", 14, masterColor));
        setSummaryLabel(theme.labelWithName("Document.DescriptionLabel", 14, masterColor));
        setDownloadSizeLabel(theme.labelWithName("Document.DownloadSizeLabel", 13, masterColor));

        _titleLabel.setGravity(Gravity.CENTER);

        // Starting limit only. refreshItems resets the maximum line count on every layout by
        // device type and orientation.
        _summaryLabel.setMaxLines(4);
        _summaryLabel.setGravity(Gravity.CENTER);

        //We'll adjust the size further down
        _downloadSizeLabel.setGravity(Gravity.CENTER);

        setLogo(new ImageView(getContext()));
        logo().setImageResource(R.drawable.logo);

        addView(_issueLabel);
        addView(_dateLabel);
        addView(_titleLabel);
        addView(_summaryLabel);
        addView(_downloadSizeLabel);

        setupButtons();

        // Android reports 0x0 before the first layout, so this usually records 0x0 and the first
        // real onLayout triggers layoutSubviews.
        lastLayoutSize = new Size(getWidth(), getHeight());
    }

    /**
     * A state or dataSource change queues a full description refresh. Progress updates go straight
     * to the progress view without a relayout. Other key paths are ignored.
     */
    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
        switch(keyPath) {
            case "state":
            case "dataSource":
                updateDescriptionsAsync();
                break;
            case "downloadProgress":
                downloadProgress().setProgress(_currentDocument.downloadProgress());
                break;
            default:
                break;
        }
    }

    /**
     * Relayout runs only when width or height differs from the last recorded size. Layout passes
     * at an unchanged size do nothing further.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        tempLayoutSize.width = getWidth();
        tempLayoutSize.height = getHeight();
        if (!lastLayoutSize.equals(tempLayoutSize)) {
            layoutSubviews();
            lastLayoutSize.width = tempLayoutSize.width;
            lastLayoutSize.height = tempLayoutSize.height;
        }
    }

    Button primaryActionButton() {
        return _primaryActionButton;
    }

    /**
     * Places the labels from top to bottom: issue, date, page title, summary, then the download
     * size label above the buttons. It finishes with refreshButtons. Positions depend on the
     * toolbar height, _bottom and the theme's gutters and spacing.
     */
    void refreshItems() {
        //Constants
        PPTheme theme = PPTheme.currentTheme();
        float labelsMinHeight = theme.scaleToDisplayDensity(189);
        float spaceHeightFromBottomOfLabels = theme.scaleToDisplayDensity(24);
        float maxVerticalSpacing = theme.actionsViewSpacing();
        float viewHeight = getHeight();
        // Labels are pushed below this point so they stay clear of the reserved thumbnail area.
        // For example, _bottom 0.4 in a 1000px view gives 400 plus 24dp.
        float bottomPos = viewHeight * _bottom + spaceHeightFromBottomOfLabels;

        float labelWidth = getWidth() - 2 * theme.outerGutter();

        // Measure the height of a single line
        Size measuredLineSize = PPStringUtils.stringSizeWithLabel("Tj", _issueLabel, new Size(labelWidth, 1000));
        // A 10% margin is added to the measured line height. For example, a 20px line gives 22px,
        // the height cap used for the four single-line labels below.
        Size lineSize = new Size(measuredLineSize.width, measuredLineSize.height * 1.1f);

        //#calculate the label sizes
        Size issueSize = PPStringUtils.stringSizeWithLabel(_issueLabel.getText(), _issueLabel, new Size(labelWidth, lineSize.height));
        Size dateSize = PPStringUtils.stringSizeWithLabel(_dateLabel.getText(), _dateLabel, new Size(labelWidth, lineSize.height));
        Size titleSize = PPStringUtils.stringSizeWithLabel(_titleLabel.getText(), _titleLabel, new Size(labelWidth, lineSize.height));
        Size downloadSizeSize = PPStringUtils.stringSizeWithLabel(_downloadSizeLabel.getText(), _downloadSizeLabel, new Size(labelWidth, lineSize.height));

        //#work out the top of the labels
        float labelsVisibleHeight = getHeight() - theme.upperGutter();

        // Area above the labels; it has no size unless the visible height is negative
        Rect rect = new Rect();
        if (0.0f > labelsVisibleHeight) {
            rect.size.width = rect.size.width * labelsVisibleHeight / 0.0f;
            rect.size.height = labelsVisibleHeight;
        }

        rect.origin.x = theme.outerGutter();
        Context context = getContext();
        int toolbarHeight = 0;
        if (context instanceof ContentViewController) {
            ViewGroup toolbar = ((ContentViewController) context).toolbar();
            if (toolbar != null) {
                toolbarHeight = toolbar .getHeight();
            }
        }
        // The label block starts 8dp below the toolbar when the context is a ContentViewController
        // that has one, and 8dp from the top otherwise.
        rect.origin.y = toolbarHeight + theme.scaleToDisplayDensity(8);

        // The issue label starts one spacing unit below the top area.
        float issueLabelVerticalCentrePoint = rect.origin.y + rect.size.height + maxVerticalSpacing;
        float dateLabelVerticalCentrePoint = issueLabelVerticalCentrePoint + dateSize.height;

        // If the issue and date labels would extend past the 189dp minimum height, the issue label
        // is moved down to three spacing units below bottomPos.
        if (dateLabelVerticalCentrePoint + issueSize.height > labelsMinHeight) {
            issueLabelVerticalCentrePoint = bottomPos + maxVerticalSpacing * 3;
        }

        ViewUtils.setViewFrame(_issueLabel, new Rect(rect.origin.x, issueLabelVerticalCentrePoint,issueSize.width,issueSize.height));

        // The date label is placed directly under the issue label's current top and height.
        dateLabelVerticalCentrePoint = _issueLabel.getTop() + _issueLabel.getHeight();
        ViewUtils.setViewFrame(_dateLabel, new Rect(rect.origin.x, dateLabelVerticalCentrePoint,dateSize.width,dateSize.height));

        float titleVerticalCentrePoint = _dateLabel.getTop() + _dateLabel.getHeight();

        float titleLabelLeftPoint = (getWidth() * 0.5f) - titleSize.width * 0.5f;
        // When bottomPos is below the date label, the title moves under it, by two spacing units
        // in landscape or four in portrait. documentButtonsSpace is then subtracted in either
        // case.
        if (bottomPos > titleVerticalCentrePoint)
            titleVerticalCentrePoint = bottomPos + ((getWidth() > getHeight()) ? (maxVerticalSpacing * 2) : (maxVerticalSpacing * 4));
        titleVerticalCentrePoint -= theme.documentButtonsSpace();

        // An empty title is not framed, so the summary starts where the title would have begun.
        boolean hasTitle = _titleLabel.getText() != null && !_titleLabel.getText().equals("");

        if (hasTitle) {
            ViewUtils.setViewFrame(_titleLabel, new Rect(titleLabelLeftPoint, titleVerticalCentrePoint,titleSize.width,titleSize.height));
            titleVerticalCentrePoint = titleVerticalCentrePoint + _titleLabel.getHeight();
        }

        // Tablet landscape allows 2 lines with a download size, else 3. Tablet portrait allows 6.
        // Phone landscape allows 1. Phone portrait allows 3 with a download size, else 4.
        _summaryLabel.setMaxLines(PPTheme.isTablet() ? (getWidth() > getHeight() ? (downloadSizeSize.height > 0 ? 2 : 3) : 6) : (getWidth() > getHeight() ? 1 : (downloadSizeSize.height > 0 ? 3 : 4)));

        //Adjust labelWidth.
        labelWidth = 0.7f*getWidth();
        Size summarySize = PPStringUtils.stringSizeWithLabel(_summaryLabel.getText(), _summaryLabel, new Size(labelWidth, Integer.MAX_VALUE));

        float summaryLabelCentre = titleVerticalCentrePoint + theme.scaleToDisplaySize(getWidth() > getHeight() ? 5 : 10); //Space between description and title
        float summaryLabelLeft = (getWidth() * 0.5f) - labelWidth * 0.5f;

        ViewUtils.setViewFrame(_summaryLabel, new Rect(summaryLabelLeft, summaryLabelCentre,labelWidth,summarySize.height));

        float downloadSizeLabelLeft = (getWidth() * 0.5f) - downloadSizeSize.width * 0.5f;
        // The size label sits one and a half label heights above the top of the button area.
        float downloadSizeLabelCentre = getHeight() - theme.buttonHeight() - theme.documentButtonsSpace() - downloadSizeSize.height * 1.5f;

        ViewUtils.setViewFrame(_downloadSizeLabel, new Rect(downloadSizeLabelLeft, downloadSizeLabelCentre,downloadSizeSize.width,downloadSizeSize.height));
        // Buttons are refreshed last, so their visibility rules can override the download size
        // label visibility that updateDescriptions set.
        refreshButtons();
    }

    @Override
    public void removeActionForControlEvents(Object target, String action, int event) {
        em.removeActionForControlEvents(target, action, event);
    }

    public void sendActionsForControlEvent (final int event, Object sender) {
        em.sendActionsForControlEvents(event, sender);
    }
    /**
     * Fires the events with this view as the sender. The method above lets the caller choose the
     * sender instead.
     */
    @Override
    public void sendActionsForControlEvents (int event) {
        em.sendActionsForControlEvents(event, this);
    }

    public void setArchiveDocumentAction(Runnable action) {
        _archiveDocumentAction = action;
    }

    /**
     * Does nothing when the same document is passed again. Otherwise it moves the three observers
     * to the new document, fills the issue, date and size texts at once, and queues the slower
     * page-based description refresh.
     */
    public void setCurrentDocument(Document document) {
        if (document != _currentDocument) {
            // The preview cache belongs to the old document, so it is cleared before the new
            // document is read.
            _currentDocumentHasPreview = null;
            if (_currentDocument != null) {
                _currentDocument.removeObserver(this, "state");
                _currentDocument.removeObserver(this, "downloadProgress");
                _currentDocument.removeObserver(this, "dataSource");
            }
            _currentDocument = document;
            _currentDocument.addObserver(this, "state", 0, null);
            _currentDocument.addObserver(this, "downloadProgress", 0, null);
            _currentDocument.addObserver(this, "dataSource", 0, null);

            refreshButton(primaryActionButton(), _currentDocument);
            _issueLabel.setText(document.name());
            // A subtitle category, when present, replaces the formatted issue date.
            String subtitle = _currentDocument.categoryWithScheme("http://schema.pugpig.com/subtitle");
            if (subtitle != null) {
                _dateLabel.setText(subtitle);
            } else {
                // Formats the issue date as the day number, the full month name and a four-digit
                // year, using month names from the UK locale.
                SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", Locale.UK);
                _dateLabel.setText(sdf.format(document.issueDate()));
            }

            String downloadSize = _currentDocument.categoryWithScheme("http://schema.pugpig.com/download_size");
            _downloadSizeLabel.setText(downloadSize);

            updateDescriptionsAsync();
        }
    }

    /**
     * The comparison uses the raw value before clamping. If the current page is 0 and -1 is
     * passed, the page stays at 0 but a refresh is still queued.
     */
    public void setCurrentPageNumber(int currentPageNumber) {
        if (currentPageNumber != _currentPageNumber) {
            _currentPageNumber = currentPageNumber >= 0 ? currentPageNumber : 0;
            updateDescriptionsAsync();
        }
    }

    /**
     * Only stores the source. Page titles appear at the next updateDescriptions, which a
     * dataSource observer change or another refresh queues.
     */
    public void setDataSource(DocumentExtendedDataSource extendedDataSource) {
        _dataSource = extendedDataSource;
    }

    /**
     * Stored as _bottom and multiplied by the view height in refreshItems, so the value is treated
     * as a fraction of the height.
     */
    public void setReservedThumbnailAreaWithTop(float top) {
        setBottom(top);
    }

    /**
     * For a downloaded document with a data source, it shows the current page's title and summary
     * when the page index is in range and hides the size label. Otherwise it resets to page 0,
     * clears the title, shows the document description and the size label. It then lays out
     * synchronously.
     */
    void updateDescriptions() {
        if (dataSource() != null && PPDocumentUtils.isDownloaded(currentDocument())) {
            if (_currentPageNumber >= 0 && _currentPageNumber < dataSource().numberOfPages()) {
                _titleLabel.setText(dataSource().titleForPageNumber(_currentPageNumber));
                _summaryLabel.setText(dataSource().summaryForPageNumber(_currentPageNumber));
            }
            _downloadSizeLabel.setVisibility(View.GONE);
        } else {
            _currentPageNumber = 0;
            _titleLabel.setText("");
            _summaryLabel.setText(_currentDocument != null ? _currentDocument.description() : "");
            _downloadSizeLabel.setVisibility(View.VISIBLE);
        }
        refreshItems();
    }


    /**
     * Public entry point that runs updateDescriptions by its name string after 0.1 s. The name
     * must match that method.
     */
    public void updateDescriptionsAsync() {
        PPDispatchUtils.performNewSelectorAfterDelay(this, "updateDescriptions", null, 0.1f);
    }
}
