/*
 * Shows one login provider from PPPurchasesManager's list, picked by the index stored in the
 * fragment's arguments, so the same provider is shown after the fragment is recreated. Pressing
 * sign-in hides any earlier message and starts the provider's web login.
 */
package com.altero.pugpig.products.settings.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.net.auth.WebLoginProvider;
import com.altero.pugpig.products.lib.R;

/**
 * Signs in with one login provider: its title, a sign-in button, and a message when signing in
 * fails. A successful sign-in closes the screen.
 */
public class LoginProviderFragment extends Fragment {
    private static final String PROVIDER_INDEX = "PROVIDER_INDEX";

    /**
     * The index must lie within loginProviders(); otherwise get throws when the view is created.
     */
    static LoginProviderFragment fragmentForProvider(int index) {
        LoginProviderFragment fragment = new LoginProviderFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(PROVIDER_INDEX, index);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_login_provider, container, false);
        // The cast requires the provider at this index to be a WebLoginProvider.
        WebLoginProvider provider = (WebLoginProvider) PPPurchasesManager.sharedManager().loginProviders().get(requireArguments().getInt(PROVIDER_INDEX));
        TextView title = view.findViewById(R.id.login_provider_title);
        TextView message = view.findViewById(R.id.login_provider_message);
        title.setText(provider.title());
        view.findViewById(R.id.login_provider_sign_in).setOnClickListener(v -> {
            message.setVisibility(View.GONE);
            provider.loginWithCompletionHandler((response, error) -> {
                // The message comes from the error or from the response's errorMessage. A response
                // with neither counts as success.
                String errorMessage = error != null ? error.getLocalizedMessage() : response.stringForKey("errorMessage");
                // The completion runs after the browser redirect, and by then the fragment may be
                // detached. In that case there is no activity to close.
                Activity activity = getActivity();
                if (errorMessage != null) {
                    message.setText(errorMessage);
                    message.setVisibility(View.VISIBLE);
                } else if (activity != null) {
                    activity.finish();
                }
            });
        });
        return view;
    }
}
