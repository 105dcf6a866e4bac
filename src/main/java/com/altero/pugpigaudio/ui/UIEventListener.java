/*
 * Hooks through which the audio player UI asks the host app for views, a notification intent and
 * dialog text, and tells it when components are created so it can restyle them. The action menus
 * call onActionsPopupCreated and onOpenAudioPlayer, and the facade supplies a default
 * implementation that returns null and ignores events.
 */
package com.altero.pugpigaudio.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;

public interface UIEventListener {

  /**
   * The default implementation returns null here.
   */
  View getAudioFloater(Context context);

  PendingIntent getAudioNotificationPendingIntent();

  AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText();

  AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText();

  void onAudioPlayerCreated(AudioPlayerFragment audioPlayerFragment);

  /**
   * Called by the go-to-queue buttons, with the fragment's context or the popup's parent activity.
   */
  void onOpenAudioPlayer(Context context);

  void onPlaybackRateUpdated(MaterialButton btnPlaybackRate, float playbackRate);

  void onDismissAudioFloater(ImageView dismissIcon);

  void onQueuedHeaderCreated(AudioItemAdapter.HeaderViewHolder headerViewHolder);

  void onQueuedAudioCreated(AudioItemAdapter.AudioViewHolder audioViewHolder);

  void onHistoryHeaderCreated(AudioItemAdapter.HeaderViewHolder headerViewHolder);

  void onHistoryAudioCreated(AudioItemAdapter.AudioViewHolder audioViewHolder);

  void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder emptyQueueHolder);

  /**
   * Called by both action menus once all four buttons are bound, so the host can change their
   * text, visibility or listeners.
   */
  void onActionsPopupCreated(AudioActions actionsPopup);

  void onArticleActionsPopupCreated(AudioActions articleActions);
}
