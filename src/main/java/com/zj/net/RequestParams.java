/*
 * Collects request fields into a key-sorted map, plus optional file lists. The constructor fills
 * in the common app and device fields, so every instance starts with them, and a later add with
 * the same key replaces the value. getUrlStr turns the sorted fields into a URL-encoded query
 * string that ends with a sign.
 */
package com.zj.net;

import android.os.Build;

import com.zj.net.http.util.SignUtil;
import com.zj.utils.SdkConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Desc： 参数
 **/
public class RequestParams {
    /**
     * The TreeMap keeps keys sorted, so encoding and signing walk the fields in key order.
     */
    private TreeMap<String, String> stringParams;
    /**
     * Created only when a non-null file list is added; otherwise it stays null and
     * getFileParameter returns null.
     */
    private Map<String, List<File>> fileParams;

    public RequestParams() {
        //公用参数
        addBodyParameter("sdk_type", "android");
        addBodyParameter("app_id", SdkConfig.getAppId());
        addBodyParameter("channel", SdkConfig.getPlatformCode());
        addBodyParameter("device_id", SdkConfig.getDeviceId());
        //厂商 + 型号
        addBodyParameter("model", Build.BRAND + " " + Build.MODEL);

       addBodyParameter("packageName", SdkConfig.getPackageName());
        // An empty or null Wi-Fi MAC address falls back to the session token. If that is null too,
        // network is left out.
        if (SdkConfig.getMacAddress()!=null&&!SdkConfig.getMacAddress().equals("")) {
            addBodyParameter("network", SdkConfig.getMacAddress());
        } else {
            addBodyParameter("network", SdkConfig.getSessionToken());
        }

        //语言包标识
        if(SdkConfig.getLanguageType()==100){
            addBodyParameter("language", "3");
        }else {
            addBodyParameter("language", String.valueOf(SdkConfig.getLanguageType()));
        }
    }

    /**
     * 普通参数
     */
    public void addBodyParameter(String key, String value) {
        // A null key or value is ignored, so any earlier value for that key is kept.
        if (key == null || value == null) {
            return;
        }
        if (stringParams == null) {
            stringParams = new TreeMap<String, String>();
        }
        // Together the two checks insert a new key or overwrite an existing one, so the last
        // non-null value added wins.
        if (stringParams.containsKey(key)) {//如果没有包含 则添加
        } else {
            stringParams.put(key, value);
        }

        if (stringParams.containsKey(key)) {//包含了重新赋值
            stringParams.put(key, value);
        }
    }

    /**
     * 上传文件
     */
    public void addBodyParameter(String key,List<File> value){
        // A null list is ignored; a repeated key replaces the earlier list.
        if(value != null){
            if (fileParams == null) {
                fileParams = new HashMap<String, List<File>>();
            }
            fileParams.put(key,value);
        }
    }

    /**
     * 返回普通参数
     */
    public TreeMap<String, String> getStringParameter() {
        // Returns the live map rather than a copy, so entries added later, such as sign in
        // ApiClient, appear in it.
        return stringParams;
    }

    /**
     * 返回文件参数
     */
    public Map<String,List<File>> getFileParameter(){
        return fileParams;
    }

    public String getUrlStr() {
        StringBuffer sb = new StringBuffer();
        // Only values are encoded, not keys, and each pair ends with "&", so the sign closes the
        // string: "a=1&b=x+y&sign=...".
        for (String key : stringParams.keySet()) {
            try {
                sb.append(key + "=" + URLEncoder.encode(stringParams.get(key), "UTF-8") + "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // 加入签名
        sb.append("sign=" + SignUtil.sign(stringParams));

        return sb.toString();
    }


}
