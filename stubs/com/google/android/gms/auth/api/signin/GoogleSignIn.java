package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in's GoogleSignIn. The signed-in account comes back in the sign-in
 * result Intent's string extras "id", "token" (the id token), "name" and "email"; a result
 * without "id" gives an unsuccessful task whose getResult throws ApiException.
 */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data.getStringExtra("id");
        if (id == null) {
            return new Task<>(null, new ApiException("No signed-in account in the result"));
        }
        return new Task<>(new GoogleSignInAccount(id, data.getStringExtra("token"),
                data.getStringExtra("name"), data.getStringExtra("email")), null);
    }
}
