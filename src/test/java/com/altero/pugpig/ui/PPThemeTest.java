/*
 * Checks PPTheme against theme.json as shipped. Home's issue label and primary action button must
 * show the configured colours, font size and bold style, and lookups of absent keys must return
 * their defaults. It also checks the labelWithName fallback, which picks white or black text from
 * the given background when no text colour is set.
 */
package com.altero.pugpig.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.Button;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPThemeTest {

    private static float sp(float value, Label label) {
        // Converts sp to pixels with the label's display metrics, matching what getTextSize
        // reports; for example, 12 sp at a scaled density of 2 gives 24 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, label.getResources().getDisplayMetrics());
    }

    @Test
    public void homeShowsTheShippedThemeColoursAndFonts() throws Exception {
        Dictionary shipped = Dictionary.dictionaryWithContentsOfAsset("theme.json");
        PPDocumentActionsView actions = AppHost.launchHome().findViewById(R.id.document_actions);
        Label title = actions._issueLabel;
        Button action = actions.primaryActionButton();

        assertEquals(Color.parseColor(shipped.stringForKey("Document.TitleLabel.TextColor")), title.getCurrentTextColor());
        Dictionary titleFont = (Dictionary) shipped.get("Document.TitleLabel.Font");
        // The size in the font dictionary is a JSON number, so it is read as Number and compared
        // in pixels within 0.01.
        assertEquals(sp(((Number) titleFont.get("Size")).floatValue(), title), title.getTextSize(), 0.01f);
        // Masking with BOLD lets a bold italic typeface pass too.
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle() & Typeface.BOLD);
        // Assumes the button's background is a plain ColorDrawable; any other drawable would fail
        // the cast.
        assertEquals(Color.parseColor(shipped.stringForKey("Document.ActionButton.BackgroundColor")), ((ColorDrawable) action.getBackground()).getColor());
        assertEquals(Color.parseColor(shipped.stringForKey("Document.ActionButton.TextColor")), action.getCurrentTextColor());
    }

    @Test
    public void absentKeysGiveTheirDefaultsAndTextStaysReadable() {
        PPTheme theme = PPTheme.currentTheme();
        // Without a default, an absent colour gives 65793, the same value labelWithName below
        // treats as no background.
        assertEquals(65793, theme.colorForKey("No.Such.Color"));
        assertEquals(Color.RED, theme.colorForKey("No.Such.Color", Color.RED));
        // Absent images give resource id 0, while a configured key resolves to the app's own
        // drawable.
        assertEquals(0, theme.imageForKey("No.Such.Image"));
        assertEquals(R.drawable.download, theme.imageForKey("AudioPlayer.Tracklist.Cell.DownloadButton.Image"));
        assertEquals(0, PPTheme.getResourceID("no_such_drawable", "drawable"));
        assertTrue(theme.booleanForKey("No.Such.Flag", true));

        // With no text colour configured, the text is readable against the given background.
        Label onDark = theme.labelWithName("No.Such.Label", 12, Color.parseColor("#1F3A5F"));
        // The dark #1F3A5F background gets white text, and the light #F4F1EA below gets black.
        assertEquals(Color.WHITE, onDark.getCurrentTextColor());
        assertEquals(sp(12, onDark), onDark.getTextSize(), 0.01f);
        assertEquals(Color.BLACK, theme.labelWithName("No.Such.Label", 12, Color.parseColor("#F4F1EA")).getCurrentTextColor());
        // 65793 is no background: the view keeps its own colour.
        int plain = new Label(onDark.getContext()).getCurrentTextColor();
        // Compared with a freshly made Label so the check does not depend on the platform's
        // default text colour.
        assertEquals(plain, theme.labelWithName("No.Such.Label", 12, 65793).getCurrentTextColor());
        assertFalse(theme.labelWithName("No.Such.Label", 12, 65793).getBackground() instanceof ColorDrawable);
    }
}
