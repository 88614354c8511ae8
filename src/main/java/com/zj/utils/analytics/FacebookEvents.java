/*
 * Logs Facebook app events through a new AppEventsLogger on every call. Registration, checkout,
 * achievement and level events also forward the same data to AppsFlyerTracker, which drops them
 * until its conversion flag is set. Activation, purchase and ad-click events go to Facebook only.
 * No method catches exceptions, so bad input such as an unparsable price reaches the caller.
 */
package com.zj.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook事件日志
 */

public class FacebookEvents {

    /* first event - （首次登录或者注册） */
    public static void logRegistration(Context context, String registrationMethod) {

        //registrationMethod - 字符串，表示用户所使用的登录类型。

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        // The registration method is passed as given; a null value still adds the key.
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        // The currency is always USD here, whatever the app uses.
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);

        //其它三方日志添加
        AppsFlyerTracker.trackRegistration(context,registrationMethod);
    }

    /* first launch Activation */
    public static void logActivation(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Uses the event name as a literal string, with a value to sum of 1.0 and an empty
        // parameter bundle.
        logger.logEvent ("fb_mobile_activate_app" , 1.0 , new Bundle ());


    }

    /* 购买行为 - （每次购买行为有方法则最佳） */
    public static void logCheckout(Context context,
                                   String content,
                                   String contentId,
                                   String contentType,
                                   int numItems,
                                   boolean paymentInfoAvailable,
                                   String currency,
                                   double valueToSum) {

        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS,numItems);
        // Facebook receives the flag as an int, 1 or 0, while AppsFlyer gets the original boolean.
        params.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE,paymentInfoAvailable? 1: 0);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currency);

        // valueToSum goes in as the event's numeric value, outside the bundle; AppsFlyer receives
        // the same number as af_price.
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,valueToSum,params);

        //其它三方日志添加 此处函数命名的主要行为后面为事件场景
        AppsFlyerTracker.trackCheckout(context,content,contentId,contentType,numItems,paymentInfoAvailable,currency,valueToSum);

    }

    /* 任务完成时调用（成就） */
    public static void logAchievement(Context context,
                                      String level,
                                      String score/*numeric*/,
                                      String description) {

        /*
        EVENT_PARAM_LEVEL ，“fb_level” 用户所处的等级
        EVENT_PARAM_DESCRIPTION ，“fb_description” 成就的描述。
        _valueToSum 成就获得的分数
        */

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        // The score is added to the bundle as a String under the value-to-sum key, not passed as
        // the event's numeric value the way logCheckout does it.
        params.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM,score);
        logger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT,params);

        //其它三方日志添加 此处函数命名的主要行为后面为事件场景
        AppsFlyerTracker.trackAchievement(context, level, score, description);
    }

    /* 任务完成时调用 （关卡进度）*/
    public static void logLevelAchieved(Context context,
                                        String level,
                                        String score,
                                        String description) {
        /*
         * EVENT_PARAM_DESCRIPTION —— 描述进度完成的内容
         * _valueToSum 成就获得的分数
         * EVENT_PARAM_LEVEL 用户当前等级
         */

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL,level);
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        params.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM,score);
        // Only the description goes on to AppsFlyer, where it is stored as af_description; level
        // and score reach Facebook only.
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,params);

        //其它三方日志添加
        AppsFlyerTracker.trackLevelAchieved(context, description);
    }

    /*另类购买*/
    public static void logPurchase2(Context context, String price, Bundle bundle) {

        /*
            第一个参数：货币价值。
            第二个参数：货币，固定为USD。
            第三个参数：封装购买交易参数的包。
        */

        AppEventsLogger logger = AppEventsLogger.newLogger(context);

        // price must be a decimal string: a null price or one that does not parse throws from
        // Double.parseDouble before anything is logged. BigDecimal.valueOf uses the double's
        // shortest string form, so "4.99" becomes exactly 4.99, not its binary expansion.
        BigDecimal priceBigDecimal = BigDecimal.valueOf(Double.parseDouble(price));
        // The currency is always USD, and the caller's bundle is passed through unchanged as the
        // purchase parameters.
        logger.logPurchase(priceBigDecimal, Currency.getInstance("USD"),bundle);

    }

    /*记录广告点击*/
    public static void logAdClick(Context context, String value) {

        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        // The value is sent under the custom key ad_type on the custom event AdClick.
        bundle.putString("ad_type", value);
        logger.logEvent("AdClick", bundle);

    }

}
