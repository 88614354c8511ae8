/*
 * Keeps the SDK's settings in static fields, one copy per process, behind plain getters and
 * setters with no locking, so each setter replaces the value for all later readers. Nothing here
 * checks or defaults a value: string fields read null and languageType reads 0 until set.
 * WebDialog reads the base URL, SignUtil reads the app secret on every signature, and
 * WebViewLoader reads the debug flag.
 */
package com.zj.utils;

/**
 * Process-wide SDK settings: filled from ZJInitInfo at init and from the server's config.
 */
public class SdkConfig {
    /**
     * ExampleGameActivity sets this from the Intent before ZJManager.init. URLs are made by plain
     * concatenation, such as base plus "game.html", so without a trailing "/" the path joins onto
     * the last segment.
     */
    private static String baseUrl2;
    private static String appId;
    /**
     * Changing it changes every later signature, since SignUtil reads it on each call rather than
     * keeping a copy.
     */
    private static String appSecret;
    private static String clientId;
    private static String clientSecret;
    private static String afDevKey;
    private static String macAddress;
    private static String sessionToken;
    private static String deviceId;
    /**
     * An int, so 0 until set; ZJInitInfo carries the game's choice.
     */
    private static int languageType;
    private static String platformCode;
    private static String packageName;
    /**
     * These provider keys and ids are stored exactly as given; nothing here validates them.
     */
    private static String googlePayKey;
    private static String googleWebClientId;
    private static String paypalClientId;
    private static String pendingOrderNo;
    /**
     * When true, WebViewLoader logs each URL it prepares under tag WebViewLoader.
     */
    private static boolean debug;

    /** The game's API server, ending in "/"; relative request paths are put after it. */
    public static String getBaseUrl2() {
        return baseUrl2;
    }

    public static void setBaseUrl2(String baseUrl2) {
        SdkConfig.baseUrl2 = baseUrl2;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        SdkConfig.appId = appId;
    }

    /** Key that signs every request (SignUtil). */
    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        SdkConfig.appSecret = appSecret;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        SdkConfig.clientId = clientId;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    public static void setClientSecret(String clientSecret) {
        SdkConfig.clientSecret = clientSecret;
    }

    /** AppsFlyer dev key. */
    public static String getAfDevKey() {
        return afDevKey;
    }

    public static void setAfDevKey(String afDevKey) {
        SdkConfig.afDevKey = afDevKey;
    }

    /** Wi-Fi MAC address, sent as "network". */
    public static String getMacAddress() {
        return macAddress;
    }

    public static void setMacAddress(String macAddress) {
        SdkConfig.macAddress = macAddress;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        SdkConfig.deviceId = deviceId;
    }

    public static int getLanguageType() {
        return languageType;
    }

    public static void setLanguageType(int languageType) {
        SdkConfig.languageType = languageType;
    }

    public static String getPlatformCode() {
        return platformCode;
    }

    public static void setPlatformCode(String platformCode) {
        SdkConfig.platformCode = platformCode;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String packageName) {
        SdkConfig.packageName = packageName;
    }

    /** Google Play public key. */
    public static String getGooglePayKey() {
        return googlePayKey;
    }

    public static void setGooglePayKey(String googlePayKey) {
        SdkConfig.googlePayKey = googlePayKey;
    }

    /** Google web client id. */
    public static String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public static void setGoogleWebClientId(String googleWebClientId) {
        SdkConfig.googleWebClientId = googleWebClientId;
    }

    /** PayPal client id. */
    public static String getPaypalClientId() {
        return paypalClientId;
    }

    public static void setPaypalClientId(String paypalClientId) {
        SdkConfig.paypalClientId = paypalClientId;
    }

    /** Order number waiting to be deleted once the server answers "success". */
    public static String getPendingOrderNo() {
        return pendingOrderNo;
    }

    public static void setPendingOrderNo(String pendingOrderNo) {
        SdkConfig.pendingOrderNo = pendingOrderNo;
    }

    public static boolean getDebug() {
        return debug;
    }
}
