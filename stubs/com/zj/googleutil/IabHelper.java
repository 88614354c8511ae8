package com.zj.googleutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

/**
 * Stand-in for the Google Play in-app billing helper. Setup succeeds and the inventory owns
 * nothing (listeners are called directly). launchPurchaseFlow starts, for a result with the
 * given request code, an Intent of action "com.zj.googleutil.PURCHASE" with string extras
 * "sku" and "extra_data". handleActivityResult reads the purchase from the result's extras
 * "INAPP_PURCHASE_DATA" (JSON, "productId" is the sku) and "INAPP_DATA_SIGNATURE": success only
 * when resultCode is RESULT_OK, the int extra "RESPONSE_CODE" is 0 and the purchase data is there.
 * Signatures are not checked.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    private boolean debug;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful"), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (debug) {
            Log.d(TAG, "Purchase of " + sku + ", request code " + requestCode);
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent("com.zj.googleutil.PURCHASE").putExtra("sku", sku).putExtra("extra_data", extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode) {
            return false;
        }
        int response = data.getIntExtra("RESPONSE_CODE", -1);
        IabResult result = new IabResult(-1, "Purchase failed: resultCode " + resultCode + ", RESPONSE_CODE " + response);
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == 0 && json != null) {
            try {
                purchase = new Purchase("inapp", json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(0, "Purchase successful");
            } catch (JSONException e) {
                result = new IabResult(-1, "Bad purchase data: " + e);
            }
        }
        if (debug) {
            Log.d(TAG, "Purchase result: " + result);
        }
        purchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(0, "Consumed " + purchase.getSku()));
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        purchaseListener = null;
    }
}
