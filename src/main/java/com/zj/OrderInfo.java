/*
 * Gathers the order fields as request body parameters; put only forwards to the inherited
 * addBodyParameter.
 */
package com.zj;

import com.zj.net.RequestParams;

/**
 * An order the game asks to pay: money, product_id, cporder, server and role fields, fee_type, ext.
 */
public class OrderInfo extends RequestParams {

    public void put(String key, String value) {
        addBodyParameter(key, value);
    }
}
