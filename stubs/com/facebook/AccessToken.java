/*
 * Unlike the Facebook SDK's AccessToken, this one also keeps the user's name.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the user id, token and name that the sign-in
 * result carried (the name is kept for GraphRequest's "me" answer).
 */
public class AccessToken {
    private final String userId;
    private final String token;
    final String name;

    public AccessToken(String userId, String token, String name) {
        this.userId = userId;
        this.token = token;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
