/*
 * Tests PPToolbar as home and the audio player build it. Menu titles follow the configured icon
 * list, and icons shown never go to the overflow instead of getting a bar button. The audio icon
 * starts AudioPlayerViewController, and the player's Back finishes it. The second test swaps
 * home's icon list in the shared settings and restores it in a finally block. It checks that
 * unknown or unavailable names are dropped and that a delegate returning true stops the toolbar's
 * own action.
 */
package com.altero.pugpig.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.sounds.AudioPlayerViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PPToolbarTest {

    private static List<String> titles(PPToolbar toolbar) {
        // Collects every menu title in order, including those in the overflow.
        List<String> titles = new ArrayList<>();
        Menu menu = toolbar.getMenu();
        for (int index = 0; index < menu.size(); index++) {
            titles.add(menu.getItem(index).getTitle().toString());
        }
        return titles;
    }

    // The icon's button on the bar (icons shown "never" sit in the overflow menu instead).
    private static View button(PPToolbar toolbar, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on content description and returns the first match, or null when no bar button
        // carries the label.
        toolbar.findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void homeShowsItsIconsAndAudioOpensThePlayerWhoseBackClosesIt() throws Exception {
        ContentViewController home = (ContentViewController) AppHost.launchHome();
        PPToolbar toolbar = home.toolbar();
        assertEquals(Arrays.asList("Contents", "Audio", "Search all", "Account", "Refresh", "Settings"), titles(toolbar));
        assertTrue(button(toolbar, "Contents") != null && button(toolbar, "Search all") != null);
        // Settings is in the menu but has no bar button, so it sits in the overflow.
        assertNull(button(toolbar, "Settings"));

        button(toolbar, "Audio").performClick();
        // The click only records an intent, so the test builds the player activity from it.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioPlayerViewController.class.getName(), started.getComponent().getClassName());

        Activity player = Robolectric.buildActivity(AudioPlayerViewController.class, started).setup().get();
        // Idles the main looper so work posted during setup runs before the player's menu is read.
        ShadowLooper.idleMainLooper();
        PPToolbar playerToolbar = player.findViewById(com.altero.pugpig.products.lib.R.id.audio_player_toolbar);
        assertEquals(Arrays.asList("Back"), titles(playerToolbar));
        button(playerToolbar, "Back").performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hidesUnknownAndUnavailableIconsAndAsksTheDelegateFirst() throws Exception {
        Map<String, Object> screens = (Map<String, Object>) PPToolbarIconsHelper.settings().objectForKey("Screens");
        // The settings map is changed in place, so later launches see this list until the finally
        // block puts back the old value that put returned.
        Object homeIcons = screens.put("content_toolbar", Arrays.asList("scrapbook", "nosuchicon", "audio"));
        try {
            ContentViewController home = (ContentViewController) AppHost.launchHome();
            PPToolbar toolbar = home.toolbar();
            assertEquals(Arrays.asList("Audio"), titles(toolbar));

            List<String> asked = new ArrayList<>();
            // List.add returns true, so this delegate both records the action name and reports it
            // as handled, and no activity starts.
            toolbar.setDelegate(action -> asked.add(action));
            button(toolbar, "Audio").performClick();
            assertEquals(Arrays.asList("audio"), asked);
            assertNull(shadowOf(home).getNextStartedActivity());

            // A delegate returning false leaves the click to the toolbar, which starts the player.
            toolbar.setDelegate(action -> false);
            button(toolbar, "Audio").performClick();
            assertEquals(AudioPlayerViewController.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        } finally {
            screens.put("content_toolbar", homeIcons);
        }
    }
}
