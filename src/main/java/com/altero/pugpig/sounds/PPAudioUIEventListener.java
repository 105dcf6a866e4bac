/*
 * Gives the audio player's views their localized text, accessibility descriptions, colours, images
 * and styles, and supplies its dialog strings and navigation. Each hook receives a fragment,
 * popup, header holder or cell holder and fills it from StringUtils keys and the PPTheme captured
 * in a field. A colour is applied only when colorForKey returns something other than 65793, and an
 * image only when imageForKey returns a nonzero id, so views without those theme entries keep
 * their current look. Popup buttons are handled in two passes: onActionsPopupCreated styles all
 * four buttons and labels the go-to-queue one, while the edition, section and article hooks label
 * the other three through setPopupText. getAudioNotificationPendingIntent and onOpenAudioPlayer
 * both lead to the audio player screen, the first through an intent for AudioPlayerViewController
 * and the second through the app delegate.
 */
package com.altero.pugpig.sounds;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;

public class PPAudioUIEventListener implements UIEventListener, AudioUIEventListener {

	/**
	 * Read once, when the listener is constructed, and then shared by every hook below.
	 */
	private final PPTheme theme = PPTheme.currentTheme();
	
	@Override
	public PendingIntent getAudioNotificationPendingIntent() {

        Context context = Application.context();
        Intent notificationIntent = new Intent(context, AudioPlayerViewController.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent
        // before creating a new one, so each call returns a fresh intent that opens
        // AudioPlayerViewController.
        return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

    /**
     * Each label serves as both the visible text and the accessibility description of its button.
     * The go-to-queue button is not touched here; onActionsPopupCreated labels it instead.
     */
    private void setPopupText(AudioActions audioActions, String playNow, String playNext, String addToQueue) {
        Button playNowButton = audioActions.getPlayNowButton();
        playNowButton.setText(playNow);
        playNowButton.setContentDescription(playNow);

        Button playNextButton = audioActions.getPlayNextButton();
        playNextButton.setText(playNext);
        playNextButton.setContentDescription(playNext);

        Button addToQueueButton = audioActions.getAddToQueueButton();
        addToQueueButton.setText(addToQueue);
        addToQueueButton.setContentDescription(addToQueue);
    }

    /*
        Editions strings
     */
    @Override
    public void onEditionActionsPopupCreated(AudioActions audioActions) {
        // Reached from EditionActionWindow's constructor. onActionsPopupCreated sets no text on
        // these three buttons, so these strings are the only labels this listener gives them for
        // an edition.
        String playNow = StringUtils.getLocalizedString("audioplayer_play_edition_now", "");
        String playNext = StringUtils.getLocalizedString("audioplayer_play_edition_next", "");
        String addToQueue = StringUtils.getLocalizedString("audioplayer_add_edition_to_queue", "");
        setPopupText(audioActions, playNow, playNext, addToQueue);
    }

    /*
        Sections strings
     */
    @Override
    public void onSectionActionsPopupCreated(AudioActions audioActions) {
        // The same pattern as the edition hook with section keys; it is reached from
        // SectionActionWindow's constructor.
        String playNow = StringUtils.getLocalizedString("audioplayer_play_section_now", "");
        String playNext = StringUtils.getLocalizedString("audioplayer_play_section_next", "");
        String addToQueue = StringUtils.getLocalizedString("audioplayer_add_section_to_queue", "");
        setPopupText(audioActions, playNow, playNext, addToQueue);
    }

    /*
    Article strings
     */
    @Override
    public void onArticleActionsPopupCreated(AudioActions audioActions) {
        // Article wording for the same three buttons, applied through setPopupText just like the
        // edition and section versions.
        String playNow = StringUtils.getLocalizedString("audioplayer_play_article_now", "");
        String playNext = StringUtils.getLocalizedString("audioplayer_play_article_next", "");
        String addToQueue = StringUtils.getLocalizedString("audioplayer_add_article_to_queue", "");
        setPopupText(audioActions, playNow, playNext, addToQueue);
    }

    /*
        General themes
    */
    @Override
    public void onActionsPopupCreated(AudioActions audioActions) {
    /*
        Options background
    */
        int optionsBackground = theme.colorForKey("AudioPlayer.Actions.BackgroundColour");

        // Any value from colorForKey other than 65793 recolours the whole popup content view; on
        // 65793 the view's background is left unchanged.
        if (optionsBackground != 65793) {
            audioActions.getContentView().setBackgroundColor(optionsBackground);
        }

    /*
        Play now button
     */
        Button playNowButton = audioActions.getPlayNowButton();
        int playNowIconId = theme.imageForKey("AudioPlayer.Actions.PlayNow.Icon");
        if (playNowIconId != 0) {
            // The icon goes in the left slot, and the other three slots are set to 0, which clears
            // them. An icon id of 0 skips this call and leaves the button's drawables as they
            // were.
            playNowButton.setCompoundDrawablesWithIntrinsicBounds(playNowIconId, 0, 0, 0);
        }
        // When the theme gave 65793, the background passed to the button style is mapped to 0, so
        // styleButtonWithName never receives 65793 from this hook. All four popup buttons repeat
        // this mapping.
        theme.styleButtonWithName(playNowButton, "AudioPlayer.Actions.Button", optionsBackground == 65793 ? 0 : optionsBackground, false);

    /*
        Play next button
     */
        Button playNextButton = audioActions.getPlayNextButton();
        int playNextIconId = theme.imageForKey("AudioPlayer.Actions.PlayNext.Icon");
        if (playNextIconId != 0) {
            playNextButton.setCompoundDrawablesWithIntrinsicBounds(playNextIconId, 0, 0, 0);
        }
        theme.styleButtonWithName(playNextButton, "AudioPlayer.Actions.Button", optionsBackground == 65793 ? 0 : optionsBackground, false);

    /*
        Add to queue button
     */
        Button addToQueueButton = audioActions.getAddToQueueButton();
        int addToQueueIconId = theme.imageForKey("AudioPlayer.Actions.AddToQueue.Icon");
        if (addToQueueIconId != 0) {
            addToQueueButton.setCompoundDrawablesWithIntrinsicBounds(addToQueueIconId, 0, 0, 0);
        }
        theme.styleButtonWithName(addToQueueButton, "AudioPlayer.Actions.Button", optionsBackground == 65793 ? 0 : optionsBackground, false);

    /*
        Go To Queue button
     */
        Button goToQueueButton = audioActions.getGoToQueueButton();
        int goToQueueIconId = theme.imageForKey("AudioPlayer.Actions.GoToQueue.Icon");
        if (goToQueueIconId != 0) {
            goToQueueButton.setCompoundDrawablesWithIntrinsicBounds(goToQueueIconId, 0, 0, 0);
        }
        theme.styleButtonWithName(goToQueueButton, "AudioPlayer.Actions.Button", optionsBackground == 65793 ? 0 : optionsBackground, false);

        // Only the go-to-queue label is set in this general hook. It is the same for editions,
        // sections and articles, unlike the other three labels, which depend on which specific
        // hook runs.
        Button goToQueueButtonForText = audioActions.getGoToQueueButton();
        String goToQueueString = StringUtils.getLocalizedString("audioplayer_go_to_queue", "");
        goToQueueButtonForText.setText(goToQueueString);
        goToQueueButtonForText.setContentDescription(goToQueueString);
    }

	@Override
	public void onAudioPlayerCreated(final AudioPlayerFragment audioPlayer) {

        // The container, header and header-controls backgrounds follow one rule: each is
        // recoloured only when its key gives something other than 65793.
        int backgroundColour = theme.colorForKey("AudioPlayer.BackgroundColor");
        if (backgroundColour != 65793) {
            audioPlayer.getAudioPlayerContainer().setBackgroundColor(backgroundColour);
        }

        int headerBackgroundColour = theme.colorForKey("AudioPlayer.HeaderView.BackgroundColor");
        if (headerBackgroundColour != 65793) {
            audioPlayer.getHeader().setBackgroundColor(headerBackgroundColour);
        }

        int headerControlsBackgroundColor = theme.colorForKey("AudioPlayer.HeaderView.Controls.BackgroundColor");
        if (headerControlsBackgroundColor != 65793) {
            audioPlayer.getHeaderControls().setBackgroundColor(headerControlsBackgroundColor);
        }

    /*
        Clear all button
     */
        Button clearAllButton = audioPlayer.getClearAll();
        String clearAllButtonText = StringUtils.getLocalizedString("audioplayer_clear_all_label", "");
        // Clear all reads its visible text and its accessibility description from two separate
        // keys, unlike the popup buttons, where one string serves both.
        clearAllButton.setText(clearAllButtonText);
        clearAllButton.setContentDescription(StringUtils.getLocalizedString("audioplayer_description_clear_all_button", ""));
        theme.styleButtonWithName(clearAllButton, "AudioPlayer.HeaderView.Controls.ClearAllButton", headerControlsBackgroundColor, false);


    /*
        Available offline
     */
        TextView availableOfflineLabel = audioPlayer.getAvailableOfflineLabel();
        String availableOfflineLabelText = StringUtils.getLocalizedString("audioplayer_available_offline_label", "");
        availableOfflineLabel.setText(availableOfflineLabelText);
        // The label uses the header-controls colour just as it was looked up, the same value that
        // was given to the clear-all button style.
        theme.styleTextViewWithName(availableOfflineLabel, "AudioPlayer.HeaderView.Controls.AvailableOfflineLabel", 16, headerControlsBackgroundColor);


        Switch availableOfflineSwitch = audioPlayer.getAvailableOfflineSwitch();
        String availableOfflineDescriptionText = StringUtils.getLocalizedString("audioplayer_description_offline_switch", "");
        // The switch gets only a description; its visible label is the separate TextView styled
        // above.
        availableOfflineSwitch.setContentDescription(availableOfflineDescriptionText);
        theme.styleSwitch(availableOfflineSwitch, "AudioPlayer.HeaderView.Control.AvailableOffline");

        int headerSeparatorColor = theme.colorForKey("AudioPlayer.HeaderView.SeparatorColor");
        if (headerSeparatorColor != 65793) {
            // Both header separators share one colour key, so they always get the same colour or
            // both keep their own.
            audioPlayer.getFirstHeaderSeparator().setBackgroundColor(headerSeparatorColor);
            audioPlayer.getSecondHeaderSeparator().setBackgroundColor(headerSeparatorColor);
        }

    /*
        Now playing
     */
        int nowPlayingColor = theme.colorForKey("AudioPlayer.HeaderView.NowPlaying.BackgroundColor");
        if (nowPlayingColor != 65793) {
            audioPlayer.getNowPlayingContainer().setBackgroundColor(nowPlayingColor);
        }

        TextView npHeadingView = audioPlayer.getNowPlayingHeading();
        String npHeadingText = StringUtils.getLocalizedString("audioplayer_now_playing_title", "");
        npHeadingView.setText(npHeadingText);

        TextView npEmptyMessageView = audioPlayer.getNowPlayingEmptyMessage();
        String npEmptyMessageText = StringUtils.getLocalizedString("audioplayer_now_playing_nothing", "");
        npEmptyMessageView.setText(npEmptyMessageText);
        // The empty message uses the track-title style key, so it is styled the same way as a
        // loaded track's title.
        theme.styleTextViewWithName(npEmptyMessageView, "AudioPlayer.HeaderView.NowPlaying.Track.Title", 16, nowPlayingColor);

        theme.styleTextViewWithName(npHeadingView, "AudioPlayer.HeaderView.NowPlaying.Title", 16, nowPlayingColor);

        // Title and subtitle get styles only; this hook sets no text on them.
        theme.styleTextViewWithName(audioPlayer.getNowPlayingTrackTitle(), "AudioPlayer.HeaderView.NowPlaying.Track.Title", 16, nowPlayingColor);
        theme.styleTextViewWithName(audioPlayer.getNowPlayingTrackSubtitle(), "AudioPlayer.HeaderView.NowPlaying.Track.Subtitle", 16, nowPlayingColor);

        String npImageDescriptionText = StringUtils.getLocalizedString("audioplayer_description_now_playing_image", "");
        audioPlayer.getNowPlayingTrackArt().setContentDescription(npImageDescriptionText);

        int tracklistBackgroundColor = theme.colorForKey("AudioPlayer.Tracklist.BackgroundColor");
        if (tracklistBackgroundColor != 65793) {
            // The tracklist background is themed separately from the cell and header backgrounds,
            // which their own hooks colour.
            audioPlayer.getAudioItemList().setBackgroundColor(tracklistBackgroundColor);
        }

        int controlBackgroundColor = theme.colorForKey("AudioPlayer.Control.BackgroundColor");
        if (controlBackgroundColor != 65793) {
            // controlBackgroundColor is also the background value passed when styling the time
            // labels and the playback rate button below.
            audioPlayer.getControlsContainer().setBackgroundColor(controlBackgroundColor);
        }

    /*
        Control SeekBar
     */
        SeekBar seekBar = audioPlayer.getSeekBar();
        String seekBarDescriptionText = StringUtils.getLocalizedString("audioplayer_description_control_slider", "");
        seekBar.setContentDescription(seekBarDescriptionText);
        // The seek bar gets a localized description and the theme's "AudioPlayer.Control" styling,
        // but no colour lookup in this hook.
        theme.styleSeekBarWithName(seekBar, "AudioPlayer.Control");

    /*
        Time elapsed
     */
        TextView timeElapsedView = audioPlayer.getTimeElapsed();
        String timeElapsedDescriptionText = StringUtils.getLocalizedString("audioplayer_description_time_elapsed", "");
        timeElapsedView.setContentDescription(timeElapsedDescriptionText);
        // Elapsed time and track length get only accessibility descriptions here, not visible
        // text.
        theme.styleTextViewWithName(timeElapsedView, "AudioPlayer.Control.TimeElapsed", 10, controlBackgroundColor);

    /*
        Track length
     */
        TextView trackLengthView = audioPlayer.getTrackLength();
        String trackLengthDescriptionText = StringUtils.getLocalizedString("audioplayer_description_duration", "");
        trackLengthView.setContentDescription(trackLengthDescriptionText);
        theme.styleTextViewWithName(trackLengthView, "AudioPlayer.Control.TrackLength", 10, controlBackgroundColor);

    /*
        Playback rate button
     */
        MaterialButton playbackRateButton = audioPlayer.getPlaybackRateButton();
        // Styled with no description here; onPlaybackRateUpdated sets its description whenever the
        // rate changes.
        theme.styleButtonWithName(playbackRateButton, "AudioPlayer.Control.PlaybackRate", controlBackgroundColor, false);

    /*
        Previous track button
     */
        ImageButton previousTrackButton = audioPlayer.getPreviousTrackButton();
        String previousTrackButtonText = StringUtils.getLocalizedString("audioplayer_description_control_previous", "");
        previousTrackButton.setContentDescription(previousTrackButtonText);

        // The key is a prefix: themeAudioControlButton reads
        // "AudioPlayer.Control.PreviousTrack.Image" and
        // "AudioPlayer.Control.PreviousTrack.TintColor" from it.
        themeAudioControlButton(previousTrackButton, "AudioPlayer.Control.PreviousTrack");

    /*
        Skip behind button
     */
        ImageButton skipBehindButton = audioPlayer.getSkipBehindButton();
        String skipBehindDescriptionText = StringUtils.getLocalizedString("audioplayer_description_control_skip_behind", "");
        skipBehindButton.setContentDescription(skipBehindDescriptionText);

        themeAudioControlButton(skipBehindButton, "AudioPlayer.Control.SkipBehindButton");

    /*
        Play button
     */
        ImageButton playButton = audioPlayer.getPlayButton();
        String playButtonDescriptionText = StringUtils.getLocalizedString("audioplayer_description_control_play", "");
        playButton.setContentDescription(playButtonDescriptionText);

        themeAudioControlButton(playButton, "AudioPlayer.Control.PlayButton");

    /*
        Pause button
     */
        ImageButton pauseButton = audioPlayer.getPauseButton();
        String pauseButtonDescriptionText = StringUtils.getLocalizedString("audioplayer_description_control_pause", "");
        pauseButton.setContentDescription(pauseButtonDescriptionText);

        // Play and pause are separate buttons, so each needs its own description, image key and
        // tint key.
        themeAudioControlButton(pauseButton, "AudioPlayer.Control.PauseButton");

    /*
        Skip ahead button
     */
        ImageButton skipAheadButton = audioPlayer.getSkipAheadButton();
        String skipAheadDescriptionText = StringUtils.getLocalizedString("audioplayer_description_control_skip_ahead", "");
        skipAheadButton.setContentDescription(skipAheadDescriptionText);

        themeAudioControlButton(skipAheadButton, "AudioPlayer.Control.SkipAheadButton");

    /*
        Next track button
     */
        ImageButton nextTrackButton = audioPlayer.getNextTrackButton();
        String nextTrackDescriptionText = StringUtils.getLocalizedString("audioplayer_description_control_next", "");
        nextTrackButton.setContentDescription(nextTrackDescriptionText);

        themeAudioControlButton(nextTrackButton, "AudioPlayer.Control.NextTrackButton");

    /*
        Loading spinner
     */
        int bufferingSpinnerColor = theme.colorForKey("AudioPlayer.Control.LoadingSpinner.Color");
        ProgressBar bufferingSpinner = audioPlayer.getBufferingSpinner();
        String loadingSpinnerDescriptionText = StringUtils.getLocalizedString("audioplayer_description_control_loading_spinner", "");
        bufferingSpinner.setContentDescription(loadingSpinnerDescriptionText);

        // SRC_IN keeps the spinner drawable's shape and alpha but replaces its colour with the
        // themed one.
        if(bufferingSpinnerColor != 65793) {
            bufferingSpinner.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(bufferingSpinnerColor, BlendModeCompat.SRC_IN));
        }
	}

    @Override
    public void onHistoryHeaderCreated(AudioItemAdapter.HeaderViewHolder headerHolder) {

        // Gives the same result as themeHeader(headerHolder, "history", "History"): both string
        // keys end in "history" and the separator key names History.
        String historyDescriptionText = StringUtils.getLocalizedString("audioplayer_description_tracklist_header_history", "");
        headerHolder.itemView.setContentDescription(historyDescriptionText);

        TextView headerTextView = headerHolder.getTitle();
        String headingText = StringUtils.getLocalizedString("audioplayer_header_title_history", "");
        headerTextView.setText(headingText);

        int backgroundColor = theme.colorForKey("AudioPlayer.Tracklist.Header.BackgroundColor");
        if (backgroundColor != 65793) {
            headerHolder.getContainer().setBackgroundColor(backgroundColor);
        }

        // The header background value passed to the title style is the looked-up value, even when
        // it was not applied to the container.
        theme.styleTextViewWithName(headerTextView, "AudioPlayer.Tracklist.Header.Title", 16, backgroundColor);

        int headerSeparatorColor = theme.colorForKey("AudioPlayer.Tracklist.Header.History.SeparatorColor");
        if (headerSeparatorColor != 65793) {
            headerHolder.getSeparator().setBackgroundColor(headerSeparatorColor);
        }
    }

    @Override
    public void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder emptyQueueHolder) {
        // Empty queue message
        TextView placeholderTextView = emptyQueueHolder.getMessage();

        // Passes 0 as the background because no colour key is looked up for the empty-queue
        // holder.
        theme.styleTextViewWithName(placeholderTextView, "AudioPlayer.Tracklist.NoTracks.Title", 16, 0);

        String upNextPlaceholderText = StringUtils.getLocalizedString("audioplayer_no_tracks_up_next_title", "");
        placeholderTextView.setText(upNextPlaceholderText);
    }

    /**
     * Styling shared by history and queued cells. The separator text view uses the subtitle style
     * key, so it always matches the subtitle. The cell background, as looked up, is handed to
     * every text style call.
     */
    private void themeAudio(AudioItemAdapter.AudioViewHolder audioHolder) {
        // Background color
        int backgroundColor = theme.colorForKey("AudioPlayer.Tracklist.Cell.BackgroundColor");
        if (backgroundColor != 65793) {
            audioHolder.getContainer().setBackgroundColor(backgroundColor);
        }
        theme.styleTextViewWithName(audioHolder.getTitle(), "AudioPlayer.Tracklist.Cell.Title", 16, backgroundColor);
        theme.styleTextViewWithName(audioHolder.getSubtitle(), "AudioPlayer.Tracklist.Cell.Subtitle", 10, backgroundColor);
        theme.styleTextViewWithName(audioHolder.getSeparator(), "AudioPlayer.Tracklist.Cell.Subtitle", 10, backgroundColor);
        theme.styleTextViewWithName(audioHolder.getDuration(), "AudioPlayer.Tracklist.Cell.Duration", 10, backgroundColor);

        String imageDescriptionText = StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_image", "");
        audioHolder.getArt().setContentDescription(imageDescriptionText);
    }

    @Override
    public void onHistoryAudioCreated(AudioItemAdapter.AudioViewHolder audioHolder) {

        // History cells get the shared styling and their own description, but none of the
        // download-button or drag-handle theming that queued cells receive.
        themeAudio(audioHolder);

        // Cell description
        String cellDescriptionText = StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_history", "");
        audioHolder.itemView.setContentDescription(cellDescriptionText);
    }

    @Override
    public void onDismissAudioFloater(final ImageView dismiss) {
    }

    @Override
    public View getAudioFloater(Context context) {
        return null;
    }

    @Override
    public void onPlaybackRateUpdated(MaterialButton button, float playbackRate) {
        String playbackRateDescriptionFormat = StringUtils.getLocalizedString("audioplayer_description_control_playback_rate", "");
        // The localized string is used as a format pattern, with the float rate as its only
        // argument. For example, a pattern of "Speed %.1fx" with 1.5f gives "Speed 1.5x". A
        // pattern whose specifier does not accept a float makes String.format throw.
        button.setContentDescription(String.format(playbackRateDescriptionFormat, playbackRate));
    }

    private void themeAudioControlButton(ImageButton imageButton, String key) {
        // Builds two keys from the prefix: for "AudioPlayer.Control.PlayButton" it reads
        // "AudioPlayer.Control.PlayButton.Image" here and
        // "AudioPlayer.Control.PlayButton.TintColor" below.
        int imageId = theme.imageForKey(String.format("%s.Image", key));
        // An id of 0 means the theme gave no image, so the button keeps its current one.
        if (imageId != 0) {
            imageButton.setImageResource(imageId);
        }

        int buttonTintColor = theme.colorForKey(String.format("%s.TintColor", key));
        if (buttonTintColor != 65793) {
            // SRC_ATOP draws the tint only over the image's non-transparent pixels, so the icon's
            // outline is kept.
            imageButton.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(buttonTintColor, BlendModeCompat.SRC_ATOP));
        }
    }

    /**
     * headerId fills the underscore-style string keys and viewKey fills the dotted theme key. For
     * example, "up_next" and "UpNext" give "audioplayer_header_title_up_next" and
     * "AudioPlayer.Tracklist.Header.UpNext.SeparatorColor".
     */
    private void themeHeader(AudioItemAdapter.HeaderViewHolder headerHolder, String headerId, String viewKey) {

        // Description
        String descriptionTextKey = String.format("audioplayer_description_tracklist_header_%s", headerId);
        String descriptionText = StringUtils.getLocalizedString(descriptionTextKey, "");
        headerHolder.itemView.setContentDescription(descriptionText);

        // Title
        TextView headerTextView = headerHolder.getTitle();
        String headingTextKey = String.format("audioplayer_header_title_%s", headerId);
        String headingText = StringUtils.getLocalizedString(headingTextKey, "");
        headerTextView.setText(headingText);

        // The background and title style keys are shared by all headers; only the strings and the
        // separator colour vary with the arguments.
        int backgroundColor = theme.colorForKey("AudioPlayer.Tracklist.Header.BackgroundColor");
        if (backgroundColor != 65793) {
            headerHolder.getContainer().setBackgroundColor(backgroundColor);
        }

        theme.styleTextViewWithName(headerTextView, "AudioPlayer.Tracklist.Header.Title", 16, backgroundColor);

        // Separator colour
        String separatorViewKey = String.format("AudioPlayer.Tracklist.Header.%s.SeparatorColor", viewKey);

        int headerSeparatorColor = theme.colorForKey(separatorViewKey);
        if (headerSeparatorColor != 65793) {
            headerHolder.getSeparator().setBackgroundColor(headerSeparatorColor);
        }
    }

    @Override
    public void onQueuedHeaderCreated(AudioItemAdapter.HeaderViewHolder headerHolder) {
        // Queued headers use the "up_next" and "UpNext" key parts; history headers are built
        // inline but give the same result as themeHeader would.
        themeHeader(headerHolder, "up_next", "UpNext");
    }

    @Override
    public void onOpenAudioPlayer(Context context) {
        // The cast requires the application delegate to be an AppDelegate; any other delegate type
        // makes it throw ClassCastException. The context argument is not used.
        AppDelegate app = (AppDelegate)Application.delegate();
        app.openAudioPlayer();
    }
    @Override
    public AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText() {

        // Each call returns a new anonymous object, and each getter looks up its string when
        // called rather than when the object is made.
        return new AudioPlayerFragment.AlertDialogText() {

            @Override
            public String message() {
                return StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_alert_message", "");
            }

            @Override
            public String positive() {
                return StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_alert_keep_queue", "");
            }

            @Override
            public String negative() {
                return StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_alert_clear_queue", "");
            }
        };

    }

    @Override
    public AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText() {
        // Built the same way as the track-selected dialog text: a new object per call, with its
        // strings read lazily from the clear-all keys.
        return new AudioPlayerFragment.AlertDialogText() {

            @Override
            public String message() {
                return StringUtils.getLocalizedString("audioplayer_clear_all_alert_title", "");

            }

            @Override
            public String positive() {
                return StringUtils.getLocalizedString("audioplayer_clear_all_alert_confirm", "");
            }

            @Override
            public String negative() {
                return StringUtils.getLocalizedString("audioplayer_clear_all_alert_cancel", "");
            }
        };
    }

    @Override
    public void onQueuedAudioCreated(AudioItemAdapter.AudioViewHolder audioHolder) {

        // Queued cells get the shared styling plus download icons and a drag handle, none of which
        // history cells receive.
        themeAudio(audioHolder);

        // Cell description
        String upNextDescriptionText = StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_up_next", "");
        audioHolder.itemView.setContentDescription(upNextDescriptionText);

        // Download buttons
        ImageView startDownloadButton = audioHolder.getDownload();
        ImageView downloadingStatusButton = audioHolder.getDownloading();

        // Download buttons content description
        String startDownloadText = StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_download_icon", "");
        String downloadingStatusText = StringUtils.getLocalizedString("audioplayer_description_tracklist_cell_downloading_icon", "");
        startDownloadButton.setContentDescription(startDownloadText);
        downloadingStatusButton.setContentDescription(downloadingStatusText);

        // Tint
        int downloadButtonTintColour = theme.colorForKey("AudioPlayer.Tracklist.Cell.DownloadButton.TintColor");
        // One tint colour covers both the start-download view and the downloading-status view.
        if (downloadButtonTintColour != 65793) {
            startDownloadButton.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(downloadButtonTintColour, BlendModeCompat.SRC_ATOP));
            downloadingStatusButton.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(downloadButtonTintColour, BlendModeCompat.SRC_ATOP));
        }

        // Image
        int startDownloadImageId = theme.imageForKey("AudioPlayer.Tracklist.Cell.DownloadButton.Image");
        // Only the start-download view takes a themed image; the downloading-status view keeps its
        // own image and gets only the tint.
        if (startDownloadImageId != 0) {
            startDownloadButton.setImageResource(startDownloadImageId);
        }

        // Drag handle
        ImageView dragHandleHolder = audioHolder.getHandle();
        // The drag handle's image and tint are checked separately, so either can be themed without
        // the other.
        int dragHandleImageId = theme.imageForKey("AudioPlayer.Tracklist.Cell.DragButton.Image");
        if (dragHandleImageId != 0) {
            dragHandleHolder.setImageResource(dragHandleImageId);
        }

        int dragHandleTintColour = theme.colorForKey("AudioPlayer.Tracklist.Cell.DragButton.TintColor");
        if (dragHandleTintColour != 65793) {
            dragHandleHolder.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(dragHandleTintColour, BlendModeCompat.SRC_ATOP));
        }
    }
}
