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

    /**
     * Arguments key under which the tracks are kept, so they survive the sheet being recreated.
     */
    private static final String TRACKS = "tracks";

    /**
     * Used when the sheet is recreated; onCreate reads the tracks back from its arguments.
     */
    public ArticleActionsBottomSheet() {
        // The list starts empty; onCreate fills it from the arguments saved by the other
        // constructor.
        super(new ArrayList<>());
    }

    public ArticleActionsBottomSheet(ArrayList<AudioItem> audioItems) {
        super(audioItems);
        Bundle arguments = new Bundle();
        // Stored as well as passed up, so a recreated sheet gets the same tracks back.
        arguments.putParcelableArrayList(TRACKS, audioItems);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only an empty list is refilled, so a sheet built with tracks doesn't get them twice. The
        // arguments must hold the tracks.
        if (audioItems.isEmpty()) {
            audioItems.addAll(requireArguments().<AudioItem>getParcelableArrayList(TRACKS));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Called after super has built the view, so the listener finds the buttons in place.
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

    /**
     * Like onPlayNow, there is nothing of the sheet's own to do here.
     */
    @Override
    protected void onPlayNext() {
    }

    @Override
    protected void onAddToQueue() {
    }
}
