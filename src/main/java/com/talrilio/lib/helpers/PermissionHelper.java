/*
 * Wraps the support library's runtime-permission calls: one checks a single permission for an
 * activity, the other asks for several at once and returns without waiting for the answer.
 */
package com.talrilio.lib.helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    public static boolean isPermissionGrantedFor(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with the same requestCode.
     */
    public static void askPermissionFor(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
