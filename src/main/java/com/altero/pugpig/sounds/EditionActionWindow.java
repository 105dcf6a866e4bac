/*
 * A popup of audio actions for a whole edition. The constructor stores the edition name and then
 * calls the edition text hook, but only if the registered UI listener is the app's
 * PPAudioUIEventListener. Each of its three actions reports the same analytics event with that
 * name.
 */
package com.altero.pugpig.sounds;

import android.app.Activity;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActionsPopupWindow;

import java.util.ArrayList;

public class EditionActionWindow extends AudioActionsPopupWindow{

    private final String editionName;

    public EditionActionWindow(Activity activity, String editionName, ArrayList<AudioItem> audioItems) {
        super(activity, audioItems);
        this.editionName = editionName;
        // Runs after super() and after editionName is set; with any other listener type, no
        // edition-specific button text is applied by this constructor.
        UIEventListener listener = PugpigAudioPlayer.getUIEventListener();
        if (listener instanceof PPAudioUIEventListener) {
            ((PPAudioUIEventListener) listener).onEditionActionsPopupCreated(this);
        }
    }

    /**
     * Play now, play next and add to queue are not told apart in analytics: all three call
     * trackAudioAddEditionToQueue with the same edition name.
     */
    @Override
    protected void onPlayNow() {
        KGAnalyticsManager.sharedInstance().trackAudioAddEditionToQueue(editionName);
    }

    @Override
    protected void onPlayNext() {
        KGAnalyticsManager.sharedInstance().trackAudioAddEditionToQueue(editionName);
    }

    @Override
    protected void onAddToQueue() {
        KGAnalyticsManager.sharedInstance().trackAudioAddEditionToQueue(editionName);
    }
}
