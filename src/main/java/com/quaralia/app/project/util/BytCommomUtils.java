/*
 * Two helpers: one tells whether an app package is known to the package manager, and the other
 * builds a short-lived signed token. The token joins the client id, an HMAC-SHA1 signature and an
 * encoded timestamp with "@".
 */
package com.quaralia.app.project.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BytCommomUtils {
    public static boolean checkApkExist(Context context, String packageName) {
        // An empty name is false without a lookup; GET_UNINSTALLED_PACKAGES also matches packages
        // that were removed with their data kept.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }
    public static String getBiddingRequestToken() {
        return getBztToken();
    }

    public static String getBztToken() {
        String ClientSecret = "";
        String ClientId = "";
        return getToken(ClientId, ClientSecret);
    }

    public static String getToken(String ClientId, String ClientSecret) {
        try {
            //将时间戳 取十位
            Calendar cd = Calendar.getInstance();
            cd.add(Calendar.MINUTE, 2);
            // The millisecond time, set two minutes ahead, keeps its first 10 digits, which are
            // whole seconds. It is then Base64-encoded and trimmed to drop the trailing newline
            // that Base64.DEFAULT adds.
            String sDate = String.valueOf(cd.getTime().getTime()).substring(0, 10);
            sDate = Base64.encodeToString(sDate.getBytes("UTF-8"), Base64.DEFAULT).trim();
            String key = ClientSecret;//hmacsha1密钥
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKey);
            // The signature covers the Base64 date string, not the raw seconds.
            mac.update(sDate.getBytes("UTF-8"));
            byte[] rawHmac = mac.doFinal();
            String signature = Base64.encodeToString(rawHmac, Base64.DEFAULT).trim();
            String auth = ClientId + "@" + signature + "@" + sDate;
            // Swapping + for - and / for _ puts the token in the URL-safe Base64 alphabet, and
            // this also changes those characters in ClientId; any exception returns null.
            auth = auth.replace("+", "-");
            auth = auth.replace("/", "_");
            return auth;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
