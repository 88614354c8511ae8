/*
 * No login screen runs: the signed-in user is read from plain extras of the result Intent, and
 * logOut only drops the token kept here.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions starts, for a result on
 * the given Activity (request code 7001), an Intent of action "com.facebook.LOGIN" with the
 * permissions as the string list extra "permissions". The signed-in user comes back in the result
 * Intent's string extras "id", "token", "name" (and "email", unused by Facebook); a RESULT_OK
 * without "id" is an error. CallbackManager.onActivityResult hands it to the registered callback.
 */
public class LoginManager {
    private static LoginManager instance;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, 7001);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(new CallbackManager.Registration<LoginResult>(callback) {
            @Override
            protected LoginResult resultOf(Intent data) {
                String id = data.getStringExtra("id");
                if (id == null) {
                    return null;
                }
                currentToken = new AccessToken(id, data.getStringExtra("token"), data.getStringExtra("name"));
                return new LoginResult(currentToken);
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
