package com.zj.utils;

/**
 * Process-wide SDK settings: filled from ZJInitInfo at init and from the server's config.
 */
public class SdkConfig {
    private static String baseUrl2;
    private static String packageName;
    private static String appSecret;
    private static String channelId;
    private static String appKey;
    private static String networkType;
    private static String macAddress;
    private static String sessionToken;
    private static String openId;
    private static int status;
    private static String platformCode;
    private static String adPackage;
    private static String channel;
    private static String appName;
    private static String appId;
    private static String sdkToken;
    private static boolean debug;

    /** The game's API server, ending in "/"; relative request paths are put after it. */
    public static String getBaseUrl2() {
        return baseUrl2;
    }

    public static void setBaseUrl2(String baseUrl2) {
        SdkConfig.baseUrl2 = baseUrl2;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String packageName) {
        SdkConfig.packageName = packageName;
    }

    /** Key that signs every request (SignUtil). */
    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        SdkConfig.appSecret = appSecret;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String channelId) {
        SdkConfig.channelId = channelId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        SdkConfig.appKey = appKey;
    }

    /** AppsFlyer dev key. */
    public static String getNetworkType() {
        return networkType;
    }

    public static void setNetworkType(String networkType) {
        SdkConfig.networkType = networkType;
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

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String openId) {
        SdkConfig.openId = openId;
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        SdkConfig.status = status;
    }

    public static String getPlatformCode() {
        return platformCode;
    }

    public static void setPlatformCode(String platformCode) {
        SdkConfig.platformCode = platformCode;
    }

    public static String getAdPackage() {
        return adPackage;
    }

    public static void setAdPackage(String adPackage) {
        SdkConfig.adPackage = adPackage;
    }

    /** Google Play public key. */
    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        SdkConfig.channel = channel;
    }

    /** Google web client id. */
    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        SdkConfig.appName = appName;
    }

    /** PayPal client id. */
    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        SdkConfig.appId = appId;
    }

    /** Order number waiting to be deleted once the server answers "success". */
    public static String getSdkToken() {
        return sdkToken;
    }

    public static void setSdkToken(String sdkToken) {
        SdkConfig.sdkToken = sdkToken;
    }

    public static boolean getDebug() {
        return debug;
    }
}
