package com.zj.net.http.callback;

import okhttp3.Call;

/**
 * Result of an HttpClient request; both methods are called on the main thread.
 */
public abstract class HttpCallback {

    /** A 2xx answer with its body text. */
    public abstract void onSuccess(String response, int id);

    /** A transport failure, or an answer with a status other than 2xx. */
    public abstract void onError(Call call, Exception e, int id);
}
