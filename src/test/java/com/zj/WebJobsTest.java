/*
 * Starts the example game activity against the test server given in the server extra, then drives
 * it the way the page and the player would. Bridge messages are posted straight into the page's
 * JavaScript interface, and dialogs and the float button are read through Robolectric shadows. The
 * SDK's answers are read back from the last script evaluated in the page. Work posted to the main
 * looper runs only when a helper idles it, so each step that starts work is followed by an idle or
 * a wait before asserting. Game lets the exit and back-key tests see the activity finish without
 * the JVM ending.
 */
package com.zj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zj.example.ExampleGameActivity;
import com.zj.ui.LoginDialog;
import com.zj.ui.RegisterDialog;
import com.zj.ui.WebDialog;
import com.zj.utils.SdkConfig;
import com.zj.utils.SdkController;
import com.zj.web.jsbridge.BridgeWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** The web activity's start, bridge, web dialogs, float button, exit and back key. */
public class WebJobsTest extends SdkTestCase {
    /**
     * Numbers the bridge callback ids so that each message in a test gets its own.
     */
    private int calls;

    /** The game, whose finish() throws so that exit() never reaches System.exit (it would end the JVM). */
    public static class Game extends ExampleGameActivity {
        @Override
        public void finish() {
            super.finish();
            // Thrown after super.finish(), so isFinishing() is already true when the test catches
            // it.
            throw new IllegalStateException("finish");
        }
    }

    private void open(Class<? extends ExampleGameActivity> type, String server) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("server", server);
        // setup() takes the activity through create, start, resume and visible before the test
        // goes on.
        game = Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page sends a bridge message; returns its callback id. */
    private String js(String json) {
        String id = "cb" + (++calls);
        ((BridgeWebView.JsInterface) page().getJavascriptInterface("ZJBridge")).callHandler("JsHandlerApp", json, id);
        // Runs whatever the handler posted to the main looper before the id is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    /** The last script sent to the page, without JSON escapes. */
    private String last() {
        // Replies are JSON inside a script string, so escaped quotes such as \"code\" become plain
        // "code" for matching. With nothing evaluated yet, this is the string null.
        return String.valueOf(page().getLastEvaluatedJavascript()).replace("\\", "");
    }

    private String answer(final String id) throws Exception {
        // Quoting the id keeps cb1 from matching a reply for cb12.
        idleUntil(() -> last().contains("\"" + id + "\""));
        return last();
    }

    private static String urlOf(Dialog d) {
        return shadowOf((WebView) d.findViewById(R.id.wv_content)).getLastLoadedUrl();
    }

    private View floatButton() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Assumes the float button is the last view added to the activity's content frame.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void startLoadsThePageAndInits() throws Exception {
        startGame();
        assertEquals(server.baseUrl() + "game.html", page().getLastLoadedUrl());
        assertTrue(toldLast("onInitSDK").startsWith("onInitSDK 0 {\"code\":\"1\""));
        assertTrue(last(), last().contains("AppHandlerJs(\"{\"code\":\"1\",\"data\":{\"app_id\":\"com.zj.example\""));
        assertTrue(last().contains("\"type\":\"A01\""));
    }

    @Test
    public void theCpuWakeLockEndsWithTheGame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class).putExtra("server", server.baseUrl());
        ActivityController<ExampleGameActivity> c = Robolectric.buildActivity(ExampleGameActivity.class, intent).create();
        // The lock is taken as the activity is created, and destroy must release it.
        PowerManager.WakeLock cpu = ShadowPowerManager.getLatestWakeLock();
        assertTrue(cpu.isHeld());
        c.start().resume().pause().stop().destroy();
        assertFalse(cpu.isHeld());
    }

    @Test
    public void pageAlertsAndPromptsAnswerTheScript() throws Exception {
        startGame();
        WebView view = game.findViewById(R.id.bwv);
        WebChromeClient chrome = page().getWebChromeClient();
        // The receiver is empty because only the result's own state is checked.
        JsPromptResult prompt = new JsPromptResult(r -> { });
        chrome.onJsPrompt(view, "game.html", "Name?", "Ann", prompt);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt dialog's view is the text field, prefilled with the page's default value.
        EditText input = (EditText) shadowOf(d).getView();
        assertEquals("Ann", input.getText().toString());
        input.setText("Bob");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work the click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.getResult());
        assertEquals("Bob", prompt.getStringResult());
        // The back key cancels a confirm.
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(view, "game.html", "Sure?", confirm);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
    }

    @Test
    public void initWithoutServerTellsThePageAndRetries() throws Exception {
        // Port 1 on the loopback address leaves init with no server to reach.
        open(ExampleGameActivity.class, "http://127.0.0.1:1/");
        assertEquals("onInitSDK 1 null", waitFor("onInitSDK"));
        // The game hears onInitSDK 1 null, the page gets code 0, and the game keeps running.
        assertTrue(last(), last().contains("{\"code\":\"0\",\"type\":\"A01\"}"));
        assertFalse(game.isFinishing());
        SdkConfig.setBaseUrl2(server.baseUrl());
        // Pointing the second base URL at the test server and advancing the main looper three
        // seconds is enough for the retry to run and succeed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(waitFor("onInitSDK 0").contains("com.zj.example"));
    }

    @Test
    public void bridgeMessagesReachTheSdk() throws Exception {
        startGame();
        js("{\"handler\":\"J04\",\"params\":{\"action\":\"api/home/protocol\",\"data\":{\"version\":\"2\",\"x\":\"y\"},\"screen\":1}}");
        // J04 opens a web dialog at the action plus its data as a query string: api/home/protocol
        // with version=2 and x=y gives api/home/protocol?version=2&x=y.
        assertEquals(server.baseUrl() + "api/home/protocol?version=2&x=y", urlOf(waitForDialog(WebDialog.class)));
        js("{\"handler\":\"J04\",\"params\":{\"action\":\"api/home/contact-service?language=3\",\"data\":{\"a\":\"b\"},\"screen\":2}}");
        // When the action already has a query, the data is appended with & instead of ?.
        assertEquals(server.baseUrl() + "api/home/contact-service?language=3&a=b", urlOf(waitForDialog(WebDialog.class)));

        String reg = "{\"handler\":\"J05\",\"params\":{\"action\":\"api/user/register\",\"data\":{\"user\":\"bob7\",\"password\":\"pw7\"}";
        // J05 registers the user; a fresh name answers code 1 with that name.
        assertTrue(answer(js(reg + "}}")).contains("{\"code\":\"1\",\"data\":{\"user\":\"bob7\"}}"));
        int toasts = ShadowToast.shownToastCount();
        // The same name again answers 1005 and, with dialog set, shows no toast.
        assertTrue(answer(js(reg + ",\"dialog\":\"1\"}}")).contains("\"code\":\"1005\",\"error\":\"the user name bob7 is taken\""));
        assertEquals(toasts, ShadowToast.shownToastCount());

        signIn();
        String token = ZJManager.getToken(game);
        assertTrue(token.length() > 10);
        // J11 answers with the signed-in token under type A08.
        assertTrue(answer(js("{\"handler\":\"J11\"}")).contains("{\"token\":\"" + token + "\",\"type\":\"A08\",\"code\":\"1\"}"));

        js("{\"handler\":\"J06\",\"params\":{}}");
        waitForDialog(LoginDialog.class);
        js("{\"handler\":\"J08\",\"params\":{}}");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) floatButton().getLayoutParams();
        // J08 places the float button at the top right, 180 from the top.
        assertEquals(Gravity.TOP | Gravity.RIGHT, lp.gravity);
        assertEquals(180, lp.topMargin);
        assertFalse(game.isFinishing());
        js("{\"handler\":\"J01\",\"params\":{}}");
        // Only J01 ends the game; every other handler above leaves it running.
        assertTrue(game.isFinishing());
    }

    @Test
    public void badBridgeMessagesChangeNothing() throws Exception {
        startGame();
        String before = last();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Non-JSON text, a message with no handler, an unknown handler and a J04 without an action
        // must each be dropped: no new dialog, no reply and no finish.
        js("not json");
        js("{\"params\":{}}");
        js("{\"handler\":\"J99\",\"params\":{}}");
        js("{\"handler\":\"J04\",\"params\":{\"screen\":1}}");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(before, last());
        assertFalse(game.isFinishing());
    }

    @Test
    public void webDialogs() throws Exception {
        startGame();
        SdkController.openUserCenter(game);
        // Without a sign-in, opening the user centre only shows the login_first toast.
        assertEquals(game.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        signIn();
        SdkController.openUserCenter(game);
        String url = urlOf(waitForDialog(WebDialog.class));
        assertTrue(url, url.startsWith(server.baseUrl() + "api/home/user-center?app_id=com.zj.example&"));
        InputStream in = new URL(url).openStream();
        // Using \A as the delimiter reads the whole stream as one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html, html.contains("<h1>User centre</h1>"));
        // The server saw the device as brand and model joined by a space.
        assertEquals(Build.BRAND + " " + Build.MODEL, server.received("api/home/user-center").get(0).get("model"));

        SdkController.openContactService(game);
        // The contact page carries language=100 and nothing else.
        assertEquals(server.baseUrl() + "api/home/contact-service?language=100", urlOf(waitForDialog(WebDialog.class)));
        ZJManager.showLoginUI(game);
        waitForDialog(LoginDialog.class).findViewById(R.id.tv_find_password).performClick();
        // The login dialog's forgot-password link opens this page with the package name and
        // version 2.
        assertEquals(server.baseUrl() + "api/home/forgot-password?packageName=com.zj&language=100&version=2",
                urlOf(waitForDialog(WebDialog.class)));
        ZJManager.showRegisterUI(game);
        waitForDialog(RegisterDialog.class).findViewById(R.id.tv_agreement).performClick();
        // The register dialog's agreement link opens the protocol page.
        assertEquals(server.baseUrl() + "api/home/protocol?language=100&version=2", urlOf(waitForDialog(WebDialog.class)));
    }

    @Test
    public void floatButtonShowsHidesAndOpensTheUserCentre() throws Exception {
        startGame();
        ZJManager.showFloatView(game, 20, 100);
        View button = floatButton();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Explicit coordinates pin the button to the top left at those margins, unlike J08's
        // top-right placement.
        assertEquals(Gravity.TOP | Gravity.LEFT, lp.gravity);
        assertEquals(20, lp.leftMargin);
        assertEquals(100, lp.topMargin);
        SdkController.hideFloatWindow();
        assertEquals(View.GONE, button.getVisibility());
        ZJManager.showFloatView(game, 20, 100);
        // Showing it again reuses the same view and only makes it visible.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Without a sign-in, clicking the button only shows the login_first toast.
        assertEquals(game.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDialog() throws Exception {
        startGame();
        SdkController.showExitDialog(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel only dismisses the dialog: no finish, no onExit and no process kill.
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertNull(toldLast("onExit"));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        SdkController.showExitDialog(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirm tells the game onExit 0 and kills the process.
        assertEquals("onExit 0", toldLast("onExit"));
        // Robolectric's Process.killProcess only records the kill.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyGoesBackElseNeedsTwoPresses() throws Exception {
        open(Game.class, server.baseUrl());
        waitFor("onInitSDK");
        // Two history entries give the page somewhere to go back to.
        page().pushEntryToHistory(server.baseUrl() + "game.html");
        page().pushEntryToHistory(server.baseUrl() + "api/home/protocol");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        int toasts = ShadowToast.shownToastCount();
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The first press goes back in the page and shows no toast.
        assertEquals(1, page().getGoBackInvocations());
        assertEquals(toasts, ShadowToast.shownToastCount());

        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The next press shows a toast instead of going back or finishing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(game.isFinishing());
        try {
            // A second press right after the toast calls finish(), which Game turns into the
            // exception.
            game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("a second press within 2 s ends the game");
        } catch (IllegalStateException e) {
            assertTrue(game.isFinishing());
        }
    }
}
