/*
 * Common view of an action menu's content view and four buttons, shared by both menus.
 */
package com.altero.pugpigaudio.ui.actions;

import android.view.View;
import android.widget.Button;

public interface AudioActions {

  Button getAddToQueueButton();

  View getContentView();

  Button getGoToQueueButton();

  Button getPlayNextButton();

  Button getPlayNowButton();
}
