package com.zj.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Reads facts about the running app: its process name, and the SHA-1 of its first signing
 * certificate as Base64 or as colon-separated hex. Both hash forms share signatureSha1 and return
 * "" when it yields null.
 */
public class AppInfoUtils {

    /**
     * Matches this process's pid among the running processes; with no list or no match it falls
     * back to the package name.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) return info.processName;
            }
        }
        return context.getPackageName();
    }

    /** Base64 SHA-1 of the signing certificate: the key hash Facebook asks for. */
    public static String getSignatureHash(Context context) {
        byte[] sha1 = signatureSha1(context);
        return sha1 == null ? "" : Base64.encodeToString(sha1, Base64.NO_WRAP);
    }

    /** The same SHA-1 as colon-separated hex: what Google sign-in asks for. */
    public static String getSignatureSha1(Context context) {
        byte[] sha1 = signatureSha1(context);
        if (sha1 == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : sha1) {
            if (sb.length() > 0) sb.append(':');
            // A negative byte still prints as two digits, because the formatter treats a Byte as
            // unsigned: 0xAB prints AB. 20 digest bytes give 59 characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] signatureSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed.
            if (info.signatures == null || info.signatures.length == 0) return null;
            return MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
