package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google sign-in's GoogleSignInClient: the sign-in Intent (action
 * "com.google.android.gms.auth.SIGN_IN", the web client id asked for in the string extra
 * "client_id"), which the caller starts for a result.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN").putExtra("client_id", options.idTokenClientId);
    }
}
