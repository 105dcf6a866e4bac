package com.altero.pugpig.sounds;

import com.altero.pugpigaudio.ui.actions.AudioActions;

/**
 * The app's hooks for the edition and section action popups.
 */
public interface AudioUIEventListener {
    void onEditionActionsPopupCreated(AudioActions audioActions);

    void onSectionActionsPopupCreated(AudioActions audioActions);
}
