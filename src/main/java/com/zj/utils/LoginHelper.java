/*
 * Reads and renews the stored OAuth session. Login state and the Authorization header value are
 * derived from the tokens in UserPrefs. refreshToken posts the stored refresh token with the
 * client credentials to the token endpoint, saves the returned tokens and reports login to the SDK
 * listener. A server error code instead logs the user out.
 */
package com.zj.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zj.ZJManager;
import com.zj.net.ApiClient;
import com.zj.net.JsonCallback;
import com.zj.net.RequestParams;

import org.json.JSONObject;

public class LoginHelper {

    public static boolean isLoggedIn(Context context) {
        // Logged in means a non-empty access token is stored; UserPrefs.clearUser removes it.
        return !TextUtils.isEmpty(UserPrefs.getAccessToken(context));
    }

    public static String getAuthHeader(Context context) {
        // Yields "<token_type> <access_token>"; with nothing stored, both parts are empty and the
        // result is a single space.
        return UserPrefs.getTokenType(context) + " " + UserPrefs.getAccessToken(context);
    }

    public static void logout(Context context) {
        UserPrefs.clearUser(context);
        ZJManager.showLoginUI(context);
        ZJManager.getCallBackListener().onLogout(0);
    }

    public static void refreshToken(final Context context) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("refresh_token", UserPrefs.getRefreshToken(context));
        params.addBodyParameter("grant_type", "refresh_token");
        params.addBodyParameter("client_id", SdkConfig.getClientId());
        params.addBodyParameter("client_secret", SdkConfig.getClientSecret());
        params.addBodyParameter("scope", "*");

        ApiClient.request("api/oauth/token", true, params, new JsonCallback(context, true) {
            @Override
            public void onSuccessData(JSONObject jsonObject) {
                try {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Tokens are saved only when the response carries an access token, but onLogin
                    // is reported with the data either way.
                    if (data.has("access_token")) {
                        UserPrefs.saveToken(context, data);
                    }
                    ZJManager.getCallBackListener().onLogin(0, data.toString());
                } catch (Exception e) {
                    Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(JSONObject jsonObject) {
                super.onCodeError(jsonObject);
                // A server error code ends the whole session through ZJManager.logout, after the
                // default error handling.
                ZJManager.logout(context);
            }
        });
    }
}
