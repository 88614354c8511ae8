/*
 * Gives each test a new server and a cleared SDK, and offers waiting helpers built on the main
 * looper that Robolectric runs only when told. startServer resets the listed classes' static
 * fields and starts the server before each test. startGame must run before any helper that uses
 * game or page. The helpers poll: they run due main-looper work, sleep briefly so network answers
 * from other threads can arrive, and read dialogs and the ExampleGame log until a condition holds.
 */
package com.zj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.zj.example.ExampleGameActivity;
import com.zj.ui.RegisterDialog;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the example game against a fresh stand-in server; the SDK's static state is cleared first,
 * as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * Created anew before every test, so recorded requests and settings never carry over between
     * tests.
     */
    protected GameServer server;
    /**
     * Null until startGame runs.
     */
    protected ExampleGameActivity game;

    @Before
    public void startServer() throws Exception {
        // Static state outlives a test inside one JVM, so these classes are reset before each
        // test.
        for (String name : new String[]{"com.zj.ZJManager", "com.zj.utils.SdkConfig", "com.zj.utils.SdkController",
                "com.zj.net.ApiService", "com.zj.utils.payutils.PayUtils", "com.zj.utils.payutils.PayPalHandler",
                "com.zj.utils.db.OrderStore", "com.zj.utils.db.AccountStore", "com.zj.Listener.ZJSDKCallback",
                "com.zj.utils.analytics.AppsFlyerTracker"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Final and instance fields are skipped; setting a static final field through
                // reflection throws even after setAccessible.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                // Only boolean and int fields get zero values; every other field is set to null,
                // so the listed classes must hold no static non-final fields of other primitive
                // types, since set(null, null) on one throws.
                f.set(null, f.getType() == boolean.class ? Boolean.FALSE : f.getType() == int.class ? (Object) 0 : null);
            }
        }
        // The server is keyed with the example game's app key, so the game's signed requests
        // match.
        server = new GameServer(ExampleGameActivity.APP_KEY);
        // Started before any test body, so startGame can point the game at baseUrl at once.
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the example game and waits for its init to be answered. */
    protected ExampleGameActivity startGame() throws Exception {
        // The "server" extra hands the test server's base URL to the example game.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                .putExtra("server", server.baseUrl());
        // setup() takes the activity through create, start and resume, as an app launch would.
        game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        // Init is answered asynchronously; tests must not act before the game is told onInitSDK.
        waitFor("onInitSDK");
        return game;
    }

    /** Lets the main looper run the SDK's answers until the condition holds (at most 10 s). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 20 ms, about 10 s of real time; the condition is checked before
        // each idle, and a timeout does not fail, so callers assert afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs any work posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the answers in flight land and the main looper run them. */
    protected static void settle() throws Exception {
        // Real time passes but the looper clock does not, so work scheduled for later still waits
        // for idleFor or idleMainLooper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game was told (its CallbackListener calls), oldest first. */
    protected static List<String> told() {
        List<String> out = new ArrayList<String>();
        // Collects the messages the example game logs under the ExampleGame tag, which is how
        // callbacks to the game are observed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExampleGame")) out.add(item.msg);
        return out;
    }

    /** Waits until the game is told something starting with prefix, and returns it. */
    protected static String waitFor(final String prefix) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toldLast(prefix) != null;
            }
        });
        // Returns the latest match, possibly from an earlier action, or null if none came in time.
        return toldLast(prefix);
    }

    protected static String toldLast(String prefix) {
        String last = null;
        // Scans the whole log and keeps overwriting last, so the newest match wins.
        for (String msg : told()) if (msg.startsWith(prefix)) last = msg;
        return last;
    }

    /** Waits until the latest dialog is showing and of the given class, and returns that dialog. */
    protected static <T extends Dialog> T waitForDialog(final Class<T> type) throws Exception {
        final Dialog[] found = new Dialog[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only the latest dialog is checked, so a matching dialog hidden behind a newer
                // one is not found.
                if (type.isInstance(d) && d.isShowing()) found[0] = d;
                return found[0] != null;
            }
        });
        // Null after a timeout; the cast of null does not fail.
        return type.cast(found[0]);
    }

    /** Registers a new account through the register dialog, which then logs it in; returns its name. */
    protected String signIn() throws Exception {
        // A nanoTime of 123456789012 gives player789012; the name has at most six digits after
        // "player".
        String user = "player" + System.nanoTime() % 1000000;
        ZJManager.showRegisterUI(game);
        RegisterDialog dialog = waitForDialog(RegisterDialog.class);
        ((EditText) dialog.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.et_user_password)).setText("secret1");
        dialog.findViewById(R.id.btn_submit).performClick();
        // This can match an earlier "onLogin 0", so callers that need this login's message wait
        // again from a saved log length.
        waitFor("onLogin 0");
        return user;
    }

    protected ShadowWebView page() {
        // The game's BridgeWebView has the id bwv; its shadow records loaded URLs and evaluated
        // scripts.
        return shadowOf((WebView) game.findViewById(R.id.bwv));
    }
}
