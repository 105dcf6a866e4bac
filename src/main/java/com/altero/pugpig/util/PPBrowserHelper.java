/*
 * Opens a URL from app content the way its scheme calls for. Mail and phone links go through
 * system chooser dialogs, pugpig links go to the app delegate's internal routing, and everything
 * else opens either in an in-app browser screen or outside the app. The URL is first passed
 * through the delegate for authorisation, and the pugpig and default paths open that authorised
 * form.
 */
package com.altero.pugpig.util;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.sharing.FileProvider;
import com.altero.pugpig.ui.BrowserViewController;
import com.altero.pugpig.ui.PPTheme;

import java.net.URL;

public class PPBrowserHelper
{
    /**
     * Default for the one-argument openURL; true sends ordinary web links outside the app.
     */
    public static boolean linksOpenInExternalBrowser = true;

    public static boolean openURL(@NonNull URL url)
    {
        return openURL(url, linksOpenInExternalBrowser);
    }

    public static boolean openURL(@NonNull URL url, boolean external)
    {
        Activity activity = Application.topActivity();
        String urlString = url.toExternalForm();
        String scheme = Uri.parse(urlString).getScheme();

        if (scheme == null) {
            // Can't make sense of the URL
            return false;
        }

        AppDelegate delegate = (AppDelegate) Application.delegate();
        // Computed up front for the pugpig and default branches; the mail and phone branches use
        // the original string.
        URL authorisedURL = delegate.authorisedURLfromURL(url);

        Intent intent = null;
        switch (scheme) {
            case "mailto":
                // Missing body or subject become empty strings in the extras.
                MailTo mailTo = MailTo.parse(urlString);
                intent = new Intent(android.content.Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody() == null ? "" : mailTo.getBody());
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject() == null ? "" : mailTo.getSubject());
                intent = Intent.createChooser(intent, "Send a Message:");
                break;

            case "tel":
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(urlString));
                intent = Intent.createChooser(intent, "Call number:");
                break;

            case "pugpig":
                return delegate.routeInternalAppURL(authorisedURL);

            default:
                // Apart from the prefixed forms below, a link opens outside the app when asked to
                // or when the in-app browser doesn't support its scheme.
                String authScheme = authorisedURL.getProtocol().toLowerCase();
                // Unshareable file URLs always stay in the app
                external = !(authScheme.equals("file") && !FileProvider.canShareURL(authorisedURL)) &&
                        (external || !BrowserViewController.isSupportedScheme(url.getProtocol()));
                if (authScheme.startsWith("internal-http")) {
                    URL newUrl = URLUtils.URLWithString(url.toString().substring(9));
                    if (newUrl != null) {
                        authorisedURL = newUrl;
                    }

                    external = false;
                } else if (authScheme.startsWith("external-http")) {
                    URL newUrl = URLUtils.URLWithString(url.toString().substring(9));
                    if (newUrl != null) {
                        authorisedURL = newUrl;
                    }

                    external = true;
                }

                if (!external) {
                    ViewLauncher<BrowserViewController> launcher = ViewLauncher.launcherForClass(BrowserViewController.class);
                    // Copied into a final local for the lambda, which runs once the browser view
                    // has loaded. The top padding leaves room for the status bar.
                    final URL pageUrl = authorisedURL;
                    launcher.onLoad(browser -> {
                        PPTheme.currentTheme().setOrientation(browser, "ExternalContent.LockOrientation");
                        browser.setPadding(0, PPTheme.dimenResourceValueInPixels(R.dimen.status_bar_height),0 ,0);
                        browser.loadURL(pageUrl);
                    });
                    Application.topViewController().presentViewController(launcher);
                    return true;
                }

                Application.openURL(authorisedURL);
                return true;
        }

        if (intent != null) {
            // Only the mail and phone branches reach here, and they report true once their chooser
            // is started.
            activity.startActivity(intent);
        }

        return true;
    }
}
