/*
 * Initializes the AppsFlyer SDK with a dev key from SdkConfig and sends app events to it as named
 * events with a parameter map. A static flag starts false and is set only when install conversion
 * data arrives through the listener registered in init2. Every track method checks that flag first
 * and drops its event until then, so init2 must run before any event can be sent. Events tracked
 * before the conversion callback fires are discarded, not queued.
 */
package com.zj.utils.analytics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zj.utils.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/*
通常在 Application 中初始化，然后在希望统计事件的地方调用类方法统计
 */

public class AppsFlyerTracker {

    /**
     * Static, so one flag is shared by every caller; it is set only in
     * onInstallConversionDataLoaded and nothing here sets it back to false.
     */
    private static boolean enabled= false;

    private static boolean isEnabled() {
        return enabled;
    }

    private static void enable(){
        enabled = true;
    }

    /**
     * Returns without initializing when the context is null or the dev key is empty, and then the
     * flag stays false. The context is later cast to Application, so an Activity or other
     * non-Application context throws ClassCastException after init has already been called.
     */
    public static void init2(Context context) {

        String devId = SdkConfig.getAfDevKey();

        if (context == null || TextUtils.isEmpty(devId)) {
            return;
        }

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Only successful install conversion data opens the gate; every failure or
                // attribution callback below leaves tracking disabled.
                enable();
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
                // Failures are only logged; there is no retry, so tracking stays off for this
                // process.
                Log.e("AppFlyerUtils", "失败" + errorMessage);
                Log.d("AppsFlyer_4.8.20", "error getting conversion data: " + errorMessage);

            }

            // Open attribution data is only logged and does not enable tracking.
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) { Log.e("AppFlyerUtils", "失败" + conversionData); }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsFlyer_4.8.20", "error onAttributionFailure : " + errorMessage);
            }
        };
        /*
        init(String devKey, AppsFlyerConversionListener conversionDataListener, Context context)
        devKey： 即之前提到的Dev Key，用于验证该APP的合法性，相当于密钥
        conversionDataListener : 即召回监听回调
        context： 上下文
     */
        AppsFlyerLib.getInstance().init(devId, conversionListener, context);

        /*
            参数 ：Context 对象，这里必须要是Application!!!
         */
        AppsFlyerLib.getInstance().startTracking((Application) context);
    }

    /* 购买行为 - （每次购买行为有方法则最佳） */
    public static void trackInitiatedCheckout(Context context, String content) {
        // Silent no-op until the conversion callback has fired; the caller gets no signal that the
        // event was dropped.
        if (!isEnabled()) return;

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_type", content);
        // Sends the same event name as trackCheckout, but with af_content_type as its only
        // parameter.
        AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", eventValue);

    }

    /* first event - （首次登录或者注册） */
    public static void trackRegistration(Context context, String loginType) {
        if (!isEnabled()) return;

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_registration_method", loginType);
        AppsFlyerLib.getInstance().trackEvent(context, "af_complete_registration", eventValue);

    }

    /* 不同场景下的购买活动追踪 */
    public static void trackCheckout(Context context,
                              String contentData,
                              String contentId,
                              String content,
                              int numItems,
                              boolean available,
                              String currency,
                              double  revenue) {

        if (!isEnabled()) return;

        Map<String, Object> eventValue = new HashMap<String, Object>();


        // The double revenue is boxed to a Double, and the int and boolean below become Integer
        // and Boolean, all in an Object-valued map.
        eventValue.put("af_price", revenue );

        eventValue.put("af_content_id", contentId);

        eventValue.put("af_content_type", content);

        eventValue.put("af_content", contentData);

        eventValue.put("af_quantity", numItems);

        eventValue.put("af_payment_info_available", available);

        eventValue.put("af_currency", currency);

        // For example, a call with numItems 2, available true, currency "USD" and revenue 4.99
        // sends af_quantity=2, af_payment_info_available=true, af_currency=USD and af_price=4.99.
        AppsFlyerLib.getInstance().trackEvent(context, "af_initiated_checkout", eventValue);


    }


    /* 任务完成时调用（成就） */
    public static void trackAchievement(Context context,
                                              String levelId,
                                              String score,
                                              String description) {

        if (!isEnabled()) return;

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", levelId);
        eventValue.put("af_user_score", score);
        eventValue.put("af_description", description);
        // The score arrives as a String and is sent as a String, not as a number.
        AppsFlyerLib.getInstance().trackEvent(context, "af_achievement_unlocked", eventValue);

    }

    /* 任务完成时调用 （关卡进度）*/
    public static void trackLevelAchieved(Context context,
                                                String level) {

        if (!isEnabled()) return;

        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The single argument is sent under af_description, not af_level; FacebookEvents passes
        // its description argument here.
        eventValue.put("af_description", level);
        AppsFlyerLib.getInstance().trackEvent(context, "af_level_achieved", eventValue);

    }


}
