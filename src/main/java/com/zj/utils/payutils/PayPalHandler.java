/*
 * Starts a PayPal sale for an order that PayUtils has prepared. When SdkConfig gives a non-empty
 * client id, the constructor starts PayPalService with a production configuration, registers a
 * ZJSDKListener for activity results and destroy, then opens PaymentActivity. On RESULT_OK with a
 * confirmation, the confirmation JSON is posted to the server with pay type "12", and the shared
 * PayUtils callback reports onPay. The constructor's three steps must run in order, because
 * startPaymentActivity reuses the payPalConfig that startPayPalService builds.
 */
package com.zj.utils.payutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.zj.Listener.ZJSDKCallback;
import com.zj.Listener.ZJSDKListener;
import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.ui.ToastUtil;
import com.zj.utils.SdkConfig;

import java.math.BigDecimal;
import java.util.TreeMap;

public class PayPalHandler {
    private Context context;
    private JsonCallback httpCallBack;
    private final String logTag = "PaypalUtils";

    // paypal客户端id
    private static String clientId;

    /**
     * The same instance goes to both the service intent and the payment intent, so the two use one
     * client id and environment.
     */
    private PayPalConfiguration payPalConfig;//paypal支付的配置信息

    //订单的参数
    private TreeMap<String, String> params;

    //paypal支付处理类
    public PayPalHandler(Context context, TreeMap<String, String> params) {
        this.context = context;
        clientId = SdkConfig.getPaypalClientId();
        Log.i(logTag, "paypal参数: " + SdkConfig.getPaypalClientId());

        // With no client id, the constructor stops here: no service, listener or payment screen is
        // started, and no onPay is sent.
        if (TextUtils.isEmpty(clientId)) {
            ToastUtil.show(this.context, "Paypal为空，请检查是否配置了");
            Log.e(logTag, "获取不到Palpay的客户端id");
            return;
        }
        // 添加后台返回数据
        this.params = params;

        // 1.启动PayPalService
        startPayPalService();

        // 2.注册监听
        registerListener();

        // 3.弹出Paypal支付界面
        startPaymentActivity();
    }

    /**
     * Builds the live configuration and starts the service before the payment screen is opened.
     */
    private void startPayPalService() {
        // live (ENVIRONMENT_PRODUCTION) environment
        payPalConfig = new PayPalConfiguration()
                .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
                .clientId(clientId)
                // The following are only used in PayPalFuturePaymentActivity.
                .merchantName("Example Merchant");

        Intent paypalService = new Intent(context, PayPalService.class);
        paypalService.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
        context.startService(paypalService); // 开启PayPal服务
    }

    /**
     * Registers the listener before the activity starts, so its result reaches
     * handleActivityResult. On destroy the PayPal service is stopped.
     */
    private void registerListener() {
        // 注册onActivityResult的接收处理事件类
        ZJSDKCallback.setZjsdkListener(new ZJSDKListener() {
            @Override
            public void sendActivityResult(int requestCode, int resultCode, Intent data) {
                handleActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                Log.d(logTag, "Destroying helper.");
                context.stopService(new Intent(context, PayPalService.class));
            }
        });
        // Created before the payment screen opens, so it exists when a confirmation arrives.
        httpCallBack = PayUtils.createHttpCallBack(context);
    }


    /**
     * Reads money, fee_type and order from the map. A money value that BigDecimal cannot parse,
     * such as a null or "abc", throws here. "4.99" becomes an amount of 4.99.
     */
    private void startPaymentActivity() {
        String money = params.get("money");
        String feeType = params.get("fee_type");
        String order = params.get("order");

        PayPalPayment thePayment = new PayPalPayment(new BigDecimal(money), feeType,
                order, PayPalPayment.PAYMENT_INTENT_SALE);

        Intent intent = new Intent(context, PaymentActivity.class);

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);

        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thePayment);

        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * requestCode is ignored, so the result code alone decides the outcome.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            if (confirm != null) {
                try {
                    // The confirmation JSON is the purchase data and the signature is empty. Any
                    // exception while posting is only logged.
                    ApiService.payOrder(false, confirm.toJSONObject().toString(), params.get("order"), params.get("money"), "", "12", httpCallBack);
                } catch (Exception e) {
                    Log.e(logTag, "an extremely unlikely failure occurred: ", e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i(logTag, "The user canceled.");
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            Log.i(logTag, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
        }
    }


}
