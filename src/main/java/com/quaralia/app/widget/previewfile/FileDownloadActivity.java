/*
 * A download screen driven by FilePreviewPresenter, which gets this activity as its FileView and
 * calls back setFileInfo and the show methods. Progress arrives as EventBus messages of type 4101
 * on the main thread. onDownloadEvent keeps only those for this page's URL and maps their state to
 * showProgress, showComplete or showPaused. The downloading flag decides whether the main button
 * pauses or restarts; showDownloading sets it, and showPaused and showComplete clear it. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy before the presenter
 * is destroyed.
 */
package com.quaralia.app.widget.previewfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.FileView;
import app.launch.FileModelImpl;
import app.message.presenter.FilePreviewPresenter;
import core.event.EventMessage;
import mobile.platform.core.utils.helper.FileHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Download page of a file (FilePreviewPresenter, extras of FileModelImpl and "previewUrl"): name and size, the
 * progress (EB 4101 {state 0 failed, 1 running, 2 cancelled, 3 done; url, sofar, total, speed}), start / pause,
 * and once downloaded: open it, or send it (the send-to page, which also offers "my files").
 */
public class FileDownloadActivity extends FrmBaseActivity implements FileView {
    /**
     * Public so that the event handler can read the presenter's fileModel and downloadTask.
     */
    public FilePreviewPresenter presenter;
    /**
     * True from showDownloading until the next pause or completion; read by the main button's
     * click.
     */
    public boolean downloading;

    /**
     * Starts the page with the file URL and name under the presenter's extra keys, plus the URL of
     * the preview page.
     */
    public static void go(Context context, String url, String fileName, String previewUrl) {
        context.startActivity(new Intent(context, FileDownloadActivity.class).putExtra(FileModelImpl.EXTRA_URL, url)
                .putExtra(FileModelImpl.EXTRA_FILE_NAME, fileName).putExtra("previewUrl", previewUrl));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_file_download_activity);
        setTitle(getString(R.string.frm_download_title));
        presenter = new FilePreviewPresenter(pageControl, this);
        // One button toggles the download: pause while it runs, otherwise reStart.
        findViewById(R.id.frm_btn_download).setOnClickListener(v -> {
            if (downloading) {
                presenter.pause();
            } else {
                presenter.reStart();
            }
        });
        findViewById(R.id.frm_btn_download_open).setOnClickListener(v -> presenter.checkOpenFile());
        findViewById(R.id.frm_btn_download_send).setOnClickListener(v -> presenter.openFile());
        // Registration comes before presenter.start, so events posted once the download begins
        // reach this page.
        EventBus.getDefault().register(this);
        presenter.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(EventMessage message) {
        // Drops other event types, events without data and downloads of other URLs. String.valueOf
        // turns a missing url into text, so the comparison does not throw.
        if (message.type != 4101 || message.data == null || presenter.fileModel == null
                || !String.valueOf(message.data.get("url")).equals(presenter.fileModel.getUrl())) {
            return;
        }
        // Unboxed without a check, so every 4101 event must carry state as an Integer.
        int state = (Integer) message.data.get("state");
        // State 1 is a running download carrying sofar, total and speed.
        if (state == 1) {
            showProgress((Long) message.data.get("sofar"), (Long) message.data.get("total"), (String) message.data.get("speed"));
        } else if (state == 3) {
            showComplete();
            File file = presenter.downloadTask.getFile();
            setFileInfo(presenter.fileModel.getFileName(), file == null ? null : FileHelper.formatFileSize(file.length()));
        } else {
            showPaused();
        }
    }

    @Override
    public void setFileInfo(String fileName, String size) {
        ((TextView) findViewById(R.id.frm_tv_download_name)).setText(fileName);
        ((TextView) findViewById(R.id.frm_tv_download_size)).setText(size);
    }

    @Override
    public void showDownloading() {
        downloading = true;
        findViewById(R.id.frm_pb_download).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.frm_btn_download)).setText(R.string.frm_download_pause);
    }

    @Override
    public void showProgress(long sofar, long total, String speed) {
        ProgressBar bar = findViewById(R.id.frm_pb_download);
        bar.setVisibility(View.VISIBLE);
        // Percent of total, multiplied before dividing so that small fractions survive; e.g. 512
        // of 2048 gives 25. A total of 0 or less shows 0 instead of dividing by zero.
        bar.setProgress(total > 0 ? (int) (sofar * 100 / total) : 0);
        ((TextView) findViewById(R.id.frm_tv_download_progress)).setText(getString(R.string.frm_download_progress,
                FileHelper.formatFileSize(sofar), FileHelper.formatFileSize(total)) + (speed == null ? "" : "  " + speed));
    }

    @Override
    public void showPaused() {
        downloading = false;
        ((Button) findViewById(R.id.frm_btn_download)).setText(R.string.frm_download_continue);
    }

    @Override
    public void showComplete() {
        downloading = false;
        ((ProgressBar) findViewById(R.id.frm_pb_download)).setProgress(100);
        // Once the download is complete, the start/pause button gives way to open and send.
        findViewById(R.id.frm_btn_download).setVisibility(View.GONE);
        findViewById(R.id.frm_btn_download_open).setVisibility(View.VISIBLE);
        findViewById(R.id.frm_btn_download_send).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from reaching onDownloadEvent while the presenter is
        // torn down.
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
        super.onDestroy();
    }
}
