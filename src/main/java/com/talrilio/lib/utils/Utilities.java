/*
 * Two static checks: whether the device runs API level 19 (KitKat) or later, and whether text is a
 * non-empty email address.
 */
package com.talrilio.lib.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

public class Utilities {

    public static boolean checkIsKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
