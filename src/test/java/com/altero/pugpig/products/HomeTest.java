/*
 * Launches home under Robolectric and checks that it is a ContentViewController with a visible
 * toolbar and a PPDocumentActionsView under the document_actions id.
 */
package com.altero.pugpig.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPDocumentActionsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void launcherStartsHomeWithToolbarAndActionsView() throws Exception {
        Activity home = AppHost.launchHome();
        assertTrue(home instanceof ContentViewController);
        // The cast is safe to reach only because the instanceof assertion above passed; otherwise
        // a wrong activity type would surface as a ClassCastException instead of a clear assertion
        // failure.
        View toolbar = ((ContentViewController) home).toolbar();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(home.findViewById(R.id.document_actions) instanceof PPDocumentActionsView);
    }
}
