/*
 * Runs the splash start-up: optional environment and signature checks, a crash log upload, a
 * launch ad request, and a timed move to the next screen. The handler drives the timing. Message 0
 * checks shouldProceed and then queues message 1, which navigates if shouldProceed still allows
 * it. shouldProceed hands control to the gesture password flow or to a ready ad, and it clears
 * queued messages so navigation does not also fire. getAdFile picks a festival or default launch
 * image and sets fullScreen and adDuration as it goes.
 */
package app.message.presenter;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quaralia.app.bean.DefaultLanuchBean;
import com.quaralia.app.bean.FestivalLanuchBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import platform.mobile.app.contract.LaunchContract;
import app.contract.SplashPresenterContract;
import e.framework.app.contract.InitView;
import app.launch.LaunchManager;
import app.update.StatisticsReporter;

import core.net.ResponseCallback;
import core.config.AppConfig;
import platform.mobile.core.application.AppContext;
import core.util.common.Logger;
import core.util.device.DeviceUtils;
import com.lahm.library.EasyProtectorLib;
import ui.base.page.BaseView;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class SplashPresenter
        implements SplashPresenterContract {

    public InitView        view;
    public final LaunchContract model;
    public BaseView          host;

    /**
     * Milliseconds. getAdFile sets it from a during value in seconds, so "2.5" gives 2500; until
     * then it is 0.
     */
    public long          adDuration = 0; // 广告展示时间
    /**
     * Set only when the signature check fails, and start stops once it is non-null.
     */
    public String        warnMessage;
    public boolean       fullScreen = true;
    /**
     * Becomes true once the start parameters arrive in requestLaunchAd; after that shouldProceed
     * shows the ad instead of allowing navigation.
     */
    public boolean       adReady    = false;
    public Handler       handler    = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 0 arrives 3000 ms plus adDuration after start. If nothing takes over,
            // message 1 navigates a further 3000 ms later.
            if (msg.what == 0) {
                if (shouldProceed()) {
                    handler.sendEmptyMessageDelayed(1, 3000);
                }
            } else if (msg.what == 1) {
                if (shouldProceed() && null != view) {
                    view.navigateNext();
                }
            } else if (msg.what == 2 && null != view) {
                requestLaunchAd();
            }
        }
    };

    public SplashPresenter(InitView view, BaseView host) {
        this.view = view;
        this.host = host;
        this.model = new LaunchManager();
    }

    /**
     * Returns true only when neither the gesture password nor a ready ad takes over. In both of
     * those cases pending messages are cleared, so no delayed navigateNext fires afterwards.
     */
    public final boolean shouldProceed() {
        // The gesture password is checked before the ad, so it wins. It syncs the tab list and
        // then opens the main status, or the init status on failure.
        if (model.isGesturePasswordEnabled()) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            model.syncTabList(new ResponseCallback<Void>() {
                @Override
                public void onResponse(Void response) {
                    if (view != null) {
                        view.openMainStatus();
                    }
                }

                @Override
                public void onFailure(int errorCode, String message, JsonObject exData) {
                    // Error codes 401 and 417 do not trigger openInitStatus.
                    if (view != null && errorCode != 417 && errorCode != 401) {
                        view.openInitStatus();
                    }
                }
            });
            return false;
        }
        if (null != view && adReady) {
            view.showAd();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            return false;
        }
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public File getAdFile() {
        DefaultLanuchBean defaultBean  = model.getDefaultLanuch();
        List<FestivalLanuchBean> festivalBeanList = model.getFestivalLanuchList();
        long     currentTime = System
                .currentTimeMillis();
        FestivalLanuchBean festivalBean = null;
        // 判断 是否存在节日节目图片
        if (festivalBeanList != null && festivalBeanList.size() > 0) {
            for (FestivalLanuchBean obj : festivalBeanList) {
                // The bounds are exclusive, and the first festival in list order whose start and
                // end times enclose now is used.
                if (currentTime > obj.startdate && currentTime < obj.enddate) {
                    festivalBean = obj;
                    break;
                }
            }
            if (festivalBean != null) {
                fullScreen = festivalBean.isfull == 1;
                // There is no catch around this parse, so a non-numeric during value throws out of
                // getAdFile.
                double dur = Double.parseDouble(festivalBean.during);
                adDuration = (long) (dur * 1000);
                String adUrl = pickAdUrl(festivalBean);
                // The file name is everything after the first "filename=", which is 9 characters;
                // "x?filename=a.png" gives "a.png". A matching festival without a usable URL
                // returns null and does not fall back to the default image.
                if (!TextUtils.isEmpty(adUrl) && adUrl.contains("filename=")) {
                    return resolveAdFile(adUrl.substring(adUrl.indexOf("filename=") + 9));
                }
                return null;
            }
        }

        if (defaultBean != null) {
            fullScreen = defaultBean.isfull == 1;
            try {
                // A bad during value is only logged, and adDuration keeps its previous value.
                double dur = Double.parseDouble(defaultBean.during);
                adDuration = (long) (dur * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String adUrl = pickAdUrl(defaultBean);
            if (!TextUtils.isEmpty(adUrl) && adUrl.contains("filename=")) {
                return resolveAdFile(adUrl.substring(adUrl.indexOf("filename=") + 9));
            }
        }
        return null;
    }

    /**
     * For the same name, the festival folder is checked before the default folder; null comes back
     * if neither folder holds the file.
     */
    public final File resolveAdFile(String filename) {
        String  filePath        = model.getDefaultLanuchPath() + File.separator + filename;
        String  festivalPath    = model.getFestivalLanuchPath() + File.separator + filename;
        File festivalFile    = new File(festivalPath);
        if (festivalFile.exists()) {
            return festivalFile;
        } else {
            File defaultFile = new File(filePath);
            if (defaultFile.exists()) {
                return defaultFile;
            }
        }
        return null;
    }

    public final void requestLaunchAd() {
        // On success, the ad is marked ready and shouldProceed runs after adDuration, which then
        // shows the ad unless the gesture flow takes over. The gesture password sync result is
        // ignored. On failure, only a log is written, adReady stays false and the timed navigation
        // continues.
        model.fetchAppStartParams(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                model.syncGesturePassword(new ResponseCallback<Void>() {
                    @Override
                    public void onResponse(Void response) {
                    }

                    @Override
                    public void onFailure(int errorCode, String message, JsonObject exData) {
                    }
                });
                adReady = true;
                if (handler != null) {
                    handler.postDelayed(() -> shouldProceed(), adDuration);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject exData) {
                Logger.logError(message);
            }
        });
    }

    /**
     * FestivalLanuchBean is passed here too, so it must be a subtype of DefaultLanuchBean.
     */
    public final String pickAdUrl(DefaultLanuchBean bean) {
        if (host != null) {
            Context  context = host.getContext();
            // Large and xlarge screen layouts count as tablets. A tablet whose width is at most
            // its height gets pad_vertical, otherwise pad_horizontal. Phones, and any call while
            // host is null, get phone.
            boolean  isPad   = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            if (isPad) {
                if (DeviceUtils.getScreenWidth(context) <= DeviceUtils.getScreenHeight(context)) {
                    return bean.pad_vertical;
                } else if (DeviceUtils.getScreenWidth(context) >= DeviceUtils.getScreenHeight(context)) {
                    return bean.pad_horizontal;
                }
            }
        }
        return bean.phone;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Clearing messages and then nulling the handler stops the timed navigation, and later
            // callbacks skip their handler calls.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != view) {
            view = null;
        }
        if (host != null) {
            host = null;
        }
    }

    @Override
    public void start() {
        Application application = AppContext.getInstance();

        // The emulator, root and Xposed checks run only when the app_env_check resource is "1". A
        // hit shows a warning and ends start before any network call.
        if (TextUtils.equals("1", application.getString(R.string.app_env_check))) {
            if (EasyProtectorLib.checkIsRunningInEmulator(application, null) || EasyProtectorLib.checkIsRoot() || EasyProtectorLib.checkIsXposedExist()) {
                if (view != null) {
                    view.showWarning(application.getString(R.string.warn_device_unsafe));
                }
                return;
            }
        }
        // This runs before the upload and the ad request, so a signature mismatch stops all of
        // them through warnMessage.
        verifyAppSignature();
        if (warnMessage != null) {
            return;
        }

        model.uploadCrashLogs();

        requestLaunchAd();

        // The delay uses adDuration as it is now; requestLaunchAd answers later and does not
        // change this timer.
        handler.sendEmptyMessageDelayed(0, 3000 + adDuration);

        // 上报分析
        StatisticsReporter.report("2");
    }

    // 1、验收签名
    public final void verifyAppSignature() {
        Application context = AppContext.getInstance();
        // The check runs only when the app_checkhash_enable resource is "1". The computed hash
        // must be non-empty and appear as a substring of the configured app-apk-hash value. When
        // it fails, queued messages are cleared only if a view is attached.
        if ("1".equals(context.getString(R.string.app_checkhash_enable))) {
            String allowedHash   = AppConfig.getString("app-apk-hash");
            String currentHash = computeSignatureHash(context);
            if (!TextUtils.isEmpty(currentHash) && allowedHash != null && allowedHash.contains(currentHash)) {
            } else {
                warnMessage = context.getString(R.string.warn_hash_wrong);
                if (view != null) {
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    view.showWarning(warnMessage);
                }
            }
        }
    }

    public final String computeSignatureHash(Context context) {
        try {
            // Hashes the first signing certificate with SHA-1. Each byte becomes two upper-case
            // hex digits joined by colons, so bytes 0x0A and 0xFF give "0A:FF"; the trailing colon
            // is cut off. Any exception returns "", which verifyAppSignature treats as a mismatch.
            PackageInfo       packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[]            buffer      = packageInfo.signatures[0].toByteArray();
            MessageDigest     md          = MessageDigest.getInstance("SHA1");
            byte[]            digest      = md.digest(buffer);
            StringBuffer sb          = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                String s = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
                if (s.length() == 1) {
                    sb.append("0");
                }
                sb.append(s);
                sb.append(":");
            }
            String result = sb.toString();
            return result.substring(0, result.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
