package com.zj.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Supplies device identifiers: an install id, the Android ID, the model name and the wlan0 MAC
 * address.
 */
public class DeviceIdUtils {

    /** A stable id for this install: its ANDROID_ID, else a random one made once and kept in UserPrefs. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        // Fallback order is ANDROID_ID, then the saved uid, then a new random UUID that is saved.
        // Once made, the same UUID comes back on later calls while ANDROID_ID stays empty.
        if (TextUtils.isEmpty(id)) id = UserPrefs.getDevicesUid(context);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            UserPrefs.saveDevicesUid(context, id);
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The MAC address of wlan0, or null where there is none. */
    public static String getWifiMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            // No wlan0 interface and no hardware address both give null.
            if (mac == null) return null;
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(':');
                // Lowercase and colon-joined, with negative bytes printed unsigned: six bytes give
                // 17 characters, such as 0a:1b:2c:3d:4e:5f.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
