package com.velralin.util;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the Android device is rooted: a test-keys build or an su binary or Superuser app in the
 * places Android root tools install them.
 */
public class RootUtils {

    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk", "/system/xbin/su", "/system/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
