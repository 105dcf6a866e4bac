/*
 * Keeps a table of runtime permissions with a callback for each, asks for whichever are not yet
 * granted in one request, and routes the system's answer back to the callbacks. Callers register
 * with addPermission, call checkingPermissions from an activity, and pass that activity's
 * permission result to permissionResult.
 */
package com.altero.pugpig.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PPPermissionUtils
{
    private static final int PP_PERMISSIONS_REQUEST = 10203;
    private static final HashMap<String, PermissionCallback> permissionRequests = new HashMap<>();

    public static void addPermission(@NonNull String permission, @Nullable PermissionCallback callback)
    {
        // Below API 23 nothing is registered, so checkingPermissions returns false; adding the
        // same permission again replaces its earlier callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionRequests.put(permission, callback);
        }
    }

    public static boolean checkingPermissions(@NonNull Activity activity)
    {
        Set<String> deniedPermissions = new HashSet<>();

        for (String checkPermission : permissionRequests.keySet()) {
            int permission = ContextCompat.checkSelfPermission(activity, checkPermission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(checkPermission);
            }
        }

        // Returns true when a request was started for the denied permissions, and false when all
        // are already granted.
        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[0]), PP_PERMISSIONS_REQUEST);
            return true;
        }

        return false;
    }

    public static boolean permissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Other request codes give false. For this code the result is true even when no callback
        // was registered for any of the permissions.
        if (requestCode == PP_PERMISSIONS_REQUEST) {
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                PermissionCallback callback = permissionRequests.get(permission);
                if (callback != null) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        callback.granted(permission);
                    } else {
                        callback.denied(permission);
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Both methods do nothing by default, so a subclass overrides only the outcome it needs.
     */
    public static class PermissionCallback
    {
        public void granted(@NonNull String permission) {}
        public void denied(@NonNull String permission) {}
    }
}
