/*
 * Shows short toasts with the application context from any thread. On the main thread the toast is
 * shown directly; on other threads it is posted to a main-looper Handler. A null context or an
 * empty message does nothing.
 */
package core.util.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import platform.mobile.core.application.AppContext;

/**
 * Short toasts, posted to the main thread when called from another one.
 */
public class ToastUtil {

    public static void show(String msg) {
        show(AppContext.getContext(), msg);
    }

    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Off the main thread, the toast is created and shown inside the posted task on the
            // main looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
