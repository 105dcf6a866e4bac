/*
 * Signs the user in with an OAuth 2 authorization code flow protected by PKCE, layered on the
 * inherited web login. loginWithCompletionHandler creates a fresh code verifier and rewrites
 * requestUri with its SHA-256 challenge before handing over to the superclass. processToken then
 * posts the returned code with that same verifier to the configured token endpoint. Refresh tokens
 * from both the exchange and renewTokenWithCompletionHandler are kept in encrypted preferences,
 * and each renewal replaces the stored token with the one in the reply.
 */
package com.altero.pugpig.net.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KGOAuth2PKCELoginProvider extends WebLoginProvider implements RenewProvider {
    /**
     * Set by each loginWithCompletionHandler call and read by processToken, so an exchange must
     * follow the login that produced its code; null before the first login.
     */
    private String codeVerifier = null;
    private final SecureRandom secureRandom;
    /**
     * Form fields copied from the TokenExchangePostParams configuration and sent with every token
     * and refresh request.
     */
    private final Map<String, String> tokenExchangePostParams;
    private SharedPreferences _encryptedSharedPreferences;
    private final URL tokenExchangeURL;


    public KGOAuth2PKCELoginProvider(Dictionary data) {
        super(data);
        this.tokenExchangeURL = URLUtils.URLWithString(data.stringForKey("TokenExchangeEndpoint"));
        this.tokenExchangePostParams = new HashMap<>();
        // TokenExchangePostParams must be present as a dictionary; each value is read as a string.
        Dictionary params = (Dictionary)data.objectForKey("TokenExchangePostParams");
        for (String key : params.allKeys()) {
            this.tokenExchangePostParams.put(key, params.stringForKey(key));
        }

        this.secureRandom = new SecureRandom();
    }

    /**
     * Uri.Builder serves only as a form encoder: callers read getEncodedQuery, giving a body such
     * as "a=1&b=2".
     */
    private Uri.Builder formBuilderWithDefaults() {
        Uri.Builder formBuilder = new Uri.Builder();
        for (Map.Entry<String, String> entry : this.tokenExchangePostParams.entrySet()) {
            formBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        return formBuilder;
    }

    /**
     * Created lazily from the app context with an AES256-GCM master key under the "oidc_store"
     * name; setup failures are logged and rethrown unchecked, so a token callback that reads or
     * stores the refresh token throws instead of completing.
     */
    private SharedPreferences getEncryptedSharedPreferences() {
        if (_encryptedSharedPreferences == null) {
            try {
                Context context = Application.context();

                MasterKey.Builder builder = new MasterKey.Builder(context);
                builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);

                _encryptedSharedPreferences = EncryptedSharedPreferences.create(
                        context,
                        "oidc_store",
                        builder.build(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (GeneralSecurityException | IOException e) {
                PPLog.Log("%s", e);
                throw new RuntimeException(e);
            }
        }

        return _encryptedSharedPreferences;
    }

    @Override
    public void loginWithCompletionHandler(LoginProvider.CompletionHandler completion) {
        // Only one login runs at a time; a call while pendingCompletion is set gets a "busy" error
        // response immediately.
        if (pendingCompletion != null) {
            completion.run(buildResponse(null, "busy", StringUtils.getLocalizedString("pugpig_error_login_bad_config", "Unable to sign in")), null);
            return;
        }

        // 32 random bytes encode to a 43-character unpadded base64url verifier, and the 32-byte
        // SHA-256 digest of it encodes to a 43-character challenge.
        byte randomBytes[] = new byte[32];
        this.secureRandom.nextBytes(randomBytes);
        this.codeVerifier = Base64.encodeToString(randomBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String codeVerifierSHA256 = Base64.encodeToString(DataUtils.SHA256Digest(this.codeVerifier.getBytes()), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        // Rebuilds the query without any earlier code_challenge so repeated logins do not stack
        // challenges; each other parameter keeps only its first value.
        Uri.Builder uriBuilder = requestUri.buildUpon();
        uriBuilder.clearQuery();
        for (String param : requestUri.getQueryParameterNames()) {
            if (!param.equals("code_challenge")) {
                uriBuilder.appendQueryParameter(param, requestUri.getQueryParameter(param));
            }
        }
        uriBuilder.appendQueryParameter("code_challenge", codeVerifierSHA256);
        // requestUri is replaced for good, so the superclass login opens the URI carrying this
        // challenge.
        requestUri = uriBuilder.build();

        super.loginWithCompletionHandler(completion);
    }

    @Override
    protected void processToken(String code, RunnableWith<String> completion) {
        // Exchanges the code for tokens; completion gets the access token or null, never an
        // exception.
        URLRequest tokenRequest = new URLRequest(tokenExchangeURL);
        tokenRequest.setHTTPMethod("POST");

        Uri.Builder formBuilder = formBuilderWithDefaults();
        formBuilder.appendQueryParameter("grant_type", "authorization_code");
        formBuilder.appendQueryParameter("code", code);
        formBuilder.appendQueryParameter("code_verifier", codeVerifier);

        tokenRequest.setHTTPBody(StringUtils.stringDataUsingEncoding(formBuilder.build().getEncodedQuery(), "UTF-8"));
        new AsynchronousDownloader(
                tokenRequest,
                new AsynchronousDownloadCompletionHandler() {
                    @Override
                    public void run(URLResponse response, byte[] data, Exception error) {
                        String token = null;

                        if (error != null) {
                            PPLog.Log("PKCE login error: %s", error.getLocalizedMessage());
                        } else if (data != null) {
                            try {
                                JSONObject object = new JSONObject(new String(data));
                                // Both tokens are required: a reply without refresh_token throws
                                // here and the login yields null even when access_token was
                                // present.
                                token = object.getString("access_token");
                                String renewToken = object.getString("refresh_token");
                                // commit writes synchronously, so the refresh token is saved
                                // before completion runs.
                                getEncryptedSharedPreferences().edit().putString("refresh_token", renewToken).commit();
                            } catch (JSONException e) {
                                PPLog.Log("%s", e);
                                completion.run(null);
                                return;
                            }
                        } else {
                            PPLog.Log("PKCE login error: empty response");
                        }

                        // Still null after a network error or an empty body.
                        completion.run(token);
                    }
                }
        );
    }

    @Override
    public void renewTokenWithCompletionHandler(String oauthIdentifier, LoginProvider.CompletionHandler completion) {
        // Renewal needs a stored refresh token; without one completion gets a "notoken" response
        // and no request is made.
        String renewToken = getEncryptedSharedPreferences().getString("refresh_token", null);
        if (renewToken == null || renewToken.length() == 0) {
            completion.run(buildResponse(null, "notoken", "no refresh token to renew"), null);
            return;
        }

        URLRequest tokenRequest = new URLRequest(tokenExchangeURL);
        tokenRequest.setHTTPMethod("POST");

        Uri.Builder formBuilder = formBuilderWithDefaults();
        formBuilder.appendQueryParameter("grant_type", "refresh_token");
        formBuilder.appendQueryParameter("refresh_token", renewToken);

        tokenRequest.setHTTPBody(StringUtils.stringDataUsingEncoding(formBuilder.build().getEncodedQuery(), "UTF-8"));

        new AsynchronousDownloader(
                tokenRequest,
                new AsynchronousDownloadCompletionHandler() {
                    @Override
                    public void run(URLResponse response, byte[] data, Exception exception) {
                        // Unlike processToken, failures here are passed to completion as the
                        // exception argument.
                        if (exception != null) {
                            PPLog.Log("PKCE renew error: %s", exception.getLocalizedMessage());
                            completion.run(null, exception);
                        } else if (data == null) {
                            PPLog.Log("PKCE renew error: empty response");
                            completion.run(null, new Exception("No data"));
                        } else {
                            try {
                                JSONObject object = new JSONObject(new String(data));

                                String accessToken = object.getString("access_token");
                                String refreshToken = object.getString("refresh_token");
                                // The returned refresh token overwrites the stored one, so the
                                // next renewal uses the newest value.
                                getEncryptedSharedPreferences().edit().putString("refresh_token", refreshToken).commit();

                                // The response carries only the new access token.
                                completion.run(buildResponse(accessToken, null, null), null);
                            } catch (JSONException e) {
                                PPLog.Log("%s", e);
                                completion.run(null, e);
                            }
                        }
                    }
                }
        );
    }
}
