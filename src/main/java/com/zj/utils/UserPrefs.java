/*
 * Persists SDK user data in two private SharedPreferences files. "default_info" holds the
 * remembered account (username, type, password, device uid), and "user_info" holds tokens, uid,
 * notice settings and activity-popup state. Every accessor opens its file by name and returns an
 * empty string, or type 1, when a key is absent. Every write uses apply(), which commits in the
 * background. clearUser empties only user_info, so the remembered account survives logout.
 */
package com.zj.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class UserPrefs {

    public static String getUsername(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default_info", Context.MODE_PRIVATE);
        return prefs.getString("username", "");
    }

    public static void saveUser(Context context, String username, int type) {
        SharedPreferences.Editor editor = context.getSharedPreferences("default_info", Context.MODE_PRIVATE).edit();
        // Clearing first wipes everything in default_info, including any saved password and device
        // uid, before the new account is written.
        editor.clear();
        editor.putString("username", username);
        editor.putInt("usertype", type);
        editor.apply();
    }

    public static int getUserType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default_info", Context.MODE_PRIVATE);
        // Defaults to 1 when no user has been saved.
        return prefs.getInt("usertype", 1);
    }

    public static void savePassword(Context context, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences("default_info", Context.MODE_PRIVATE).edit();
        editor.putString("password", password);
        editor.apply();
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default_info", Context.MODE_PRIVATE);
        return prefs.getString("password", "");
    }

    public static void saveDevicesUid(Context context, String uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("default_info", Context.MODE_PRIVATE).edit();
        editor.putString("devices_uid", uid);
        editor.apply();
    }

    public static String getDevicesUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default_info", Context.MODE_PRIVATE);
        return prefs.getString("devices_uid", "");
    }

    public static String getReadPhoneState(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getString("read_phone_state", "");
    }

    public static void markPhoneStateRead(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        // Stored as the string "1"; reads return "" until this is called.
        editor.putString("read_phone_state", "1");
        editor.apply();
    }

    public static void saveGoogleWebId(Context context, String id) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("google_web_id", id);
        editor.apply();
    }

    public static void saveActivityState(Context context, boolean showActivity, String today) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("open_activity", showActivity ? "1" : "0");
        // The date is stored in TimeUtils.formatTimestamp form, the same form shouldShowActivity
        // compares against.
        editor.putString("clost_activity_date", TimeUtils.formatTimestamp(today));
        editor.apply();
    }

    public static void saveNotice(Context context, String type, String content) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("notice_show_type", type);
        editor.putString("notice_show_context", content);
        editor.apply();
    }

    public static void saveToken(Context context, JSONObject json) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        // Only fields present in json are written, so a response without refresh_token keeps the
        // old one; if a read throws, the fields put before it are still applied.
        try {
            if (json.has("access_token")) editor.putString("access_token", json.getString("access_token"));
            if (json.has("token_type")) editor.putString("token_type", json.getString("token_type"));
            if (json.has("refresh_token")) editor.putString("refresh_token", json.getString("refresh_token"));
            if (json.has("uid")) editor.putString("uid", json.getString("uid"));
        } catch (Exception ignored) {
        }
        editor.apply();
    }

    public static String getAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getString("access_token", "");
    }

    public static String getUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getString("uid", "");
    }

    // When the activity was closed, it is shown again only on a different day.
    public static boolean shouldShowActivity(Context context, String time) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults to showing when nothing is stored.
        boolean openActivity = prefs.getString("open_activity", "1").equals("1");
        String today = TimeUtils.formatTimestamp(time);
        String lastDate = prefs.getString("clost_activity_date", "0");

        // When the activity is closed, only the first 11 characters of the two formatted dates are
        // compared, and dates agreeing there count as the same day. A stored date of 11 characters
        // or fewer keeps it hidden. Otherwise the stored flag alone decides.
        if (!openActivity && !lastDate.equals("0")) {
            if (lastDate.length() > 11) {
                return !today.substring(0, 11).equals(lastDate.substring(0, 11));
            }
            return false;
        }
        return openActivity;
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getString("refresh_token", "");
    }

    public static String getTokenType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getString("token_type", "");
    }

    public static String getNoticeShowType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getString("notice_show_type", "");
    }

    public static String getNoticeShowContent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return prefs.getString("notice_show_context", "");
    }

    public static void clearUser(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        // Removes tokens, uid, notice settings and activity state together, which makes isLoggedIn
        // false; default_info is left intact.
        editor.clear();
        editor.apply();
    }
}
