/*
 * Checks that the SDK's Facebook share and analytics calls reach the Facebook and AppsFlyer
 * classes, which here start activities and write Log lines. Each share is read back as the
 * activity the game started for a result. A share's outcome is fed back to the game as an activity
 * result, and the test then reads the last FacebookShare log line. Event checks look for one line
 * that holds every expected part, so the order of parameters and any other logging do not matter.
 */
package com.zj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.zj.utils.analytics.AppsFlyerTracker;
import com.zj.utils.analytics.FacebookEvents;
import com.zj.utils.share.FacebookShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Facebook share and the analytics events. */
public class ShareAnalyticsTest extends SdkTestCase {

    /** The share screen the game was asked to start. */
    private Intent shared() {
        // Takes the next started-for-result activity off Robolectric's queue. Each share call must
        // therefore be followed by exactly one shared() call, in the same order; if nothing was
        // started this is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // 7002 is the share request code; the LoginManager class here uses 7001 for sign-in.
        assertEquals(7002, started.requestCode);
        assertEquals("com.facebook.SHARE", started.intent.getAction());
        return started.intent;
    }

    /** Asserts that one line logged under tag holds all the parts. */
    private static void logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            // A line passes only if it contains every part, in any order. With no parts, the tag's
            // first line passes; with no lines, the loop falls through to fail.
            for (String p : parts) all &= item.msg.contains(p);
            if (all) return;
        }
        fail(tag + " did not log " + String.join(", ", parts));
    }

    private static String lastShareLog() {
        // The newest FacebookShare line; if nothing was logged, get(-1) throws.
        return ShadowLog.getLogsForTag("FacebookShare").get(ShadowLog.getLogsForTag("FacebookShare").size() - 1).msg;
    }

    @Test
    public void shareReachesTheShareDialogAndTheCallbackHearsTheResult() throws Exception {
        startGame();
        FacebookShare.shareLink(game, "https://game.example/a");
        assertEquals("https://game.example/a", shared().getStringExtra("link"));
        FacebookShare.sharePhoto(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(1, shared().getIntExtra("photo_count", 0));
        FacebookShare.shareVideo(game, Uri.parse("file:///sdcard/clip.mp4"));
        assertEquals("file:///sdcard/clip.mp4", shared().getStringExtra("video"));
        FacebookShare.shareLinkWithHashtag(game, "https://game.example/b", "#zjgame");
        Intent intent = shared();
        assertEquals("https://game.example/b", intent.getStringExtra("link"));
        assertEquals("#zjgame", intent.getStringExtra("hashtag"));
        FacebookShare.shareLinkWithQuote(game, "https://game.example/c", "Come and play");
        intent = shared();
        assertEquals("https://game.example/c", intent.getStringExtra("link"));
        assertEquals("Come and play", intent.getStringExtra("quote"));

        FacebookShare.shareLinkWithCallback(game, "https://game.example/d");
        intent = shared();
        assertEquals("https://game.example/d", intent.getStringExtra("link"));
        // Hands RESULT_OK with a post id back to the game as the result for request 7002, as if
        // the share screen had returned.
        shadowOf(game).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("post_id", "post1"));
        // RESULT_OK logs this exact message; the cancel below expects a different one.
        assertEquals("\u6210\u529f\u5206\u4eab", lastShareLog());
        FacebookShare.shareLinkWithCallback(game, "https://game.example/e");
        shadowOf(game).receiveResult(shared(), Activity.RESULT_CANCELED, new Intent());
        assertEquals("\u53d6\u6d88\u5206\u4eab", lastShareLog());
    }

    @Test
    public void analyticsReachTheStandInsAndAppsFlyerOnlyAfterItsInit() throws Exception {
        AppsFlyerTracker.trackLevelAchieved(RuntimeEnvironment.getApplication(), "level 0");
        FacebookEvents.logRegistration(RuntimeEnvironment.getApplication(), "early");
        // AppsFlyer calls made before startGame leave no line at all, while Facebook events are
        // already logged.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").isEmpty());
        logged("AppEventsLogger", "fb_mobile_complete_registration", "fb_registration_method=early");

        startGame();
        FacebookEvents.logRegistration(game, "general");
        FacebookEvents.logActivation(game);
        FacebookEvents.logCheckout(game, "gems", "order9", "GooglePay", 2, true, "EUR", 4.99);
        FacebookEvents.logAchievement(game, "7", "120", "boss");
        FacebookEvents.logLevelAchieved(game, "8", "1", "level 8");
        Bundle bundle = new Bundle();
        bundle.putString("order", "order9");
        FacebookEvents.logPurchase2(game, "1.5", bundle);
        FacebookEvents.logAdClick(game, "banner");

        // Registration is logged with USD as its currency even though no currency is passed.
        logged("AppEventsLogger", "fb_mobile_complete_registration", "fb_registration_method=general", "fb_currency=USD");
        logged("AppEventsLogger", "fb_mobile_activate_app 1.0");
        // The value 4.99 becomes the valueToSum, and the boolean true is written as 1 here but as
        // true on the AppsFlyer side.
        logged("AppEventsLogger", "fb_mobile_initiated_checkout 4.99", "fb_content=gems", "fb_content_id=order9",
                "fb_content_type=GooglePay", "fb_num_items=2", "fb_payment_info_available=1", "fb_currency=EUR");
        // Arguments map in order: "7" to fb_level, "120" to _valueToSum (af_user_score for
        // AppsFlyer), "boss" to the description.
        logged("AppEventsLogger", "fb_mobile_achievement_unlocked", "fb_level=7", "_valueToSum=120", "fb_description=boss");
        logged("AppEventsLogger", "fb_mobile_level_achieved", "fb_level=8", "_valueToSum=1", "fb_description=level 8");
        // logPurchase2 with "1.5" is logged through logPurchase as amount 1.5 in USD, and the
        // bundle's order entry is kept.
        logged("AppEventsLogger", "purchase 1.5 USD", "order=order9");
        logged("AppEventsLogger", "AdClick", "ad_type=banner");

        logged("AppsFlyerLib", "af_complete_registration", "af_registration_method=general");
        logged("AppsFlyerLib", "af_initiated_checkout", "af_price=4.99", "af_content=gems", "af_content_id=order9",
                "af_content_type=GooglePay", "af_quantity=2", "af_payment_info_available=true", "af_currency=EUR");
        logged("AppsFlyerLib", "af_achievement_unlocked", "af_level=7", "af_user_score=120", "af_description=boss");
        logged("AppsFlyerLib", "af_level_achieved", "af_description=level 8");
        // Exactly four lines: activation, logPurchase2 and the ad click reach only Facebook, and
        // the call made before startGame adds none.
        assertEquals(4, ShadowLog.getLogsForTag("AppsFlyerLib").size());
    }
}
