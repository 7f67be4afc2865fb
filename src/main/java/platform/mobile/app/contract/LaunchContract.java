/*
 * Declares the launch model: synchronous getters for the platform URL, the app key, the gesture
 * switch and the launch-image data and paths. It also has asynchronous calls that sync tabs and
 * the gesture password through ResponseCallback, fetch start parameters and upload crash logs.
 */
package platform.mobile.app.contract;

import com.quaralia.app.bean.DefaultLanuchBean;
import com.quaralia.app.bean.FestivalLanuchBean;

import core.net.ResponseCallback;

import java.util.List;

/**
 * Launch model: platform settings, start parameters, launch images and gesture-password sync.
 */
public interface LaunchContract {

    String getPlatformUrl();

    String getAppKey();

    boolean isGesturePasswordEnabled();

    void syncTabList(ResponseCallback<Void> callback);

    void syncGesturePassword(ResponseCallback<Void> callback);

    DefaultLanuchBean getDefaultLanuch();

    List<FestivalLanuchBean> getFestivalLanuchList();

    String getDefaultLanuchPath();

    String getFestivalLanuchPath();

    void fetchAppStartParams(ResponseCallback callback);

    void uploadCrashLogs();
}
