/*
 * Edits one contact field whose key and current value come from the launching intent through
 * ContactFieldImpl. start() shows that key and value in the field view, and saveField() checks
 * non-empty input against a format chosen by the key before saving through the field. On success
 * the key and text go back to the caller as a RESULT_OK result and the page finishes; saving the
 * mobile field also updates per-user config entries named after the login id. onDestroy clears the
 * view references, and the save callbacks check the view for null before touching the UI.
 */
package app.message.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.contract.ContactField;
import app.contract.FieldEditPresenter;
import com.quaralia.app.contract.FieldEditView;
import app.launch.ContactFieldImpl;
import core.net.ResponseCallback;
import core.config.AppConfig;
import core.util.common.PhoneValidator;
import core.util.common.UserSession;
import ui.base.page.BaseView;

public class ContactEditPresenter implements FieldEditPresenter {

    public FieldEditView fieldView;
    public BaseView view;
    /**
     * Built once from the launching intent; supplies the key, the current value and the save call.
     */
    public final ContactField field;

    public ContactEditPresenter(BaseView view, FieldEditView fieldView) {
        this.view = view;
        this.fieldView = fieldView;
        field = new ContactFieldImpl(view.getActivity().getIntent());
    }

    /**
     * 保存联系人信息
     *
     * @param text 输入框文本
     */
    @Override
    public void saveField(final String text) {
        // Read once so the success callback can test the same key after the save completes.
        final String key = field.getKey();
        // Empty input skips all format checks, so a field can be cleared.
        if (!"".equals(text)) {
            // Mobile must be a mobile number, home phone may be fixed-line or mobile, email must
            // be an email, and any other key must pass the general telephone check.
            if (TextUtils.equals(key, "mobile")) {
                if (!PhoneValidator.isMobile(text) && view != null) {
                    view.showToast(view.getContext().getString(R.string.user_mobile_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "telephonehome")) {
                if (!PhoneValidator.isFixedLine(text) && !PhoneValidator.isMobile(text) && view != null) {
                    view.showToast(view.getContext().getString(R.string.user_num_format_error));
                    return;
                }
            } else if (TextUtils.equals(key, "email")) {
                if (!PhoneValidator.isEmail(text) && view != null) {
                    view.showToast(view.getContext().getString(R.string.user_email_format_error));
                    return;
                }
            } else {
                if (!PhoneValidator.isTelephone(text)) {
                    if (view != null) {
                        view.showToast(view.getContext().getString(R.string.user_num_format_error));
                        return;
                    }
                }
            }
        }
        // Loading is shown before saving and hidden in both callbacks.
        if (view != null) {
            view.showLoading();
        }
        field.save(view.getContext(), text, new ResponseCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement obj) {
                if (view != null) {
                    view.hideLoading();
                    view.showToast(view.getContext().getString(com.quaralia.arcface.R.string.toast_save_success));
                    Intent intent = new Intent();
                    // The caller receives the saved key and text under the "key" and "text"
                    // extras.
                    intent.putExtra("key", field.getKey());
                    intent.putExtra("text", text);
                    view.getActivity().setResult(Activity.RESULT_OK, intent);

                    if (TextUtils.equals(key, "mobile")) {
                        // Config names are built from the login id. Example: for login id "u1",
                        // saving "13800000000" stores it under "u1_mobile" and sets "u1_isPhone"
                        // to "true"; saving empty text stores "" and sets it to "false".
                        String userId = UserSession.getInstance().getUserInfo().optString("loginid");
                        AppConfig.setConfigValue(userId + "_mobile", String.valueOf(text));
                        if (TextUtils.isEmpty(String.valueOf(text))) {
                            AppConfig.setConfigValue(userId + "_isPhone", "false");
                        } else {
                            AppConfig.setConfigValue(userId + "_isPhone", "true");
                        }
                    }

                    view.getActivity().finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject object) {
                if (view != null) {
                    view.hideLoading();
                    // Falls back to the generic save failure text when the server message is
                    // empty; the page stays open so the user can retry.
                    String toastmsg = TextUtils.isEmpty(errorMsg) ? view.getContext().getString(com.quaralia.arcface.R.string.toast_save_fail) : errorMsg;
                    view.showToast(toastmsg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (fieldView != null) {
            fieldView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    @Override
    public void start() {
        if (fieldView != null) {
            // Shows the field's key and current value as soon as the page starts.
            fieldView.showField(field.getKey(), field.getValue());
        }
    }
}
