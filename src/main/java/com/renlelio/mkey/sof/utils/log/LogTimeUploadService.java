/*
 * Background service that polls every two minutes for pending log entries and uploads them while a
 * network is connected. onCreate takes a first connectivity reading and starts a Timer. Each run
 * of the timer task re-reads connectivity, fetches pending logs from the log store and passes a
 * non-empty list to EventLog.upload. onDestroy cancels the timer, which stops further runs.
 */
package com.renlelio.mkey.sof.utils.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;
import app.sof.core.sdk.service.registry.CryptoServices;
import app.sof.util.DebugLog;
import app.sof.util.log.EventLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LogTimeUploadService extends Service {

    /**
     * Read in onCreate and again before every timer run, so each run sees the connectivity of
     * that moment.
     */
    public boolean networkConnected = false;
    public Timer timer;

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                // onCreate requires both isConnected and the CONNECTED state, while the timer task
                // checks isConnected alone.
                if (mNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    networkConnected = true;
                }
            }
        }
        DebugLog.log("----日志定时上传服务--->>>", "开始轮询");
        TimerTask task = new TimerTask() {
            // Runs on the Timer's own background thread rather than the main thread, so it writes
            // networkConnected from that thread.
            public void run() {
                CryptoServices coreServices = LogRepositoryProvider.getServices();
                NetworkInfo active = connectMgr == null ? null : connectMgr.getActiveNetworkInfo();
                networkConnected = active != null && active.isConnected();
                if (!networkConnected) {
                    DebugLog.log("---日志定时上传---->>>", "----无网络  直接返回---->>>");
                    return;
                }
                List list = coreServices.getLogStore().getPendingLogs();
                DebugLog.log("----日志定时上传服务--->>>", "--待上传日志条数-->>" + list.size());
                if (list.size() > 0) {
                    EventLog.upload(list);
                }
            }
        };
        timer = new Timer();
        // The first run is immediate (delay 0), then runs repeat every 60 * 1000 * 2 = 120000 ms,
        // two minutes; at a fixed rate, a run that starts late is followed by catch-up runs.
        timer.scheduleAtFixedRate(task, 0L, 60 * 1000 * 2);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // a new start request arrives.
        return Service.START_NOT_STICKY;
    }

}
