/*
 * Carries the game's ids, keys and language into ZJManager.init, which passes the whole object to
 * SdkController.saveInitInfo. It is plain storage with no checks.
 */
package com.zj;

/**
 * What the game gives ZJManager.init. A value left null is not set.
 */
public class ZJInitInfo {
    private String appId;
    /**
     * ExampleGameRun gives GameServer the key the example sets here, so both ends share it.
     */
    private String appKey;
    private String clientId;
    private String clientSecret;
    private String afdev;
    /**
     * An int, so it reads 0 when never set rather than null.
     */
    private int languageType;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /** AppsFlyer dev key; none turns AppsFlyer off. */
    public String getAfdev() {
        return afdev;
    }

    public void setAfdev(String afdev) {
        this.afdev = afdev;
    }

    /** Language of the SDK's pages; 100 is sent as "3". */
    public int getLanguageType() {
        return languageType;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }
}
