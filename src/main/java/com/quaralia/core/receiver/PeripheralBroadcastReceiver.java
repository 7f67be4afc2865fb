/*
 * A single static receiver instance, registered on the application context, fans out headset,
 * power and Bluetooth ACL connection broadcasts to every listener in the static list. The receiver
 * field keeps register and unregister idempotent, and both are synchronized. Listeners are added
 * to and removed from the list directly, independent of registration.
 */
package com.quaralia.core.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives peripheral broadcasts (headset, power, bluetooth) and passes them to the listeners.
 */
public class PeripheralBroadcastReceiver extends BroadcastReceiver {
    /**
     * Copy-on-write lets listeners be added or removed while onReceive iterates; each broadcast
     * sees a snapshot of the list.
     */
    public static final List<FrmBroadcastReceiver.OnReceiveListener> listeners = new CopyOnWriteArrayList<>();
    private static PeripheralBroadcastReceiver receiver;

    public static synchronized void register(Context context) {
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            receiver = new PeripheralBroadcastReceiver();
            // Registering on the application context means unregister must use the application
            // context as well, which it does.
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    public static synchronized void unregister(Context context) {
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            // Clearing the field lets a later register create and register a new instance.
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (FrmBroadcastReceiver.OnReceiveListener listener : listeners) {
            listener.onReceive(context, intent);
        }
    }
}
