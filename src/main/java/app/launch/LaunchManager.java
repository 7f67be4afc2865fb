/*
 * Implements the launch contract. The constructor records the stored platform URL and app key.
 * fetchAppStartParams then pulls the server's start configuration, clears user data if the server
 * or key changed, caches launch-image settings and start parameters, and downloads changed launch
 * images into a separate folder for each kind. Results reach callers through ResponseCallback on
 * the main thread. Other methods sync the gesture-password flag and the tab list, parse cached
 * launch settings back into beans with Gson, and queue a crash-log upload on a TaskRunner created
 * on first use.
 */
package app.launch;

import android.text.TextUtils;

import com.quaralia.app.bean.DefaultLanuchBean;
import com.quaralia.app.bean.FestivalLanuchBean;
import com.quaralia.app.restapi.FrameApiCall;
import com.quaralia.app.restapi.SystemApiCall;
import com.quaralia.arcface.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.reactivex.android.schedulers.AndroidSchedulers;
import platform.mobile.app.contract.LaunchContract;
import platform.mobile.app.util.FileDownloader;
import platform.mobile.core.application.AppContext;
import core.config.AppConfig;
import core.net.ResponseCallback;
import platform.mobile.core.net.transformer.RxSchedulers;
import platform.mobile.core.net.subscriber.ApiSubscriber;
import platform.mobile.core.net.subscriber.ResponseMapper;
import io.reactivex.Observable;
import core.util.common.PathUtils;
import core.util.common.UserSession;
import app.core.common.framework.task.TaskRunner;
import platform.mobile.push.common.config.PushConfigUtil;
import platform.mobile.message.channel.MessageChannelManager;
import platform.mobile.gesture.lock.util.password.GesturePasswordUtil;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LaunchManager implements LaunchContract {

    /**
     * Parses cached launch JSON back into beans and converts server launch settings; it is created
     * after the constructor's other calls, which do not use it.
     */
    public final Gson gson;
    /**
     * Platform URL and app key as read from the session by loadStoredServerInfo; nothing in this
     * class reassigns them afterwards, so resetOnServerChange always compares against these
     * values.
     */
    public String platformUrl;
    public String appKey;
    /**
     * Session app key read after the last start-params mapping; it is cached under both key_AppKey
     * and oauth-client-id.
     */
    public String clientId;
    /**
     * Created on the first uploadCrashLogs call and reused for later uploads.
     */
    public TaskRunner resourceDownloader;

    public LaunchManager() {
        loadStoredServerInfo();
        initJumpState();

        gson = new Gson();

    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getPlatformUrl() {
        return platformUrl;
    }

    @Override
    public String getFestivalLanuchPath() {
        // Festival images go in a folder separate from the default ones, so the two kinds never
        // overwrite each other's files.
        return PathUtils.getStoragePath() + File.separator + "fesLanuch";
    }

    @Override
    public void fetchAppStartParams(final ResponseCallback callback) {
        Observable observable = SystemApiCall.getAppStartParams();
        // With no request to send, failure code -1 is reported with no message or extras, rather
        // than leaving the caller waiting.
        if (null == observable) {
            if (null != callback)
                callback.onFailure(-1, null, null);
            return;
        }
        // The mapping step runs on the io scheduler, so the config writes, session reset and image
        // downloads below happen off the main thread; only the subscriber callbacks move back to
        // the main thread.
        observable.compose(RxSchedulers.defaultTransformer()).observeOn(Schedulers.io()).compose(new ResponseMapper<JsonObject, Boolean>() {
            @Override
            public Boolean map(JsonObject object) throws Exception {

                // 恢复默认变量
                resetOnServerChange();

                if (object.has("launchpic")) {
                    //启动图设置
                    JsonObject lanuchObject = object.get("launchpic").getAsJsonObject();
                    handleLaunchConfig(lanuchObject);
                }
                if (object.has("params")) {
                    JsonObject params = object.get("params").getAsJsonObject();
                    handleStartParams(params);
                }
                if (object.has("hasface")) {
                    String hasface = object.get("hasface").getAsString();
                    AppConfig.setConfigValue("hasface", hasface);
                }

                // 是否启用短信验证码登录
                if (object.has("hassms")) {
                    AppConfig.setConfigValue("hassms", object.get("hassms").getAsString());
                }

                // The session is refreshed only after the start parameters have been written, and
                // the URL and key read from it afterwards are the values that get cached.
                UserSession.getInstance().refresh();
                clientId = UserSession.getInstance().getAppKey();
                //缓存平台地址和clientId
                AppConfig.setConfigValue("key_PlatformURL", UserSession.getInstance().getPlatformUrl());
                AppConfig.setConfigValue("key_AppKey", clientId);
                AppConfig.setConfigValue("oauth-client-id", clientId);

                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (null != callback) {
                    // Success carries no data; the fetched settings are available only through
                    // what the mapping step stored.
                    callback.onResponse(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    callback.onFailure(errorCode, errorMsg, additions);
                }
            }
        });


    }

    @Override
    public DefaultLanuchBean getDefaultLanuch() {
        // Parses the JSON that handleLaunchConfig cached under defaultLanuch; Gson returns null
        // when the stored string is null or empty.
        String defaultLanuchJson = AppConfig.getString("defaultLanuch");
        return gson.fromJson(defaultLanuchJson, new TypeToken<DefaultLanuchBean>() {
        }.getType());
    }

    @Override
    public String getDefaultLanuchPath() {
        return PathUtils.getStoragePath() + File.separator + "defaultLanuch";
    }

    @Override
    public List<FestivalLanuchBean> getFestivalLanuchList() {
        String festivalListJson = AppConfig.getString("festivalLanuch");
        // Same as the default case, but reads the festival array cached under festivalLanuch as a
        // list.
        return gson.fromJson(festivalListJson, new TypeToken<List<FestivalLanuchBean>>() {
        }.getType());
    }

    @Override
    public void uploadCrashLogs() {
        if (resourceDownloader == null) {
            resourceDownloader = new TaskRunner();
        }
        resourceDownloader.execute(new CrashLogTask(this), null);
    }

    @Override
    public boolean isGesturePasswordEnabled() {
        return UserSession.getInstance().isGesturePasswordEnabled();
    }

    @Override
    public void syncGesturePassword(final ResponseCallback<Void> callback) {
        // With gesture password off locally, no request is made and success is reported at once.
        if (!isGesturePasswordEnabled()) {
            callback.onResponse(null);
            return;
        }

        FrameApiCall.checkEnableGesturePassword().compose(RxSchedulers.transformer(false)).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                callback.onFailure(errorCode, errorMsg, additions);
            }

            @Override
            public void onSuccess(JsonObject object) {
                if (object == null) {
                    onError(-1, AppContext.getInstance().getString(R.string.status_data_error), object);
                } else {
                    // Stores the server's boolean as the string "1" for true and "0" for false.
                    GesturePasswordUtil.setEnabled(object.get("enablegesturepassword").getAsBoolean() ? "1" : "0");
                    callback.onResponse(null);
                }
            }
        });
    }

    @Override
    public void syncTabList(final ResponseCallback<Void> callback) {
        SystemApiCall.getTabList().compose(RxSchedulers.defaultTransformer()).subscribe(new ApiSubscriber<JsonObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, JsonObject additions) {
                if (null != callback) {
                    // Only the error code is forwarded; the message and extras are dropped.
                    callback.onFailure(errorCode, null, null);
                }
            }

            @Override
            public void onSuccess(JsonObject object) {
                // A response without tablist still counts as success and leaves the cache
                // unchanged.
                if (null != object && object.has("tablist")) {
                    JsonArray tabList = object.get("tablist").getAsJsonArray();
                    //与缓存数据不一致,才保存
                    if (!TextUtils.equals(tabList.toString(), AppConfig.getString("tabList"))) {
                        AppConfig.setConfigValue("tabList", tabList.toString());
                    }
                }

                if (null != callback) {
                    callback.onResponse(null);
                }
            }
        });
    }

    /**
     * Resets when a stored URL exists and differs from the session's, or a stored key exists and
     * differs (&& binds tighter than ||). Example: stored platformUrl "a" and session "b" resets;
     * an empty stored URL with a matching key never resets. The local clientId hides the field of
     * the same name, which is not changed here.
     */
    public void resetOnServerChange() {
        String platformURL = UserSession.getInstance().getPlatformUrl();
        String clientId = UserSession.getInstance().getAppKey();

        // 平台地址或应用key变化时重置用户数据
        if (!TextUtils.isEmpty(platformUrl) && !platformUrl.equals(platformURL)
                || !TextUtils.isEmpty(appKey) && !appKey.equals(clientId)) {
            // Logs out and clears password, user info, email service URL and the default-password
            // flag, so no data from the previous server is kept.
            UserSession.getInstance().logout();
            UserSession.getInstance().clearPassword();
            UserSession.getInstance().saveUserInfo(null);
            UserSession.getInstance().setEmailServiceUrl("");
            UserSession.getInstance().setDefaultPassword(false);
            initJumpState();
        }
    }


    /**
     * 保存默认启动页图片到本地指定路径
     */
    public void downloadDefaultLanuchResources(DefaultLanuchBean defaultLanuchBean) {
        //获取默认启动页图片
        downloadLaunchImage(defaultLanuchBean.phone, true);
        // All three images go to the default folder; an empty URL among them is skipped by
        // downloadLaunchImage.
        downloadLaunchImage(defaultLanuchBean.pad_horizontal, true);
        downloadLaunchImage(defaultLanuchBean.pad_vertical, true);
    }

    /**
     * 保存节日启动页图片到本地指定路径
     */
    public void downloadFestivalLanuchResources(List<FestivalLanuchBean> festivalLanuchList) {
        //获取节日启动页图片
        for (DefaultLanuchBean defaultLanuchBean : festivalLanuchList) {
            // The loop variable has type DefaultLanuchBean, to which each FestivalLanuchBean is
            // assignable; each element's three images go to the festival folder.
            downloadLaunchImage(defaultLanuchBean.phone, false);
            downloadLaunchImage(defaultLanuchBean.pad_horizontal, false);
            downloadLaunchImage(defaultLanuchBean.pad_vertical, false);
        }
    }

    /**
     * The file name is everything after the first "filename=" in the URL. Example:
     * "x?filename=a.png" saves a.png, while "x?filename=a.png&v=2" saves "a.png&v=2". An empty URL
     * or one without the marker downloads nothing.
     */
    public void downloadLaunchImage(String url, boolean isDefault) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("filename=")) {
            return;
        }
        int startIndex = url.indexOf("filename=") + "filename=".length();
        String fileName = url.substring(startIndex);
        String folder = isDefault ? getDefaultLanuchPath() : getFestivalLanuchPath();
        // A name such as "../b.png" resolves outside the folder and is skipped.
        if (!isInsideFolder(folder, fileName)) {
            return;
        }
        FileDownloader.download(url, fileName, folder, false, null, null);
    }

    /**
     * Resolves both paths canonically, following ".." and symlinks, and accepts only targets
     * strictly below the folder. The separator suffix stops a sibling such as defaultLanuchX from
     * matching and rejects the folder itself, for example when fileName is empty. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * 处理启动页配置
     */
    public final void handleLaunchConfig(JsonObject object) {
        //启动图设置
        if (object.has("default")) {
            // The old string is read before the new one is cached, and images are downloaded only
            // when the text differs. Identical text means the image addresses are unchanged.
            JsonElement default_launch_json = object.get("default").getAsJsonObject();
            String newDefault_launch = default_launch_json.toString();
            String oldDefault_launch = AppConfig.getString("defaultLanuch");
            // 缓存默认启动图数据
            AppConfig.setConfigValue("defaultLanuch", newDefault_launch);
            DefaultLanuchBean defaultLanuchBean = gson.fromJson(default_launch_json, new TypeToken<DefaultLanuchBean>() {
            }.getType());
            if (!TextUtils.equals(newDefault_launch, oldDefault_launch)) {
                //字符串不同,表示图片地址发生变化,下载图片
                downloadDefaultLanuchResources(defaultLanuchBean);
            }
        }
        if (object.has("fes")) {
            // Follows the same order for the festival array: read the old text, cache the new
            // text, parse it, and download only on a change.
            JsonElement festival_launch_json = object.get("fes").getAsJsonArray();
            String newFestival_launch = festival_launch_json.toString();
            String oldFestival_launch = AppConfig.getString("festivalLanuch");
            // 缓存节日启动图数据
            AppConfig.setConfigValue("festivalLanuch", newFestival_launch);
            List<FestivalLanuchBean> festivalLanuchList = gson.fromJson(festival_launch_json, new TypeToken<List<FestivalLanuchBean>>() {
            }.getType());

            if (!TextUtils.equals(newFestival_launch, oldFestival_launch)) {
                //字符串不同,表示图片地址发生变化,下载图片
                downloadFestivalLanuchResources(festivalLanuchList);
            }
        }
    }

    /**
     * 处理启动页参数的方法
     */
    public final void handleStartParams(JsonObject object) {

        String oldAppStartParams = AppConfig.getString("params_startappparams");
        // All work is skipped when the params object's JSON text equals the text cached under
        // params_startappparams.
        if (TextUtils.equals(oldAppStartParams, object.toString())) {
            //和上次启动接口传的参数一致时,不进行缓存
            return;
        }
        // These stay "" for any message key the server omits, and setServer receives them as they
        // are.
        String messageChannelId = "";
        String messageRestUrl = "";
        String messageMqttUri = "";
        for (Map.Entry<String, JsonElement> item : object.entrySet()) {
            String key = item.getKey();
            // Each value is read with getAsString, so a nested object value throws out of this
            // method before the remaining keys are cached.
            String value = item.getValue().getAsString();
            //缓存参数
            AppConfig.setConfigValue(key, value);
            //取出消息推送服务的参数
            if (TextUtils.equals("message-channel-id", key)) {
                messageChannelId = value;
            }
            if (TextUtils.equals("message-rest-url", key)) {
                messageRestUrl = value;
            }
            if (TextUtils.equals("message-mqtt-uri", key)) {
                messageMqttUri = value;
            }
        }
        // 初始化消息发送通道服务器地址
        MessageChannelManager.getInstance().setServer(messageChannelId, messageRestUrl, messageMqttUri);

        // 缓存推送配置
        PushConfigUtil.saveConfig(object);
    }

    public void initJumpState() {
        AppConfig.getString("app-init-jump-url");
        TextUtils.isEmpty(AppConfig.getString("key_isFirst"));
    }

    /**
     * Reads the session's platform URL and app key into the fields that resetOnServerChange
     * compares against.
     */
    public final void loadStoredServerInfo() {
        platformUrl = UserSession.getInstance().getPlatformUrl();
        appKey = UserSession.getInstance().getAppKey();

        UserSession.getInstance().getUserName();
        UserSession.getInstance().getPassword();
    }
}
