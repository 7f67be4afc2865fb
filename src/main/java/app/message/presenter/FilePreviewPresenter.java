/*
 * Downloads one file described by the launching intent, reports its progress and outcome, and then
 * opens, forwards or previews it. `start` must run first: it builds `downloadTask` through
 * `buildTask`, which every later method uses, and restores any finished or partial state through
 * `refreshStatus`. `startDownload` queues the task with a listener. That listener turns library
 * callbacks into `notifyState` events on the default EventBus. If the server shows no byte-range
 * support, the listener restarts the download on a single connection. `pause` and `onDestroy`
 * cancel the task, and `onDestroy` drops the view references that later callbacks check for null.
 */
package app.message.presenter;

import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.contract.FileModel;
import app.contract.FilePreviewContract;
import app.contract.FileView;
import app.launch.FileModelImpl;
import app.sendto.SendFileHelper;
import core.event.EventMessage;
import core.net.AuthHeaders;
import core.util.common.PathUtils;
import core.util.file.FileUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import ui.base.page.BaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: FilePreviewPresenter
 * <p>
 * Description: 文件下载
 */
public class FilePreviewPresenter implements FilePreviewContract {

    /**
     * Page view used for the activity, title bar and toasts; null after `onDestroy`.
     */
    public BaseView view;

    /**
     * Download-specific view; null-checked everywhere because `onDestroy` clears it.
     */
    public FileView fileView;

    /**
     * Built by `buildTask` and replaced by a single-connection copy when range support is missing;
     * most methods assume it is non-null.
     */
    public DownloadTask downloadTask;

    public FileModel fileModel;

    /**
     * 预览url
     */
    public String previewUrl = "";

    /**
     * The title-bar preview button is shown only when the intent carries a non-empty "previewUrl".
     * The same value is kept in `previewUrl` for `previewFile`.
     */
    public FilePreviewPresenter(BaseView view, FileView fileView) {
        this.fileView = fileView;
        this.view = view;
        fileModel = new FileModelImpl(view.getActivity().getIntent());
        // The assignment inside the condition stores the extra even when the button is not shown.
        if (!TextUtils.isEmpty(previewUrl = view.getActivity().getIntent().getStringExtra("previewUrl"))) {
            view.getTitleBar().getMenu().buttons[0].setText(view.getContext().getString(R.string.download_preview));
            view.getTitleBar().getMenu().buttons[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewFile();
                }
            });
            view.getTitleBar().getMenu().buttons[0].setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void reStart() {
        if (fileView != null) {
            fileView.showDownloading();
        }
        // Reuses the existing `downloadTask`, so `start` must already have built it.
        startDownload();
    }

    @Override
    public void start() {
        if (fileView != null) {
            fileView.setFileInfo(fileModel.getFileName(), null);
        }
        // The task must exist before `refreshStatus` queries its status and before any download
        // starts.
        buildTask();
        refreshStatus();
        if (fileModel.isAutoStart()) {
            if (fileView != null) {
                fileView.showDownloading();
            }
            startDownload();
        }
    }

    @Override
    public void onDestroy() {
        // Only a task that has a connection count is untagged and cancelled. Removing the tag
        // first keeps a pending "redownload" tag from triggering a restart in `taskEnd`.
        if (downloadTask != null && downloadTask.getConnectionCount() != 0) {
            downloadTask.removeTag();
            downloadTask.cancel();
        }
        if (fileView != null) {
            fileView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    public final void startDownload() {
        downloadTask.enqueue(new DownloadListener4WithSpeed() {
            // Total length captured in `infoReady` and reused by every later `progress` callback
            // of this listener.
            public long total;

            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {
                super.connectTrialEnd(task, responseCode, responseHeaderFields);
                // 验证接口是否支持 Range 头，仅支持的接口可使用断点
                if (task.getSetConnectionCount() != null && task.getSetConnectionCount().intValue() == 1) {
                    return;
                }
                boolean supportRange = false;
                // The cheap string check on the whole header map comes first. The loop then
                // confirms a "content-range" header whose value contains "/", such as "bytes
                // 0-0/2048".
                if (responseHeaderFields.toString().toLowerCase().contains("content-range")) {
                    for (String key : responseHeaderFields.keySet()) {
                        if ("content-range".equalsIgnoreCase(key)) {
                            for (String val : responseHeaderFields.get(key)) {
                                if (val.contains("/")) {
                                    supportRange = true;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                if (!supportRange) {
                    // The tag marks this cancel as a restart request. `taskEnd` reads the tag and
                    // reacts to it instead of reporting a normal cancellation.
                    task.setTag("redownload");
                    // 取消断点续传，重新下载
                    task.cancel();
                }
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int retryCount, Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void blockEnd(DownloadTask task, int retryCount, com.liulishuo.okdownload.core.breakpoint.BlockInfo cause, SpeedCalculator transfer) {
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long increaseBytes, SpeedCalculator transfer) {
            }

            @Override
            public void infoReady(DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean isHTTPResume, com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel cause) {
                total = info.getTotalLength();
                // Reports the bytes already on disk as the starting progress, so a resumed
                // download does not begin at zero.
                notifyState(1, info.getTotalOffset(), total, null);
            }

            @Override
            public void progress(DownloadTask task, long increaseBytes, SpeedCalculator transfer) {
                String speed = transfer.speed();
                // Forwards the increment from this callback together with the cached total and the
                // speed text.
                notifyState(1, increaseBytes, total, speed);
            }

            @Override
            public void taskEnd(DownloadTask task, com.liulishuo.okdownload.core.cause.EndCause status, Exception error, SpeedCalculator transfer) {
                // For a restart, the old task and its breakpoint record are removed, then rebuilt
                // with one connection and enqueued again. Returning early means no end state is
                // posted for the cancelled attempt.
                if (task.getTag() != null && TextUtils.equals("redownload", task.getTag().toString())) {
                    OkDownload.with().downloadDispatcher().cancel(task.getId());
                    OkDownload.with().breakpointStore().remove(task.getId());
                    // 重新添加
                    DownloadTask.Builder builder = task.toBuilder();
                    builder.setConnectionCount(1);
                    downloadTask = builder.build();
                    downloadTask.removeTag();
                    startDownload();
                    return;
                }
                // Clears the tag so a later cancel, such as `pause`, is reported as a plain
                // cancellation.
                task.setTag(null);
                if (status == com.liulishuo.okdownload.core.cause.EndCause.COMPLETED) {
                    // A COMPLETED cause with no file on disk counts as a failure (state 0) and not
                    // a success.
                    if (task.getFile() != null && task.getFile().exists()) {
                        notifyState(3, 0, 0, null);
                        // Auto-open runs only when the model asks for it and the page is still
                        // alive; a failed open shows a toast.
                        if (fileModel != null && fileModel.isAutoOpen() && view != null) {
                            if (!FileUtils.openFile(view.getActivity(), task.getFile())) {
                                view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_open_fail));
                            }
                        }
                    } else {
                        notifyState(0, 0, 0, null);
                        if (view != null) {
                            view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.download_error));
                        }
                    }
                } else if (status == com.liulishuo.okdownload.core.cause.EndCause.CANCELED) {
                    // State 2 covers user cancels from `pause`; a restart cancel never gets here
                    // because of the tag check above.
                    notifyState(2, 0, 0, null);
                } else {
                    notifyState(0, 0, 0, null);
                    if (view != null) {
                        view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.download_error));
                    }
                }
            }
        });
    }

    /**
     * 状态：0失败，1下载中，2取消，3完成
     */
    public final void notifyState(int state, long progress, long total, String speed) {
        // Event code 4101 carries a map keyed by "state" and "url" so listeners can match the
        // download by its URL. The "sofar", "total" and "speed" keys are added only while
        // downloading (state 1).
        EventMessage message = new EventMessage(4101);
        Map<String, Object> data = new HashMap<>();
        data.put("state", state);
        data.put("url", fileModel.getUrl());
        if (state == 1) {
            data.put("sofar", progress);
            data.put("total", total);
            data.put("speed", speed);
        }
        message.data = data;
        org.greenrobot.eventbus.EventBus.getDefault().post(message);
    }

    @Override
    public void pause() {
        if (fileView != null) {
            fileView.showPaused();
        }
        if (downloadTask != null) {
            downloadTask.cancel();
            // A single-connection task cannot resume, so pausing it deletes the breakpoint record
            // and the partial file. The next `reStart` then downloads from byte zero.
            if (downloadTask.getSetConnectionCount() != null && downloadTask.getSetConnectionCount().intValue() == 1) {
                // 不支持断点续传时，暂停后清除下载记录和已下载文件
                OkDownload.with().downloadDispatcher().cancel(downloadTask.getId());
                OkDownload.with().breakpointStore().remove(downloadTask.getId());
                File file = downloadTask.getFile();
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void checkOpenFile() {
        if (view != null) {
            // Opens the downloaded file with the system. If the file is missing or cannot be
            // opened, a toast is shown instead.
            if (downloadTask.getFile() != null && downloadTask.getFile().exists()) {
                if (!FileUtils.openFile(view.getActivity(), downloadTask.getFile())) {
                    view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_open_fail));
                }
            } else {
                view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_not_found));
            }
        }
    }

    public final void refreshStatus() {
        // A completed file shows its formatted size and returns. Otherwise any stored breakpoint
        // is shown as paused progress, e.g. 512 of 2048 bytes.
        if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.COMPLETED) {
            if (fileView != null) {
                fileView.showComplete();
                if (downloadTask.getFile() != null) {
                    fileView.setFileInfo(fileModel.getFileName(),
                            FileUtils.formatSize(downloadTask.getFile().length()));
                }
                return;
            }
        }
        com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info = StatusUtil.getCurrentInfo(downloadTask);
        if (info != null && fileView != null) {
            fileView.showProgress(info.getTotalOffset(), info.getTotalLength(), null);
            fileView.showPaused();
        }
    }

    public final void buildTask() {
        // Every request carries the auth token and a fixed User-Agent header.
        Map<String, List<String>> headers = new HashMap<>();
        List<String> tokenHeader = new ArrayList<>();
        tokenHeader.add(AuthHeaders.getToken());
        List<String> agent = new ArrayList<>();
        agent.add("EpointMobile/Platform_ANDROID");
        headers.put("Authorization", tokenHeader);
        headers.put("User-Agent", agent);
        // The target directory is the cache path for the model's storage type plus its sub-path.
        // The file name comes from the model.
        String file = PathUtils.getCachePath(fileModel.getStorageType()) + fileModel.getSubPath();
        DownloadTask.Builder builder = new DownloadTask.Builder(fileModel.getUrl(), file, fileModel.getFileName());
        // Progress callbacks are throttled to at most one every 150 ms.
        builder.setMinIntervalMillisCallbackProcess(150);
        // An already completed file is skipped unless the model disables resuming, in which case
        // it is downloaded again.
        builder.setPassIfAlreadyCompleted(!fileModel.isResumeDisabled());
        builder.setHeaderMapFields(headers);
        downloadTask = builder.build();
    }

    @Override
    public void openFile() {
        if (view != null) {
            // Hands the downloaded file's absolute path to `SendFileHelper` (clearing the previous
            // one) and opens `SendToActivity` to forward it.
            if (downloadTask.getFile() != null && downloadTask.getFile().exists()) {
                SendFileHelper.getInstance().clearSendFilePath();
                SendFileHelper.getInstance().sendFilePath = (downloadTask.getFile().getAbsolutePath());
                SendToActivity.go(view.getActivity());
            } else {
                view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_not_found));
            }
        }
    }

    public final void previewFile() {
        String fileName = fileModel.getFileName();
        String previewExtNames = "";
        // Takes the lowercase extension including the dot; a name with no dot or a trailing dot
        // yields "". Example: "Report.PDF" gives ".pdf", which is in the list; "a.tar" gives
        // ".tar", which is not, so a toast is shown.
        if (fileName.contains(".") && !fileName.endsWith(".")) {
            previewExtNames = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
        }
        if (TextUtils.isEmpty(previewExtNames)
                || !".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif".contains(previewExtNames)) {
            if (view != null) {
                view.showToast(view.getContext().getString(R.string.download_preview_unable));
                return;
            }
        }
        if (view != null) {
            // Passes the preview URL from the intent along with the file name and download URL.
            PreviewFileActivity.go(view.getContext(), previewUrl, fileName, fileModel.getUrl(), "2", false);
        }

    }

}
