/*
 * Bottom-sheet dialog offering play now, play next, add to queue and go to queue for a fixed list
 * of audio items. onCreateView inflates the shared actions layout, binds the four buttons, wires
 * their clicks and then hands the sheet to the UI listener for customization; onStart expands the
 * sheet. Each queue action passes the items to AudioPlayerService.addTracks with its own pair of
 * flags, runs the matching subclass hook and then dismisses the sheet.
 */
package com.altero.pugpigaudio.ui.actions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.util.ResourceUtil;

import java.util.ArrayList;

public abstract class AudioActionsBottomSheet extends BottomSheetDialogFragment implements AudioActions {

  protected View rootView;
  protected Button playNowButton;
  protected Button playNextButton;
  protected Button addToQueueButton;
  protected Button goToQueueButton;
  /**
   * The list passed to the constructor, handed unchanged to addTracks on every queue action.
   */
  protected final ArrayList<AudioItem> audioItems;

  public AudioActionsBottomSheet(ArrayList<AudioItem> audioItems) {
    this.audioItems = audioItems;
  }

  /**
   * Order matters: tracks are sent to the service first, then the subclass hook runs while the
   * sheet is still showing, and dismiss comes last. The flag pair is (true, true) here, (true,
   * false) for play next and (false, false) for add to queue.
   */
  private void handlePlayNow(Activity activity, View view) {
    AudioPlayerService.addTracks(activity, audioItems, true, true);
    onPlayNow();
    dismiss();
  }

  private void handlePlayNext(Activity activity, View view) {
    AudioPlayerService.addTracks(activity, audioItems, true, false);
    onPlayNext();
    dismiss();
  }

  private void handleAddToQueue(Activity activity, View view) {
    AudioPlayerService.addTracks(activity, audioItems, false, false);
    onAddToQueue();
    dismiss();
  }

  /**
   * Needs no activity, only the fragment's context.
   */
  private void handleGoToQueue(View view) {
    PugpigAudioPlayer.getUIEventListener().onOpenAudioPlayer(getContext());
    dismiss();
  }

  @Override
  public Button getAddToQueueButton() {
    return addToQueueButton;
  }

  @Override
  public View getContentView() {
    return rootView;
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

  protected abstract void onAddToQueue();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(ResourceUtil.getLayoutId("view_audio_actions"), container, false);
    // The inflated view is not attached yet (attachToRoot is false), so getRootView returns the
    // inflated view itself.
    rootView = view.getRootView();
    playNowButton = view.findViewById(ResourceUtil.getId("play_now"));
    playNextButton = view.findViewById(ResourceUtil.getId("play_next"));
    addToQueueButton = view.findViewById(ResourceUtil.getId("add_to_queue"));
    goToQueueButton = view.findViewById(ResourceUtil.getId("go_to_queue"));

    // If the fragment has no activity, the three queue buttons get no click listener and do
    // nothing; go-to-queue is wired either way.
    Activity activity = getActivity();

    if (null != activity) {
      playNowButton.setOnClickListener(button -> handlePlayNow(activity, button));
      playNextButton.setOnClickListener(button -> handlePlayNext(activity, button));
      addToQueueButton.setOnClickListener(button -> handleAddToQueue(activity, button));
    }

    goToQueueButton.setOnClickListener(button -> handleGoToQueue(button));

    // Runs after every button is bound, so changes the listener makes are not overwritten here.
    PugpigAudioPlayer.getUIEventListener().onActionsPopupCreated(this);

    return view;
  }

  protected abstract void onPlayNext();

  protected abstract void onPlayNow();

  @Override
  public void onStart() {
    super.onStart();
    // The sheet's behavior belongs to the container that holds the inflated view, so the parent of
    // getView is passed to BottomSheetBehavior.from.
    ViewGroup view = (ViewGroup) getView();
    if (view != null) {
      BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
      // Make sure the whole buttons area is visible on first open without having to scroll.
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }
}
