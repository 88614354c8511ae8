/*
 * Runs a full-screen activity that loads url into a BridgeWebView and keeps the screen and CPU
 * awake. Subclasses supply url through initData before initView loads it. The page sends JSON
 * commands of the form {"handler": code, "params": {...}} through the "JsHandlerApp" bridge
 * handler, which maps them to login, logout, payment, role, token, dialog and HTTP actions. SDK
 * callbacks (CallbackListener) come back as JSON tagged with a type such as A01 or A07 and are
 * pushed to the page through "AppHandlerJs". Two back presses within two seconds close the
 * activity and end the process.
 */
package com.zj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zj.Listener.CallbackListener;
import com.zj.Listener.ZJSDKCallback;
import com.zj.OrderInfo;
import com.zj.R;
import com.zj.ZJManager;
import com.zj.ZJRoleInfo;
import com.zj.net.ApiClient;
import com.zj.net.JsonCallback;
import com.zj.net.RequestParams;
import com.zj.utils.AlertWebChromeClient;
import com.zj.utils.WebViewLoader;
import com.zj.utils.payutils.PayUtils;
import com.zj.web.jsbridge.BridgeHandler;
import com.zj.web.jsbridge.BridgeWebView;
import com.zj.web.jsbridge.CallBackFunction;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ZJWebViewActivity extends AppCompatActivity implements CallbackListener{
    protected PowerManager.WakeLock mWakeLock;
    private PowerManager.WakeLock cpuWakeLock;

    private ProgressBar progressBar;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;

    protected BridgeWebView bridgeWebView;
    /**
     * Stays empty unless a subclass sets it in initData. With an empty url, initView returns
     * before loading a page or registering the bridge handler.
     */
    protected String url="";

    AlertWebChromeClient myWebChromeClient = new AlertWebChromeClient(this){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Reaching 100 hides the bar; any lower value shows it and sets it to that percentage.
            if(newProgress==100){
                progressBar.setVisibility(View.GONE);
            }else{
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏判断，必须放在setContentView()之前
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This partial wake lock keeps the CPU running from creation until onDestroy releases it,
        // independent of the screen lock taken in onResume.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        cpuWakeLock = pm.newWakeLock(    // 配置电源管理策略
                PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        cpuWakeLock.acquire(); // 让策略生效
        setContentView(R.layout.zjsdk_activity_web_view);
        // initData must run before initView, because initView reads url to decide whether to load
        // anything.
        initData();
        initView();
    }

    private void initView() {
        try {
            bridgeWebView = findViewById(R.id.bwv);
            progressBar = findViewById(R.id.progressBar);

            // An empty url leaves the view blank with no JS handler registered, so page commands
            // are never received.
            if(url.equals("")){
                return;
            }

            WebViewLoader.load(bridgeWebView,url);
            bridgeWebView.loadUrl(url);
            bridgeWebView.setWebChromeClient(myWebChromeClient);

            initJSBridge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initJSBridge(){
        // Any exception while handling a command (bad JSON, a missing "handler", or a missing
        // required param) is caught below. The command is then dropped without a reply, and
        // function is never called.
        bridgeWebView.registerHandler("JsHandlerApp", new BridgeHandler() {
            @Override
            public void handle(String data, final CallBackFunction function) {
                Log.w("urlHandler", "" + data);

                if( TextUtils.isEmpty(data)){
                    return;
                }

                try{
                    JSONObject jsonObject = new JSONObject(data);

                    String handlerStr = jsonObject.getString("handler");
                    JSONObject params;
                    try {
                        // A missing or non-object "params" becomes an empty object. Commands that
                        // read required keys then throw and are dropped.
                        params = jsonObject.getJSONObject("params");
                    }catch (Exception e){
                        params = new JSONObject();
                    }

                    // Only J05 and J11 reply through function; the other codes act without
                    // answering. Unknown codes are ignored.
                    switch (handlerStr){
                        case "J01":{//关闭窗口
                            ZJWebViewActivity.this.finish();
                            break;
                        }
                        case "J02":{//关闭窗口注销登录
                            ZJWebViewActivity.this.finish();
                            ZJManager.logout(ZJWebViewActivity.this);
                            break;
                        }
                        case "J03":{//注销登录
                            ZJManager.logout(ZJWebViewActivity.this);
                            break;
                        }
                        case "J04":{//进入网页
                            // "action" is the base URL. Entries in "data" are appended as an
                            // encoded query string; a missing "data" only logs and leaves the URL
                            // as given.
                            String url = params.getString("action");

                            try {
                                JSONObject param = params.getJSONObject("data");

                                if (param.length()>0){
                                    url = joinUrl(url,param);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // "screen" is required: without it getInt throws, and no WebDialog
                            // opens.
                            int screen = params.getInt("screen");

                            final WebDialog webDialog = new WebDialog(ZJWebViewActivity.this,url,screen);
                            webDialog.show();

                            break;
                        }
                        case "J05":{//请求接口
                            String url = params.getString("action");

                            // "dialog" defaults to "2" and is passed as is to JsonCallback.
                            String isShowDialog = "2";
                            if (params.has("dialog")){
                                isShowDialog = params.getString("dialog");
                            }

                            RequestParams requestParams = new RequestParams();

                            try {
                                JSONObject param = params.getJSONObject("data");

                                if (param.length()>0){
                                    addParams(requestParams,param);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Both a successful response and a response with an error code are
                            // sent back to the page as the raw response JSON. Only the error path
                            // also runs JsonCallback's own onCodeError handling first.
                            ApiClient.request(url, false, requestParams, new JsonCallback(ZJWebViewActivity.this, true, isShowDialog) {
                                @Override
                                public void onSuccessData(JSONObject response) {
                                    function.onCallBack(response.toString());
                                }

                                @Override
                                public void onCodeError(JSONObject response) {
                                    super.onCodeError(response);
                                    function.onCallBack(response.toString());
                                }
                            });
                            break;
                        }
                        case "J06":{//允许用户登录
                            ZJManager.showLoginUI(ZJWebViewActivity.this);
                            break;
                        }
                        case "J07":{//唤起支付
                            toPay(params);
                            break;
                        }
                        case "J08":{//显示浮标
                            ZJManager.showFloatView(ZJWebViewActivity.this, -1, 180);
                            break;
                        }
                        case "J09":{//提交角色信息
                            ZJRoleInfo info = new ZJRoleInfo();
                            info.put("role_id",params.getString("randRoleId"));
                            info.put("role_name",params.getString("randRoleName"));
                            ZJManager.createRole(ZJWebViewActivity.this,info);
                            break;
                        }
                        case "J11":{//获取token
                            // The reply is built here rather than through callHandler, so it goes
                            // back on this request's callback with type "A08" and code "1".
                            String token = ZJManager.getToken(ZJWebViewActivity.this);
                            JSONObject json = new JSONObject();
                            json.put("token",token);
                            json.put("type","A08");
                            json.put("code","1");

                            function.onCallBack(json.toString());
                            break;
                        }
                        case "J13":{//渠道退出
                            ZJManager.logout(ZJWebViewActivity.this);
                            break;
                        }
                        case "J51":{//唤起第三方支付
                            // J51 and J52 differ only in the pay type passed on: "11" and "12"
                            // respectively.
                            toThirdPay(params,"11");
                            break;
                        }
                        case "J52":{//唤起第三方支付
                            toThirdPay(params,"12");
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds "type" to the JSON result and makes sure "code" is a string, defaulting to "1" when
     * absent. For example, ("A03", {"msg":"x"}) sends {"msg":"x","type":"A03","code":"1"}. If
     * jsonStr is not valid JSON, the exception is caught and the original text is sent without a
     * type.
     */
    private void callHandler(String type, String jsonStr, int code) {
        try {
            JSONObject jsonResult = new JSONObject(jsonStr);
            jsonResult.put("type", type);
            if (jsonResult.has("code")) {
                // Re-putting the value through getString turns a numeric code such as 200 into the
                // string "200".
                jsonResult.put("code", jsonResult.getString("code"));
            }
            else {
                jsonResult.put("code", "1");
            }
            jsonStr = jsonResult.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        sendDataToJs(jsonStr);
    }

    private void sendDataToJs(String data) {
        // The page's reply is only logged.
        bridgeWebView.callHandler("AppHandlerJs", data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.e("ZJWebViewActivity",""+data);
            }
        });
    }

    /**
     * Every listed key is required: getString throws on the first missing one, the exception
     * reaches the bridge handler's catch, and the pay UI does not open.
     */
    private void toPay(JSONObject params) throws JSONException {
        OrderInfo order = new OrderInfo();
        order.put("money",params.getString("money"));
        order.put("product_id",params.getString("product_id"));
        order.put("cporder",params.getString("cporder"));
        order.put("server_id",params.getString("server_id"));
        order.put("server_name",params.getString("server_name"));
        order.put("role",params.getString("role"));
        order.put("role_level",params.getString("role_level"));
        order.put("fee_type",params.getString("fee_type"));
        order.put("ext",params.getString("ext"));
        ZJManager.showPayUI(ZJWebViewActivity.this,order);
    }

    /**
     * Unlike toPay, this method catches its own JSONException, and "ext" is not read.
     */
    private void toThirdPay(JSONObject params,String payType){
        try {
            OrderInfo order = new OrderInfo();
            order.put("money",params.getString("money"));
            order.put("product_id",params.getString("product_id"));
            order.put("cporder",params.getString("cporder"));
            order.put("server_id",params.getString("server_id"));
            order.put("server_name",params.getString("server_name"));
            order.put("role",params.getString("role"));
            order.put("role_level",params.getString("role_level"));
            order.put("fee_type",params.getString("fee_type"));
            PayUtils.submitOrder(true,ZJWebViewActivity.this,payType,order);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Appends each key=value pair with both parts URL-encoded as UTF-8. The first pair follows a
     * bare "?" and later pairs are joined with "&". For example, "page" with {"a":"1 2","b":"x"}
     * becomes "page?a=1+2&b=x". A URL that already has "?k=v" gets "&" before its first new pair.
     * If an exception occurs partway, the URL built so far is returned.
     */
    private static String joinUrl(String url,JSONObject params){
        int count =0;
        if (!url.contains("?")){
            url += "?";
        }

        try {
            Iterator<String> keyIter = params.keys();

            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String val = URLEncoder.encode(params.getString(key), "UTF-8");
                key = URLEncoder.encode(key, "UTF-8");

                if (count ==0 && url.endsWith("?")){
                    url += key +"="+val;
                }else{
                    url += "&"+ key +"="+val;
                }
                count++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    private static void addParams(RequestParams requestParams,JSONObject params){
        if (requestParams == null)
            requestParams = new RequestParams();

        // Each value is read with getString, so numbers arrive as their text. If an exception
        // occurs partway, the parameters added so far remain.
        Iterator<String> keyIter = params.keys();

        try {
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                String val = params.getString(key);
                requestParams.addBodyParameter(key,val);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onInitSDK(int code, Object result) {
        // A failed init with no answer from the server carries no result: the page hears code "0" (not "1", success).
        callHandler("A01",result != null ? result.toString() : "{\"code\":\"0\"}",code);
    }

    @Override
    public void onLogin(int code, Object result) {

        // Only a result whose text parses as JSON reaches the page as A02; any other result is
        // logged and dropped.
        Log.e("AAA",""+result);
        try {
            // 校验结果是否为JSON
            new JSONObject(result.toString());
            callHandler("A02",result.toString(),code);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onExit(int code) {

    }

    @Override
    public void onUpdateRole(int code, Object result) {
        // A failed role request with no answer from the server carries no result: the page hears code "0".
        callHandler("A04",result != null ? result.toString() : "{\"code\":\"0\"}",code);
    }

    @Override
    public void onLogout(int code) {
        // The fixed message is tagged A03, and callHandler fills in code "1".
        callHandler("A03","{\"msg\":\"取消登录成功\"}",code);
    }

    @Override
    public void onPay(int code) {
        try{
            JSONObject object = new JSONObject();
            // The page's code is inverted relative to the SDK: SDK code 0 becomes "1" (success),
            // and any other value becomes "1007".
            if(code==0){
                object.put("msg","支付成功");
                object.put("code","1");
            }else{
                object.put("msg","支付失败");
                object.put("code","1007");

            }
            callHandler("A07",object.toString(),code);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    protected void initData() {

    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onResume() {
        super.onResume();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new screen-bright lock is created and acquired on every resume, and onPause releases
        // it, so the screen is held on only while the activity is in the foreground.
        mWakeLock = pm.newWakeLock(    // 配置电源管理策略
                 PowerManager.SCREEN_BRIGHT_WAKE_LOCK // 如果屏幕亮的话，也不会异常暗下来
                        | PowerManager.ON_AFTER_RELEASE, "ZJWebViewActivity");
        mWakeLock.acquire(); // 让策略生效

        try {
            if (bridgeWebView != null) {
                bridgeWebView.onResume();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mWakeLock!=null){
            mWakeLock.release();
        }

        try {
            if (bridgeWebView != null) {
                bridgeWebView.onPause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ZJSDKCallback.getZjsdkListener() != null) {
            // Results from activities started by the SDK, such as payment screens, are handed to
            // the registered listener when one exists.
            ZJSDKCallback.getZjsdkListener().sendActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This releases the partial lock acquired in onCreate, so this release must stay paired
        // with that acquire.
        cpuWakeLock.release();
        if (ZJSDKCallback.getZjsdkListener() != null) {
            ZJSDKCallback.getZjsdkListener().onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. Only when there is nothing to go back to does a fresh
        // press (repeat count 0) go to exit. Auto-repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && bridgeWebView.canGoBack()) {
            bridgeWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // A press more than 2000 ms after the last recorded one only shows the toast and records
        // the time. For example, a press at 10000 ms shows the toast, and a press at 11500 ms
        // (1500 ms later) finishes the activity and ends the process.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(ZJWebViewActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
}
