/*
 * Shows the audio player screen. init inflates the audio_player layout and sets the toolbar's
 * title, which also serves as its accessibility description. It then places a new
 * AudioPlayerFragment into the container view. The toolbar's "back" action and the system back
 * press both end in finish(), so this screen offers no other way out.
 */
package com.altero.pugpig.sounds;

import androidx.fragment.app.FragmentTransaction;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.toolbar.PPToolbar;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;

public class AudioPlayerViewController extends AppCompatViewController implements AppCompatViewController.OnBackPressedHandler {

    /**
     * Returns true only for "back", after finishing, which tells the toolbar the action was
     * consumed; any other action returns false and is not handled here.
     */
    private boolean handleToolbarAction(String action) {
        boolean stopPropagating = false;

        if (action.equals("back")) {
            finish();
            stopPropagating = true;
        }

        return stopPropagating;
    }

    /**
     * Always consumes the back press by finishing this screen, so the default back handling never
     * runs for it.
     */
    @Override
    public boolean hasHandledBackPress() {
        finish();
        return true;
    }

    @Override
    public void init() {
        super.init();

        // The layout must be set before the findViewById call below, or the toolbar lookup has no
        // view to find.
        setContentView(R.layout.audio_player);

        setOnBackPressedHandler(this);

        PPToolbar toolbar = findViewById(R.id.audio_player_toolbar);
        String title = PPStringUtils.get(R.string.audioplayer_navigation_title);
        toolbar.setTitle(title);
        toolbar.setContentDescription(title);
        toolbar.setDelegate(action -> {
            return handleToolbarAction(action);
        });

        // Show a new audio player fragment in the container
        FragmentTransaction childTransaction = getSupportFragmentManager().beginTransaction();
        childTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace drops any fragment already in containerView, so the container holds only this
        // new player fragment.
        childTransaction.replace(R.id.containerView, new AudioPlayerFragment());
        childTransaction.commit();
    }
}
