/*
 * Builds the signing string from a TreeMap, so iteration gives the ascending key order the digest
 * needs, then hashes it and renders the digest as hex. Values are appended as given, with no
 * encoding.
 */
package com.zj.net.http.util;

import com.zj.utils.SdkConfig;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: lowercase hex MD5 (UTF-8) of "k1=v1&k2=v2&...&key=SECRET", the entries in key
 * order without "sign", SECRET being SdkConfig.getAppSecret().
 */
public class SignUtil {

    public static String sign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Skipping the sign entry means a map that already carries its signature signs to the
            // same value again.
            if ("sign".equals(e.getKey())) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(SdkConfig.getAppSecret());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // OR-ing in 0x100 forces three hex digits, so substring(1) keeps a leading zero:
                // byte 0x0a gives 10a, then 0a.
                hex.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
