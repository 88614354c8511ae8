/*
 * Sends POST requests through one shared OkHttpClient. PostBuilder collects body fields, optional
 * files, and the URL and headers it inherits. build() turns them into an OkHttp Request wrapped in
 * a RequestCall, and execute() enqueues it and posts the outcome to the main looper. init() must
 * have run before any execute, since execute uses the shared client directly.
 */
package com.zj.net.http.client;

import android.os.Handler;
import android.os.Looper;

import com.zj.net.http.callback.HttpCallback;
import com.zj.network.builder.RequestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One OkHttp client for the process. Requests are POSTs: form fields, or multipart when files are
 * given; answers reach the HttpCallback on the main thread.
 */
public class HttpClient {

    private static OkHttpClient client;

    /**
     * Synchronized and null-checked, so repeated or concurrent calls leave exactly one client.
     */
    public static synchronized void init() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    public static PostBuilder getBuilder() {
        return new PostBuilder();
    }

    public static class PostBuilder extends RequestBuilder<PostBuilder> {
        private TreeMap<String, String> params;
        private Map<String, List<File>> files;

        public PostBuilder setBody(TreeMap<String, String> params) {
            this.params = params;
            return this;
        }

        public PostBuilder setFiles(Map<String, List<File>> files) {
            this.files = files;
            return this;
        }

        /**
         * params must be non-null in both branches, since it is always iterated. A non-null files
         * map, even an empty one, switches the body to multipart.
         */
        public RequestCall build() {
            RequestBody body;
            if (files != null) {
                MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // Fields go out in TreeMap key order, the same order SignUtil signs them in.
                for (Map.Entry<String, String> e : params.entrySet()) {
                    mb.addFormDataPart(e.getKey(), e.getValue());
                }
                MediaType stream = MediaType.parse("application/octet-stream");
                for (Map.Entry<String, List<File>> e : files.entrySet()) {
                    for (File f : e.getValue()) {
                        // Each file becomes its own part under its map key, named after the file,
                        // so a key with three files yields three parts of that name.
                        mb.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(f, stream));
                    }
                }
                body = mb.build();
            } else {
                FormBody.Builder fb = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    fb.add(e.getKey(), e.getValue());
                }
                body = fb.build();
            }
            Request.Builder rb = new Request.Builder().url(url).post(body);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    rb.header(e.getKey(), e.getValue());
                }
            }
            return new RequestCall(rb.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final HttpCallback callback) {
            // A new handler is built for each call. OkHttp runs the callbacks below on its own
            // threads, and every result is posted through this handler, so HttpCallback methods
            // run on the main thread and always receive id 0.
            final Handler main = new Handler(Looper.getMainLooper());
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    final String text;
                    // Success and status are captured before the body is read and the response
                    // closed, for use in the posted runnable.
                    final boolean ok = response.isSuccessful();
                    final int code = response.code();
                    try {
                        text = response.body().string();
                    } catch (IOException e) {
                        // A body that cannot be read is reported like a transport failure.
                        onFailure(call, e);
                        return;
                    } finally {
                        // This also runs on the return path, so the response is closed whether or
                        // not the body was read.
                        response.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                callback.onSuccess(text, 0);
                            } else {
                                // A 404 answer, for example, reaches onError as an IOException
                                // with message "HTTP 404", and its body is dropped.
                                callback.onError(call, new IOException("HTTP " + code), 0);
                            }
                        }
                    });
                }
            });
        }
    }
}
