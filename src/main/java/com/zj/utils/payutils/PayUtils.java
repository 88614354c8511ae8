/*
 * Starts the payment flow and builds the server-reply callback that the payment classes share.
 * startPay saves the context, order and pay type in static fields, then calls checkOrder with the
 * user id and money. The reply's data.default decides whether submitOrder runs at once or a
 * PayDialog is shown. submitOrder calls preloadedPay, copies the returned order and ext into the
 * OrderInfo, logs a checkout event, and hands the string parameters to GooglePay for "11" or
 * PayPalHandler for "12". Server errors and failures in these steps report onPay(1).
 */
package com.zj.utils.payutils;

import android.content.Context;
import android.util.Log;

import com.zj.OrderInfo;
import com.zj.ZJManager;
import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.ui.PayDialog;
import com.zj.utils.UserPrefs;
import com.zj.utils.analytics.FacebookEvents;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {


    /**
     * These statics link startPay, dispatchPayment and submitOrder. Each new startPay overwrites
     * them, so they hold only the most recent payment.
     */
    private static Context appContext;//上下文
    private static OrderInfo orderInfo;//用户传入的参数
    private static String payType;//支付方式

    /**
     * Each payment class makes its own instance. Server success maps to onPay(0), and a code error
     * or failure maps to onPay(1).
     */
    public static JsonCallback createHttpCallBack(Context context) {

        return new JsonCallback(context, false) {

            @Override
            public void onSuccessData(JSONObject obj) {
                Log.i("PayUtils", "发送订单信息成功");
                ZJManager.getCallBackListener().onPay(0);
            }

            @Override
            public void onCodeError(JSONObject obj) {
                super.onCodeError(obj);
                Log.e("PayUtils", "发送订单失败." + obj);
                ZJManager.getCallBackListener().onPay(1);
            }

            @Override
            public void onFailure(Exception e, String msg) {
                super.onFailure(e, msg);
                Log.e("PayUtils", "发送订单失败." + msg);
                ZJManager.getCallBackListener().onPay(1);
            }
        };
    }


    /**
     * 在进行支付网络请求的时候调用这个方法
     *
     * @param context 上下文
     * @param payType 支付方式
     * @param data    用户传入的参数
     */
    public static void startPay(Context context, final String payType, OrderInfo data) {
        appContext = context;
        orderInfo = data;
        PayUtils.payType = payType;
        TreeMap<String, String> params = data.getStringParameter();
        // The check is asynchronous, and its success handler moves the flow on through
        // dispatchPayment.
        ApiService.checkOrder(UserPrefs.getUid(appContext), params.get("money"), new JsonCallback(context, true) {
            @Override
            public void onSuccessData(JSONObject obj) {
                try {

                    // The data field holds a JSON string, so it is parsed a second time.
                    JSONObject object = new JSONObject(obj.getString("data"));
                    // A default of 1 gives false and goes straight to submitOrder. For example,
                    // {"default":0} gives true and shows the PayDialog.
                    dispatchPayment(object.getInt("default") != 1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCodeError(JSONObject obj) {
                super.onCodeError(obj);
                ZJManager.getCallBackListener().onPay(1);
            }

            @Override
            public void onFailure(Exception e, String msg) {
                super.onFailure(e, msg);
                ZJManager.getCallBackListener().onPay(1);
            }

        });
    }

    /**
     * 分发是直接谷歌支付还是跳到支付页面
     *
     * @param showPayPage 是否需要跳转选择支付页面
     */
    private static void dispatchPayment(boolean showPayPage) {
        // The direct path passes save as false, so submitOrder uses the statics that startPay
        // stored.
        if (!showPayPage) {
            //直接谷歌支付
            submitOrder(false, appContext, "11", orderInfo);
        } else {
            //跳转选择支付页面
            new PayDialog(appContext, orderInfo);
        }
    }

    /**
     * 选择支付方式后，才调用此方法
     *
     * @param save     是否记住传入的参数
     * @param context  上下文
     * @param payType  支付方式
     * @param orderInfo   用户传入的参数
     */
    public static void submitOrder(boolean save, Context context, String payType, OrderInfo orderInfo) {
        // When save is false, the context, payType and orderInfo arguments are ignored and the
        // request reads the static fields.
        if (save) {
            PayUtils.payType = payType;
            PayUtils.orderInfo = orderInfo;
            PayUtils.appContext = context;
        }

        ApiService.preloadedPay(UserPrefs.getUid(appContext), PayUtils.orderInfo, PayUtils.payType, new JsonCallback(appContext, true) {
            @Override
            public void onSuccessData(JSONObject obj) {

                try {
                    JSONObject jsonObject = new JSONObject(obj.getString("data"));
                    // The server's order and ext are stored before getStringParameter, so
                    // GooglePay and PayPalHandler receive them in the map.
                    PayUtils.orderInfo.put("order", jsonObject.getString("order"));
                    PayUtils.orderInfo.put("ext", jsonObject.getString("ext"));


                    TreeMap<String, String> params = PayUtils.orderInfo.getStringParameter();

                    // money is parsed with Double.parseDouble, and a missing or non-numeric value
                    // throws into the catch below, which reports onPay(1).
                    FacebookEvents.logCheckout(appContext, jsonObject.toString(), params.get("order"), PayUtils.payType.equals("11") ? "GooglePay" : "PayPal", 1, true, params.get("fee_type"), Double.parseDouble(params.get("money")));


                    // "11" starts GooglePay and "12" starts PayPalHandler. Any other code is only
                    // logged and sends no onPay.
                    if (PayUtils.payType.equals("11")) {

                        //谷歌支付
                        new GooglePay(appContext, params);


                    } else if (PayUtils.payType.equals("12")) {
                        //PayPal支付
                        new PayPalHandler(appContext, params);
                    } else {
                        Log.e("PayUtils", "支付出现问题toThirdPay" );
                    }

                } catch (Exception e) {
                    // Any exception while reading the reply or starting a payment class reports
                    // onPay(1).
                    e.printStackTrace();
                    ZJManager.getCallBackListener().onPay(1);
                }
            }

            @Override
            public void onCodeError(JSONObject obj) {
                super.onCodeError(obj);
                ZJManager.getCallBackListener().onPay(1);
            }

            @Override
            public void onFailure(Exception e, String msg) {
                super.onFailure(e, msg);
                ZJManager.getCallBackListener().onPay(1);
            }
        });
    }


}
