package com.altero.pugpig.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The screens' toolbar: shows the icons its provider allows and hands taps to the delegate first.
 * Its screen is the name of its view id, under which toolbar.json lists the screen's icons.
 */
public class PPToolbar extends Toolbar {

    public interface Delegate {
        boolean handleAction(String action);
    }

    private Delegate delegate;
    private PPToolbarIconsProvider iconsProvider;
    private final ArrayList<String> icons = new ArrayList<>();

    public PPToolbar(Context context) {
        super(context);
        setIconsProvider(new PPToolbarIcons());
    }

    @SuppressWarnings("unchecked")
    public PPToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() != NO_ID) {
            Map<String, Object> screens = (Map<String, Object>) PPToolbarIconsHelper.settings().objectForKey("Screens");
            List<String> screenIcons = (List<String>) screens.get(getResources().getResourceEntryName(getId()));
            if (screenIcons != null) {
                icons.addAll(screenIcons);
            }
        }
        setIconsProvider(new PPToolbarIcons());
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets who decides which icons show and what they do, and shows the icons again.
     */
    public void setIconsProvider(PPToolbarIconsProvider iconsProvider) {
        this.iconsProvider = iconsProvider;
        iconsProvider.init(this);
        Menu menu = getMenu();
        menu.clear();
        // Each item's id is the index of its icon in the screen's list.
        for (int index = 0; index < icons.size(); index++) {
            String icon = icons.get(index);
            if (!iconsProvider.iconVisible(icon)) {
                continue;
            }
            MenuItem item = menu.add(Menu.NONE, index, index, iconsProvider.textResourceID(icon));
            item.setIcon(iconsProvider.iconResourceID(icon));
            item.setShowAsAction(iconsProvider.iconAction(icon));
        }
        setOnMenuItemClickListener(item -> handleIcon(icons.get(item.getItemId())));
    }

    /**
     * Shows the icon's selected image (a toggle that is on) or its usual one.
     */
    public void setIconSelected(String icon, boolean selected) {
        MenuItem item = getMenu().findItem(icons.indexOf(icon));
        int selectedIcon = iconsProvider.selectedIconResourceID(icon);
        if (item != null) {
            item.setIcon(selected && selectedIcon != 0 ? selectedIcon : iconsProvider.iconResourceID(icon));
        }
    }

    private boolean handleIcon(String icon) {
        return (delegate != null && delegate.handleAction(icon)) || iconsProvider.handleClick(icon);
    }
}
