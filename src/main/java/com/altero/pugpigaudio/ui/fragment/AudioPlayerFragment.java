/*
 * Builds the player screen. onViewCreated wires each control to an action sent to
 * AudioPlayerService and sets up the list adapter, whose callbacks come back to this fragment.
 * Between onStart and onStop the fragment observes AudioPlayerCache and polls playback progress
 * every second on the main thread; each cache change reruns refresh, which loads a fresh
 * AudioPlayerCache and redraws now playing, the play and pause state, and the list. Edits made
 * here, such as reordering, selecting a track or toggling offline, go through a new
 * AudioPlayerCache and are saved straight away. The list skips the first queue entry.
 */
package com.altero.pugpigaudio.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.io.AudioPlayerCache;
import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.util.ResourceUtil;
import com.altero.pugpigaudio.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The audio player: now playing, the queue and history list, and the controls.
 * The controls go to AudioPlayerService; the screen shows what AudioPlayerCache and the service
 * report.
 */
public class AudioPlayerFragment extends Fragment implements AudioItemAdapter.Listener {

    /**
     * Dialog wording supplied by the UI event listener for the clear-all and track-selected
     * prompts.
     */
    public interface AlertDialogText {
        String message();

        String positive();

        String negative();
    }

    /**
     * The playback rate button steps through these, back to the first after the last.
     */
    private static final float[] PLAYBACK_RATES = {1f, 1.25f, 1.5f, 2f, 0.75f};
    /**
     * Progress poll period: the seek bar, elapsed time and track length update once a second.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /**
     * Uses the main looper, so the ticker's view updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field so the same instance can be removed from the cache's observers in onStop.
     */
    private final Runnable observer = this::refresh;
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            // Reschedules itself and keeps ticking until onStop removes it.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private AudioItemAdapter adapter;
    /**
     * Last rate shown on the button; a click looks it up in PLAYBACK_RATES to pick the next one.
     */
    private float playbackRate;
    /**
     * True while the user drags the seek bar, so the ticker doesn't move the thumb or the elapsed
     * time under their finger.
     */
    private boolean seeking;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId("fragment_audio_player"), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AudioItemAdapter(this);
        RecyclerView list = find("audio_player_list");
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);

        // Actions that carry no value send 0.
        getPlayButton().setOnClickListener(button -> send(AudioPlayerService.ACTION_PLAY, 0));
        getPauseButton().setOnClickListener(button -> send(AudioPlayerService.ACTION_PAUSE, 0));
        getPreviousTrackButton().setOnClickListener(button -> send(AudioPlayerService.ACTION_PREVIOUS, 0));
        getNextTrackButton().setOnClickListener(button -> send(AudioPlayerService.ACTION_NEXT, 0));
        getSkipBehindButton().setOnClickListener(button -> send(AudioPlayerService.ACTION_SKIP_BEHIND, 0));
        getSkipAheadButton().setOnClickListener(button -> send(AudioPlayerService.ACTION_SKIP_AHEAD, 0));
        getPlaybackRateButton().setOnClickListener(button -> {
            // Finds the current rate's index; a rate missing from the table stops at the last
            // index, so the next rate wraps to 1x. At 2x the index is 3 and the next rate is
            // 0.75x; from 0.75x it wraps to 1x.
            int index = 0;
            while (index < PLAYBACK_RATES.length - 1 && PLAYBACK_RATES[index] != playbackRate) {
                index++;
            }
            showPlaybackRate(PLAYBACK_RATES[(index + 1) % PLAYBACK_RATES.length]);
            // Sends the new rate, which showPlaybackRate has just stored in playbackRate.
            send(AudioPlayerService.ACTION_PLAYBACK_RATE, playbackRate);
        });
        getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label here; programmatic progress is labelled by
                // refreshProgress.
                if (fromUser) {
                    getTimeElapsed().setText(TimeUtil.getReadableTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Seeks once, on release, to the final thumb position, in the same units as the
                // duration set as the bar's max.
                send(AudioPlayerService.ACTION_SEEK, seekBar.getProgress());
            }
        });
        // Clearing asks first; with no negative action, cancel only closes the dialog.
        getClearAll().setOnClickListener(button -> ask(PugpigAudioPlayer.getUIEventListener().getClearAllAlertDialogText(),
                () -> AudioPlayerService.removeTracks(requireActivity()), null));

        Switch availableOffline = getAvailableOfflineSwitch();
        // The saved state is set before the listener is attached, so the initial setChecked
        // doesn't trigger saving, analytics or downloads.
        availableOffline.setChecked(new AudioPlayerCache().isOffline());
        availableOffline.setOnCheckedChangeListener((button, isChecked) -> {
            // Loads a fresh cache and saves it at once, so the toggle is stored immediately.
            AudioPlayerCache cache = new AudioPlayerCache();
            cache.setOffline(isChecked);
            cache.save();
            PugpigAudioPlayer.getAnalyticsManager().trackAudioOfflineToggle(isChecked);
            if (isChecked) {
                // Turning offline on starts downloads for the whole queue; turning it off only
                // saves the setting and tracks the change.
                AudioPlayerService.downloadTracks(cache.getQueue());
            }
        });

        // The UI event listener sees the screen before the playback rate is first shown and
        // reported to it.
        PugpigAudioPlayer.getUIEventListener().onAudioPlayerCreated(this);
        showPlaybackRate(AudioPlayerService.playbackRate());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers before the first refresh, so a cache change that arrives right after it still
        // triggers a redraw.
        AudioPlayerCache.addObserver(observer);
        refresh();
        handler.post(progressTicker);
    }

    @Override
    public void onResume() {
        super.onResume();
        PugpigAudioPlayer.getAnalyticsManager().trackAudioPlayerAppear(requireActivity());
    }

    @Override
    public void onStop() {
        // Stops observing and ticking while the screen is stopped; onStart sets both up again.
        AudioPlayerCache.removeObserver(observer);
        handler.removeCallbacks(progressTicker);
        super.onStop();
    }

    private void send(String action, float value) {
        AudioPlayerService.send(requireContext(), action, value);
    }

    private void showPlaybackRate(float rate) {
        playbackRate = rate;
        MaterialButton button = getPlaybackRateButton();
        // Whole rates drop the decimal: 1f shows "1x", 2f shows "2x", 1.25f shows "1.25x".
        button.setText((rate == (int) rate ? String.valueOf((int) rate) : String.valueOf(rate)) + "x");
        PugpigAudioPlayer.getUIEventListener().onPlaybackRateUpdated(button, rate);
    }

    /**
     * Asks with the listener's text; a null answer only closes the dialog.
     */
    private void ask(AlertDialogText text, Runnable positive, Runnable negative) {
        // The positive answer always runs its action; a null negative gives the button no
        // listener, so it only dismisses.
        new AlertDialog.Builder(requireContext())
                .setMessage(text.message())
                .setPositiveButton(text.positive(), (dialog, which) -> positive.run())
                .setNegativeButton(text.negative(), negative == null ? null : (dialog, which) -> negative.run())
                .show();
    }

    /**
     * Shows the current track, or the empty message, the controls' state and the list.
     */
    private void refresh() {
        // Loads a new cache instance on each refresh, so the screen shows the latest saved state.
        AudioPlayerCache cache = new AudioPlayerCache();
        AudioItem current = cache.getCurrent();
        int trackVisibility = current == null ? View.GONE : View.VISIBLE;
        getNowPlayingEmptyMessage().setVisibility(current == null ? View.VISIBLE : View.GONE);
        getNowPlayingTrackTitle().setVisibility(trackVisibility);
        getNowPlayingTrackSubtitle().setVisibility(trackVisibility);
        getNowPlayingTrackArt().setVisibility(trackVisibility);
        if (current != null) {
            getNowPlayingTrackTitle().setText(current.getTitle());
            getNowPlayingTrackSubtitle().setText(current.getSubtitle());
            AudioItemAdapter.showArt(getNowPlayingTrackArt(), current);
        }

        boolean preparing = AudioPlayerService.isPreparing();
        // Preparing counts as playing, so the pause button shows while the track buffers.
        boolean playing = preparing || AudioPlayerService.isPlaying();
        getPlayButton().setVisibility(playing ? View.GONE : View.VISIBLE);
        getPauseButton().setVisibility(playing ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the spinner's space in the layout while it is hidden.
        getBufferingSpinner().setVisibility(preparing ? View.VISIBLE : View.INVISIBLE);

        ArrayList<AudioItem> queue = cache.getQueue();
        // Drops the first queue entry; Math.min keeps an empty queue at subList(0, 0). With 3
        // entries the list gets entries 1 and 2.
        adapter.setItems(queue.subList(Math.min(1, queue.size()), queue.size()), cache.getHistory());
        refreshProgress();
    }

    private void refreshProgress() {
        // Clamps a negative duration to 0, so the seek bar max and the length label are never
        // negative.
        long duration = Math.max(0, AudioPlayerService.playbackDuration());
        getTrackLength().setText(TimeUtil.getReadableTime(duration));
        if (!seeking) {
            long position = AudioPlayerService.playbackPosition();
            // Duration and position are cast to int for the seek bar.
            getSeekBar().setMax((int) duration);
            getSeekBar().setProgress((int) position);
            getTimeElapsed().setText(TimeUtil.getReadableTime(position));
        }
    }

    /**
     * Plays the selected track now; the answer says whether the rest of the queue stays.
     */
    @Override
    public void onQueuedAudioSelected(AudioItem audioItem) {
        // The positive answer keeps the rest of the queue; the negative one drops it.
        ask(PugpigAudioPlayer.getUIEventListener().getTrackSelectedAlertDialogText(),
                () -> playSelected(audioItem, true), () -> playSelected(audioItem, false));
    }

    private void playSelected(AudioItem audioItem, boolean keepQueue) {
        AudioPlayerCache cache = new AudioPlayerCache();
        // Saves the selection before PLAY_NOW is sent, so it is stored before the service is told
        // to play.
        cache.select(audioItem, keepQueue);
        cache.save();
        send(AudioPlayerService.ACTION_PLAY_NOW, 0);
    }

    @Override
    public void onDownloadSelected(AudioItem audioItem) {
        AudioPlayerService.downloadTracks(Collections.singletonList(audioItem));
    }

    @Override
    public void onQueueReordered(List<AudioItem> queued) {
        AudioPlayerCache cache = new AudioPlayerCache();
        // Receives the reordered list as the adapter holds it: the queue without its first entry,
        // as passed in refresh.
        cache.setUpNext(queued);
        cache.save();
    }

    /**
     * Looks views up by resource name on each call; requireView throws outside the fragment's view
     * lifetime.
     */
    private <T extends View> T find(String name) {
        return requireView().findViewById(ResourceUtil.getId(name));
    }

    /**
     * The public getters below let the UI event listener reach the screen's views to style them.
     */
    public View getAudioPlayerContainer() {
        return find("audio_player_container");
    }

    public View getHeader() {
        return find("audio_player_header");
    }

    public View getHeaderControls() {
        return find("audio_player_header_controls");
    }

    public View getFirstHeaderSeparator() {
        return find("audio_player_first_separator");
    }

    public View getSecondHeaderSeparator() {
        return find("audio_player_second_separator");
    }

    public View getNowPlayingContainer() {
        return find("audio_player_now_playing");
    }

    public ImageView getNowPlayingTrackArt() {
        return find("audio_player_now_playing_art");
    }

    public View getAudioItemList() {
        return find("audio_player_list");
    }

    public View getControlsContainer() {
        return find("audio_player_controls");
    }

    public TextView getAvailableOfflineLabel() {
        return find("audio_player_offline_label");
    }

    public TextView getNowPlayingHeading() {
        return find("audio_player_now_playing_heading");
    }

    public TextView getNowPlayingEmptyMessage() {
        return find("audio_player_now_playing_empty");
    }

    public TextView getNowPlayingTrackTitle() {
        return find("audio_player_now_playing_title");
    }

    public TextView getNowPlayingTrackSubtitle() {
        return find("audio_player_now_playing_subtitle");
    }

    public TextView getTimeElapsed() {
        return find("audio_player_time_elapsed");
    }

    public TextView getTrackLength() {
        return find("audio_player_track_length");
    }

    public ImageButton getPreviousTrackButton() {
        return find("audio_player_previous");
    }

    public ImageButton getSkipBehindButton() {
        return find("audio_player_skip_behind");
    }

    public ImageButton getPlayButton() {
        return find("audio_player_play");
    }

    public ImageButton getPauseButton() {
        return find("audio_player_pause");
    }

    public ImageButton getSkipAheadButton() {
        return find("audio_player_skip_ahead");
    }

    public ImageButton getNextTrackButton() {
        return find("audio_player_next");
    }

    public Button getClearAll() {
        return find("audio_player_clear_all");
    }

    public Switch getAvailableOfflineSwitch() {
        return find("audio_player_offline_switch");
    }

    public SeekBar getSeekBar() {
        return find("audio_player_seek_bar");
    }

    public MaterialButton getPlaybackRateButton() {
        return find("audio_player_playback_rate");
    }

    public ProgressBar getBufferingSpinner() {
        return find("audio_player_buffering");
    }
}
