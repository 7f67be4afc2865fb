package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.app.bean.UpdateBean;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mobile.platform.core.config.AppConfig;
import mobile.platform.core.callback.ResponseCallback;
import mobile.platform.core.net.rx.RxSchedulers;
import mobile.platform.core.net.observer.ApiSubscriber;
import mobile.platform.core.utils.base.ClipboardUtil;
import mobile.platform.core.utils.base.DateUtils;
import mobile.platform.core.utils.base.PathUtils;
import mobile.platform.core.utils.base.UserSession;
import mobile.platform.core.utils.helper.FileHelper;
import mobile.platform.module.page.stack.ActivityStack;
import mobile.platform.module.page.stack.PageState;
import mobile.platform.ui.page.control.BaseView;
import mobile.platform.ui.widget.dialog.DialogUtil;
import mobile.platform.ui.widget.dialog.progress.DownloadProgressDialog;
import mobile.platform.ui.widget.toast.ToastUtil;

public class AppUpdater implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public BaseView page;
    public UpdateBean updateBean;
    public boolean updating = false;
    public boolean showNoUpdateToast = true;
    public boolean skipCancelCheck;
    public boolean downloading = false;
    public DownloadProgressDialog progressDialog;
    public final String currentVersion;

    public AppUpdater(BaseView page) {
        this.page = page;

        currentVersion = ClipboardUtil.getVersionName(page.getContext());
    }

    public void checkUpdate() {
        checkUpdate(null);
    }

    public void checkUpdate(final ResponseCallback<UpdateBean> callback) {
        if (page != null && !updating) {

            if (!skipCancelCheck) {
                String updateCancelTime = AppConfig.get("UpdateCancel");
                String today = DateUtils.format(new Date(), "");
                if (updateCancelTime.equals(today)) {
                    return;
                }
            }

            updating = true;

            SystemApiCall.update()
                    .d(RxSchedulers.applySchedulers())
                    .a(new ApiSubscriber<UpdateBean>() {
                        @Override
                        public void onSuccess(UpdateBean updateBean) {
                            setUpdateBean(updateBean);
                            updating = false;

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
                                page.toast(errorMsg);
                            }
                        }
                    });
        }
    }

    public boolean hasNewVersion() {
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

    public void showUpdateDialog() {
        if (!updating) {
            updating = true;

            Activity activity = page.getActivity();

            if (updateBean.isforce == 1) {
                activity = ActivityStack.getTopActivity();

                if (UserSession.getInstance().getLoginState() > 0) {
                    ActivityStack.stop();
                    ActivityStack.clear();
                }
                PageState.reset();
            }

            int icon = R.mipmap.img_update_pic;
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
                page.toast(page.getContext().getString(R.string.about_noupdate));
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == -3) {
            // 记录取消日期，当天不再检查更新
            String today = DateUtils.format(new Date(), "");
            AppConfig.set("UpdateCancel", today);
            updating = false;
            return;
        }
        if (page != null && TextUtils.isEmpty(updateBean.downloadurl)) {
            ToastUtil.show(page.getContext(), page.getContext().getString(com.quaralia.arcface.R.string.download_error));
            return;
        }
        String standbyVersion = AppConfig.get("standby-update-version");// 拿到备用版本
        if (page != null && !TextUtils.isEmpty(standbyVersion) && VersionComparator.compareVersionStrings(standbyVersion, currentVersion) >= 0) {
            // 用浏览器打开下载链接
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(updateBean.downloadurl));
            page.getActivity().startActivity(intent);
            return;
        }

        if (page != null) {
            if (progressDialog == null && downloading) {
                progressDialog = new DownloadProgressDialog(page.getContext());
                progressDialog.setIcon(R.mipmap.img_refresh_pic);
                progressDialog.setMessage(page.getContext().getString(R.string.update_downloading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }

        }

        String filePath = PathUtils.getStoragePath() + updateBean.version + ".apk";
        File apkFile = new File(filePath);

        //先删除
        if (apkFile.exists()) {
            apkFile.delete();
        }

        e.l.a.c_2.a_2 builder = new e.l.a.c_2.a_2(updateBean.downloadurl, apkFile);
        builder.g(150);
        builder.h(false);
        e.l.a.c_2 task = builder.a();
        e.l.a.e_2.l().e().a(task.c());
        e.l.a.e_2.l().a().remove(task.c());
        task.m(new e.l.a.i.l.b_2() {
            public long totalLength;

            @Override
            public void e(e.l.a.c_2 task, int blockIndex, e.l.a.i.d.a_2 info, e.l.a.g_2 blockSpeed) {

            }

            @Override
            public void l(e.l.a.c_2 task, e.l.a.i.d.c_2 info, boolean fromBreakpoint, e.l.a.i.l.c.b_2.b_3 model) {
                totalLength = info.j();
            }

            @Override
            public void a(e.l.a.c_2 task) {
                updating = true;
                if (downloading && progressDialog != null) {
                    progressDialog.show();
                    progressDialog.reset();
                    progressDialog.setProgress(0, 0);
                }
            }

            @Override
            public void p(e.l.a.c_2 task, int blockIndex, int currentOffset, Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void r(e.l.a.c_2 task, int blockIndex, long currentOffset, e.l.a.g_2 info) {

            }

            @Override
            public void f(e.l.a.c_2 task, long currentOffset, e.l.a.g_2 info) {
                if (downloading && progressDialog != null) {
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
            public void u(e.l.a.c_2 task, int blockIndex, Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void c(e.l.a.c_2 task, e.l.a.i.e.a_2 cause, Exception realCause, e.l.a.g_2 model) {
                task.P(null);

                updating = false;// 结束时应该为未更新状态

                if (page != null && cause == e.l.a.i.e.a_2.COMPLETED) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (page.getActivity() != null && !page.getActivity().isFinishing()){
                            progressDialog.dismiss();
                        }
                    }
                    if (page.getContext() == null) {
                        return;
                    }
                    FileHelper.installApk(page.getActivity(), task.o(), false);
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (page != null) {
                        ToastUtil.show(page.getContext(), task.b() + page.getContext().getString(com.quaralia.arcface.R.string.download_error));
                    }
                }

                // 回到更新界面
                showUpdateDialog();
            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        updating = false;
    }
}
