package com.google.android.gms.common.api;

/** Stand-in for Google Play services' ApiException: a sign-in that gave no account. */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
