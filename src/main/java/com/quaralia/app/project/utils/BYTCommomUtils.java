/*
 * Static helpers: a check whether the package manager knows a package name, and generation of
 * short-lived HMAC-SHA1 tokens in the form id@signature@timestamp. getBiddingRequestToken and
 * getBztToken both go through getToken, which returns null on any failure.
 */
package com.quaralia.app.project.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Calendar;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BYTCommomUtils {

    /**
     * 检测包名存在
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data; a
            // NameNotFoundException means the name is unknown.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取发标请求token
     */
    public static String getBiddingRequestToken() {
        // Turns a null from getBztToken into a NullPointerException with a message, so callers
        // never receive null.
        return java.util.Objects.requireNonNull(getBztToken(), "no bidding token (empty HMAC key)");
    }

    /**
     * 获取bzt鉴权需要的token
     */
    public static String getBztToken() {
        return getToken(
                "",
                "");
    }

    /***
     * 鉴权生成Token
     */
    public static String getToken(String componentId, String componentSecret) {
        try {
            Calendar calendar = Calendar.getInstance();
            // The token's timestamp is two minutes ahead of the current time.
            calendar.add(Calendar.MINUTE, 2);
            Date milliSeconds = calendar.getTime();

            // Epoch milliseconds as a decimal string cut to 10 characters, which for a 13-digit
            // value is the whole seconds; Base64.DEFAULT appends a line break, and trim removes
            // it.
            String milliSecondsBase64 = Base64
                    .encodeToString(String.valueOf(milliSeconds.getTime())
                                    .substring(0, 10).getBytes("UTF-8"),
                            Base64.DEFAULT).trim();
            SecretKeySpec secretKeySpec = new SecretKeySpec(
                    componentSecret.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKeySpec);
            // The signature covers the Base64 text of the timestamp, not the raw number.
            mac.update(milliSecondsBase64.getBytes("UTF-8"));
            String exTokenV = Base64
                    .encodeToString(mac.doFinal(), Base64.DEFAULT).trim();
            // Replacing + and / with - and _ gives the URL-safe Base64 alphabet while any =
            // padding stays; the replacement also applies to componentId.
            return (componentId + "@" + exTokenV + "@" + milliSecondsBase64)
                    .replace("+", "-").replace("/", "_");

        } catch (Exception e) {
            // Any failure, including an unusable key, yields null instead of an exception.
            e.printStackTrace();
            return null;
        }
    }

}
