/*
 * Static facade over SdkController and UserPrefs. init stores the listener, saves the init info,
 * starts AppsFlyer and then calls SdkController.init; every other entry point forwards a single
 * call. The listener lives in one static field, so a second init replaces it, and
 * getCallBackListener returns null before the first init.
 */
package com.zj;

import android.app.Activity;
import android.content.Context;

import com.zj.Listener.CallbackListener;
import com.zj.utils.SdkController;
import com.zj.utils.UserPrefs;
import com.zj.utils.analytics.AppsFlyerTracker;

/**
 * The SDK's entry points for the game. Start with init; results come back to its listener.
 */
public class ZJManager {
    private static CallbackListener callbackListener;

    public static void init(Activity activity, ZJInitInfo info, CallbackListener listener) {
        // Stored first, so the listener can already be reached through getCallBackListener while
        // the later steps of init run.
        callbackListener = listener;
        SdkController.saveInitInfo(activity, info);
        AppsFlyerTracker.init2(activity.getApplication());
        SdkController.init(activity);
    }

    public static CallbackListener getCallBackListener() {
        return callbackListener;
    }

    public static void logout(Context context) {
        SdkController.logout(context);
    }

    public static void showLoginUI(Context context) {
        // The login UI goes through showAfterLogin with true; ExampleGameRun waits for a
        // LoginDialog after this call.
        SdkController.showAfterLogin(context, true);
    }

    public static void showRegisterUI(Context context) {
        SdkController.showRegisterDialog(context);
    }

    public static void showBindUI(Context context) {
        SdkController.showBindDialog(context);
    }

    public static void showFloatView(Context context, int x, int y) {
        SdkController.showFloatWindow(context, x, y);
    }

    public static void createRole(Context context, ZJRoleInfo roleInfo) {
        SdkController.updateRole(context, roleInfo);
    }

    public static String getToken(Context context) {
        return UserPrefs.getAccessToken(context);
    }

    public static void showPayUI(Context context, OrderInfo orderInfo) {
        SdkController.pay(context, orderInfo);
    }
}
