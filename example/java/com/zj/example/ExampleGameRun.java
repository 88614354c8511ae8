/*
 * Runs the example game end to end under Robolectric. It starts a GameServer and launches
 * ExampleGameActivity with the server's base URL. It then idles the main looper until the SDK has
 * reported to the game, asks for the login UI and waits for a LoginDialog. It asserts nothing: it
 * prints the loaded page, the last JavaScript sent to it, each logged callback and the dialog left
 * showing.
 */
package com.zj.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zj.ZJManager;
import com.zj.ui.LoginDialog;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/**
 * Starts the example game in its host, Robolectric, against the stand-in game server: the page
 * loads, the SDK initialises, the game asks for the login dialog. Prints what the game was told.
 * Run: mvn -B -q test -Dtest=ExampleGameRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(ExampleGameActivity.APP_KEY);
        server.noticeShowType = "0";
        // The server is stopped in the finally block, so it ends even when a step throws.
        server.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
                    .putExtra("server", server.baseUrl());
            // setup() runs create, start and resume, so initData has run and ZJManager.init has
            // begun before the next line.
            ActivityController<ExampleGameActivity> controller =
                    Robolectric.buildActivity(ExampleGameActivity.class, intent).setup();
            final ExampleGameActivity game = controller.get();
            final ShadowWebView page = shadowOf((android.webkit.WebView) game.findViewById(com.zj.R.id.bwv));
            System.out.println("page loaded: " + page.getLastLoadedUrl());

            // This is true once any callback override in ExampleGameActivity has logged, which
            // shows the SDK has reached the listener.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !ShadowLog.getLogsForTag("ExampleGame").isEmpty();
                }
            });
            System.out.println("sent to the page: " + page.getLastEvaluatedJavascript());

            ZJManager.showLoginUI(game);
            // Both checks are needed: the latest dialog must be a LoginDialog, and it must be
            // showing.
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExampleGame")) {
                System.out.println("game was told: " + item.msg);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("showing: " + (dialog == null ? "nothing" : dialog.getClass().getSimpleName()));
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper run the SDK's answers until the condition holds (at most 10 s). */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // There are at most 500 rounds, each an idle and a 20 ms sleep, so about 10 s of sleeping.
        // idle runs tasks posted to the main looper, such as HttpClient's callbacks, and the sleep
        // gives background threads time to deliver them. The condition is checked before each
        // round. On timeout the method just returns, so the run goes on and prints whatever state
        // it reached.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
