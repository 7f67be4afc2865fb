/*
 * Checks the server for a newer app version and shows an update dialog. On confirmation, it either
 * opens the download link in a browser or downloads the APK with OkDownload, showing progress, and
 * installs it. The shared updating flag guards against re-entry. It is set when a check or dialog
 * starts and cleared on error, when there is no update, on cancel, on dismiss and when the
 * download ends. A cancel is stored as that day's date, which suppresses automatic checks until
 * the next day. Calling detach clears the page, so callbacks that arrive later skip UI work.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import com.liulishuo.okdownload.SpeedCalculator;
import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.liulishuo.okdownload.OkDownload;
import core.config.AppConfig;
import core.net.ResponseCallback;
import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import core.util.common.ClipboardUtil;
import com.quaralia.core.util.common.DateUtils;
import core.util.common.PathUtils;
import core.util.common.UserSession;
import mobile.platform.core.utils.helper.FileHelper;
import mobile.platform.module.page.stack.ActivityStack;
import mobile.platform.module.page.stack.PageState;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;
import mobile.platform.ui.widget.dialog.progress.DownloadProgressDialog;
import core.util.common.ToastUtil;

public class AppUpdater implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public BaseView page;
    public UpdateBean updateBean;
    /**
     * Set while a check, dialog or download is active. Both checkUpdate and showUpdateDialog do
     * nothing while it is true.
     */
    public boolean updating = false;
    public boolean showNoUpdateToast = true;
    /**
     * When true, checkUpdate ignores a cancel recorded for today.
     */
    public boolean skipCancelCheck;
    /**
     * The progress dialog is created and shown only when this is true.
     */
    public boolean downloading = false;
    public DownloadProgressDialog progressDialog;
    /**
     * Read once from the installed package, and compared with the server's version string.
     */
    public final String currentVersion;

    public AppUpdater(BaseView page) {
        this.page = page;

        currentVersion = ClipboardUtil.getVersionName(page.getContext());
    }

    public void checkUpdate() {
        checkUpdate(null);
    }

    public void checkUpdate(final ResponseCallback<UpdateBean> callback) {
        // Returns silently when the page is detached or a check is already running.
        if (page != null && !updating) {

            // If the user cancelled today (stored as yyyy-MM-dd), the automatic check is skipped
            // until the date changes.
            if (!skipCancelCheck) {
                String updateCancelTime = AppConfig.getString("UpdateCancel");
                String today = DateUtils.format(new Date(), "yyyy-MM-dd");
                if (TextUtils.equals(updateCancelTime, today)) {
                    return;
                }
            }

            updating = true;

            SystemApiCall.update()
                    .compose(RxSchedulers.defaultTransformer())
                    .subscribe(new ApiSubscriber<UpdateBean>() {
                        @Override
                        public void onSuccess(UpdateBean updateBean) {
                            setUpdateBean(updateBean);
                            updating = false;

                            // A callback takes over from the built-in dialog but receives null. It
                            // must read the result through hasNewVersion.
                            if (callback != null) {
                                callback.onResponse(null);
                            } else if (page != null && page.getActivity() != null && !page.getActivity().isFinishing()) {
                                onUpdateChecked();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, JsonObject ret) {
                            updating = false;

                            if (callback != null) {
                                callback.onFailure(errorCode, errorMsg, ret);
                            } else if (page != null) {
                                page.showToast(errorMsg);
                            }
                        }
                    });
        }
    }

    public boolean hasNewVersion() {
        // Any non-empty server version that differs from the installed one counts as new, because
        // the check is string inequality, not an ordering.
        return updateBean != null
                && !TextUtils.isEmpty(updateBean.version)
                && !TextUtils.equals(currentVersion, updateBean.version);
    }

    public boolean isUpdating() {
        return updating;
    }

    public void detach() {
        if (page != null) {
            page = null;
        }
    }

    public void setSkipCancelCheck(boolean skipCancelCheck) {
        this.skipCancelCheck = skipCancelCheck;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setShowNoUpdateToast(boolean showNoUpdateToast) {
        this.showNoUpdateToast = showNoUpdateToast;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }

    /**
     * Expects page and updateBean to be set. The updating flag stays set until the dialog is
     * dismissed, cancelled or the download ends.
     */
    public void showUpdateDialog() {
        if (!updating) {
            updating = true;

            Activity activity = page.getActivity();

            // For a forced update, the dialog goes on the top activity. For a logged-in user, the
            // activity stack is stopped and cleared, and page state is reset.
            if (updateBean.isforce == 1) {
                activity = ActivityStack.getTopActivity();

                if (UserSession.getInstance().getLoginState() > 0) {
                    ActivityStack.stop();
                    ActivityStack.clear();
                }
                PageState.reset();
            }

            int icon = R.mipmap.img_update_pic;
            // A forced update uses buttonNum 0 and a dialog that cannot be cancelled. Otherwise it
            // uses buttonNum 1 and can be cancelled.
            int buttonNum = updateBean.isforce == 1 ? 0 : 1;
            String title = page.getContext().getString(R.string.about_hasnew) + "" + updateBean.version;
            String msg = updateBean.updatedesc;
            String sure = page.getContext().getString(com.quaralia.arcface.R.string.update_now);

            DialogUtil.show(activity, icon, 0, buttonNum, title, msg, updateBean.isforce != 1, sure, this, this, this);

        }
    }

    public void onUpdateChecked() {
        if (hasNewVersion()) {
            showUpdateDialog();
        } else {
            updating = false;
            if (page != null && showNoUpdateToast) {
                page.showToast(page.getContext().getString(R.string.about_noupdate));
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // -3 is DialogInterface.BUTTON_NEUTRAL. It records today so that automatic checks stay
        // quiet for the rest of the day.
        if (i == -3) {
            // 记录取消日期，当天不再检查更新
            String today = DateUtils.format(new Date(), "yyyy-MM-dd");
            AppConfig.setConfigValue("UpdateCancel", today);
            updating = false;
            return;
        }
        if (page != null && TextUtils.isEmpty(updateBean.downloadurl)) {
            ToastUtil.show(page.getContext(), page.getContext().getString(com.quaralia.arcface.R.string.download_error));
            return;
        }
        // If the standby version from config is at least the installed version, the link opens in
        // a browser instead. For example, standby "2.1.0" against current "2.0.9" compares 2=2 and
        // then 1>0, so the browser is used.
        String standbyVersion = AppConfig.getString("standby-update-version");// 拿到备用版本
        if (page != null && !TextUtils.isEmpty(standbyVersion) && VersionComparator.compareVersionStrings(standbyVersion, currentVersion) >= 0) {
            // 用浏览器打开下载链接
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(updateBean.downloadurl));
            page.getActivity().startActivity(intent);
            return;
        }

        if (page != null) {
            // The dialog is created once and reused on later downloads. It cannot be cancelled by
            // touch or by the back key.
            if (progressDialog == null && downloading) {
                progressDialog = new DownloadProgressDialog(page.getContext());
                progressDialog.setIcon(R.mipmap.img_refresh_pic);
                progressDialog.setMessage(page.getContext().getString(R.string.update_downloading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }

        }

        // The APK is named after the server version, and any existing file is deleted so the
        // download starts fresh.
        String filePath = PathUtils.getStoragePath() + updateBean.version + ".apk";
        File apkFile = new File(filePath);

        //先删除
        if (apkFile.exists()) {
            apkFile.delete();
        }

        DownloadTask.Builder builder = new DownloadTask.Builder(updateBean.downloadurl, apkFile);
        // Progress callbacks come at most every 150 ms. A completed file is not reused.
        builder.setMinIntervalMillisCallbackProcess(150);
        builder.setPassIfAlreadyCompleted(false);
        DownloadTask task = builder.build();
        // Cancels any running task for this URL and file, and drops its saved breakpoint, so the
        // download never resumes from a partial file.
        OkDownload.with().downloadDispatcher().cancel(task.getId());
        OkDownload.with().breakpointStore().remove(task.getId());
        task.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed() {
            public long totalLength;

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info, SpeedCalculator blockSpeed) {

            }

            @Override
            public void infoReady(DownloadTask task, com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                // Total length is stored for progress. A value of -1 is treated below as unknown
                // size.
                totalLength = info.getTotalLength();
            }

            @Override
            public void taskStart(DownloadTask task) {
                updating = true;
                if (downloading && progressDialog != null) {
                    progressDialog.show();
                    progressDialog.reset();
                    progressDialog.setProgress(0, 0);
                }
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int currentOffset, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentOffset, SpeedCalculator info) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator info) {
                if (downloading && progressDialog != null) {
                    // With an unknown total, the dialog turns indeterminate. Otherwise the
                    // fraction done is scaled to the dialog's maximum; for example, 5 MB of 20 MB
                    // with a max of 100 gives 25.
                    if (totalLength == -1L) {
                        progressDialog.setIndeterminate(true);
                    } else {
                        String totalFileSize = FileHelper.formatFileSize(totalLength);
                        float percent = ((float) currentOffset) / ((float) totalLength);
                        progressDialog.setProgress((int) (percent * progressDialog.getMax()), Double.parseDouble(totalFileSize.substring(0, totalFileSize.length() - 1)));
                    }
                }
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void taskEnd(DownloadTask task, com.liulishuo.okdownload.core.cause.EndCause cause, Exception realCause, SpeedCalculator model) {
                task.setTag(null);

                updating = false;// 结束时应该为未更新状态

                // On success, the dialog is dismissed only while its activity is alive, and then
                // the APK is installed. Any other end cause dismisses the dialog and shows a
                // download-error toast.
                if (page != null && cause == com.liulishuo.okdownload.core.cause.EndCause.COMPLETED) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (page.getActivity() != null && !page.getActivity().isFinishing()){
                            progressDialog.dismiss();
                        }
                    }
                    if (page.getContext() == null) {
                        return;
                    }
                    FileHelper.installApk(page.getActivity(), task.getFile(), false);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (page != null) {
                        ToastUtil.show(page.getContext(), task.getFilename() + page.getContext().getString(com.quaralia.arcface.R.string.download_error));
                    }
                }

                // 回到更新界面
                if (page != null) {
                    showUpdateDialog();
                }
            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Clears the flag so that a later check or dialog can start.
        updating = false;
    }
}
