/*
 * Gathers role fields as request body parameters for ZJManager.createRole.
 */
package com.zj;

import com.zj.net.RequestParams;

/**
 * The game's role: role_id and role_name.
 */
public class ZJRoleInfo extends RequestParams {

    public void put(String key, String value) {
        addBodyParameter(key, value);
    }
}
