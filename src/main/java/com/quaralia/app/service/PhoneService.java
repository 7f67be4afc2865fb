/*
 * Shows caller information during calls. onCreate registers a CallStateListener with the
 * TelephonyManager and onDestroy unregisters it. showCallerInfo keeps one static toast, cancelling
 * it on every state change and showing new text only while the phone rings. setEnabled starts or
 * stops the service and swallows refused starts.
 */
package com.quaralia.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.message.presenter.CallStateListener;

/**
 * Caller-ID service: while running it listens to the call state (CallStateListener) and shows the
 * caller's name and unit during an incoming call.
 */
public class PhoneService extends Service {
    /**
     * A single shared toast, so each new state first cancels the previous message.
     */
    private static Toast toast;

    public PhoneStateListener listener;

    /**
     * Starts or stops the service.
     */
    public static void setEnabled(Context context, boolean enabled) {
        Intent intent = new Intent(context, PhoneService.class);
        try {
            if (enabled) {
                context.startService(intent);
            } else {
                context.stopService(intent);
            }
        } catch (RuntimeException e) {
            // background start not allowed
            e.printStackTrace();
        }
    }

    /**
     * Shows text while the phone rings; any other state hides it.
     */
    public static void showCallerInfo(Context context, String text, int state) {
        // The posted task keeps only the application context, not the context passed in.
        Context app = context.getApplicationContext();
        // Toast work runs on the main looper, so the static toast is touched from one thread only,
        // whatever thread reports the state.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            // With RINGING the old toast is cancelled and a new one is shown; IDLE or OFFHOOK only
            // cancels.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                toast = Toast.makeText(app, text, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            listener = new CallStateListener(this);
            manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (RuntimeException e) {
            // READ_PHONE_STATE not granted
            e.printStackTrace();
            // Left null so onDestroy does not unregister a listener that was never registered.
            listener = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("phoneState")) {
            showCallerInfo(this, null, intent.getIntExtra("phoneState", TelephonyManager.CALL_STATE_IDLE));
        }
        // START_STICKY lets the system recreate the service with a null intent, which is why the
        // intent is checked above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (listener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; setEnabled starting and stopping it is its only control.
        return null;
    }
}
