/*
 * Decides, for each toolbar icon name, whether it is shown, which drawable and label it uses, what
 * its selected drawable is and how a click on it is handled. Each lookup switches over the same
 * set of name constants, so a new icon needs a case in every method that should know about it.
 * Visibility reads the shared config, the purchases manager and whether the app delegate has a
 * scrapbook. Clicks go to the app delegate, and action codes come from the helper class.
 */
package com.altero.pugpig.ui.toolbar;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.ui.PPTheme;

import java.util.Locale;
import java.util.Map;

public class PPToolbarIcons implements PPToolbarIconsProvider
{
    /**
     * Names are lower case because the lookups lower-case the incoming name with the default
     * locale before matching, so "Home" or "HOME" still hits these cases; a constant with a
     * capital letter could never match.
     */
    public static final String ICON_HOME = "home";
    public static final String ICON_THUMBNAILS = "thumbnails";
    public static final String ICON_BACK = "back";
    private static final String ICON_REFRESH = "refresh";
    private static final String ICON_ACCOUNT = "account";
    private static final String ICON_SETTINGS = "settings";
    private static final String ICON_DONE = "done";
    private static final String ICON_EDIT = "edit";
    public static final String ICON_REORDER = "reorder";
    private static final String ICON_SCRAPBOOK = "scrapbook";
    public static final String ICON_ARCHIVE = "archive";
    public static final String ICON_AUDIO_ARTICLE = "audioarticle";
    public static final String ICON_AUDIO_PLAYER = "audio";
    public static final String ICON_DELETE = "delete";
    public static final String ICON_FILTERS = "filtermenu";
    public static final String ICON_GLOBALSEARCH = "globalsearch";
    public static final String ICON_NIGHTMODE_TOGGLE = "nightmodetoggle";
    public static final String ICON_SCRAPBOOK_DIRECT_TOGGLE = "scrapbookdirecttoggle";
    public static final String ICON_SCRAPBOOK_TOGGLE = "scrapbooktoggle";
    public static final String ICON_SEARCH = "search";
    public static final String ICON_SHARE = "share";
    public static final String ICON_TABLE_OF_CONTENTS = "tableofcontents";
    public static final String ICON_TEXTRESIZE = "textresize";
    public static final String ICON_TEXTRESIZE_DYNAMIC = "textresizedynamic";
    public static final String ICON_UPDATE = "update";
    public static final String SHOW_ALWAYS = "always";
    public static final String SHOW_NEVER = "never";

    /**
     * No setup is needed, because every answer is worked out on demand from shared state; the
     * toolbar passed in is not used.
     */
    @Override
    public void init(final PPToolbar toolbar)
    {
    }

    @Override
    public boolean iconVisible(final String icon)
    {
        // Any name with no case here returns false, so an icon this provider doesn't know is
        // hidden.
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME:
                return true;
            case ICON_BACK:
                return true;
            case ICON_ACCOUNT:
                // Account is shown when the purchases manager reports providers or a subscription
                // can be bought, and hidden only when both are false.
                PPPurchasesManager manager = PPPurchasesManager.sharedManager();
                return manager.hasPugpigProviders() || manager.canBuySubscription();
            case ICON_SETTINGS:
                return true;
            case ICON_REFRESH:
                // Refresh and archive read the same flag with opposite results: with the document
                // picker enabled, archive shows and refresh hides, and the reverse when it is
                // disabled.
                return !(PPConfig.sharedConfig().enableDocPicker());
            case ICON_DONE:
                return true;
            case ICON_DELETE:
                return true;
            case ICON_EDIT:
                return true;
            case ICON_REORDER:
                return true;
            case ICON_UPDATE:
                return true;
            case ICON_THUMBNAILS:
                return true;
            case ICON_SHARE:
                return true;
            case ICON_SEARCH:
                return PPConfig.sharedConfig().enableSearch();
            case ICON_GLOBALSEARCH:
                return true;
            case ICON_ARCHIVE:
                return PPConfig.sharedConfig().enableDocPicker();
            case ICON_SCRAPBOOK:
                // All three scrapbook icons depend only on the delegate having a scrapbook; the
                // cast expects the application delegate to be an AppDelegate.
                return ((AppDelegate) Application.delegate()).scrapbook() != null;
            case ICON_SCRAPBOOK_TOGGLE:
                return ((AppDelegate) Application.delegate()).scrapbook() != null;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:
                return ((AppDelegate) Application.delegate()).scrapbook() != null;
            case ICON_TEXTRESIZE:
                // Both text resize icons follow the one config flag, so they show or hide
                // together.
                return PPConfig.sharedConfig().enableTextResize();
            case ICON_TEXTRESIZE_DYNAMIC:
                return PPConfig.sharedConfig().enableTextResize();
            case ICON_AUDIO_PLAYER:
                return true;
            case ICON_AUDIO_ARTICLE:
                return true;
            case ICON_NIGHTMODE_TOGGLE:
                return PPConfig.sharedConfig().enableNightMode();
            case ICON_FILTERS:
                return true;
            case ICON_TABLE_OF_CONTENTS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean updateWithContext(final String icon, final Map context)
    {
        // Returns false for every icon and context, so this provider never reports a change driven
        // by context.
        return false;
    }

    @Override
    public int iconResourceID(final String icon)
    {
        // A null name yields 0, Android's value for no resource, and so does any unknown name.
        if (icon == null) {
            return 0;
        }
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME:
                return R.drawable.home;
            case ICON_BACK:
                return R.drawable.back;
            case ICON_REFRESH:
                return R.drawable.refresh;
            case ICON_ACCOUNT:
                return R.drawable.account;
            case ICON_SETTINGS:
                return R.drawable.settings;
            case ICON_REORDER:
                return R.drawable.reorder;
            case ICON_UPDATE:
                // The drawable names don't always match the icon names (update uses download,
                // delete uses trash, thumbnails uses thumbs), so check this table before renaming
                // art.
                return R.drawable.download;
            case ICON_THUMBNAILS:
                return R.drawable.thumbs;
            case ICON_DELETE:
                return R.drawable.trash;
            case ICON_SHARE:
                return R.drawable.share;
            case ICON_EDIT:
                return R.drawable.edit;
            case ICON_DONE:
                return R.drawable.done;
            case ICON_SEARCH:
                return R.drawable.search;
            case ICON_GLOBALSEARCH:
                return R.drawable.globalsearch;
            case ICON_ARCHIVE:
                return R.drawable.archive;
            case ICON_SCRAPBOOK:
                return R.drawable.scrapbook;
            case ICON_SCRAPBOOK_TOGGLE:
                // Both scrapbook toggles share the save drawable and one label, with saved as
                // their selected drawable.
                return R.drawable.save;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:
                return R.drawable.save;
            case ICON_TEXTRESIZE:
                return R.drawable.textresize;
            case ICON_TEXTRESIZE_DYNAMIC:
                return R.drawable.textresize;
            case ICON_TABLE_OF_CONTENTS:
                return R.drawable.contents;
            case ICON_AUDIO_PLAYER:
                return R.drawable.audio;
            case ICON_AUDIO_ARTICLE:
                // A theme may supply its own audioarticle drawable. getResourceID returns 0 when
                // it doesn't, and the generic audio drawable is used instead: no themed drawable
                // gives 0, which gives R.drawable.audio.
                int drawable = PPTheme.getResourceID("audioarticle", "drawable");
                return drawable == 0 ? R.drawable.audio : drawable;
            case ICON_NIGHTMODE_TOGGLE:
                return R.drawable.nightmodeenable;
            case ICON_FILTERS:
                return R.drawable.filters;
            default:
                return 0;
        }
    }

    @Override
    public int selectedIconResourceID(final String icon)
    {
        // Only edit, reorder, both scrapbook toggles and night mode have a selected drawable;
        // every other name returns 0. Edit and reorder show the done drawable while active, so the
        // same button ends the mode.
        if (icon == null) {
            return 0;
        }
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_EDIT:
                return R.drawable.done;
            case ICON_SCRAPBOOK_TOGGLE:
                return R.drawable.saved;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:
                return R.drawable.saved;
            case ICON_REORDER:
                return R.drawable.done;
            case ICON_NIGHTMODE_TOGGLE:
                return R.drawable.nightmodedisable;
            default:
                return 0;
        }
    }

    @Override
    public int textResourceID(final String icon)
    {
        // Null or unknown names give 0. Unlike the drawables, the two text resize icons get
        // separate labels.
        if (icon == null) {
            return 0;
        }
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME:
                return R.string.pugpig_toolbar_icon_home;
            case ICON_BACK:
                return R.string.pugpig_toolbar_icon_back;
            case ICON_REFRESH:
                return R.string.pugpig_toolbar_icon_refresh;
            case ICON_ACCOUNT:
                return R.string.pugpig_toolbar_icon_account;
            case ICON_SETTINGS:
                return R.string.pugpig_toolbar_icon_settings;
            case ICON_DONE:
                return R.string.pugpig_toolbar_icon_done;
            case ICON_DELETE:
                return R.string.pugpig_toolbar_icon_delete;
            case ICON_EDIT:
                return R.string.pugpig_toolbar_icon_edit;
            case ICON_UPDATE:
                return R.string.pugpig_toolbar_icon_update;
            case ICON_THUMBNAILS:
                return R.string.pugpig_toolbar_icon_thumbnails;
            case ICON_SHARE:
                return R.string.pugpig_toolbar_icon_share;
            case ICON_SEARCH:
                return R.string.pugpig_toolbar_icon_search;
            case ICON_GLOBALSEARCH:
                return R.string.pugpig_toolbar_icon_globalsearch;
            case ICON_ARCHIVE:
                return R.string.pugpig_toolbar_icon_archive;
            case ICON_SCRAPBOOK:
                return R.string.pugpig_toolbar_icon_scrapbook;
            case ICON_SCRAPBOOK_TOGGLE:
                return R.string.pugpig_toolbar_icon_scrapbook_item;
            case ICON_SCRAPBOOK_DIRECT_TOGGLE:
                return R.string.pugpig_toolbar_icon_scrapbook_item;
            case ICON_NIGHTMODE_TOGGLE:
                return R.string.pugpig_toolbar_icon_nightmode;
            case ICON_TEXTRESIZE:
                return R.string.pugpig_toolbar_icon_textresize;
            case ICON_TEXTRESIZE_DYNAMIC:
                return R.string.pugpig_toolbar_icon_textresize_dynamic;
            case ICON_REORDER:
                return R.string.pugpig_toolbar_icon_reorder;
            case ICON_TABLE_OF_CONTENTS:
                return R.string.pugpig_toolbar_icon_tableofcontents;
            case ICON_AUDIO_PLAYER:
                return R.string.pugpig_toolbar_icon_audio;
            case ICON_AUDIO_ARTICLE:
                return R.string.pugpig_toolbar_icon_audio_article;
            case ICON_FILTERS:
                return R.string.pugpig_toolbar_icon_filtermenu;
            default:
                return 0;
        }
    }

    @Override
    public boolean handleClick(final String icon)
    {
        // Returns true when the click was handled here and false otherwise; only seven icons are
        // handled, and every other name falls to default.
        if (icon == null) {
            return false;
        }
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME:
                // Each handled case passes back the delegate's own result, so a delegate that
                // declines the action still makes this report false.
                return ((AppDelegate) Application.delegate()).returnToDocumentPicker();
            case ICON_REFRESH:
                return ((AppDelegate) Application.delegate()).updateCurrentDocument();
            case ICON_ACCOUNT:
                return ((AppDelegate) Application.delegate()).showAccount();
            case ICON_SETTINGS:
                return ((AppDelegate) Application.delegate()).showSettings();
            case ICON_GLOBALSEARCH:
                ((AppDelegate) Application.delegate()).openGlobalSearch();
                // openGlobalSearch gives back no result, so a global search click is always
                // reported as handled.
                return true;
            case ICON_SCRAPBOOK:
                return ((AppDelegate) Application.delegate()).openScrapbook();
            case ICON_AUDIO_PLAYER:
                return ((AppDelegate) Application.delegate()).openAudioPlayer();
            default:
                return false;
        }
    }

    @Override
    public int iconAction(final String icon)
    {
        // Action codes are not decided here; the shared helper maps the name to its action.
        return PPToolbarIconsHelper.iconAction(icon);
    }
}
