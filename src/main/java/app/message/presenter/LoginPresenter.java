/*
 * Runs the first login page. It checks a login id with the model and sends the view to the
 * password step with the account's bound login types. On start it may check for an app update,
 * then shows the privacy consent dialog when needed. Consent is kept in AppConfig under
 * "PrivacyisAgree": as "1" for the bundled policy page, or as the accepted policy URL when one is
 * configured. Refusing consent ends the process. onDestroy detaches the update checker and drops
 * the page reference.
 */
package app.message.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.app.widget.dialog.EjsDialog;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.analytics.tracking.AnalyticsTracker;
import app.contract.LoginContract2;
import platform.mobile.app.contract.LoginModelContract;
import com.quaralia.app.contract.LoginView2;
import app.launch.LoginIdChecker;
import app.update.AppUpdater;
import app.update.UrlOpener;
import core.config.AppConfig;
import core.net.ResponseCallback;
import com.framework.core.util.display.DensityUtils;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

public class LoginPresenter implements LoginContract2 {

    /**
     * Cleared by onDestroy, so it can be null afterward.
     */
    public BaseView activity;
    public final LoginView2 loginView;
    public final LoginModelContract loginModel;
    public AppUpdater updateChecker;

    public LoginPresenter(BaseView activity, LoginView2 loginView) {
        this.activity = activity;
        this.loginView = loginView;
        this.loginModel = new LoginIdChecker();
    }

    @Override
    public void checkLoginId(String loginId) {
        loginModel.checkLoginId(loginId, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A flag is true only when its key exists and equals 1. For example,
                // {"isreliabledevice":1} with no other keys gives hasFace false, hasPhone false,
                // phone "" and isReliableDevice true.
                boolean hasFace = data.has("facebinding") && data.get("facebinding").getAsInt() == 1;
                boolean hasPhone = data.has("cellphonebinding") && data.get("cellphonebinding").getAsInt() == 1;
                String phone = data.has("cellphone") ? data.get("cellphone").getAsString() : "";
                boolean isReliableDevice = data.has("isreliabledevice") && data.get("isreliabledevice").getAsInt() == 1;
                loginView.navigateToPassword(hasFace, hasPhone, phone, isReliableDevice);
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                // On failure the view still moves on, receiving the error message instead of
                // binding data.
                loginView.navigateToPasswordWithoutPhone(errMsg);
            }
        });
    }

    @Override
    public void start() {
        // The update check runs only when the launching intent carries "needCheckUpdate" set to
        // true; a missing extra counts as false.
        if (activity != null && activity.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            updateChecker = new AppUpdater(activity);
            // The checker is configured before checkUpdate is called, so no toast is shown when
            // the app is already current.
            updateChecker.setDownloading(true);
            updateChecker.setShowNoUpdateToast(false);
            updateChecker.checkUpdate();
        }
        // The privacy check runs on every start, after any update check has been started.
        checkPrivacy(activity);
        AnalyticsTracker.INSTANCE.report(null);
    }

    @Override
    public void onDestroy() {
        if (updateChecker != null) {
            updateChecker.detach();
            updateChecker = null;
        }
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Decides from two config values. With no policy URL configured, the bundled page is shown
     * until "PrivacyisAgree" equals "1". With a URL configured, a dialog loading that URL is shown
     * until the stored value equals that exact URL. For example, a stored "1" and a newly
     * configured URL differ, so the dialog appears.
     */
    public static void checkPrivacy(BaseView activity) {
        String privacyUrl = AppConfig.getString("service_privacy_url");
        String privacyOk = AppConfig.getString("PrivacyisAgree");
        String title = activity.getContext().getString(R.string.service_privacy_title);
        String agree = activity.getContext().getString(R.string.privacy_agree);
        String refuse = activity.getContext().getString(R.string.privacy_refuse);
        DialogInterface.OnClickListener refuseClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                // Refusal dismisses the dialog and then terminates the whole process with status
                // 0.
                System.exit(0);
            }
        };

        if (TextUtils.isEmpty(privacyUrl)) {
            if (!TextUtils.equals(privacyOk, "1")) {
                showPrivacyDialog(activity, title, agree, refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        AppConfig.setConfigValue("PrivacyisAgree", "1");
                        arg0.dismiss();
                    }
                }, refuseClick);
            }
        } else if (!TextUtils.equals(privacyUrl, privacyOk)) {
            // the accepted url is stored, so a changed url asks again
            DialogInterface.OnClickListener agreeClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppConfig.setConfigValue("PrivacyisAgree", privacyUrl);
                    arg0.dismiss();
                }
            };
            // The URL dialog is shown through the support fragment manager, so the page's activity
            // must be an AppCompatActivity or the cast fails.
            EjsDialog dialogMsg = new EjsDialog().setup(title, privacyUrl, agree, refuse, false);
            dialogMsg.setPositiveListener(agreeClick);
            dialogMsg.setNegativeListener(refuseClick);
            dialogMsg.showDialog(((AppCompatActivity) activity.getActivity()).getSupportFragmentManager(), "myAlert");
        }
    }

    /**
     * Builds a full-width WebView, 260 dp tall, showing the bundled asset page, and shows it as
     * the content of a dialog with the given agree and refuse handlers.
     */
    public static void showPrivacyDialog(BaseView activity, String title, String agree, String refuse, DialogInterface.OnClickListener YesButton, DialogInterface.OnClickListener NoButton) {
        WebView wv = new WebView(activity.getContext());
        DisplayMetrics dp = new DisplayMetrics();
        activity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dp);
        int height = DensityUtils.dp2px(activity.getContext(), 260.0F);
        wv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);
        wv.loadUrl("file:///android_asset/service_privacy.html");
        // Any link the page tries to load is handed to UrlOpener instead; returning true stops the
        // WebView's own navigation.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UrlOpener.getInstance().openUrl(activity.getContext(), url, false);
                return true;
            }
        });
        DialogUtil.showDialog(activity.getContext(), title, false, wv, 0, agree, refuse, YesButton, NoButton);
    }
}
