package com.altero.pugpigaudio.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

/**
 * The audio player: now playing, the queue and history list, and the controls.
 */
// filled by: Audio: queue and playback service, and the audio player screen
public class AudioPlayerFragment extends Fragment {

    public interface AlertDialogText {
        String message();

        String positive();

        String negative();
    }

    private static UnsupportedOperationException unfilled() {
        return new UnsupportedOperationException("filled by: Audio: queue and playback service, and the audio player screen");
    }

    public View getAudioPlayerContainer() {
        throw unfilled();
    }

    public View getHeader() {
        throw unfilled();
    }

    public View getHeaderControls() {
        throw unfilled();
    }

    public View getFirstHeaderSeparator() {
        throw unfilled();
    }

    public View getSecondHeaderSeparator() {
        throw unfilled();
    }

    public View getNowPlayingContainer() {
        throw unfilled();
    }

    public View getNowPlayingTrackArt() {
        throw unfilled();
    }

    public View getAudioItemList() {
        throw unfilled();
    }

    public View getControlsContainer() {
        throw unfilled();
    }

    public TextView getAvailableOfflineLabel() {
        throw unfilled();
    }

    public TextView getNowPlayingHeading() {
        throw unfilled();
    }

    public TextView getNowPlayingEmptyMessage() {
        throw unfilled();
    }

    public TextView getNowPlayingTrackTitle() {
        throw unfilled();
    }

    public TextView getNowPlayingTrackSubtitle() {
        throw unfilled();
    }

    public TextView getTimeElapsed() {
        throw unfilled();
    }

    public TextView getTrackLength() {
        throw unfilled();
    }

    public ImageButton getPreviousTrackButton() {
        throw unfilled();
    }

    public ImageButton getSkipBehindButton() {
        throw unfilled();
    }

    public ImageButton getPlayButton() {
        throw unfilled();
    }

    public ImageButton getPauseButton() {
        throw unfilled();
    }

    public ImageButton getSkipAheadButton() {
        throw unfilled();
    }

    public ImageButton getNextTrackButton() {
        throw unfilled();
    }

    public Button getClearAll() {
        throw unfilled();
    }

    public Switch getAvailableOfflineSwitch() {
        throw unfilled();
    }

    public SeekBar getSeekBar() {
        throw unfilled();
    }

    public MaterialButton getPlaybackRateButton() {
        throw unfilled();
    }

    public ProgressBar getBufferingSpinner() {
        throw unfilled();
    }
}
