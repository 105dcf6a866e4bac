package com.altero.pugpig.sounds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;

import java.util.ArrayList;

/**
 * Bottom sheet of play actions for one article. The sheet opens expanded; its words come from the
 * listener's onArticleActionsPopupCreated, called once the buttons are bound and themed.
 */
public class ArticleActionsBottomSheet extends AudioActionsBottomSheet {

    public ArticleActionsBottomSheet(ArrayList<AudioItem> audioItems) {
        super(audioItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        PugpigAudioPlayer.getUIEventListener().onArticleActionsPopupCreated(this);
        return view;
    }

    /**
     * The article's track is tracked by the audio player as it is added, so there is no article
     * event of its own.
     */
    @Override
    protected void onPlayNow() {
    }

    @Override
    protected void onPlayNext() {
    }

    @Override
    protected void onAddToQueue() {
    }
}
