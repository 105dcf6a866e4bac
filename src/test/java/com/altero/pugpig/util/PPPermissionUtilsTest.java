/*
 * Tests the permission flow of PPPermissionUtils. Permissions registered through addPermission
 * with a callback are requested together by checkingPermissions. The result the activity receives
 * then calls granted or denied for each permission. Results are fed to the activity by hand, so
 * the test can show that a result with a different request code is ignored, and that a second
 * check asks again only for the refused permission.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import androidx.core.content.ContextCompat;

import com.altero.pugpig.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PPPermissionUtilsTest {

    @Test
    public void resultReachingTheActivityCallsGrantedOrDenied() throws Exception {
        Activity home = AppHost.launchHome();
        List<String> outcomes = new ArrayList<>();
        // Each outcome is logged as text, so one assertion can check both the order and the
        // values.
        PPPermissionUtils.PermissionCallback callback = new PPPermissionUtils.PermissionCallback() {
            @Override
            public void granted(String permission) {
                outcomes.add("granted " + permission);
            }

            @Override
            public void denied(String permission) {
                outcomes.add("denied " + permission);
            }
        };
        PPPermissionUtils.addPermission(Manifest.permission.CAMERA, callback);
        PPPermissionUtils.addPermission(Manifest.permission.RECORD_AUDIO, callback);

        // true means a request was made; the permissions it asked for are read from the shadow's
        // last request.
        assertTrue(PPPermissionUtils.checkingPermissions(home));
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)));

        // The user allows the camera and refuses the microphone.
        Application application = home.getApplication();
        // Robolectric does not answer the dialog. The grants on the shadow application decide what
        // checkSelfPermission returns, and those codes are passed on as the result array.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(application).denyPermissions(Manifest.permission.RECORD_AUDIO);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int[] results = {ContextCompat.checkSelfPermission(home, permissions[0]), ContextCompat.checkSelfPermission(home, permissions[1])};
        // A request code one above the real one must not reach the callbacks, so nothing is
        // logged.
        home.onRequestPermissionsResult(request.requestCode + 1, permissions, results);
        assertEquals(0, outcomes.size());
        // With the matching code, each permission is reported in array order: the camera as
        // granted and the microphone as denied.
        home.onRequestPermissionsResult(request.requestCode, permissions, results);
        assertEquals(Arrays.asList("granted " + Manifest.permission.CAMERA, "denied " + Manifest.permission.RECORD_AUDIO), outcomes);

        // Only the refused one is asked for again.
        assertTrue(PPPermissionUtils.checkingPermissions(home));
        List<String> asked = Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.RECORD_AUDIO) && !asked.contains(Manifest.permission.CAMERA));
    }
}
