/*
 * Holds one static ZJSDKListener; each set replaces the previous one, and get returns null until
 * something is set.
 */
package com.zj.Listener;

public class ZJSDKCallback {

    private static ZJSDKListener mZjsdkListener;

    public static void setZjsdkListener(ZJSDKListener zjsdkListener) {
        mZjsdkListener = zjsdkListener;
    }

    public static ZJSDKListener getZjsdkListener() {
        return mZjsdkListener;
    }
}
