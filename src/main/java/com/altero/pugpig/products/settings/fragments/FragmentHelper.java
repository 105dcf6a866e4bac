package com.altero.pugpig.products.settings.fragments;

import androidx.fragment.app.Fragment;

/**
 * Makes the fragment of a menu entry.
 */
public class FragmentHelper {

    /**
     * "account_existing_subscribers:N" gives the sign-in of login provider N.
     */
    public static Fragment createFragment(String menuKey) {
        // The number after the colon indexes loginProviders(); e.g.
        // "account_existing_subscribers:0" gives the first.
        return LoginProviderFragment.fragmentForProvider(Integer.parseInt(menuKey.substring(menuKey.indexOf(':') + 1)));
    }
}
