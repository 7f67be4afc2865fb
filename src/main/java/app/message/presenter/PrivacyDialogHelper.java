/*
 * Holds the privacy consent check as static methods. checkPrivacy reads the configured policy URL
 * and the stored consent value from AppConfig. When consent is missing or out of date, it shows
 * either the bundled policy page or the configured URL in a dialog. It behaves the same as the
 * matching methods in LoginPresenter. Agreeing records consent and refusing exits the process.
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

import app.update.UrlOpener;
import core.config.AppConfig;
import com.framework.core.util.display.DensityUtils;
import ui.base.page.BaseView;
import ui.base.page.PageLifecycle;
import ui.widget.dialog.DialogUtil;

/**
 * Helper for privacy policy dialog logic.
 */
public class PrivacyDialogHelper implements PageLifecycle {

    /**
     * The WebView gets full width and a fixed height of 260 dp converted to device pixels, so the
     * dialog size does not depend on the page content.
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
        // Links in the policy page open through UrlOpener; returning true keeps the dialog's
        // WebView on the policy page.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UrlOpener.getInstance().openUrl(activity.getContext(), url, false);
                return true;
            }
        });
        DialogUtil.showDialog(activity.getContext(), title, false, wv, 0, agree, refuse, YesButton, NoButton);
    }

    public static void checkPrivacy(BaseView activity) {
        String privacyUrl = AppConfig.getString("service_privacy_url");
        String privacyOk = AppConfig.getString("PrivacyisAgree");
        String title = activity.getContext().getString(R.string.service_privacy_title);
        String agree = activity.getContext().getString(R.string.privacy_agree);
        String refuse = activity.getContext().getString(R.string.privacy_refuse);
        DialogInterface.OnClickListener noClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                // Refusal closes the dialog and exits the whole process, so the app cannot go on
                // without consent.
                System.exit(0);
            }
        };

        // With no URL configured, only the value "1" marks consent. Any other stored value,
        // including a URL saved under an earlier setup, shows the dialog.
        if (TextUtils.isEmpty(privacyUrl)) {
            if (!TextUtils.equals(privacyOk, "1")) {
                showPrivacyDialog(activity, title, agree, refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        AppConfig.setConfigValue("PrivacyisAgree", "1");
                        arg0.dismiss();
                    }
                }, noClick);
            }
        } else if (!TextUtils.equals(privacyUrl, privacyOk)) {
            // the accepted url is stored, so a changed url asks again
            DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    AppConfig.setConfigValue("PrivacyisAgree", privacyUrl);
                    arg0.dismiss();
                }
            };

            // Shown through the support fragment manager under the tag "myAlert", so
            // activity.getActivity() must be an AppCompatActivity.
            EjsDialog dialogMsg = new EjsDialog().setup(title, privacyUrl, agree, refuse, false);
            dialogMsg.setPositiveListener(yesClick);
            dialogMsg.setNegativeListener(noClick);
            dialogMsg.showDialog(((AppCompatActivity) activity.getActivity()).getSupportFragmentManager(), "myAlert");
        }
    }
}
