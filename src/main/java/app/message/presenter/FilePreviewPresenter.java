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

    public BaseView view;

    public FileView fileView;

    public DownloadTask downloadTask;

    public FileModel fileModel;

    /**
     * 预览url
     */
    public String previewUrl = "";

    public FilePreviewPresenter(BaseView view, FileView fileView) {
        this.fileView = fileView;
        this.view = view;
        fileModel = new FileModelImpl(view.getActivity().getIntent());
        // This assigns previewUrl from the intent, possibly null. The preview button is set up and
        // shown only when the value is non-empty.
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
        startDownload();
    }

    @Override
    public void start() {
        if (fileView != null) {
            fileView.setFileInfo(fileModel.getFileName(), null);
        }
        // buildTask must come before refreshStatus and startDownload, which both read
        // downloadTask.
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
        // This assumes start() has already built downloadTask.
        if (downloadTask.n() != 0) {
            downloadTask.L();
            downloadTask.k();
        }
        if (fileView != null) {
            fileView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    public final void startDownload() {
        downloadTask.m(new DownloadListener4WithSpeed() {
            // Kept from callback l so the later progress calls in f can report it. It stays 0
            // until l has run.
            public long total;

            @Override
            public void a(DownloadTask task) {
            }

            @Override
            public void u(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void q(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {
                super.q(task, responseCode, responseHeaderFields);
                // 验证接口是否支持 Range 头，仅支持的接口可使用断点
                if (task.z() != null && task.z().intValue() == 1) {
                    return;
                }
                boolean supportRange = false;
                // A cheap scan of the whole map comes first, then an exact case-insensitive header
                // match. Only a value with '/', e.g. "bytes 0-99/1000", sets supportRange.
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
                    // The "redownload" mark is read back from D() in callback c below.
                    task.P("redownload");
                    // 取消断点续传，重新下载
                    task.k();
                }
            }

            @Override
            public void p(DownloadTask task, int blockIndex, int retryCount, Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void e(DownloadTask task, int retryCount, e.l.a.i.d.a_2 cause, SpeedCalculator transfer) {
            }

            @Override
            public void r(DownloadTask task, int blockIndex, long increaseBytes, SpeedCalculator transfer) {
            }

            @Override
            public void l(DownloadTask task, e.l.a.i.d.c_2 info, boolean isHTTPResume, e.l.a.i.l.c.b_2.b_3 cause) {
                total = info.j();
                notifyState(1, info.k(), total, null);
            }

            @Override
            public void f(DownloadTask task, long increaseBytes, SpeedCalculator transfer) {
                String speed = transfer.h();
                notifyState(1, increaseBytes, total, speed);
            }

            @Override
            public void c(DownloadTask task, e.l.a.i.e.a_2 status, Exception error, SpeedCalculator transfer) {
                // A marked task is removed by its c() id, rebuilt from Q() with c(1) and started
                // with a new listener. The return skips the normal end handling.
                if (task.D() != null && TextUtils.equals("redownload", task.D().toString())) {
                    OkDownload.l().e().a(task.c());
                    OkDownload.l().a().remove(task.c());
                    // 重新添加
                    DownloadTask.a_2 builder = task.Q();
                    builder.c(1);
                    downloadTask = builder.a();
                    downloadTask.L();
                    startDownload();
                    return;
                }
                // The mark is cleared so later end callbacks for this task take the normal path.
                task.P(null);
                if (status == e.l.a.i.e.a_2.COMPLETED) {
                    // COMPLETED still counts as a failure when no file exists on disk.
                    if (task.o() != null && task.o().exists()) {
                        notifyState(3, 0, 0, null);
                        if (fileModel != null && fileModel.isAutoOpen()) {
                            if (!FileUtils.openFile(view.getActivity(), task.o())) {
                                if (view != null) {
                                    view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_open_fail));
                                }
                            }
                        }
                    } else {
                        notifyState(0, 0, 0, null);
                        if (view != null) {
                            view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.download_error));
                        }
                    }
                } else if (status == e.l.a.i.e.a_2.CANCELED) {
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
        // State codes follow the comment above. sofar, total and speed are added only for state 1,
        // and url always carries the model URL.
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
        n.d.a.c_2.c().l(message);
    }

    @Override
    public void pause() {
        if (fileView != null) {
            fileView.showPaused();
        }
        if (downloadTask != null) {
            downloadTask.k();
            // For a task whose z() is 1, pausing also drops its record and deletes the partial
            // file, so the next download starts from zero.
            if (downloadTask.z() != null && downloadTask.z().intValue() == 1) {
                // 不支持断点续传时，暂停后清除下载记录和已下载文件
                OkDownload.l().e().a(downloadTask.c());
                OkDownload.l().a().remove(downloadTask.c());
                File file = downloadTask.o();
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void checkOpenFile() {
        if (view != null) {
            if (downloadTask.o() != null && downloadTask.o().exists()) {
                if (!FileUtils.openFile(view.getActivity(), downloadTask.o())) {
                    view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_open_fail));
                }
            } else {
                view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_not_found));
            }
        }
    }

    public final void refreshStatus() {
        // A completed task shows its size and returns. If fileView is null, it falls through to
        // the progress path, which then does nothing.
        if (StatusUtil.b(downloadTask) == StatusUtil.a_2.COMPLETED) {
            if (fileView != null) {
                fileView.showComplete();
                if (downloadTask.o() != null) {
                    fileView.setFileInfo(fileModel.getFileName(),
                            FileUtils.formatSize(downloadTask.o().length()));
                }
                return;
            }
        }
        e.l.a.i.d.c_2 info = StatusUtil.a(downloadTask);
        if (info != null && fileView != null) {
            // Partial progress found on start is shown in the paused state.
            fileView.showProgress(info.k(), info.j(), null);
            fileView.showPaused();
        }
    }

    public final void buildTask() {
        Map<String, List<String>> headers = new HashMap<>();
        List<String> tokenHeader = new ArrayList<>();
        tokenHeader.add(AuthHeaders.getToken());
        List<String> agent = new ArrayList<>();
        agent.add("EpointMobile/Platform_ANDROID");
        headers.put("Authorization", tokenHeader);
        headers.put("User-Agent", agent);
        // The directory is the cache path for the storage type plus the sub path. The file name is
        // passed to the builder separately.
        String file = PathUtils.getCachePath(fileModel.getStorageType()) + fileModel.getSubPath();
        DownloadTask.a_2 builder = new DownloadTask.a_2(fileModel.getUrl(), file, fileModel.getFileName());
        builder.g(150);
        builder.h(!fileModel.isResumeDisabled());
        builder.f(headers);
        downloadTask = builder.a();
    }

    @Override
    public void openFile() {
        if (view != null) {
            if (downloadTask.o() != null && downloadTask.o().exists()) {
                // The previous send path is cleared before this file's absolute path is set.
                SendFileHelper.getInstance().clearSendFilePath();
                SendFileHelper.getInstance().sendFilePath = (downloadTask.o().getAbsolutePath());
                SendToActivity.go(view.getActivity());
            } else {
                view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.file_not_found));
            }
        }
    }

    public final void previewFile() {
        String fileName = fileModel.getFileName();
        String previewExtNames = "";
        // The extension is taken from the last dot and lower-cased, e.g. "report.PDF" gives
        // ".pdf". A name with no dot, or ending in a dot, gets none.
        if (fileName.contains(".") && !fileName.endsWith(".")) {
            previewExtNames = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
        }
        // The extension, dot included, is tested as a substring of this list.
        if (TextUtils.isEmpty(previewExtNames)
                || !".doc.docx.rtf.xls.xlsx.ppt.pptx.pdf.zip.rar.7z.wps.txt.png.jpg.jpeg.gif".contains(previewExtNames)) {
            if (view != null) {
                view.showToast(view.getContext().getString(R.string.download_preview_unable));
                return;
            }
        }
        if (view != null) {
            PreviewFileActivity.go(view.getContext(), previewUrl, fileName, fileModel.getUrl(), "2", false);
        }

    }

}
