/*
 * Holds a login's uid, token, refresh token and expiry, all as strings with no parsing; the class
 * offers setters only.
 */
package com.zj;

/**
 * The logged-in user.
 */
public class ZJUser {
    private String expires_in;
    private String refresh_token;
    private String uid;
    private String token;

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
