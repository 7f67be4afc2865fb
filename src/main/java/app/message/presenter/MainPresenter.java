/*
 * Runs the main screen's start-up and account checks and keeps them in step through EventBus
 * events. start() picks which checks to run (privacy prompt, update check, password prompt), then
 * sends the push state and loads cached tabs. loadUserInfo() refreshes and stores the user record,
 * then runs the password check and push registration, then posts message 0 to handler about 500 ms
 * later. handler answers that message by posting a data-loaded event, and the first time only, a
 * status-bar colour event for the current tab. The fields pwdCheckDone, pushAllowed and
 * tabsNeedRefresh make these steps run once or apply to one call.
 */
package app.message.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.app.widget.dialog.FirstLoginTipDialog;
import com.quaralia.appboot.utils.ClearDataUtil;
import com.quaralia.arcface.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.analytics.tracking.AnalyticsTracker;
import app.contract.MainContract;
import shared.frame.app.contract.MessageHostCallback;
import app.contract.SessionService;
import app.launch.SessionServiceImpl;
import app.update.AppUpdater;
import app.update.PreferenceUtil;
import app.update.ProviderConfig;
import chat.core.session.LogoutHelper;
import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import core.event.EventMessage;
import core.net.ResponseCallback;
import core.util.common.ColorUtils;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogInitializer;
import ui.widget.dialog.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainPresenter implements MainContract {

    /**
     * Built in the constructor from the view and its activity's launch intent; the tabs, the push
     * calls and the user-info request all go through it.
     */
    public final SessionService model;
    public MessageHostCallback mainView;
    public BaseView view;
    public AppCompatActivity activity;
    /**
     * Set true by handler once the delayed message from loadUserInfo() arrives; nothing in this
     * class reads it.
     */
    public boolean dataLoaded;
    /**
     * Starts true and is cleared on the first handled message, so the status-bar colour event is
     * posted at most once per presenter.
     */
    public boolean tabsNeedRefresh = true;
    /**
     * Created on the first tip that needs showing and reused on later calls to
     * checkFirstLoginTip().
     */
    public FirstLoginTipDialog firstLoginDialog;

    /**
     * view must already be attached to an activity, because the model is built from
     * view.getActivity().getIntent() here.
     */
    public MainPresenter(AppCompatActivity activity, BaseView view, MessageHostCallback mainView) {
        this.activity = activity;
        this.view = view;
        this.mainView = mainView;
        model = new SessionServiceImpl(this.view, this.view.getActivity().getIntent());
    }

    /**
     * Held so that onDestroy() can detach the update checker and drop it.
     */
    public AppUpdater loadingDialog;
    /**
     * Guard for checkForcePwdModify(): after its first run, every later call returns at once.
     */
    public boolean pwdCheckDone = false;
    /**
     * Value sent by the next registerPush(); onMessage() sets it true just before a user-info
     * reload, and registerPush() puts it back to false after sending it.
     */
    public Boolean pushAllowed = false;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both codes end with the same bookkeeping below; they differ only in which event code
            // they post first.
            if (msg.what == 0 || msg.what == 1) {
                if (msg.what == 0) {
                    EventBus.getDefault().post(new EventMessage(4098));
                } else {
                    EventBus.getDefault().post(new EventMessage(4102));
                }

                dataLoaded = true;
                // On the first handled message the current tab's bartxtcolor and android values go
                // out in event 4097, so listeners can style the status bar.
                if (tabsNeedRefresh) {
                    tabsNeedRefresh = false;
                    //设置状态栏颜色
                    TabsBean currentTab = model.getTabList().get(model.getCurrentTabIndex());
                    EventMessage message = new EventMessage(4097);
                    Map<String, Object> data = new HashMap<>();
                    data.put("bartxtcolor", currentTab.bartxtcolor);
                    data.put("android", currentTab.android);
                    message.data = data;
                    EventBus.getDefault().post(message);
                }
            }
        }
    };

    /**
     * Starts an update check that keeps its downloading flag set and shows no toast when no update
     * is found.
     */
    public void initLoadingDialog() {
        loadingDialog = new AppUpdater(view);
        loadingDialog.setDownloading(true);
        loadingDialog.setShowNoUpdateToast(false);
        loadingDialog.checkUpdate();
    }

    /**
     * A null callback makes the model reload the quick list without reporting a result back here.
     */
    public void clearTabCache() {
        model.loadQuickList(null);
    }

    /**
     * Both outcomes register push and queue message 0 for handler, so the screen always gets its
     * data-loaded event. Only success stores the record and runs the password check.
     */
    public void loadUserInfo() {
        model.requestUserInfo(view.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // The whole record is kept twice: as the current session, and under the record's
                // loginid in preferences when that field is present and not empty.
                String strUserInfo = result.toString();
                UserSession.getInstance().saveUserInfo(strUserInfo);

                String loginId = result.has("loginid") ? result.get("loginid").getAsString() : "";
                if (!TextUtils.isEmpty(loginId)) {
                    PreferenceUtil.put(loginId, strUserInfo);
                }
                ProviderConfig.getInstance().save();

                // Runs after the save so that it reads the new record; it does nothing if the
                // check has already run once.
                checkForcePwdModify();
                registerPush();

                // handler is null after onDestroy(), so a reply that comes back late queues
                // nothing.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                registerPush();

                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 500);
                }
            }
        });
    }

    /**
     * 注册Push
     */
    public final void registerPush() {
        // After onDestroy() clears view, the call is skipped. Success and failure post events 3002
        // and 3003.
        if (view != null) {
            model.updatePushStatus(view.getActivity(), pushAllowed, new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    EventBus.getDefault().post(new EventMessage(3002));
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                    EventBus.getDefault().post(new EventMessage(3003));
                }
            });
            // pushAllowed is reset right after the request is sent, so a true set by onMessage()
            // applies to this one registration only.
            pushAllowed = false;
            // This event has no data, so when onMessage() receives it the content check fails and
            // no permission dialog follows.
            EventBus.getDefault().post(new EventMessage(24577));
        }
    }

    /**
     * Unlike registerPush(), this sends the given value and leaves pushAllowed alone; it has no
     * null check on view.
     */
    public final void updatePushStatus(Boolean pushAllowed) {
        model.updatePushStatus(view.getActivity(), pushAllowed, new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                EventBus.getDefault().post(new EventMessage(3002));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                EventBus.getDefault().post(new EventMessage(3003));
            }
        });
    }

    @Override
    public SessionService getTabModel() {
        return model;
    }

    /**
     * Handles EventBus events sent to the presenter. Code 24580 asks the bridge to run
     * registerPush. Codes 24577 and 24578 carry a JSON "content" string with an msgauth flag that
     * tells whether the user now has instant messaging.
     */
    @Override
    public void onMessage(EventMessage event) {
        int eventCode = event.type;
        if (eventCode == 24580) {
            HashMap<String, String> params = new HashMap<>();
            params.put("method", "registerPush");
            CcimBridge.getInstance().invoke(view.getActivity(), "epointpush.provider.operation", params, null);
        }

        // Acts only for a logged-in user and only on the two permission events; any other code,
        // missing data or empty content is ignored.
        if (UserSession.getInstance().isLogin() && (24577 == eventCode || 24578 == eventCode)) {
            Object obj = event.data == null ? null : event.data.get("content");
            if (obj != null && !TextUtils.isEmpty(obj.toString())) {
                String content = obj.toString();
                // The content must parse as a JSON object; otherwise the parser throws here.
                JsonObject json = new JsonParser().parse(content).getAsJsonObject();
                if (json != null && json.has("msgauth")) {
                    String msgauthStr = json.get("msgauth").getAsString();
                    // Shows a dialog only when the flag and the stored sequenceid disagree.
                    // Example: msgauth "0" while sequenceid is set means the right was taken away.
                    // msgauth "1" while sequenceid is empty means it was granted. Matching pairs
                    // do nothing.
                    if (TextUtils.equals("0", msgauthStr) && !TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))
                            || TextUtils.equals("1", msgauthStr) && TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                        String message;
                        DialogInterface.OnClickListener listener = null;
                        // On loss of the right, messaging is switched off first, and the dialog's
                        // button runs ExitActivitiesListener. On a grant the button has no
                        // listener.
                        if (TextUtils.equals("0", msgauthStr)) {
                            model.disableIm(view.getContext());
                            listener = new ExitActivitiesListener();
                            message = "您已被取消即时通讯权限";
                        } else {
                            message = "您已被授予即时通讯权限";
                        }
                        // The dialog goes on the activity in front when there is one, and falls
                        // back to the presenter's own activity.
                        Activity currentActivity = AppContext.getInstance().getCurrentActivity();
                        DialogUtil.showConfirm(currentActivity == null ? view.getActivity() : currentActivity, AppContext.getInstance().getString(R.string.prompt), message, false, listener);
                        // Marks the next registerPush() as allowed, then reloads the user record;
                        // that reload registers push with this value and then resets it.
                        pushAllowed = true;
                        loadUserInfo();
                    }
                }
            }
        }
    }

    /**
     * Asks the server which bindings the user has and shows a reminder dialog when the phone is
     * unbound, or when the face is unbound but face login is enabled. A user who ticked "don't
     * remind" gets no dialog. Failures are ignored.
     */
    @Override
    public void checkFirstLoginTip() {
        String loginId = UserSession.getInstance().getUserInfo().optString("loginid");
        // The don't-remind flag is read once, before the request; the dialog buttons write "0"
        // under the same loginid-prefixed key.
        String showTip = AppConfig.getString(loginId + "_isShowTip");

        model.checkFirstLogin(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (result != null) {
                    // needFaceOrPhone needs facebinding 0, the arcface module and config hasface
                    // "1". Example: facebinding 1 and cellphonebinding 0 give needFaceOrPhone
                    // false and isPhone false, so the dialog asks only for a phone binding.
                    boolean needFaceOrPhone = result.has("facebinding") && result.get("facebinding").getAsInt() == 0 && UserSession.getInstance().hasModule("arcface") && TextUtils.equals(AppConfig.getString("hasface"), "1");
                    boolean isPhone = result.has("cellphonebinding") && result.get("cellphonebinding").getAsInt() == 1;
                    boolean isFace = result.has("facebinding") && result.get("facebinding").getAsInt() == 1;
                    AppConfig.setConfigValue(loginId + "_isFace", String.valueOf(isFace));
                    AppConfig.setConfigValue(loginId + "_isPhone", String.valueOf(isPhone));
                    if (result.has("cellphone")) {
                        AppConfig.setConfigValue("ejs_user_phone", result.get("cellphone").getAsString());
                    }

                    // The binding results are stored per loginid above whether or not the dialog
                    // is shown.
                    if ((needFaceOrPhone || !isPhone) && !TextUtils.equals(showTip, "0")) {
                        // The initializer and both listeners are attached only when the dialog is
                        // first created, so they keep the loginid and binding values from that
                        // call.
                        if (firstLoginDialog == null) {
                            firstLoginDialog = new FirstLoginTipDialog();
                            firstLoginDialog.setContentInitializer(new DialogInitializer.Callback<FirstLoginTipDialog>() {
                                @Override
                                public void init(FirstLoginTipDialog fragment, View view) {
                                    TextView tvMessage = fragment.getBinding().message;
                                    // At least one branch matches, because the dialog is only
                                    // shown when the phone is unbound or needFaceOrPhone is true.
                                    if (!isPhone && needFaceOrPhone) {
                                        tvMessage.setText("您未绑定手机号或录入人脸信息，现在绑定吗？");
                                    } else if (!isPhone) {
                                        tvMessage.setText("您未绑定手机号，现在绑定吗？");
                                    } else if (needFaceOrPhone) {
                                        tvMessage.setText("您未录入人脸信息，现在录入吗？");
                                    }
                                }
                            });

                            firstLoginDialog.setOnBindClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Either button saves the don't-remind choice when its box is
                                    // ticked; only the settings button then opens the security
                                    // settings page.
                                    if (firstLoginDialog.isNotRemindChecked()) {
                                        AppConfig.setConfigValue(loginId + "_isShowTip", "0");
                                    }
                                    firstLoginDialog.dismissDialog();
                                }
                            });
                            firstLoginDialog.setOnSettingClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (firstLoginDialog.isNotRemindChecked()) {
                                        AppConfig.setConfigValue(loginId + "_isShowTip", "0");
                                    }
                                    firstLoginDialog.dismissDialog();
                                    PageRouter.getsInstance().build("/activity/securitysetting").navigation();
                                }
                            });
                        }
                        // Shown through the activity passed in at construction, with a fixed tag.
                        firstLoginDialog.show(activity.getSupportFragmentManager(), "first_dialog");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {

            }
        });
    }

    @Override
    public List<TabsBean> getTabs() {
        return model.getTabs();
    }

    @Override
    public void saveTabs(List<TabsBean> tabs, int checkIndex) {
        model.saveTabs(tabs, checkIndex);
    }

    /**
     * Asks the server whether this device must be wiped. A success reply does nothing.
     */
    @Override
    public void checkDataWipe() {
        model.checkWipe(new ResponseCallback<JsonObject>() {

            @Override
            public void onResponse(JsonObject result) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject ext) {
                // Only error code 1010 triggers a wipe: it clears private and public files, then
                // shows a dialog that cannot be cancelled. Other errors are ignored.
                if (errorCode == 1010) {
                    ClearDataUtil.getInstance().clearPrivateFile();
                    ClearDataUtil.getInstance().clearPublicFile();
                    DialogUtil.showConfirm(view.getContext(), "当前设备数据已被擦除！", "", false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ends the whole process once the user confirms, so nothing
                                    // runs on the cleared data.
                                    System.exit(0);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops the queued delayed messages; with handler null, callbacks that arrive later
            // skip the step that queues a message.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loadingDialog != null) {
            loadingDialog.detach();
            loadingDialog = null;
        }
        if (mainView != null) {
            mainView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void start() {
        // The session is marked logged in before the model's own isLoggedIn() is read; the two
        // flags are separate.
        UserSession.getInstance().setLoggedIn(true);
        // If the model reports a logged-in session, only the password check runs. Otherwise the
        // privacy prompt and update check come first.
        if (model.isLoggedIn()) {
            checkForcePwdModify();
        } else {
            //判断是否显示隐私协议弹窗
            PrivacyDialogHelper.checkPrivacy(view);
            //检查版本更新
            initLoadingDialog();
            checkForcePwdModify();
        }
        // Sends the model's login state as the push flag. The tabs are then handed to mainView
        // from the model's current list and index.
        updatePushStatus(model.isLoggedIn());
        model.loadCache(null);
        clearTabCache();
        AnalyticsTracker.INSTANCE.report(null);
        if (mainView != null) {
            mainView.onTabsLoaded(model.getTabList(), model.getCurrentTabIndex());
        }
    }

    /**
     * Decides from the stored user record whether to show a password-change prompt, and runs only
     * once per presenter.
     */
    public void checkForcePwdModify() {
        if (pwdCheckDone) {
            return;
        }

        pwdCheckDone = true;
        String result = UserSession.getInstance().getUserInfo().optString("forcemodifypwd");
        // 密码的强度模式，默认为0
        // 1：开启密码强度，强制修改
        // 2：开启密码强度，非强制修改
        // 3：不开启密码强度，强制修改
        // 4：不开启密码强度，非强制修改
        int pwdmodifymode = ColorUtils.parseInt(UserSession.getInstance().getUserInfo().optString("pwdmodifymode"), 0);

        // Modes 1 and 2 pick this string, and modes 3 and 4 pick user_modify_regular_pwd. Modes 1
        // and 3 make the prompt forced.
        int i = com.quaralia.workplatform.dzjy.ytggzy.R.string.user_modify_init_pwd;
        // A mode from 1 to 4 shows the prompt whatever the login state. Any other value, including
        // the 0 used for a missing or unparsable mode, falls through to the forcemodifypwd flag.
        if (pwdmodifymode >= 1 && pwdmodifymode <= 4) {
            boolean hasregular = pwdmodifymode == 1 || pwdmodifymode == 2;
            String message = AppContext.getInstance().getString(hasregular ? i : com.quaralia.workplatform.dzjy.ytggzy.R.string.user_modify_regular_pwd);
            boolean isforce = pwdmodifymode == 1 || pwdmodifymode == 3;

            mainView.showPasswordPrompt(message, isforce);
        } else {
            // Accepts "1" or "true" in any letter case. The prompt then shows the init-password
            // text, never forced, and only when the model reports a logged-in session.
            boolean isForceModify = "1".equals(result) || "true".equalsIgnoreCase(result);
            if (isForceModify && model.isLoggedIn()) {
                if (mainView != null) {
                    mainView.showPasswordPrompt(AppContext.getInstance().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.user_modify_init_pwd), false);
                }
            }
        }
    }

    /**
     * Button handler for the "messaging right removed" dialog. It closes the session and every
     * activity except MainActivity, but only when a messaging screen or an active person picker is
     * open.
     */
    public static class ExitActivitiesListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            List<Activity> activities = AppContext.getInstance().getActivityStack();

            boolean isImOpen = false;
            boolean isSelectPersonOpen = false;
            // Scans the stack from the top down over every entry above the first. A matching
            // picker sets isSelectPersonOpen from its own isSelecting(). A class name with either
            // messaging prefix sets isImOpen.
            for (int i = activities.size() - 1; i > 0; i--) {
                Activity activity = activities.get(i);
                if (activity.getLocalClassName().contains("com.quaralia.app.widget.chooseperson") && activity instanceof ChoosePersonActivity) {
                    isSelectPersonOpen = ((ChoosePersonActivity) activity).getPresenter().isSelecting();
                }
                if (activity.getLocalClassName().contains("com.kook") || activity.getLocalClassName().contains("com.quaralia.ccim.ui")) {
                    isImOpen = true;
                }
            }

            if (isImOpen || isSelectPersonOpen) {
                //关闭账号所有连接
                LogoutHelper.clearSession();

                // Finishes every live activity in the stack except those that are MainActivity, so
                // the user lands back on the main screen.
                for (Activity activity : activities) {
                    if (activity != null && !activity.isFinishing()) {
                        if (activity instanceof MainActivity) {
                            continue;
                        }
                        activity.finish();
                    }
                }
            }
        }
    }
}
