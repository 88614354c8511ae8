/*
 * Robolectric tests for the SDK's login flows against the test server: account and guest login,
 * registration checks, Facebook and Google sign-in, binding, notices, logout and token refresh.
 * Each test drives the example game's dialogs by clicking their views, feeds sign-in activity
 * results back through result, and reads what the game was told through told(). Helpers take n =
 * told().size() before an action and then wait with after(n, prefix), so only messages caused by
 * that action count. This order matters because earlier logins leave matching messages in the log.
 */
package com.zj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.zj.net.ApiClient;
import com.zj.net.JsonCallback;
import com.zj.net.RequestParams;
import com.zj.ui.BindAccountDialog;
import com.zj.ui.LoginDialog;
import com.zj.ui.RegisterDialog;
import com.zj.ui.notice.NoticeDialog;
import com.zj.utils.RandomUtils;
import com.zj.utils.SdkConfig;
import com.zj.web.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class LoginJobsTest extends SdkTestCase {

    /**
     * Precondition: the id must belong to an EditText in the dialog, or the cast fails.
     */
    private static EditText field(Dialog d, int id) {
        return (EditText) d.findViewById(id);
    }

    /**
     * Both fields are always overwritten, so passing "" clears a field for the empty-input checks.
     */
    private static void fill(Dialog d, String user, String password) {
        field(d, R.id.et_user_name).setText(user);
        field(d, R.id.et_user_password).setText(password);
    }

    private String str(int id) {
        return game.getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a message starting with prefix told after the first n. */
    private static String after(int n, String prefix) throws Exception {
        // idleUntil gives up after about 10 s without failing, so the next line turns a timeout
        // into a failure whose message is the prefix.
        idleUntil(() -> find(n, prefix) != null);
        assertTrue(prefix, find(n, prefix) != null);
        // Returns the first match after n, not the latest, so an earlier "onLogin 0" before index
        // n is never returned.
        return find(n, prefix);
    }

    private static String find(int n, String prefix) {
        // The sublist starts at n; callers take n from told().size() before acting, and the log
        // only grows, so n stays within range.
        for (String msg : told().subList(n, told().size())) if (msg.startsWith(prefix)) return msg;
        return null;
    }

    private void result(int code, Intent data) {
        // getNextStartedActivityForResult removes the pending request it returns, so each result
        // call answers exactly one started sign-in; if none was started, the .intent access
        // throws.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, code, data);
    }

    private static Intent user(String id) {
        // For example, user("g1") gives id g1, token t-g1 and name Ng1, as a Google or Facebook
        // sign-in result.
        return new Intent().putExtra("id", id).putExtra("token", "t-" + id).putExtra("name", "N" + id);
    }

    /** Picks item (or none: -1) of the latest AlertDialog and presses its positive button. */
    private static AlertDialog press(int item) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A negative item skips the list click, for dialogs that only need their positive button.
        if (item >= 0) shadowOf(d).clickOnItem(item);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click only posts work, so the main looper is idled to let the SDK react before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** Whether a LoadingDialog's dialog still shows once the answers in flight have landed. */
    private static boolean loadingShows() throws Exception {
        // Waits first so a failure or success answer still in flight can dismiss the loading
        // dialog before the check.
        settle();
        // A loading dialog is recognised by containing a tipTextView view, not by its class.
        return ShadowDialog.getShownDialogs().stream().anyMatch(x -> x.isShowing() && x.findViewById(R.id.tipTextView) != null);
    }

    private LoginDialog loginDialog() throws Exception {
        ZJManager.showLoginUI(game);
        // showLoginUI may show other dialogs first, so this waits until a LoginDialog is the
        // latest and showing.
        return waitForDialog(LoginDialog.class);
    }

    /** Logs in through the login dialog's Google button as Google user id; returns the uid. */
    private String googleLogin(String id) throws Exception {
        // The log length is taken before the click so only the login this call causes is matched.
        int n = told().size();
        loginDialog().findViewById(R.id.btn_google_login).performClick();
        result(Activity.RESULT_OK, user(id));
        // substring(10) drops the "onLogin 0 " prefix (7 + 1 + 1 + 1 characters), leaving the JSON
        // the game was given.
        return new JSONObject(after(n, "onLogin 0").substring(10)).getString("uid");
    }

    private void role(String name) throws Exception {
        int n = told().size();
        ZJRoleInfo info = new ZJRoleInfo();
        // role_id and role_name are both set to name, so role("G") creates a role with id G and
        // name G.
        info.put("role_id", name);
        info.put("role_name", name);
        ZJManager.createRole(game, info);
        after(n, "onUpdateRole");
    }

    private String newUser() throws Exception {
        int n = told().size();
        String user = signIn();
        // signIn's own wait may match an older "onLogin 0", so this waits again for one logged
        // after n.
        after(n, "onLogin 0");
        return user;
    }

    /** Binds user to Google id through the bind dialog and waits for the server's answer. */
    private void bind(String user, String id) throws Exception {
        ZJManager.showBindUI(game);
        BindAccountDialog d = waitForDialog(BindAccountDialog.class);
        // "secret1" is the password signIn gives every account, so the user must have been created
        // by signIn or newUser.
        fill(d, user, "secret1");
        d.findViewById(R.id.btn_bind_select).performClick();
        // Picks the second entry of the bind-type list, which is followed by a sign-in activity
        // that result answers with Google id.
        AlertDialog choice = press(1);
        result(Activity.RESULT_OK, user(id));
        d.findViewById(R.id.btn_submit).performClick();
        // The wait ends when either a new AlertDialog replaces choice (the server asks a follow-up
        // question) or a "Bound" toast shows.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != choice || toast().startsWith("Bound"));
    }

    @Test
    public void accountLoginChecksFieldsAndKeepsTheAccount() throws Exception {
        // Fixes ANDROID_ID so the device_id the SDK sends can be compared with a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        startGame();
        String user = newUser();
        LoginDialog d = loginDialog();
        assertEquals(Gravity.BOTTOM, d.getWindow().getAttributes().gravity);
        // Requests already sent are counted so the empty-field attempts below can be shown to send
        // nothing.
        int sent = server.received("api/oauth/token").size();
        fill(d, user, "");
        d.findViewById(R.id.btn_login).performClick();
        assertEquals(str(R.string.login_password), toast());
        fill(d, "", "secret1");
        d.findViewById(R.id.btn_login).performClick();
        assertEquals(str(R.string.login_account), toast());
        assertEquals(sent, server.received("api/oauth/token").size());

        // The first click of the password-state icon sets the password variation, and the second
        // sets the input type back to plain TYPE_CLASS_TEXT.
        d.findViewById(R.id.iv_password_state).performClick();
        assertTrue((field(d, R.id.et_user_password).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0);
        d.findViewById(R.id.iv_password_state).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, field(d, R.id.et_user_password).getInputType());

        // n is taken once for both attempts; after(n, "onLogin 0") still finds only the success,
        // because the failure logs "onLogin 1".
        int n = told().size();
        fill(d, user, "wrong1");
        d.findViewById(R.id.btn_login).performClick();
        after(n, "onLogin 1");
        assertFalse(loadingShows());
        fill(d, user, "secret1");
        d.findViewById(R.id.btn_login).performClick();
        JSONObject token = new JSONObject(after(n, "onLogin 0").substring(10));
        assertFalse(loadingShows());
        // The device id stays the same though each account login clears the stored one.
        String device = server.received("api/home/init").get(0).get("device_id");
        assertEquals("a1b2c3d4e5f60718", device);
        assertTrue(server.received("api/oauth/token").stream().allMatch(m -> device.equals(m.get("device_id"))));
        // The access token from the login message must be the same one ZJManager now reports.
        assertEquals(ZJManager.getToken(game), token.getString("access_token"));
        assertTrue(token.getString("uid").matches("\\d+"));
        // The page is also told of the login, through a script naming A02.
        assertTrue(page().getLastEvaluatedJavascript().contains("A02"));

        d = loginDialog();
        fill(d, "", "");
        // With both fields empty, the drop-down lists the saved accounts; picking item 0 must
        // refill the name and the saved password.
        d.findViewById(R.id.iv_down).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals(user, field(d, R.id.et_user_name).getText().toString());
        assertEquals("secret1", field(d, R.id.et_user_password).getText().toString());
    }

    @Test
    public void guestLoginRegistersAnAccountThatLogsIn() throws Exception {
        startGame();
        LoginDialog d = loginDialog();
        d.findViewById(R.id.btn_anonymity_login).performClick();
        // The guest button fills the fields asynchronously, after the register request is
        // answered, so the test waits for a password to appear.
        idleUntil(() -> field(d, R.id.et_user_password).length() > 0);
        // The filled name and password must be exactly the ones sent to api/user/register.
        assertEquals(server.received("api/user/register").get(0).get("user"), field(d, R.id.et_user_name).getText().toString());
        assertEquals(server.received("api/user/register").get(0).get("password"), field(d, R.id.et_user_password).getText().toString());
        d.findViewById(R.id.btn_login).performClick();
        waitFor("onLogin 0");
        // randomAlphaNum yields only lowercase letters and digits, for both short and long
        // lengths.
        assertTrue(RandomUtils.randomAlphaNum(4).matches("[a-z0-9]{4}"));
        assertTrue(RandomUtils.randomAlphaNum(2000).matches("[a-z0-9]{2000}"));
    }

    @Test
    public void failedRequestsEndTheLogin() throws Exception {
        startGame();
        LoginDialog d = loginDialog();
        // Port 1 on localhost refuses connections, so every later API request fails.
        SdkConfig.setBaseUrl2("http://127.0.0.1:1/");
        int n = told().size();
        fill(d, "player1", "secret1");
        d.findViewById(R.id.btn_login).performClick();
        after(n, "onLogin 1");
        assertFalse(loadingShows());
        n = told().size();
        d.findViewById(R.id.btn_fb_login).performClick();
        result(Activity.RESULT_OK, user("f1"));
        after(n, "onLogin 1");
        assertFalse(loadingShows());

        // A body that is not JSON, such as an error page, is a failure too.
        String[] failed = new String[1];
        // Requests a page from the test server that returns HTML, to test the failure path for a
        // non-JSON body.
        ApiClient.request(server.baseUrl() + "game.html", false, new RequestParams(), new JsonCallback(game, false) {
            @Override
            public void onSuccessData(JSONObject response) {
            }

            @Override
            public void onFailure(Exception error, String msg) {
                // The array is a mutable holder the anonymous callback can write to.
                failed[0] = msg;
            }
        });
        idleUntil(() -> failed[0] != null);
        // The failure message carries the raw body, here starting with <html>.
        assertTrue(failed[0], failed[0].startsWith("<html>"));
    }

    @Test
    public void registerChecksTheNameAndLogsIn() throws Exception {
        startGame();
        String user = signIn();
        // The register flow logs in at once, so the login message already carries an access token.
        assertTrue(toldLast("onLogin 0").contains("access_token"));
        ZJManager.showRegisterUI(game);
        RegisterDialog d = waitForDialog(RegisterDialog.class);
        // Both names, one too short and one containing |, are rejected on the device with the same
        // toast.
        for (String bad : new String[]{"abc", "play|er1"}) {
            fill(d, bad, "secret1");
            d.findViewById(R.id.btn_submit).performClick();
            assertEquals(bad, str(R.string.register_account_failed), toast());
        }
        fill(d, "player2", "12");
        d.findViewById(R.id.btn_submit).performClick();
        assertEquals(str(R.string.register_password_failed), toast());
        // Only signIn's request reached the server; the three rejected attempts sent nothing.
        assertEquals(1, server.received("api/user/register").size());
        fill(d, user, "secret1");
        d.findViewById(R.id.btn_submit).performClick();
        // A name that is already used passes the local checks and is refused by the server, whose
        // message is shown as a toast.
        idleUntil(() -> toast().contains("taken"));
        assertEquals("the user name " + user + " is taken", toast());
    }

    @Test
    public void facebookLoginAndGoogleWithoutClientId() throws Exception {
        startGame();
        LoginDialog d = loginDialog();
        // No googleWebClientId is configured on the server in this test, so the Google button only
        // shows a fixed toast and starts no activity.
        d.findViewById(R.id.btn_google_login).performClick();
        assertEquals("\u540e\u53f0\u672a\u914d\u7f6e\u7684GoogleWebClientId", toast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        d.findViewById(R.id.btn_fb_login).performClick();
        // A cancelled Facebook sign-in ends with no onLogin message at all, neither success nor
        // failure.
        result(Activity.RESULT_CANCELED, new Intent());
        assertNull(toldLast("onLogin"));
        d.findViewById(R.id.btn_fb_login).performClick();
        result(Activity.RESULT_OK, user("f1"));
        waitFor("onLogin 0");
        assertFalse(loadingShows());
        // Only the successful Facebook sign-in reaches check-auth2-user, with type fb and the
        // Facebook id as openid.
        assertEquals(1, server.received("api/user/check-auth2-user").size());
        assertEquals("fb", server.received("api/user/check-auth2-user").get(0).get("type"));
        assertEquals("f1", server.received("api/user/check-auth2-user").get(0).get("openid"));
    }

    @Test
    public void googleLoginAndFailedSignIn() throws Exception {
        server.googleWebClientId = "web-client";
        startGame();
        LoginDialog d = loginDialog();
        d.findViewById(R.id.btn_google_login).performClick();
        // A result with no account extras counts as a failed Google sign-in, reported by a toast.
        result(Activity.RESULT_OK, new Intent());
        assertTrue(toast().startsWith("\u8c37\u6b4c\u767b\u5f55\u5931\u8d25"));
        googleLogin("g1");
        // The failed sign-in sent nothing, so only googleLogin's request reached check-auth2-user,
        // with type gg.
        assertEquals(1, server.received("api/user/check-auth2-user").size());
        assertEquals("gg", server.received("api/user/check-auth2-user").get(0).get("type"));
    }

    @Test
    public void bindByRegType() throws Exception {
        server.googleWebClientId = "web-client";
        startGame();
        String b = newUser();
        // Binding a fresh account to an unused Google id succeeds directly, with a "Bound to"
        // toast.
        bind(b, "g0");
        assertEquals("Bound to " + b, toast());

        String g = googleLogin("g1");
        role("G");
        // g1 already belongs to uid g, which has role G, so the server asks a follow-up that
        // press(-1) confirms without picking an item.
        bind(b, "g1");
        press(-1);
        idleUntil(() -> server.received("api/user/post-second-bind").size() == 1);
        // The confirmed second bind is posted for the Google account's uid g.
        assertEquals(g, server.received("api/user/post-second-bind").get(0).get("uid"));

        String c = newUser();
        role("C");
        bind(c, "g1");
        // Here the follow-up has a list; choosing item 1 completes with a toast starting "Bound to
        // gg".
        press(1);
        idleUntil(() -> toast().startsWith("Bound to gg"));
        assertEquals(g, server.received("api/user/post-second-bind").get(1).get("uid"));
    }

    @Test
    public void noticeBeforeOrAfterLogin() throws Exception {
        // A null show type makes the test server give an error answer to the notice request.
        server.noticeShowType = null;
        server.noticeText = "Maintenance";
        startGame();
        // settle sleeps in real time but does not advance the looper clock, so the retry scheduled
        // a second later cannot run yet.
        for (int i = 0; i < 5; i++) settle();
        // An error answer is asked again a second later, not at once.
        assertEquals(1, server.received("api/third/get-notice").size());
        server.noticeShowType = "1";
        // Advancing the looper clock by one second lets the delayed notice request run, now with
        // show type "1".
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        idleUntil(() -> server.received("api/third/get-notice").size() == 2);
        settle();
        String user = signIn();
        ZJManager.showLoginUI(game);
        // With show type "1", showing the login UI first shows the notice, and no LoginDialog is
        // shown yet.
        NoticeDialog notice = waitForDialog(NoticeDialog.class);
        assertEquals("Maintenance", ((TextView) notice.findViewById(R.id.tv_notice)).getText().toString());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof LoginDialog));
        notice.findViewById(R.id.btn_close).performClick();
        // Closing the notice opens the login dialog, and logging in then shows no further notice.
        LoginDialog d = waitForDialog(LoginDialog.class);
        int n = told().size();
        fill(d, user, "secret1");
        d.findViewById(R.id.btn_login).performClick();
        after(n, "onLogin 0");
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof NoticeDialog));

        // With show type "2", the notice appears after the login instead of before it.
        server.noticeShowType = "2";
        ZJManager.logout(game);
        d = waitForDialog(LoginDialog.class);
        n = told().size();
        fill(d, user, "secret1");
        d.findViewById(R.id.btn_login).performClick();
        after(n, "onLogin 0");
        waitForDialog(NoticeDialog.class);
    }

    @Test
    public void logoutClearsTheUserAndShowsLogin() throws Exception {
        startGame();
        signIn();
        ZJManager.logout(game);
        waitFor("onLogout 0");
        // After logout the token is the empty string, not null.
        assertEquals("", ZJManager.getToken(game));
        waitForDialog(LoginDialog.class);
        // The page is told of the logout through a script naming A03.
        assertTrue(page().getLastEvaluatedJavascript().contains("A03"));

        String user = newUser();
        ((BridgeWebView.JsInterface) page().getJavascriptInterface("ZJBridge"))
                .callHandler("JsHandlerApp", "{\"handler\":\"J03\"}", "cb1");
        idleUntil(() -> ZJManager.getToken(game).isEmpty());
        // Two "onLogout 0" messages: one from ZJManager.logout and one from the J03 page call.
        assertEquals(2, told().stream().filter(m -> m.equals("onLogout 0")).count());
        LoginDialog d = waitForDialog(LoginDialog.class);
        int n = told().size();
        fill(d, user, "secret1");
        d.findViewById(R.id.btn_login).performClick();
        after(n, "onLogin 0");
        settle();
        // After a successful login, no LoginDialog remains showing once the answers in flight have
        // landed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof LoginDialog && x.isShowing()));
    }

    @Test
    public void expiredTokenIsRefreshedOrLogsOut() throws Exception {
        startGame();
        signIn();
        String old = ZJManager.getToken(game);
        // Moves the server clock 7300 s past the current time; the test relies on this putting the
        // current token past its expiry.
        server.clock = System.currentTimeMillis() / 1000 + 7300;
        int n = told().size();
        // Creating a role makes the SDK notice the expiry and refresh the token, which logs a new
        // "onLogin 0" with the new token.
        role("R");
        String refreshed = after(n, "onLogin 0");
        assertTrue(refreshed.contains(ZJManager.getToken(game)));
        assertTrue(!old.equals(ZJManager.getToken(game)));

        // Without a refresh token, the next expiry cannot be refreshed, so creating the role ends
        // in logout and the login dialog.
        game.getSharedPreferences("user_info", 0).edit().remove("refresh_token").commit();
        server.clock += 7300;
        role("R");
        waitFor("onLogout 0");
        assertEquals("", ZJManager.getToken(game));
        waitForDialog(LoginDialog.class);
    }
}
