package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog. show starts, for a result on the given Activity
 * (request code 7002), an Intent of action "com.facebook.SHARE" whose extras are the content's
 * fields: "link", "hashtag", "quote" (strings), "photo_count" (int), "video" (uri string).
 * The result, through CallbackManager.onActivityResult, reaches the registered callback:
 * RESULT_OK -> onSuccess(Result of the string extra "post_id"), RESULT_CANCELED -> onCancel.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static void show(Activity activity, ShareContent content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtras(content.getExtras()), 7002);
    }

    public void show(ShareContent content) {
        show(activity, content);
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(new CallbackManager.Registration<Sharer.Result>(callback) {
            @Override
            protected Sharer.Result resultOf(Intent data) {
                return new Sharer.Result(data.getStringExtra("post_id"));
            }
        });
    }
}
