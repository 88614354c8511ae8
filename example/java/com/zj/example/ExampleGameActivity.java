/*
 * Hosts the example HTML5 game in the SDK's web activity. initData points the SDK and the page at
 * the server named in the Intent, fills a ZJInitInfo and starts ZJManager.init with this activity
 * as the listener. Each SDK callback is logged under tag ExampleGame and then handed to the base
 * class.
 */
package com.zj.example;

import android.util.Log;

import com.zj.ZJInitInfo;
import com.zj.ZJManager;
import com.zj.ui.ZJWebViewActivity;
import com.zj.utils.SdkConfig;

/**
 * The example game: an HTML5 game page in the SDK's web activity. Its server's base URL comes in
 * the Intent extra "server" (the README's start run passes the stand-in server's).
 */
public class ExampleGameActivity extends ZJWebViewActivity {
    /**
     * ExampleGameRun gives GameServer this same key, so the game and the server use one app key.
     */
    public static final String APP_KEY = "example-app-key";

    @Override
    protected void initData() {
        // The extra must end in "/", since "game.html" is appended to it directly.
        String server = getIntent().getStringExtra("server");
        // Set before ZJManager.init, so paths resolved against SdkConfig.getBaseUrl2 from then on
        // use this server.
        SdkConfig.setBaseUrl2(server);
        url = server + "game.html";

        ZJInitInfo info = new ZJInitInfo();
        info.setAppId("com.zj.example");
        info.setAppKey(APP_KEY);
        info.setClientId("example-client");
        info.setClientSecret("example-client-secret");
        info.setAfdev("example-af-dev-key");
        info.setLanguageType(100);
        ZJManager.init(this, info, this);
    }

    @Override
    public void onInitSDK(int code, Object result) {
        // ExampleGameRun waits for log lines under this tag, so renaming the tag breaks its waits.
        Log.i("ExampleGame", "onInitSDK " + code + " " + result);
        super.onInitSDK(code, result);
    }

    @Override
    public void onLogin(int code, Object result) {
        Log.i("ExampleGame", "onLogin " + code + " " + result);
        super.onLogin(code, result);
    }

    @Override
    public void onLogout(int code) {
        Log.i("ExampleGame", "onLogout " + code);
        super.onLogout(code);
    }

    @Override
    public void onUpdateRole(int code, Object result) {
        Log.i("ExampleGame", "onUpdateRole " + code + " " + result);
        super.onUpdateRole(code, result);
    }

    @Override
    public void onPay(int code) {
        Log.i("ExampleGame", "onPay " + code);
        super.onPay(code);
    }

    @Override
    public void onExit(int code) {
        Log.i("ExampleGame", "onExit " + code);
        super.onExit(code);
    }
}
