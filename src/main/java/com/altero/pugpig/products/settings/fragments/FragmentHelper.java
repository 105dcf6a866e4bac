package com.altero.pugpig.products.settings.fragments;

import androidx.fragment.app.Fragment;

// filled by: Sign in
public class FragmentHelper {
    public static Fragment createFragment(String menuKey) {
        throw new UnsupportedOperationException("filled by: Sign in");
    }
}
