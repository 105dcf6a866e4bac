/*
 * PopupWindow version of the same four-action menu, tied to a parent activity. The constructor
 * inflates the shared actions layout, measures it, binds each button to a handler that captures
 * the activity and the item list, makes the popup dismissable by an outside touch and then hands
 * it to the UI listener. As in the bottom sheet, each queue handler calls
 * AudioPlayerService.addTracks with its flag pair, runs the subclass hook and then dismisses the
 * popup.
 */
package com.altero.pugpigaudio.ui.actions;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.util.ResourceUtil;

import java.util.ArrayList;

public abstract class AudioActionsPopupWindow extends PopupWindow implements AudioActions {

  protected final Activity parent;
  protected final ArrayList<AudioItem> audioItems;
  protected final Button playNowButton;
  protected final Button playNextButton;
  protected final Button addToQueueButton;
  protected final Button goToQueueButton;

  public AudioActionsPopupWindow(final Activity parent, final ArrayList<AudioItem> audioItems) {
    // The layout is inflated with no parent and the size wraps its content; the final true makes
    // the popup focusable.
    super(parent.getLayoutInflater().inflate(ResourceUtil.getLayoutId("view_audio_actions"), null), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

    View contentView = getContentView();
    // Measuring with UNSPECIFIED in both directions lets the content report its natural size, so
    // its measured width and height are set before the popup is shown.
    contentView.measure(
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
      View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    this.parent = parent;
    this.audioItems = audioItems;

    playNowButton = contentView.findViewById(ResourceUtil.getId("play_now"));
    // Each lambda uses the constructor parameters, which hold the same references as the parent
    // and audioItems fields.
    playNowButton.setOnClickListener(view -> handlePlayNow(parent, audioItems, view));

    playNextButton = contentView.findViewById(ResourceUtil.getId("play_next"));
    playNextButton.setOnClickListener(view -> handlePlayNext(parent, audioItems, view));

    addToQueueButton = contentView.findViewById(ResourceUtil.getId("add_to_queue"));
    addToQueueButton.setOnClickListener(view -> handleAddToQueue(parent, audioItems, view));

    goToQueueButton = contentView.findViewById(ResourceUtil.getId("go_to_queue"));
    goToQueueButton.setOnClickListener(view -> handleGoToQueue(parent, view));

    // With the popup focusable, a touch outside its bounds dismisses it.
    setOutsideTouchable(true);
    setElevation(10F);

    // Runs after all four buttons and their listeners are set, so the listener's changes are not
    // overwritten.
    PugpigAudioPlayer.getUIEventListener().onActionsPopupCreated(this);
  }

  /**
   * Sends the tracks with flags (true, true), then calls the subclass hook, then closes the popup.
   */
  private void handlePlayNow(final Activity activity, final ArrayList<AudioItem> audioItems, View view) {
    AudioPlayerService.addTracks(activity, audioItems, true, true);
    onPlayNow();
    dismiss();
  }

  private void handlePlayNext(final Activity activity, final ArrayList<AudioItem> audioItems, View view) {
    AudioPlayerService.addTracks(activity, audioItems, true, false);
    onPlayNext();
    dismiss();
  }

  private void handleAddToQueue(final Activity activity, final ArrayList<AudioItem> audioItems, View view) {
    AudioPlayerService.addTracks(activity, audioItems, false, false);
    onAddToQueue();
    dismiss();
  }

  /**
   * Passes the parent activity as the context for opening the player.
   */
  private void handleGoToQueue(final Activity activity, View view) {
    PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(activity);
    dismiss();
  }

  @Override
  public Button getAddToQueueButton() {
    return addToQueueButton;
  }

  @Override
  public Button getGoToQueueButton() {
    return goToQueueButton;
  }

  @Override
  public Button getPlayNextButton() {
    return playNextButton;
  }

  @Override
  public Button getPlayNowButton() {
    return playNowButton;
  }

  /**
   * AudioActions.getContentView is already met by PopupWindow's own public method; this returns
   * the same view under another name.
   */
  public View getView() {
    return super.getContentView();
  }

  protected abstract void onAddToQueue();

  protected abstract void onPlayNext();

  protected abstract void onPlayNow();
}
