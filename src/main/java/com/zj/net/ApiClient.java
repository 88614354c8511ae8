/*
 * Sends one signed HTTP request. It resolves a relative path against the configured base URL,
 * blocks calls that need a login when none is stored, and adds a sign over the body fields. It
 * then runs the request through HttpClient, and the JsonCallback receives the result or the error.
 */
package com.zj.net;

import android.content.Context;
import android.util.Log;

import com.zj.ZJManager;
import com.zj.net.http.client.HttpClient;
import com.zj.net.http.util.SignUtil;
import com.zj.utils.LoginHelper;
import com.zj.utils.SdkConfig;

public class ApiClient {


    public static void request(String url, boolean isLogin, RequestParams params, JsonCallback jsonCallback) {
        // Any URL containing "http" is taken as absolute; "api/user/register" becomes the second
        // base URL followed by that path.
        if (!url.contains("http")) url = SdkConfig.getBaseUrl2() + url;
        Context context = jsonCallback.getContext();
        // When a login is required but absent, no request is sent: the loading dialog closes and
        // the SDK logs out, so neither the success nor the error callback runs.
        if (isLogin && !LoginHelper.isLoggedIn(context)) {//未登录
            jsonCallback.dismissLoading();
            ZJManager.logout(context);
            return;
        }
        // The sign covers every field added so far and is then put into the same map, so the body
        // sent below includes it.
        params.addBodyParameter("sign", SignUtil.sign(params.getStringParameter()));
        // HttpClient is initialized before each request, ahead of getBuilder.
        HttpClient.init();
        HttpClient.getBuilder().setUrl(url)
                .setBody(params.getStringParameter())
                .setFiles(params.getFileParameter())
                .addHeader("Accept", "application/json")
                .addHeader("SdkVersion", "1.0.0")
                .addHeader("Authorization", LoginHelper.getAuthHeader(context)).build().execute(jsonCallback);
        if (SdkConfig.getDebug()) {
            Log.e("json_param", "url=" + url + "," + params.getStringParameter().toString());
        }
    }


}
