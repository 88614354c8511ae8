package com.zj.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Looks up the app's channel key in its manifest meta-data, falling back to a given default.
 */
public class SdkKeyUtils {

    /** The channel key the app ships as meta-data "zj_channel" in its manifest, else def. */
    public static String getKeyOrDefault(Context context, String def) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing bundle, a missing key or a non-string value all read as null and give def.
            // Only NameNotFoundException is caught.
            if (info.metaData != null && info.metaData.getString("zj_channel") != null) {
                return info.metaData.getString("zj_channel");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }
}
