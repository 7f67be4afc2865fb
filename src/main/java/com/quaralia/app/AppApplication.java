/*
 * Application entry point that sets up crash capture, log upload, plugins, networking, routing and
 * the default theme in onCreate, then reacts to session events and app lifecycle changes.
 * Session-expiry events arrive over EventBus in onReceiveMsg. That handler marks the user logged
 * out and shows a prompt that an Intent extra on the top activity keeps from repeating. On
 * confirmation it calls finishAllActivities, the shared logout path: it blanks stored login
 * values, asks installed modules through CcimBridge to drop tokens or push registrations, clears
 * the activity stack and clipboard, and opens the login screen. Foreground and background
 * callbacks flush logs, check for updates and clear the clipboard.
 */
package com.quaralia.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.quaralia.app.project.view.BYTLoginActivity;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.LoginPasswordActivity;
import com.quaralia.arcface.R;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.receiver.PeripheralBroadcastReceiver;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.crash.CrashCatch;
import com.quaralia.crash.ExceptionHandler;
import com.quaralia.dailyrecords.Records;
import com.quaralia.dailyrecords.RecordsConfig;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.ThemeBean;

import app.update.ProviderConfig;
import lib.framework.app.helper.UpdateHelper;
import lib.framework.app.init.AppInitializer;
import lib.framework.app.lifecycle.AppStateMonitor;
import lib.framework.app.lifecycle.StartupManager;
import app.analytics.tracking.AnalyticsTracker;
import lib.framework.app.router.RouterConfig;
import core.event.EventMessage;
import lib.framework.core.net.BasicHttp;
import lib.framework.core.net.HttpDownloadConnection;
import core.config.AppConfig;
import core.util.common.ClipboardUtil;
import core.util.common.UserSession;
import com.framework.core.util.display.DensityUtils;
import base.frame.core.user.notice.LoginSessionHelper;
import lib.framework.module.page.stack.ActivityStackUtil;
import im.bridge.CcimBridge;
import lib.framework.ui.theme.model.NbMarginBean;
import app.ui.base.control.ThemeManager;
import ui.widget.dialog.DialogUtil;
import core.util.common.ToastUtil;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import io.reactivex.functions.Consumer;
import okhttp3.OkHttpClient;
import io.reactivex.plugins.RxJavaPlugins;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class AppApplication extends PluginApplication {

    /**
     * Walks the activity stack and finishes each live activity whose class name is not the main
     * screen's, so MainActivity stays; null entries and activities already finishing are skipped,
     * so finish is not called on them again.
     */
    public void finishActivitiesExceptMain() {
        List<Activity> activities = getActivityStack();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing() && !activity.getComponentName().getClassName().equals("com.quaralia.app.view.MainActivity")) {
                activity.finish();
            }
        }
    }

    /**
     * Reached from the confirm dialogs in onReceiveMsg, either directly or through FrmApplication.
     * Stored login values are blanked first, before any module cleanup or screen change. The
     * sequence then clears the stack, resources and clipboard and opens the login screen. Provider
     * logout, MQTT unregistration and the local SSO teardown are sent after that.
     */
    @Override
    public void finishAllActivities(Context context) {
        // 清空登录相关的缓存
        AppStateMonitor.getInstance().reset();
        // Each of these nine keys is set to an empty string, so later reads of the saved password,
        // login id, login type and role-related values get "" instead of the previous user's data.
        AppConfig.setConfigValue("Login_pwd", "");
        AppConfig.setConfigValue("login_id", "");
        AppConfig.setConfigValue("login_type", "");
        AppConfig.setConfigValue("isFirst_login", "");
        AppConfig.setConfigValue("portal_role_relation", "");
        AppConfig.setConfigValue("danwei_type", "");
        AppConfig.setConfigValue("limitrole_name", "");
        AppConfig.setConfigValue("portal_num", "");
        AppConfig.setConfigValue("ejs_isCenter", "");

        // SSO token cancellation goes out here, before the stack is cleared; the same module gets
        // a second, local destroySsoModel call at the end of the method.
        if (UserSession.getInstance().hasModule("sso")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "cancelToken");
            CcimBridge.getInstance().invoke(context, "sso.provider.serverOperation", params, null);
        }

        // At most one push unregistration is sent: push takes precedence and epointpush is used
        // only when push is absent. Both pass issqueezed=1 and use the application context instead
        // of the caller's.
        if (UserSession.getInstance().hasModule("push")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "unRegisterXG");
            params.put("issqueezed", "1");
            CcimBridge.getInstance().invoke(getApplicationContext(), "push.provider.operation", params, null);
        } else if (UserSession.getInstance().hasModule("epointpush")) {
            Map<String, String> params = new HashMap<>();
            params.put("method", "unRegisterPush");
            params.put("issqueezed", "1");
            CcimBridge.getInstance().invoke(getApplicationContext(), "epointpush.provider.operation", params, null);
        }

        ActivityStackUtil.clear();
        releaseResources();
        ClipboardUtil.clear(context);
        startLoginActivity(context);
        // Provider logout runs only when ProviderConfig holds a non-empty guid; TextUtils.isEmpty
        // also treats null as empty, so an unset guid skips this call.
        String closeAction = ProviderConfig.getInstance().getProviderGuid();
        if (!TextUtils.isEmpty(closeAction)) {
            Map<String, String> params = new HashMap<>(1);
            params.put("method", "logout");
            CcimBridge.getInstance().invokeProvider(context, closeAction, "provider", "serverOperation", params, null);
        }

        if (UserSession.getInstance().hasModule("message")) {
            Map<String, String> params = new HashMap<>(1);
            params.put("method", "unRegisterMqttPush");
            CcimBridge.getInstance().invoke(context, "message.provider.serverOperation", params, null);
        }

        if (UserSession.getInstance().hasModule("sso")) {
            Map<String, String> params = new HashMap<>(1);
            params.put("method", "destroySsoModel");
            CcimBridge.getInstance().invoke(context, "sso.provider.localOperation", params, null);
        }
    }


    /**
     * Static so code without an AppApplication reference can open the login screen; a null context
     * falls back to the FrmApplication instance.
     */
    public static void startLoginActivity(Context context) {
        if (context == null) {
            context = FrmApplication.getInstance();
        }

        Intent intent = new Intent(context, BYTLoginActivity.class);
        // 非Activity的上下文需要在新任务中启动
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Crash and RxJava error handlers are installed before the other init steps, so exceptions
     * thrown during that setup are caught. The EventBus registration near the end is what lets
     * onReceiveMsg receive session events.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Uncaught and bandaged exceptions both go to reportCrash, which stores the stack trace
        // through AppConfig.
        CrashCatch.getInstance().setExceptionHandler(AppApplication.this, new ExceptionHandler() {
            @Override
            public void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                AppApplication.this.reportCrash(throwable);
            }

            @Override
            public void onBandageExceptionHappened(Throwable throwable) {
                AppApplication.this.reportCrash(throwable);
            }

            // 可能出现黑屏时直接退出进程
            @Override
            public void onMayBeBlackScreen(Throwable throwable) {
                throwable.printStackTrace();
                System.exit(0);
            }

            @Override
            public void onEnterSafeMode() {

            }
        });
        // Errors that reach RxJava's global handler are stored through reportCrash instead of
        // being rethrown by RxJava's default handling.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppApplication.this.reportCrash(throwable);
            }
        });

        // 日志上传
        Records.init(
                new RecordsConfig.Builder()
                        .setUploadUrl(UserSession.getInstance().getLogUploadUrl())
                        .setMaxFile(15L)
                        .build()
        );

        initPlugins();

        // 网络框架初始化
        initNetworking();

        PageRouter.init(this, new RouterConfig());

        AppInitializer.init();

        StartupManager.getInstance().start();

        // Pairs with the @Subscribe method onReceiveMsg; without this registration the
        // session-expiry events are never delivered to it.
        EventBus.getDefault().register(this);

        //预先提供一套应用默认的配色
        applyDefaultTheme();
    }

    /**
     * Prints the trace, captures the same text into a string and saves it with
     * AppConfig.saveCrashLog. A trace longer than 131071 characters keeps its first 131047 and
     * gets the 24-character marker appended. A 200000-character trace therefore becomes 131047 +
     * 24 = 131071 characters, exactly the limit.
     */
    public void reportCrash(Throwable ex) {
        ex.printStackTrace();
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        String crashLog = writer.toString();
        if (crashLog.length() > 131071) {
            crashLog = crashLog.substring(0, 131047) + " [stack trace too large]";
        }
        AppConfig.saveCrashLog(crashLog);
    }

    /**
     * Runs initSdk, then registers the peripheral listener only when
     * AnalyticsTracker.peripheralFlag is positive, and finally installs an OkDownload singleton
     * whose connections go through OkHttp.
     */
    public void initNetworking() {
        initSdk();

        if (AnalyticsTracker.peripheralFlag > 0) {
            PeripheralBroadcastReceiver.listeners.add(AnalyticsTracker.peripheralListener);
            PeripheralBroadcastReceiver.register(this);
        }

        // The factory builds a new OkHttpClient for each download connection, with 60-second
        // connect and read timeouts and the SSL socket factory and hostname verifier supplied by
        // BasicHttp.
        DownloadConnection.Factory okHttpClientFactory = url -> {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.connectTimeout(60L, TimeUnit.SECONDS);
            builder.readTimeout(60L, TimeUnit.SECONDS);
            builder.sslSocketFactory(BasicHttp.getSocketFactory());
            builder.hostnameVerifier(BasicHttp.getHostnameVerifier());
            return new HttpDownloadConnection(builder.build(), url);
        };
        OkDownload.Builder builder = new OkDownload.Builder(this);
        builder.connectionFactory(okHttpClientFactory);
        // Later download tasks use this configured instance instead of OkDownload's default one.
        OkDownload.setSingletonInstance(builder.build());
    }

    /**
     * Runs on the main thread because every branch touches activities and shows dialogs or toasts.
     * Types 257 and 258 each block a second dialog with a boolean extra on the top activity's
     * Intent, while type 8199 relies only on the login flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(final EventMessage message) {
        if (257 == message.type) {
            final Activity topActivity = ActivityStackUtil.getTopActivity();

            if (topActivity != null) {
                // 防止重复弹框
                if (!topActivity.getIntent().getBooleanExtra("Token401-showRelogin", false)) {
                    // Loading is hidden even when the user is already logged out and no dialog
                    // follows.
                    if (topActivity instanceof FrmBaseActivity) {
                        ((FrmBaseActivity) topActivity).hideLoading();
                    }
                    // The dialog appears only while logged in; setLoggedIn(false) plus the extra
                    // stop repeats, and the confirm handler clears the extra before logging out
                    // through FrmApplication.
                    if (UserSession.getInstance().isLogin()) {
                        UserSession.getInstance().setLoggedIn(false);
                        topActivity.getIntent().putExtra("Token401-showRelogin", true);
                        DialogUtil.showConfirm(topActivity, topActivity.getString(R.string.prompt), getString(R.string.login_expired), false, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                topActivity.getIntent().putExtra("Token401-showRelogin", false);
                                FrmApplication.getInstance().finishAllActivities(topActivity);
                            }
                        });
                    }

                }
            }
        } else if (258 == message.type) {
            //只有在登录状态下才生效
            if (!UserSession.getInstance().isLogin()) {
                return;
            }

            //获取提示信息，417_title 和 417_message 非必须
            int stringId_title = ResManager.getStringInt("ui_417_title");
            int stringId_message = ResManager.getStringInt("ui_417_message");
            String title = "";
            String msg = "";
            // A resource id of 0 is treated as absent, leaving that title or message as an empty
            // string.
            if (stringId_title != 0) {
                title = getString(stringId_title);
            }
            if (stringId_message != 0) {
                msg = getString(stringId_message);
            }

            Activity topActivity = ActivityStackUtil.getTopActivity();
            if (topActivity != null) {
                Intent intent = topActivity.getIntent();
                // A null Intent is replaced and set back on the activity, so the
                // kickedTokendDialog flag written below stays on it and the next 258 event sees
                // it.
                if (intent == null) {
                    intent = new Intent();
                }
                topActivity.setIntent(intent);
                if (intent.getBooleanExtra("kickedTokendDialog", false)) {
                    return;
                }

                intent.putExtra("kickedTokendDialog", true);

                // 重置数据
                UserSession.getInstance().setLoggedIn(false);
                if (topActivity instanceof FrmBaseActivity) {
                    ((FrmBaseActivity) topActivity).hideLoading();
                }

                // intent is reassigned above, so it is not effectively final and the anonymous
                // listener cannot capture it; tokenIntent gives the listener a final reference for
                // clearing the flag.
                Intent tokenIntent = intent;
                DialogUtil.showConfirm(topActivity, title, msg, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tokenIntent.putExtra("kickedTokendDialog", false);

                        // Passing the application context makes startLoginActivity add
                        // FLAG_ACTIVITY_NEW_TASK when it opens the login screen.
                        finishAllActivities(getApplicationContext());
                    }
                });
            }
        } else if (8199 == message.type) {
            // Once setLoggedIn(false) runs, further 8199 events do nothing until the user logs in
            // again. The clipboard is cleared before the top activity is checked for null.
            if (UserSession.getInstance().isLogin()) {
                UserSession.getInstance().setLoggedIn(false);
                final Activity topActivity = ActivityStackUtil.getTopActivity();
                ClipboardUtil.clear(topActivity);

                if (topActivity != null) {
                    String msg = getString(R.string.login_expired);
                    // A String stored under "msg" in message.data replaces the default
                    // expired-login text; a value of any other type keeps the default.
                    if (message.data != null) {
                        Object msgObj = message.data.get("msg");
                        if (msgObj instanceof String) {
                            msg = (String) msgObj;
                        }
                    }
                    // When the clipboard's recorded source is the top activity's own class, only a
                    // toast is shown and no logout follows; otherwise a confirm dialog leads to
                    // finishAllActivities.
                    if (TextUtils.equals(ClipboardUtil.getSourceName(topActivity), topActivity.getClass().getName())) {
                        ToastUtil.show(topActivity, msg);
                    } else {
                        DialogUtil.showConfirm(topActivity, topActivity.getString(R.string.prompt), msg, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FrmApplication.getInstance().finishAllActivities(topActivity);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onBackground() {
        super.onBackground();

        // Buffered Records output is flushed each time the app leaves the foreground.
        Records.flush();

        AppStateMonitor.getInstance().onEnterBackground();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Activity activity = getCurrentActivity();
            // Android 5.0以下在登录或修改密码页面进入后台时发出提醒
            if (activity instanceof LoginPasswordActivity || activity instanceof ChangePwdActivity) {
                // The notice uses the warn_background string as both title and message and passes
                // the current clipboard content as its action.
                LoginSessionHelper helper = new LoginSessionHelper(this);
                String warn = getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.warn_background);
                helper.setTitle(warn);
                helper.setMessage(warn);
                helper.setAction(ClipboardUtil.getContent(this));
                helper.show(0, "2");
            }
        }
    }

    /**
     * Each return to the foreground also clears the clipboard through the resumed activity, in
     * addition to the update check.
     */
    @Override
    public void onForeground(Activity activity, boolean launching) {
        super.onForeground(activity, launching);
        // The update check is skipped on the first foreground after launch (lastStopTime still 0).
        if (!launching) {
            UpdateHelper.checkUpdate("1");
        }
        AppStateMonitor.getInstance().onEnterForeground();
        ClipboardUtil.clear(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        AppStateMonitor.getInstance().onActivityResumed(activity);
    }

    /**
     * Mirrors initNetworking: the receiver is unregistered only under the same peripheralFlag test
     * that registered it.
     */
    @Override
    public void onTerminate() {
        if (AnalyticsTracker.peripheralFlag > 0) {
            PeripheralBroadcastReceiver.unregister(this);
        }
        super.onTerminate();
    }

    /**
     * Builds one default theme with a white top bar, black title and button text and the contacts
     * back icon. Each bar dimension is converted from dp with DensityUtils.dp2px for the current
     * display, and the one-item list is handed to ThemeManager.setThemes.
     */
    public void applyDefaultTheme() {
        List<ThemeBean> themeBeans = new ArrayList<>();
        ThemeBean defaultTheme = new ThemeBean();
        defaultTheme.themeId = "theme_default_black";
        defaultTheme.topbarBackground = R.color.white;
        defaultTheme.topbarBackImage = com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.contacts_nav_btn_back;
        defaultTheme.topbarTitleTextColor = R.color.black;
        defaultTheme.topbarButtonTextColor = R.color.black;
        NbMarginBean nbMarginBean = new NbMarginBean();
        nbMarginBean.buttonPadding = DensityUtils.dp2px(this, 8f);
        nbMarginBean.iconPadding = DensityUtils.dp2px(this, 2f);
        nbMarginBean.iconHeight = DensityUtils.dp2px(this, 24f);
        nbMarginBean.iconWidth = DensityUtils.dp2px(this, 24f);

        nbMarginBean.textPadding = DensityUtils.dp2px(this, 9f);
        nbMarginBean.textSize = DensityUtils.dp2px(this, 14f);
        nbMarginBean.barItemHeight = DensityUtils.dp2px(this, 30f);
        nbMarginBean.horizontalMargin = DensityUtils.dp2px(this, 16f);
        nbMarginBean.titleTextSize = DensityUtils.dp2px(this, 15f);
        defaultTheme.nbMarginBean = nbMarginBean;
        themeBeans.add(defaultTheme);
        ThemeManager.getInstance().setThemes(themeBeans);

    }
}
