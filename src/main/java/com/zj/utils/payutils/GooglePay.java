/*
 * Runs one Google Play in-app purchase for an order that PayUtils has already created on the
 * server. The constructor reads the order fields, builds every listener in initData, then connects
 * an IabHelper. After setup succeeds it queries inventory: an owned copy of the product is
 * consumed and that run ends there, otherwise the purchase flow is launched. Activity results
 * reach receiveData through a registered ZJSDKListener, and a RESULT_OK for RC_REQUEST posts the
 * purchase data and signature to the server, whose reply drives onPay through the shared PayUtils
 * callback. mHelper is the shared state: onDestroy disposes and nulls it, and each listener
 * returns early once it is null.
 */
package com.zj.utils.payutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zj.Listener.ZJSDKCallback;
import com.zj.Listener.ZJSDKListener;
import com.zj.googleutil.IabHelper;
import com.zj.googleutil.IabResult;
import com.zj.googleutil.Inventory;
import com.zj.googleutil.Purchase;
import com.zj.net.ApiService;
import com.zj.net.JsonCallback;
import com.zj.utils.AppInfoUtils;
import com.zj.utils.SdkConfig;
import com.zj.utils.analytics.FacebookEvents;

import java.security.MessageDigest;
import java.util.TreeMap;

import org.json.JSONException;

//谷歌支付
public class GooglePay {
    /**
     * Must be an Activity, because toBuyGooglepay casts it to launch the purchase flow.
     */
    private Context mContext;
    private String TAG = "GooglePay";
    /**
     * Null until connectGooglePay runs and again after onDestroy. The asynchronous listeners check
     * it to learn whether they were disposed of.
     */
    private IabHelper mHelper;
    /**
     * Built in initData before the helper exists, because the setup callback passes this listener
     * to the inventory query.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
    /**
     * Created by PayUtils.createHttpCallBack. The server reply to payOrder becomes onPay(0) on
     * success and onPay(1) on a code error or network failure.
     */
    private JsonCallback httpCallBack;

    /**
     * Matched against inventory and purchase SKUs, and used as the SKU for launchPurchaseFlow.
     */
    private String mPurchaseId;//商品id
    /**
     * Server order number. It is sent back with payOrder and used as the Facebook content id.
     */
    private String mOrder;//订单号
    private String mOrderAmount;//订单金额
    /**
     * Passed to launchPurchaseFlow as the extra payload.
     */
    private String mExt;//订单附加信息


    /**
     * Given to launchPurchaseFlow and checked again in receiveData, so only this flow's results
     * are posted to the server.
     */
    private static final int RC_REQUEST = 1001;  //谷歌支付请求码


    /**
     * Takes its values from the map keys product_id, ext, order and money, so any key that is
     * absent leaves its field null.
     */
    public GooglePay(Context context, TreeMap<String, String> parameter) {
        mContext = context;
        mPurchaseId = parameter.get("product_id");
        mExt = parameter.get("ext");
        mOrder = parameter.get("order");
        mOrderAmount = parameter.get("money");

        // The Google Play key is the base64 public key for IabHelper and must be non-empty
        // with no space. Otherwise only a toast is shown: no helper or activity-result listener
        // exists, so no purchase starts and this class sends no onPay result.
        if (!TextUtils.isEmpty(SdkConfig.getGooglePayKey()) && !SdkConfig.getGooglePayKey().contains(" ")) {
            if (SdkConfig.getDebug()) {
                Log.e(TAG, "payBase64参数：" + SdkConfig.getGooglePayKey());
            }

            // initData must run first: the setup callback reads mGotInventoryListener, which would
            // still be null without it.
            initData();
            //连接谷歌商城
            connectGooglePay(SdkConfig.getGooglePayKey());
        } else {
            Toast.makeText(context, "谷歌支付参数未添加", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Setup completes asynchronously. On failure the method only logs, plus a toast in debug. On
     * success it starts the inventory query, which drives the rest of the purchase.
     */
    private void connectGooglePay(String base64) {
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mContext, base64);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(SdkConfig.getDebug());

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.e(TAG, "Setup finished.");
                if (result.isFailure()) {
                    Log.e(TAG, "Setup finished." + result);

                    if (SdkConfig.getDebug()) {
                        Toast.makeText(mContext, "初始化谷歌支付失败，" + result, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null)
                    return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.e(TAG, "Setup successful. Querying inventory.");

                try {
                    // If another async operation is running, the exception is only printed, so no
                    // inventory result and no purchase follow.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /****
     * 将数据都初始化
     */
    private void initData() {


        //通过包名获取此应用的Certificate Fingerprints(SHA-1)
        PackageInfo info = null;
        // Computes a Base64 SHA-1 hash of each signing certificate for debug logging only. Any
        // failure is caught here, so the listeners below are still built.
        try {
            info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                // The algorithm name "SHA" is the standard Java alias for SHA-1.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                if (SdkConfig.getDebug())
                    Log.d("KeyHash:", "KeyHash:" + key);
            }
        } catch (Exception e) {

            Log.e("key", "error: " + e.toString());

            e.printStackTrace();
        }


        // Runs only after a consume. Success only logs and reports nothing to the server, and a
        // failure shows a toast only in debug.
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                Log.e(TAG, "消耗完。 result: " + result);

                if (mHelper == null)
                    return;
                if (result.isSuccess()) {
                    Log.e(TAG, "消费成功。Provisioning.");


                } else {
                    Log.e(TAG, "Error while consuming: " + result);
                    Log.e(TAG, "Setup finished." + result);
                    if (SdkConfig.getDebug()) {
                        Toast.makeText(mContext, "消费谷歌商品失败，" + result, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // Decides between consuming and buying. Any exception inside, such as a null inventory,
        // lands in the outer catch and shows a toast.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                try {
                    Log.i(TAG, "查询库存完成.");

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null)
                        return;

                    // Is it a failure?
                    if (result.isFailure()) {
                        // A failed query does not launch a purchase. It consumes a Purchase built
                        // from a fixed test-product JSON with the process name, passes no
                        // listener, and returns.
                        Log.e(TAG, "查询库存失败： 价格：: " + mOrderAmount + " 商品：" + mPurchaseId + "  公钥：" + SdkConfig.getGooglePayKey());
                        Toast.makeText(mContext, "查询库存失败，请检查谷歌支付参数" + result, Toast.LENGTH_SHORT).show();
                        String packname = AppInfoUtils.getProcessName(mContext);


                        // 消耗测试商品
                        Purchase purchase = null;
                        try {
                            purchase = new Purchase("inapp", "{\"packageName\": " + packname + ",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"android.test.purchased\",\"developerPayload\":\"\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:" + packname + ":android.test.purchased\"}", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mHelper.consumeAsync(purchase, null);


                        return;
                    }

                    // An owned, unconsumed copy of the product is consumed and the method returns,
                    // so this call launches no purchase flow.
                    Purchase purchase = inventory.getPurchase(mPurchaseId);
                    if (purchase != null) {
                        // 已拥有该商品，先消耗
                        try {
                            mHelper.consumeAsync(inventory.getPurchase(mPurchaseId), mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.e(TAG, "Error consuming gas. Another async operation in progress.");

                            Toast.makeText(mContext, "谷歌商品消耗失败，Error consuming gas. Another async operation in progress", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    } else {
                        // Only reached when the product is not owned, and ext becomes the purchase
                        // payload.
                        toBuyGooglepay(mPurchaseId, mExt);
                    }

                    Log.e(TAG, "初始库存查询完成；启用主用户界面.");
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(mContext, "查询库存失败，请检查谷歌支付参数", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "查询库存失败： 价格：: " + mOrderAmount + " 商品：" + mPurchaseId);
                }
            }
        };


        // Callback for when a purchase is finished
        //在购买完成时回调
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            // Called by the helper from handleActivityResult. A failure is only logged here, and
            // the server is told about results in receiveData, not here.
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.e(TAG, "Purchase finished: " + result);

                // if we were disposed of in the meantime, quit.
                //如果我们被处置在此之间，退出
                if (mHelper == null) return;

                if (result.isFailure()) {
                    Log.e(TAG, "Error purchasing: " + result);
                    return;
                }

                // Consumes only the product of this order. A purchase with another SKU is left as
                // it is.
                if (purchase.getSku().equals(mPurchaseId)) {
                    // 购买成功后消耗该商品
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.e(TAG, "Error consuming gas. Another async operation in progress." + e.toString());
                        Log.e(TAG, "消耗： 价格：: " + mOrderAmount + " 商品：" + mPurchaseId);
                        Toast.makeText(mContext, "消耗商品失败，请检查谷歌支付参数" + result, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        };


        // Created before any purchase can finish, so receiveData always has a callback to report
        // through.
        httpCallBack = PayUtils.createHttpCallBack(mContext);


        //抛出返回消息
        ZJSDKCallback.setZjsdkListener(new ZJSDKListener() {
            @Override
            public void sendActivityResult(int requestCode, int resultCode, Intent data) {
                receiveData(requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "Destroying helper.");
                if (mHelper != null) {
                    try {
                        // If disposal throws, the exception is only printed, and mHelper is still
                        // nulled below so pending callbacks stop.
                        mHelper.dispose();
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                mHelper = null;
            }
        });

    }


    /**
     * 开始谷歌支付
     *
     * @param productId 商品id：在Google Play上配置的商品名称
     * @param extra      附加信息
     */
    private void toBuyGooglepay(String productId, String extra) {
        try {
            // Any exception, including a failed Activity cast or a helper that is not set up, is
            // only logged, and no onPay is sent.
            mHelper.launchPurchaseFlow((Activity) mContext, productId, RC_REQUEST,
                    mPurchaseFinishedListener, extra);
        } catch (Exception e) {
            Log.e(TAG, "toBuyGooglepay: 发生错误" + e.toString());
            e.printStackTrace();
        }
    }


    /**
     * 接收订单返回信息
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void receiveData(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "接收订单返回信息");

        // Nothing is handled after onDestroy has nulled the helper.
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        try {
            // The helper checks the result and may call mPurchaseFinishedListener, which consumes
            // the product on success.
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.e(TAG, "onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The raw extras are read separately from the helper, so the server gets the purchase data
        // and signature exactly as returned.
        if (requestCode == RC_REQUEST) {
            Log.i(TAG, "发送订单返回信息");

            // Defaults to 0 when the extra is absent, and it is only logged.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (SdkConfig.getDebug()) {
                Log.e(TAG, "responseCode：： " + responseCode);
                Log.e(TAG, "purchaseData：： " + purchaseData);
                Log.e(TAG, "dataSignature：： " + dataSignature);
            }


            // Only RESULT_OK is posted, with pay type "11". Other result codes are only logged
            // above, so this class sends no onPay for them.
            if (resultCode == Activity.RESULT_OK) {
                //返回成功
                // 支付结束
                ApiService.payOrder(false, purchaseData, mOrder, mOrderAmount, dataSignature, "11", httpCallBack);
                Bundle params = new Bundle();
                params.putString("fb_content", purchaseData);
                params.putString("fb_content_id", mOrder);
                FacebookEvents.logPurchase2(mContext, mOrderAmount, params);

            }

        }

    }
}
