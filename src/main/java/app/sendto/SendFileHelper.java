/*
 * Holds, in one shared instance, the path of a file waiting to be sent and the provider name that
 * `SendToPresenter` uses to deliver it. `returnToChat` finishes every tracked activity, then opens
 * an intent from `ClipboardUtil` that carries the path. `startIntent` decides how to launch a page
 * depending on whether this app has a running task: it either builds a back stack or starts in a
 * new task.
 */
package app.sendto;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.update.ProviderConfig;

import androidx.core.app.TaskStackBuilder;

import com.quaralia.app.view.FileManageActivity;
import com.quaralia.core.application.FrmApplication;

import core.util.common.ClipboardUtil;

import java.util.ArrayList;
import java.util.List;

public class SendFileHelper {
    /**
     * An empty string means no file is pending; `hasSendFile` tests this and `clearSendFilePath`
     * restores it.
     */
    public  String sendFilePath = "";//要发送的文件路径

    /**
     * Filled only by `refreshProviderName`; it stays empty until that is called.
     */
    public String providerName = "";

    public static volatile SendFileHelper instance;

    public static SendFileHelper getInstance() {
        if (instance == null) {
            synchronized (SendFileHelper.class) {
                if (instance == null) {
                    instance = new SendFileHelper();
                }
            }
        }
        return instance;
    }

    public void clearSendFilePath() {
        this.sendFilePath = "";
    }

    public void openFileManage(Activity activity) {
        Intent intent = new Intent(activity, FileManageActivity.class);
        startIntent(activity, intent);
        activity.finish();
    }

    public final boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true as soon as any of up to 100 running tasks has a base activity from this
        // package.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
        if (runningTaskInfos.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo i : runningTaskInfos) {
            if (i.baseActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public Boolean hasSendFile() {
        return !TextUtils.isEmpty(sendFilePath);
    }

    public void returnToChat(Context context) {
        // Activities in the stack are finished before the new intent starts. The cast at the end
        // requires `context` to be an `Activity`.
        List<Activity> activities = FrmApplication.getInstance().getActivityStack();

        for (Activity page : activities) {
            page.finish();
        }
        try {
            Intent intent = ClipboardUtil.buildIntent(context);
            intent.putExtra("sendto_sendfileurl", sendFilePath);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ((Activity) context).finish();

    }

    public void refreshProviderName() {
        providerName = ProviderConfig.getInstance().getProviderGuid();
    }

    public final void startIntent(Context context, Intent intent) {
        // When no task of this app is running, `TaskStackBuilder` adds the page's declared parents
        // under it, so Back leads into the app instead of out of it.
        if (!isAppInForeground(context)) {
            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addParentStack(intent.getComponent());
            builder.addNextIntent(intent);
            builder.startActivities();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
