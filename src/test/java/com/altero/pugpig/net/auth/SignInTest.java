package com.altero.pugpig.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import androidx.test.core.app.ApplicationProvider;

import com.altero.pugpig.AppHost;
import com.altero.pugpig.products.ContentViewController;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.stubs.SignInServer;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The test sets the server's broken flag so that renewals fail with HTTP 500 until the flag is
     * cleared.
     */
    private SignInServer server;
    private int authChanges;
    private Dictionary response;
    private Exception error;
    /**
     * Set by the renewal callback; reset before each renewal, so waiting on it sees only the new
     * answer.
     */
    private boolean answered;

    @Before
    public void setUp() throws Exception {
        server = SignInHost.setUp();
    }

    @After
    public void tearDown() {
        server.stop();
        NotificationCenter.removeObserver(this, null, null);
    }

    private void authChanged() {
        authChanges++;
    }

    /**
     * Home's account action opens the login modal; its sign-in button is tapped.
     */
    private LoginModalActivity openLoginAndTapSignIn() throws Exception {
        AppHost.tapToolbarIcon(((ContentViewController) AppHost.launchHome()).toolbar(), "Account");
        // Robolectric records the modal's start intent without launching the modal, so the test
        // builds the activity itself from the next started intent.
        LoginModalActivity modal = Robolectric.buildActivity(LoginModalActivity.class,
                shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity()).setup().get();
        modal.findViewById(R.id.login_provider_sign_in).performClick();
        return modal;
    }

    /**
     * The cast expects the first login provider to renew tokens. The wait fails after 10 s without
     * an answer.
     */
    private void renew() throws Exception {
        answered = false;
        ((RenewProvider) PPPurchasesManager.sharedManager().loginProviders().get(0)).renewTokenWithCompletionHandler(null, (response, error) -> {
            this.response = response;
            this.error = error;
            answered = true;
        });
        AppHost.waitFor(() -> answered);
    }

    private static String shownMessage(LoginModalActivity modal) throws InterruptedException {
        TextView message = modal.findViewById(R.id.login_provider_message);
        AppHost.waitFor(() -> message.getVisibility() == View.VISIBLE);
        return message.getText().toString();
    }

    @Test
    public void signInFromHomeKeepsTheRefreshTokenEncryptedAndRenews() throws Exception {
        // Registered before the login opens, so the count covers only this sign-in.
        NotificationCenter.addObserver(this, "authChanged", "KGAuthChangeNotification", null);
        LoginModalActivity modal = openLoginAndTapSignIn();
        assertEquals("Already a subscriber? Sign in to your account", ((TextView) modal.findViewById(R.id.login_provider_title)).getText().toString());
        // This is true only if the redirect reached the login screen while it was on top.
        assertTrue(SignInHost.browse(SignInHost.openedURL()));
        AppHost.waitFor(modal::isFinishing);
        assertEquals(1, authChanges);

        Context context = ApplicationProvider.getApplicationContext();
        // Reading refresh_token back works only with the master key and encryption schemes the
        // store was written with.
        SharedPreferences store = EncryptedSharedPreferences.create(context, "oidc_store",
                new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        String refreshToken = store.getString("refresh_token", null);
        assertNotNull(refreshToken);
        String file = new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/oidc_store.xml").toPath()), "UTF-8");
        // The raw preferences file must show neither the token nor its key name in plain text.
        assertFalse(file.contains(refreshToken) || file.contains("refresh_token"));

        renew();
        assertNull(error);
        assertNotNull(response.stringForKey("token"));
        // A successful renewal replaces the stored refresh token.
        assertNotEquals(refreshToken, store.getString("refresh_token", null));
    }

    @Test
    public void secondSignInIsBusyAndARedirectWithoutCodeEndsTheLogin() throws Exception {
        LoginModalActivity modal = openLoginAndTapSignIn();
        // Takes the first browser intent, so the check at the end sees only an intent from the
        // later tap.
        SignInHost.openedURL();
        modal.findViewById(R.id.login_provider_sign_in).performClick();
        assertEquals("Unable to sign in", shownMessage(modal));

        // A redirect with an error and no code ends the login and shows the decoded description; a
        // fresh sign-in can then open the browser again.
        assertTrue(SignInHost.open("pugpig://oauth2redirect?error=access_denied&error_description=Access%20denied"));
        assertEquals("Access denied", shownMessage(modal));
        modal.findViewById(R.id.login_provider_sign_in).performClick();
        assertNotNull(SignInHost.openedURL());
    }

    @Test
    public void aWrongVerifierFailsAndLeavesNoTokenToRenew() throws Exception {
        LoginModalActivity modal = openLoginAndTapSignIn();
        // The page goes out with another challenge than the one the app's verifier answers.
        String page = SignInHost.openedURL().replaceAll("code_challenge=[^&]+", "code_challenge=" + "A".repeat(43));
        assertTrue(SignInHost.browse(page));
        assertEquals("Signing in failed", shownMessage(modal));
        // A failed exchange keeps the modal open for another try.
        assertFalse(modal.isFinishing());

        // With no token stored, the callback answers before the call returns, so answered is
        // checked without waiting.
        answered = false;
        ((RenewProvider) PPPurchasesManager.sharedManager().loginProviders().get(0)).renewTokenWithCompletionHandler(null, (response, error) -> {
            assertEquals("notoken", response.stringForKey("errorCode"));
            answered = true;
        });
        assertTrue(answered);
    }

    @Test
    public void aServerErrorOnRenewKeepsTheRefreshToken() throws Exception {
        LoginModalActivity modal = openLoginAndTapSignIn();
        SignInHost.browse(SignInHost.openedURL());
        AppHost.waitFor(modal::isFinishing);

        // The failed renewal gives no response. The later success shows that the refresh token
        // outlived the failure.
        server.broken = true;
        renew();
        assertNull(response);
        assertTrue(error.getMessage().contains("HTTP 500"));

        server.broken = false;
        renew();
        assertNotNull(response.stringForKey("token"));
    }
}
