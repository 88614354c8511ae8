/*
 * Registration is not a Facebook SDK class; through it, the registrant supplies how a result is
 * read.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. The activity result of a Facebook sign-in
 * (LoginManager) or share (ShareDialog) is handed to onActivityResult; this hands it to the
 * callback registered last: RESULT_CANCELED -> onCancel, RESULT_OK with a result -> onSuccess,
 * anything else -> onError. The registrant says how a RESULT_OK Intent becomes its result.
 */
public class CallbackManager {
    private Registration<?> registration;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** What a registrant leaves here: its callback and how a RESULT_OK Intent becomes the result. */
    public abstract static class Registration<T> {
        private final FacebookCallback<T> callback;

        protected Registration(FacebookCallback<T> callback) {
            this.callback = callback;
        }

        /** The result carried by a RESULT_OK Intent, or null when it carries none. */
        protected abstract T resultOf(Intent data);

        void deliver(int resultCode, Intent data) {
            T result = resultCode == Activity.RESULT_OK ? resultOf(data) : null;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(new FacebookException("No result, resultCode " + resultCode));
            }
        }
    }

    public void register(Registration<?> registration) {
        this.registration = registration;
    }

    /**
     * requestCode is ignored and every result goes to the last registration, whereas the SDK's
     * manager routes results by request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }
}
