package com.zj.googleutil;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the billing helper's Purchase: parsed from the purchase JSON, its sku from "productId". */
public class Purchase {
    private final String sku;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return sku;
    }
}
