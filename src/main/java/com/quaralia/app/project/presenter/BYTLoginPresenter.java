/*
 * Drives the login screen: on start it may check for app updates, always runs the privacy consent
 * check, and sends an analytics report. Login takes two network steps: a token request, then a
 * user-info request 300 ms after the token succeeds. The user-info reply is saved before the view
 * hears of success. The isLogining flag goes up when login starts and comes down only on failure
 * paths. Callbacks check pageControl and loginView, and onDestroy clears pageControl so late
 * replies skip work tied to the page.
 */
package com.quaralia.app.project.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.app.project.impl.IBYTLogin;
import com.quaralia.app.project.model.BYTLoginModel;
import com.quaralia.app.widget.dialog.EjsDialog;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.analytics.tracking.AnalyticsTracker;
import app.update.AppUpdater;
import app.update.PreferenceUtil;
import app.update.ProviderConfig;
import app.update.UrlOpener;
import core.config.AppConfig;
import core.net.ResponseCallback;
import com.framework.core.util.display.DensityUtils;
import core.util.common.UserSession;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.util.Map;

public class BYTLoginPresenter implements IBYTLogin.IPresenter {

    /**
     * Set to true when startLogin begins. Every failure path resets it, while a successful login
     * leaves it true.
     */
    public boolean isLogining = false;
    public BaseView pageControl;
    public final IBYTLogin.IModel loginModel;
    public IBYTLogin.IView loginView;

    /**
     * Created only when start finds the needCheckUpdate extra, and released in onDestroy.
     */
    public AppUpdater updateApp;


    public BYTLoginPresenter(BaseView pageControl, IBYTLogin.IView loginView) {
        this.pageControl = pageControl;
        this.loginView = loginView;
        loginModel = new BYTLoginModel();
    }


    /**
     * 获取个人用户信息
     */
    private void requestUserInfo(final String loginId) {
        // This is the second login step, reached only from the delayed runnable in startLogin.
        // Without a page there is no context, so it returns and isLogining stays true.
        if (pageControl == null) {
            return;
        }
        loginModel.requestUserInfo(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errCode, String errDesc, JsonObject response) {
                isLogining = false;
                if (loginView != null) {
                    loginView.onLoginFail(errDesc);
                }
            }

            @Override
            public void onResponse(JsonObject response) {
                if (response != null) {
                    String userInfo = response.toString();
                    // A good reply is stored four ways: the whole JSON becomes the session's user
                    // info, the iscenter field becomes config value ejs_isCenter, the same JSON is
                    // saved in preferences under the login id, and then the provider config is
                    // saved. Only after all four does the view get onLoginSuccess.
                    UserSession.getInstance().saveUserInfo(userInfo);
                    AppConfig.setConfigValue("ejs_isCenter", response.get("iscenter").getAsString());
                    PreferenceUtil.put(loginId, userInfo);
                    ProviderConfig.getInstance().save();
                    if (loginView != null) {
                        loginView.onLoginSuccess();
                    }
                } else {
                    // A null reply counts as a failure with no message, so the view receives null.
                    isLogining = false;
                    if (loginView != null) {
                        loginView.onLoginFail(null);
                    }
                }
            }
        });

    }

    @Override
    public int getIsbind() {
        return loginModel.getIsbind();
    }

    @Override
    public boolean isLogining() {
        return isLogining;
    }

    /**
     * 检查更新
     */
    @Override
    public void start() {
        // The update check runs only when the launching intent carries needCheckUpdate=true. The
        // privacy check and the analytics report below run on every start.
        if (pageControl != null && pageControl.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateApp = new AppUpdater(pageControl);
            updateApp.setDownloading(true);
            updateApp.setShowNoUpdateToast(false);
            updateApp.checkUpdate();
        }
        showPrivacy(pageControl);
        AnalyticsTracker.INSTANCE.report(null);
    }

    /**
     * 创建标证通二维码
     */
    @Override
    public void startBztCreateQr() {
        // Success needs a qrcodeid field in the reply, and both the whole JSON and that id go to
        // the view. A reply without the field hides loading and shows the login_fail string
        // instead.
        loginModel.mcertCreateQr(pageControl.getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int errCode, String errDesc, JsonObject response) {
                if (pageControl != null) {
                    pageControl.hideLoading();
                    pageControl.showToast(errDesc);
                }
            }

            @Override
            public void onResponse(JsonObject response) {
                if (response.has("qrcodeid")) {
                    String qrcodeid = response.get("qrcodeid").getAsString();
                    if (loginView != null) {
                        loginView.onBztCreateQrSuccess(response, qrcodeid);
                    }
                } else {
                    if (pageControl != null) {
                        pageControl.hideLoading();
                        pageControl.showToast(pageControl.getActivity().getString(R.string.login_fail));
                    }
                }
            }
        });
    }

    @Override
    public void startLogin(final String loginId, String userPwd, Map<String, String> header) {
        // The flag is raised before the page check, so with no page the request is never sent and
        // the flag stays true.
        isLogining = true;
        if (pageControl != null) {
            loginModel.requestToken(pageControl.getContext(), loginId, userPwd, header, new ResponseCallback<JsonObject>() {

                @Override
                public void onFailure(int errCode, String errDesc, JsonObject response) {
                    isLogining = false;
                    if (loginView != null) {
                        loginView.onLoginFail(errDesc);
                    }
                }

                @Override
                public void onResponse(JsonObject response) {
                    if (pageControl != null) {
                        // The token reply itself is not read here. The tab list is fetched, then
                        // user info is requested 300 ms later through a Handler bound to the
                        // looper of the thread running this callback.
                        loginModel.getTabList();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestUserInfo(loginId);
                            }
                        }, 300);
                    }
                }
            });
        }
    }

    public static void showLocalPrivacy(final BaseView pageControl, String title, String confim, String cancel, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener clickListener2) {
        // Builds a WebView 260 dp tall that shows the bundled service_privacy.html, and wraps it
        // in a non-cancelable dialog with the caller's two buttons.
        WebView webView = new WebView(pageControl.getContext());
        DisplayMetrics dm = new DisplayMetrics();
        pageControl.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = DensityUtils.dp2px(pageControl.getContext(), 260f);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.loadUrl("file:///android_asset/service_privacy.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                UrlOpener.getInstance().openUrl(pageControl.getContext(), s, false);
                return true;
            }
        });
        DialogUtil.showDialog(pageControl.getContext(), title, false, webView, 0, confim, cancel, clickListener, clickListener2);
    }

    public static void showPrivacy(final BaseView pageControl) {
        // Consent lives in config key PrivacyisAgree. With no privacy URL configured, the local
        // page is used and consent is stored as "1". With a URL, consent is stored as that URL, so
        // a changed URL no longer matches and the dialog appears again. For example, a stored "1"
        // with a URL now configured fails the equals check and shows the remote dialog.
        final String url = AppConfig.getString("service_privacy_url");
        final String isAgree = AppConfig.getString("PrivacyisAgree");
        final String title = pageControl.getContext().getString(R.string.service_privacy_title);
        final String confim = pageControl.getContext().getString(R.string.privacy_agree);
        final String cancel = pageControl.getContext().getString(R.string.privacy_refuse);
        final DialogInterface.OnClickListener clickListener2 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Refusing consent dismisses the dialog and ends the whole process with
                // System.exit(0).
                dialog.dismiss();
                System.exit(0);
            }
        };

        if (TextUtils.isEmpty(url)) {//本地隐私
            if (TextUtils.equals(isAgree, "1")) {
                return;
            }
            showLocalPrivacy(pageControl, title, confim, cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppConfig.setConfigValue("PrivacyisAgree", "1");
                    dialog.dismiss();
                }
            }, clickListener2);
            return;
        }

        if (TextUtils.equals(url, isAgree)) {
            return;
        }

        DialogInterface.OnClickListener confimClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppConfig.setConfigValue("PrivacyisAgree", url);
                dialog.dismiss();
            }
        };
        // The remote case shows the URL in a non-cancelable EjsDialog through the support fragment
        // manager, so the page's activity must be an AppCompatActivity.
        EjsDialog dialog = new EjsDialog().setup(title, url, confim, cancel, false);
        dialog.setPositiveListener(confimClick);
        dialog.setNegativeListener(clickListener2);
        dialog.showDialog(((AppCompatActivity) pageControl.getActivity()).getSupportFragmentManager(), "myAlert");
    }

    @Override
    public void onDestroy() {
        // Detaches the updater and drops the page reference. Pending callbacks then find
        // pageControl null and skip their page work.
        if (updateApp != null) {
            updateApp.detach();
            updateApp = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
    }

}
