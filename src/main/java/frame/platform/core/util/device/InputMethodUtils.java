/*
 * Small device helpers: hiding the soft keyboard, describing the device as JSON, reading screen
 * width and opening an SMS screen. getDeviceInfo takes the application context from AppContext and
 * calls getDeviceId only when that context exists. getDeviceId prefers the system ANDROID_ID and
 * otherwise stores a generated id in preferences, so later calls return the same value.
 */
package frame.platform.core.util.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonObject;

import java.util.UUID;

import platform.mobile.core.application.AppContext;

/**
 * Keyboard and device facts.
 */
public class InputMethodUtils {

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        // getSystemService may return null, hence the check; flag 0 asks for the keyboard to be
        // hidden with no extra conditions.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * JSON describing this device, sent to the server as "deviceinfo".
     */
    public static String getDeviceInfo() {
        Context context = AppContext.getContext();
        JsonObject info = new JsonObject();
        // Without an application context the id is an empty string instead of a failure; the
        // remaining fields come from Build constants.
        info.addProperty("deviceid", context == null ? "" : getDeviceId(context));
        info.addProperty("brand", Build.BRAND);
        info.addProperty("model", Build.MODEL);
        info.addProperty("ostype", "android");
        info.addProperty("osversion", Build.VERSION.RELEASE);
        // Added as a number, so the JSON holds it unquoted while the other fields are strings.
        info.addProperty("sdkint", Build.VERSION.SDK_INT);
        return info.toString();
    }

    /**
     * ANDROID_ID, or a random id kept in preferences when the system has none.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("frm_device", Context.MODE_PRIVATE);
        id = sp.getString("deviceid", null);
        // The id is generated once and kept, so it stays stable until the app's data is cleared; a
        // UUID's 36 characters lose their four dashes, leaving 32 hex characters.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceid", id).apply();
        }
        return id;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void sendSms(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
