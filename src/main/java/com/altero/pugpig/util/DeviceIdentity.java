/*
 * Gives one random identity string per install, kept in private preferences.
 */
package com.altero.pugpig.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.altero.pugpig.app.Application;

import java.util.UUID;

public class DeviceIdentity {

    /**
     * A random identity made on first use and kept in the app's preferences.
     */
    public static synchronized String deviceIdentity() {
        SharedPreferences preferences = Application.context().getSharedPreferences("device_identity", Context.MODE_PRIVATE);
        String identity = preferences.getString("id", null);
        if (identity == null) {
            identity = UUID.randomUUID().toString();
            // commit writes synchronously, so the identity is stored before it is returned; the
            // class lock keeps two first calls from making different identities.
            preferences.edit().putString("id", identity).commit();
        }
        return identity;
    }
}
