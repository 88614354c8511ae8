/*
 * Drives the SDK's pay flows the way the page and the game would. Page requests go through the
 * ZJBridge interface via js(), and Google Play and PayPal results are delivered as activity
 * results; the tests then count server posts by path. Many checks compare counts taken before and
 * after an action, so each step's posts and told messages are read relative to earlier ones.
 * Resends are driven by advancing the main looper's clock with minute(), which lets periodic work
 * run without real waiting.
 */
package com.zj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.zj.ui.WebDialog;
import com.zj.ui.activity.ActivityDialog;
import com.zj.utils.SdkConfig;
import com.zj.utils.SdkController;
import com.zj.utils.UserPrefs;
import com.zj.web.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

/** Role and pay offer, Google Play, the web pay page, PayPal. */
public class PayJobsTest extends SdkTestCase {

    /**
     * Sends {"handler":handler,"params":params} straight to JsInterface.callHandler; params must
     * already be JSON text.
     */
    private void js(String handler, String params) {
        ((BridgeWebView.JsInterface) page().getJavascriptInterface("ZJBridge"))
                .callHandler("JsHandlerApp", "{\"handler\":\"" + handler + "\",\"params\":" + params + "}", "cb1");
        // JsInterface posts the handler to the main looper, so idling is needed before the handler
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String order(String money, String product) {
        // For example, order("2.50", "gem3") has cporder cp-2.50 and ext e-2.50, with a fixed
        // server s1, role Ann at level 3 and fee type USD.
        return "{\"money\":\"" + money + "\",\"product_id\":\"" + product + "\",\"cporder\":\"cp-" + money
                + "\",\"server_id\":\"s1\",\"server_name\":\"North 1\",\"role\":\"Ann\",\"role_level\":\"3\","
                + "\"fee_type\":\"USD\",\"ext\":\"e-" + money + "\"}";
    }

    /** The intent the SDK started for a result, once it is started. */
    private Intent started() throws Exception {
        // The peek does not consume the request, so the loop can poll; the getNext after it
        // removes the request, so a second started() waits for a new one.
        idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    private int posts(String path) {
        return server.received(path).size();
    }

    /** A new account signs in and creates a role through J09; returns the offer dialog it shows, or null. */
    private Dialog roleOfNewUser(String role, boolean offered) throws Exception {
        // signIn's wait can match an older login, so the previous uid is kept to wait until the
        // new account's uid is stored.
        String was = UserPrefs.getUid(game);
        signIn();
        idleUntil(() -> !UserPrefs.getUid(game).equals(was));
        // Both counts are taken before J09 so that only the role's own messages and activity
        // request are checked.
        int asked = posts("api/third/get-activity"), n = told().size();
        js("J09", "{\"randRoleId\":\"" + role + "\",\"randRoleName\":\"Hero " + role + "\"}");
        idleUntil(() -> told().size() > n);
        // The first message after J09 must be a successful role update carrying the new uid and
        // the given role id and name.
        assertTrue(told().get(n).startsWith("onUpdateRole 0 {\"code\":\"1\",\"data\":{\"uid\":\""
                + UserPrefs.getUid(game) + "\",\"role_id\":\"" + role + "\",\"role_name\":\"Hero " + role));
        assertTrue(page().getLastEvaluatedJavascript().contains("A04"));
        idleUntil(() -> posts("api/third/get-activity") > asked);
        // When no offer is expected, there is no dialog to wait for; the settle below still lets
        // any late dialog appear so that its absence means something.
        if (offered) waitForDialog(ActivityDialog.class);
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is a showing ActivityDialog, so an offer dialog
        // left from an earlier call does not count.
        return d instanceof ActivityDialog && d.isShowing() ? d : null;
    }

    @Test
    public void roleShowsThePayOfferOncePerDay() throws Exception {
        server.offerIsPay = "1";
        // The server clock is fixed so the offer's remaining time is exact: the end time is 3600 s
        // later, shown as 1:00:00.
        server.clock = 1700000000L;
        server.offerEndTime = server.clock + 3600;
        startGame();
        OrderInfo offer = new OrderInfo();
        offer.put("money", "0.99");
        // The order set here is the one the offer's pay button pays, so check-order below receives
        // money 0.99.
        SdkController.setOrderInfo(offer);
        Dialog d = roleOfNewUser("7", true);
        assertEquals("1:00:00", ((TextView) d.findViewById(R.id.tv_time)).getText().toString());
        // Only the first role of a uid asks for the offer.
        int asked = posts("api/third/get-activity"), n = told().size();
        ZJManager.createRole(game, new ZJRoleInfo());
        idleUntil(() -> told().size() > n);
        settle();
        assertTrue(told().get(n).startsWith("onUpdateRole 0"));
        // No new get-activity request was sent for the second role of the same uid.
        assertEquals(asked, posts("api/third/get-activity"));
        // Closed: shut for the rest of the day, shown again the next day, and its button pays the offer.
        d.findViewById(R.id.btn_close).performClick();
        assertNull(roleOfNewUser("8", false));
        // 86400 s is one day; the end time moves with the clock so the countdown stays at one
        // hour.
        server.clock += 86400;
        server.offerEndTime += 86400;
        d = roleOfNewUser("9", true);
        d.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> posts("api/third/check-order") > 0);
        assertEquals("0.99", server.received("api/third/check-order").get(0).get("money"));
        // No offer: no dialog.
        server.offerIsPay = "0";
        assertNull(roleOfNewUser("10", false));
        // No answer from the server: the game and the page hear of the failure.
        SdkConfig.setBaseUrl2("http://127.0.0.1:1/");
        js("J09", "{\"randRoleId\":\"11\",\"randRoleName\":\"Hero\"}");
        assertEquals("onUpdateRole 1 null", waitFor("onUpdateRole 1"));
        // The page gets a failure answer for A04 with code "0"; the backslashes are there because
        // the payload is quoted inside the evaluated script.
        assertTrue(page().getLastEvaluatedJavascript().contains("{\\\"code\\\":\\\"0\\\",\\\"type\\\":\\\"A04\\\"}"));
    }

    private Intent googlePlay(String money, String product) throws Exception {
        OrderInfo o = new OrderInfo();
        o.put("money", money);
        o.put("product_id", product);
        o.put("fee_type", "USD");
        o.put("ext", "x-" + product);
        ZJManager.showPayUI(game, o);
        Intent buy = started();
        // The Play purchase intent carries product_id as sku and ext as extra_data.
        assertEquals(product, buy.getStringExtra("sku"));
        assertEquals("x-" + product, buy.getStringExtra("extra_data"));
        return buy;
    }

    private void deliverPurchase(Intent buy) {
        // A RESPONSE_CODE of 0 with purchase data and a signature is what the SDK treats as a
        // completed purchase.
        shadowOf(game).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + buy.getStringExtra("sku") + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
    }

    private void minute() throws Exception {
        // 61 s of looper time passes one minute, so a once-a-minute resend would have run by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
    }

    @Test
    public void googlePlayPaysAndReportsAKeptOrderUntilSuccess() throws Exception {
        server.googlePayKey = "play-key";
        startGame();
        signIn();
        deliverPurchase(googlePlay("4.99", "gem1"));
        waitFor("onPay 0");
        // The page is told of the Google Play payment through an A07 script with code "1".
        assertTrue(page().getLastEvaluatedJavascript().contains("\\\"code\\\":\\\"1\\\",\\\"type\\\":\\\"A07\\\""));
        Map<String, String> paid = server.received("api/callpay/googlePay").get(0);
        assertEquals("4.99", paid.get("orderAmount"));
        assertEquals("{\"productId\":\"gem1\"}", paid.get("purchaseData"));
        // The order id sent to the server is one the SDK generated, prefixed ZJ.
        assertTrue(paid.get("order").startsWith("ZJ"));
        minute();
        // A minute later there is still one post: an order the server accepted is not sent again.
        assertEquals(1, posts("api/callpay/googlePay"));
        // No purchase delivered: nothing paid.
        shadowOf(game).receiveResult(googlePlay("1.99", "gem2"), Activity.RESULT_CANCELED, new Intent());
        minute();
        assertEquals(1, posts("api/callpay/googlePay"));
        // The server does not answer: the order is kept and reported again a minute later.
        Intent buy = googlePlay("9.99", "gem3");
        SdkConfig.setBaseUrl2("http://127.0.0.1:1/");
        // The purchase completes while the server is unreachable, so the report fails with "onPay
        // 1" and the order is kept.
        deliverPurchase(buy);
        waitFor("onPay 1");
        SdkConfig.setBaseUrl2(server.baseUrl());
        minute();
        idleUntil(() -> posts("api/callpay/googlePay") > 1);
        // After the URL is restored, the minute's resend posts the kept 9.99 order, and the game
        // is then told "onPay 0".
        assertEquals("9.99", server.received("api/callpay/googlePay").get(1).get("orderAmount"));
        idleUntil(() -> told().get(told().size() - 1).equals("onPay 0"));
        assertEquals("onPay 0", told().get(told().size() - 1));
        minute();
        // Once accepted, the kept order is not resent, so the count stays at 2.
        assertEquals(2, posts("api/callpay/googlePay"));
        // A failed purchase (a non-zero RESPONSE_CODE, no purchase data) is reported and refused: not paid.
        int n = told().size();
        shadowOf(game).receiveResult(googlePlay("2.99", "gem4"), Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        idleUntil(() -> told().size() > n);
        assertEquals("onPay 1", told().get(n));
        // The failed purchase is reported to the page with code 1007.
        assertTrue(page().getLastEvaluatedJavascript().contains("\\\"code\\\":\\\"1007\\\""));
    }

    @Test
    public void webPayPageShowsTheSignedOrder() throws Exception {
        server.checkOrderDefault = 0;
        startGame();
        signIn();
        // The second product id has non-ASCII characters plus +, & and =, to check that it is
        // encoded in the URL; lengths 5 and 8 give money 5.99 and 8.99.
        for (String product : new String[]{"gem 2", "\u5b9d\u77f3+1&x=y"}) {
            js("J07", order(product.length() + ".99", product));
            WebDialog d = waitForDialog(WebDialog.class);
            String url = shadowOf((WebView) d.findViewById(R.id.wv_content)).getLastLoadedUrl();
            Uri u = Uri.parse(url);
            assertEquals("/api/showWeb", u.getPath());
            // getQueryParameter decodes, so equality shows the product id survived the round trip
            // through the query string.
            assertEquals(product, u.getQueryParameter("product_id"));
            assertEquals("web", u.getQueryParameter("trade_type"));
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Fetches the page the dialog would show straight from the server; the \A delimiter
            // reads the whole body as one token.
            String html = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // The HTML escapes & as &amp;, so the expected text applies the same replacement.
            assertTrue(html, html.contains("Order for " + product.replace("&", "&amp;") + ", money " + product.length() + ".99, uid 1000"));
            d.dismiss();
        }
        // Web pay with J07 posts nothing to api/pay/preloaded.
        assertEquals(0, posts("api/pay/preloaded"));
    }

    @Test
    public void payPalPaysTheServersOrder() throws Exception {
        server.paypalClientId = "pp-client";
        startGame();
        signIn();
        js("J52", order("2.50", "gem3"));
        Intent pay = started();
        // J52 with a configured PayPal client id starts PayPal's PaymentActivity.
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        shadowOf(game).receiveResult(pay, Activity.RESULT_OK, new Intent()
                .putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("PAY-1", "approved")));
        waitFor("onPay 0");
        Map<String, String> paid = server.received("api/callpay/paypalPay").get(0);
        assertEquals("2.50", paid.get("orderAmount"));
        assertTrue(paid.get("order").startsWith("ZJ"));
        // The confirmation's payment id is forwarded inside purchaseData.
        assertTrue(paid.get("purchaseData").contains("PAY-1"));
        // Cancelled: nothing reported.
        js("J52", order("7.00", "gem4"));
        shadowOf(game).receiveResult(started(), Activity.RESULT_CANCELED, new Intent());
        settle();
        assertEquals(1, posts("api/callpay/paypalPay"));
        // A cancelled PayPal payment reports nothing to the server and sends no onPay to the game.
        assertEquals(1, told().stream().filter(m -> m.startsWith("onPay")).count());
    }

    @Test
    public void payRefusedWhenLoggedOutOrWithoutKeys() throws Exception {
        startGame();
        js("J07", order("1.99", "g"));
        js("J52", order("1.99", "g"));
        ZJManager.showPayUI(game, new OrderInfo());
        settle();
        // While logged out, J07, J52 and showPayUI send neither check-order nor preloaded
        // requests.
        assertEquals(0, posts("api/third/check-order") + posts("api/pay/preloaded"));
        signIn();
        js("J51", order("1.99", "g"));
        // Without a Google Play key from the server, J51 only shows a fixed toast.
        idleUntil(() -> "\u8c37\u6b4c\u652f\u4ed8\u53c2\u6570\u672a\u6dfb\u52a0".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("\u8c37\u6b4c\u652f\u4ed8\u53c2\u6570\u672a\u6dfb\u52a0", ShadowToast.getTextOfLatestToast());
        js("J52", order("1.99", "g"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Paypal"));
        assertEquals("Paypal\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u914d\u7f6e\u4e86", ShadowToast.getTextOfLatestToast());
        // Neither refused call started an activity.
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        // The two refused logged-in calls leave exactly two posts to api/pay/preloaded.
        assertEquals(2, posts("api/pay/preloaded"));
    }
}
