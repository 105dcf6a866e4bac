/*
 * A popup of audio actions for a whole section. The constructor stores the section name and then
 * calls the section text hook, but only if the registered UI listener is the app's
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

public class SectionActionWindow extends AudioActionsPopupWindow {

    private final String sectionName;

    public SectionActionWindow(Activity activity, String sectionName, ArrayList<AudioItem> audioItems) {
        super(activity, audioItems);
        this.sectionName = sectionName;
        // Runs after super() and after sectionName is set; with any other listener type, no
        // section-specific button text is applied by this constructor.
        UIEventListener listener = PugpigAudioPlayer.getUIEventListener();
        if (listener instanceof PPAudioUIEventListener) {
            ((PPAudioUIEventListener) listener).onSectionActionsPopupCreated(this);
        }
    }

    /**
     * Play now, play next and add to queue are not told apart in analytics: all three call
     * trackAudioAddSectionToQueue with the same section name.
     */
    @Override
    protected void onPlayNow() {
        KGAnalyticsManager.sharedInstance().trackAudioAddSectionToQueue(sectionName);
    }

    @Override
    protected void onPlayNext() {
        KGAnalyticsManager.sharedInstance().trackAudioAddSectionToQueue(sectionName);
    }

    @Override
    protected void onAddToQueue() {
        KGAnalyticsManager.sharedInstance().trackAudioAddSectionToQueue(sectionName);
    }
}
