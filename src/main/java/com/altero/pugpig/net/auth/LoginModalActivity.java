/*
 * Shows a modal login screen: onCreate inflates the modal layout and wires a themed dismiss
 * button, and init fills the modal_login_fragment container with a fragment chosen by the
 * AUTH_LOGIN_INDEX intent extra.
 */
package com.altero.pugpig.net.auth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.altero.pugpig.app.AppCompatViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.products.settings.fragments.FragmentHelper;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.StringUtils;

public class LoginModalActivity extends AppCompatViewController {
    public static final String AUTH_LOGIN_INDEX = "AUTH_LOGIN_INDEX";

    private void onDismissClicked(View view) {
        finish();
    }

    @Override
    public void init() {
        super.init();
        Intent intent = getIntent();
        // A missing extra gives 0, which selects the "account_existing_subscribers:0" menu entry.
        final int index = intent.getIntExtra(AUTH_LOGIN_INDEX, 0);
        final String menuKey = StringUtils.machineFormat("account_existing_subscribers:%d", index);
        Fragment fragment = FragmentHelper.createFragment(menuKey);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace rather than add, so the container holds a single login fragment.
        transaction.replace(R.id.modal_login_fragment, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Calling finish after the default handling makes Back close the modal whatever that
        // handling did.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_login_modal);

        ImageView dismiss = findViewById(R.id.dismiss_modal);
        // The icon tint falls back to black when the theme lacks Settings.IconColor.
        int color = PPTheme.currentTheme().colorForKey("Settings.IconColor", Color.BLACK);
        PPTheme.setIconForegroundColor(dismiss, color);
        dismiss.setOnClickListener(v -> onDismissClicked(v));
    }
}
