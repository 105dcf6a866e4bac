/*
 * Network checks: one finds out on its own thread whether a URL answers an HTTP HEAD request and
 * reports the result on the main queue. Two others check at once whether the device has a mobile
 * network and whether mobile data is switched on. Errors inside any of them give a negative answer
 * rather than an exception.
 */
package com.altero.pugpig.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.altero.pugpig.app.Application;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PPNetworkUtils
{
    public static void asyncCheckURL(@NonNull final URL url, @NonNull final RunnableWith<Boolean> callback)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                Thread.currentThread().setName("asyncCheckURL: " + (url == null ? "" : url.toExternalForm()));

                boolean reachable = false;
                if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https")) {
                    // The URL is local (or not http/https), so let's assume it is reachable otherwise we have no way to check
                    reachable = true;
                }

                if (!reachable) {
                    HttpURLConnection urlConnection = null;
                    try {
                        urlConnection = (HttpURLConnection) url.openConnection();
                        // HEAD fetches only the headers. The connect and read steps each time out
                        // after 5000 ms, so a dead host is reported within about ten seconds. Only
                        // a final 200 counts, so 204 or 404, for example, reports unreachable.
                        urlConnection.setRequestMethod("HEAD");
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(5000);
                        reachable = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
                        // For error codes getInputStream throws and the failure is logged, but
                        // reachable has already been set from the response code.
                        urlConnection.getInputStream().close();
                    } catch (MalformedURLException e) {
                        PPLog.Log("PPNetworkUtils: URL malformed: %s -> %s", url, e.getMessage());
                    } catch (IOException e) {
                        PPLog.Log("PPNetworkUtils: URL could not be reached: %s -> %s", url, e.getMessage());
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                }

                final boolean result = reachable;
                // The callback runs on the main queue whatever the check's outcome.
                Dispatch.mainQueue().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        callback.run(result);
                    }
                });
            }
        }).start();
    }

    public static boolean hasMobileDataCapability()
    {
        boolean capable = false;

        try {
            NetworkInfo network = ((ConnectivityManager) Application.context().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A non-null entry for the mobile type means the device has that network type, whether
            // or not it is connected.
            capable = network != null;
        } catch (Exception e) {
            // Not capable of mobile data.
        }

        return capable;
    }

    public static boolean hasMobileDataEnabled()
    {
        boolean enabled = false;

        try {
            // If the setting is absent, the default of 1 counts as enabled; only a stored value
            // other than 1 reports disabled.
            enabled = Settings.Global.getInt(Application.context().getContentResolver(), "mobile_data", 1) == 1;
        } catch (Exception e) {
            // No mobile data.
        }

        return enabled;
    }
}
