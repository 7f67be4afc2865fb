/*
 * A BroadcastReceiver whose behaviour is supplied by the OnReceiveListener given at construction;
 * onReceive passes the context and intent on unchanged.
 */
package com.quaralia.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver that hands each broadcast to a listener.
 */
public class FrmBroadcastReceiver extends BroadcastReceiver {
    public final OnReceiveListener listener;

    public FrmBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, broadcasts are ignored.
        if (listener != null) {
            listener.onReceive(context, intent);
        }
    }

    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }
}
