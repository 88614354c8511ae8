/*
 * Builds Facebook share content (a link, a photo, a video, or a link with a hashtag or quote) and
 * shows a ShareDialog over the caller's screen. The context must be an Activity, because every
 * method casts it and otherwise throws ClassCastException. Only shareLinkWithCallback follows the
 * outcome. It gives ZJSDKCallback a listener that forwards activity results to a CallbackManager,
 * and the dialog's callback is registered on that manager. The outcome is only logged and nothing
 * is returned to the caller.
 */
package com.zj.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.zj.Listener.ZJSDKCallback;
import com.zj.Listener.ZJSDKListener;

/**
*****************************************************************
 * Facebook分享(支持发送各种类型内容)
 * 1.分享链接
 * 2.分享图像
 * 3.分享视频
 *
 *****************************************************************
 */
public class FacebookShare {

    /**分享链接*/
    public static void shareLink(Context context, String url) {
        // 分享内容
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url)) // 分享的链接
                .build();

        // 发起分享
        ShareDialog.show((Activity) context,content);
    }

    /**分享图像*/
    public static void sharePhoto(Context context, Bitmap bitmap) {

        // Wraps the bitmap as a single photo; the static show below registers no callback, so the
        // result is not observed.
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog.show((Activity) context,content);
    }


    /**
     * 分享Facebook 视频
     *
     * @param context 用于打开Facebook
     * @param videoFileUri 视频文件的Uri,常用得file://协议，content://协议
     */
    public static void shareVideo(Context context, Uri videoFileUri) {

        ShareVideo video = new ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build();

        // The video is wrapped without a title or description; only its local Uri is set.
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .build();

        ShareDialog.show((Activity) context,content);
    }

    /**
     * 分享带回调的链接
     *
     * @param context  用于打开Facebook
     * @param url 分享的链接
     */
    public static void shareLinkWithCallback(final Context context, String url) {
        Activity activity = (Activity) context;
        // Each call creates a new CallbackManager and gives ZJSDKCallback a new listener bound to
        // it.
        CallbackManager callbackManager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(activity);
        ZJSDKCallback.setZjsdkListener(new ZJSDKListener() {
            @Override
            public void sendActivityResult(int requestCode, int resultCode, Intent data) {
                // Results with null data are not forwarded, and neither is request code 8888, so
                // those never reach the share callback.
                if(data != null){
                    if(requestCode != 8888){
                        callbackManager.onActivityResult(requestCode,resultCode,data);
                    }
                }

            }

            // Empty: nothing is released when the listener is told of destruction.
            @Override
            public void onDestroy() {

            }
        });


        // The callback is registered before show so that the forwarded activity result can reach
        // it.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleResult(result);
            }

            // Only logs; the Sharer.Result contents are not used.
            public void handleResult(Sharer.Result result) {
                Log.e("FacebookShare","成功分享");
            }

            @Override
            public void onCancel() {
                Log.e("FacebookShare","取消分享");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FacebookShare","分享失败："+error);
            }

        });

        // When a link dialog cannot be shown, the method returns without showing anything and no
        // callback fires.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
                    // The instance show routes its result through the registered callback, unlike
                    // the static ShareDialog.show calls in the other methods.
                    shareDialog.show(linkContent);
        }
    }


    /**
     * 分享带标签的链接
     *
     * @param context  用于打开Facebook
     * @param url 分享的链接
     * @param hashtag 分享标签
     */
    public static void shareLinkWithHashtag(Context context, String url, String hashtag) {
        // 分享内容
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url)) // 分享的链接
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag(hashtag) // 添加#号标签
                        .build())
                .build();

        // 发起分享
        ShareDialog.show((Activity) context,content);
    }

    /**
     * 分享带引言的链接
     *
     * @param context  用于打开Facebook
     * @param url 分享的链接
     * @param quote 引言,分享文本内容
     */
    public static void shareLinkWithQuote(Context context, String url, String quote) {
        // 分享内容
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(quote) // 添加文字
                .build();

        // 发起分享
        ShareDialog.show((Activity) context,content);
    }
}
