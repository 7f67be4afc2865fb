package platform.mobile.app.util;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import java.io.File;

/**
 * Background file download through the OkDownload singleton.
 */
public class FileDownloader {

    /**
     * Downloads url to folder/name. wifiOnly waits for Wi-Fi; tag is attached to the task;
     * listener, when it is an OkDownload DownloadListener, gets the task's events.
     */
    public static void download(String url, String name, String folder, boolean wifiOnly, Object tag, Object listener) {
        new File(folder).mkdirs();
        DownloadTask task = new DownloadTask.Builder(url, folder, name)
                .setWifiRequired(wifiOnly)
                .setPassIfAlreadyCompleted(false)
                .build();
        task.setTag(tag);
        task.enqueue(listener instanceof DownloadListener ? (DownloadListener) listener : new DownloadListener2() {
            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                if (realCause != null) {
                    realCause.printStackTrace();
                }
            }
        });
    }
}
