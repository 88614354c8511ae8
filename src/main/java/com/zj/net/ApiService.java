/*
 * Wraps each server endpoint as a static method that fills a RequestParams with the endpoint's
 * fields and hands it to ApiClient.request, with the JsonCallback receiving the outcome. Methods
 * that pass true to request need a stored login; without one they cause a logout instead of a
 * call. createRole stores the role data in a shared static map that getRoleParam reads. payOrder
 * records the pending order number and, for manual payments, stores the order locally before
 * sending.
 */
package com.zj.net;

import android.content.Context;
import android.os.Build;

import com.zj.OrderInfo;
import com.zj.ZJRoleInfo;
import com.zj.utils.DeviceIdUtils;
import com.zj.utils.SdkConfig;
import com.zj.utils.db.OrderStore;

import java.util.TreeMap;

public class ApiService {
    /**
     * Role fields from the most recent createRole call; the map stays set afterwards and is read
     * only through getRoleParam.
     */
    private static TreeMap<String, String> roleParams;

    /**
     * Returns the stored role value for the key, or "0" when no role data is stored or the key is
     * missing.
     */
    private static String getRoleParam(String key) {
        if (roleParams != null && roleParams.containsKey(key))
            return roleParams.get(key);
        return "0";
    }


    /**
     * No login check; sends only the common fields that the RequestParams constructor adds.
     */
    public static void getRelateKey(JsonCallback jsonCallback) {
        ApiClient.request("api/home/get-relate-key", false, new RequestParams(), jsonCallback);

    }


    /**
     * Runs without a login check and sends the third-party identity fields alongside the common
     * ones.
     */
    public static void checkAuth2User(String openid, String access_token, String nick_name, String unionid, String type, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("access_token", access_token);
        params.addBodyParameter("nick_name", nick_name);
        params.addBodyParameter("unionid", unionid);
        params.addBodyParameter("type", type);
        ApiClient.request("api/user/check-auth2-user", false, params, jsonCallback);
    }


    /**
     * Binds an account and password to the given third-party identity; runs without a login check.
     */
    public static void postUserBind(String user, String password, String openid, String access_token, String nick_name, String type, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user", user);
        params.addBodyParameter("password", password);
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("access_token", access_token);
        params.addBodyParameter("nick_name", nick_name);
        params.addBodyParameter("type", type);
        ApiClient.request("api/user/post-user-bind", false, params, jsonCallback);
    }


    /**
     * Like postUserBind, plus uid, ext and reg_type; addBodyParameter drops any null argument, so
     * such a field is simply absent from the request.
     */
    public static void postSecondBind(String user, String password, String openid, String access_token, String nick_name, String type, String uid, String ext, String reg_type, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user", user);
        params.addBodyParameter("password", password);
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("access_token", access_token);
        params.addBodyParameter("nick_name", nick_name);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("ext", ext);
        params.addBodyParameter("reg_type", reg_type);
        params.addBodyParameter("type", type);
        ApiClient.request("api/user/post-second-bind", false, params, jsonCallback);
    }




    /**
     * Password grant on the token endpoint with the OAuth client id and secret. It runs without a
     * login check because it is what logs in.
     */
    public static void login(String user, String password, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("grant_type", "password");
        params.addBodyParameter("client_id", SdkConfig.getClientId());
        params.addBodyParameter("client_secret", SdkConfig.getClientSecret());
        params.addBodyParameter("username", user);
        params.addBodyParameter("password", password);
        // Scope "*" asks the token endpoint for every scope.
        params.addBodyParameter("scope", "*");
        ApiClient.request("api/oauth/token", false, params, jsonCallback);
    }



    /**
     * Creates an account; runs without a login check.
     */
    public static void register(String user, String password, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("user", user);
        params.addBodyParameter("password", password);
        // The constructor already set channel to this same value, so this overwrite leaves it
        // unchanged.
        params.addBodyParameter("channel", SdkConfig.getPlatformCode());
        ApiClient.request("api/user/register", false, params, jsonCallback);
    }



    /**
     * Sends device details and needs a stored login.
     */
    public static void verification(Context context, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sdk_type", "android");
        params.addBodyParameter("driver", DeviceIdUtils.getDeviceModel());
        // device_id was set by the constructor with the same value; _deviceid and _imei repeat it
        // under other keys.
        params.addBodyParameter("device_id", SdkConfig.getDeviceId());
        params.addBodyParameter("channel", SdkConfig.getPlatformCode());
        params.addBodyParameter("_deviceid", SdkConfig.getDeviceId());
        params.addBodyParameter("_imei", SdkConfig.getDeviceId());
        params.addBodyParameter("_androidid", DeviceIdUtils.getAndroidId(context));
        params.addBodyParameter("_app_version", "1.0.0");
        // The Android release string, such as "13".
        params.addBodyParameter("_ryosversion", Build.VERSION.RELEASE);
        params.addBodyParameter("_lib_version", "1.0.0");
        ApiClient.request("api/user/verification", true, params, jsonCallback);
    }



    /**
     * Overwrites the shared roleParams before reading it, so role_id and role_name always come
     * from this roleData, each falling back to "0" if missing.
     */
    public static void createRole(String uid, ZJRoleInfo roleData, JsonCallback jsonCallback) {
        // If roleData returns a null map, both role fields are sent as "0".
        roleParams = roleData.getStringParameter();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("role_id", getRoleParam("role_id"));
        params.addBodyParameter("role_name", getRoleParam("role_name"));
        ApiClient.request("api/home/create-role", true, params, jsonCallback);
    }


    /**
     * Sends a uid and amount to the order check endpoint; needs a stored login.
     */
    public static void checkOrder(String uid, String money, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("money", money);
        ApiClient.request("api/third/check-order", true, params, jsonCallback);
    }

    /**
     * Adds the payment fields directly to the caller's OrderInfo, which serves as the
     * RequestParams, so that object keeps these fields afterwards.
     */
    public static void preloadedPay(String uid, OrderInfo orderInfo, String payCode, JsonCallback jsonCallback) {
        // addBodyParameter replaces existing keys, so a reused OrderInfo carries the newest
        // pay_type and uid.
        orderInfo.addBodyParameter("pay_type", payCode);
        orderInfo.addBodyParameter("uid", uid);
        orderInfo.addBodyParameter("trade_type", "app");
        ApiClient.request("api/pay/preloaded", true, orderInfo, jsonCallback);
    }


    /**
     * Only payCode "12" or "11" sends a request; for any other code no callback fires.
     */
    public static void payOrder(boolean isAuto, String purchaseData, String orderNo, String orderAmount, String signature, String payCode, JsonCallback jsonCallback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("purchaseData", purchaseData);
        params.addBodyParameter("dataSignature", signature);
        params.addBodyParameter("order", orderNo);
        params.addBodyParameter("orderAmount", orderAmount);
        // The order number is recorded as pending before any request, even when payCode matches no
        // endpoint.
        SdkConfig.setPendingOrderNo(orderNo);
        // For manual payments the fields and pay code go to OrderStore; a later response
        // containing "success" clears completed orders in JsonCallback.handleResponse.
        if (!isAuto) {
            OrderStore.insertOrder(params, payCode);
        }
        // payCode must be non-null because equals is called on it.
        if (payCode.equals("12")) {
            ApiClient.request("api/callpay/paypalPay", true, params, jsonCallback);

        } else if (payCode.equals("11")) {
            ApiClient.request("api/callpay/googlePay", true, params, jsonCallback);
        }

    }


    /**
     * Fetches that need no login and carry only the common fields.
     */
    public static void getActivity( JsonCallback jsonCallback) {
        ApiClient.request("api/third/get-activity", false, new RequestParams(), jsonCallback);
    }
    public static void getNotice( JsonCallback jsonCallback) {
        ApiClient.request("api/third/get-notice", false, new RequestParams(), jsonCallback);
    }
}
