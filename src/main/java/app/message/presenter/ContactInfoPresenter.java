/*
 * Fills a contact profile screen with a header from the logged-in session and a list of editable
 * detail rows. start shows loading and requests the stored info. Whether that request succeeds or
 * fails, it schedules reloadInfo 200 ms later on a Handler, which fetches the latest info, hides
 * loading and refreshes both the header and the list. renderRows inflates the rows, tags each view
 * with its row map and caches each value in the model under the string form of that map, and
 * updateValue and the row click handler reach that same entry through the tag. onDestroy cancels
 * the pending reload and drops both views, which the callbacks check before touching them.
 */
package app.message.presenter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.widget.SafeDrawableText;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.contract.ContactInfoContract;
import app.contract.ContactInfoModel;
import com.quaralia.app.contract.ContactInfoView;
import app.launch.ContactInfoModelImpl;
import core.config.AppConfig;
import core.event.EventMessage;
import core.net.ResponseCallback;
import core.util.common.PhoneValidator;
import core.util.common.UserSession;
import com.framework.core.util.display.DensityUtils;
import ui.base.page.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class ContactInfoPresenter implements ContactInfoContract
{
    /**
     * Set to null by onDestroy, so the network callbacks check it before use because they can
     * arrive afterwards.
     */
    public BaseView pageView;
    public final ContactInfoModel model;

    /**
     * Created lazily in start on the calling thread's looper, and set to null in onDestroy so that
     * a late first response schedules no reload.
     */
    public Handler handler;
    public ContactInfoView infoView;

    public ContactInfoPresenter(BaseView pageView, ContactInfoView infoView) {
        this.pageView = pageView;
        this.infoView = infoView;
        this.model = new ContactInfoModelImpl(pageView.getContext().getApplicationContext());
    }

    @Override
    public void start() {
        if (pageView != null) {
            pageView.showLoading();
        }

        // The header is filled from the cached session before any network call, so it is visible
        // while loading.
        fillUserInfo();

        if (handler == null) {
            handler = new Handler();
        }
        model.requestInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {

                if (infoView != null) {
                    //刷新列表
                    infoView.refreshList(model.getInfoData());
                }
                // The reload is scheduled on success and on failure alike, so the loading started
                // above is hidden only when reloadInfo's request ends.
                if (handler != null) {
                    handler.postDelayed(() -> reloadInfo(), 200);
                }
            }

            @Override
            public void onFailure(int errorCode, String error, JsonObject data) {
                if (pageView != null) {
                    pageView.showToast(error);
                }
                if (handler != null) {
                    handler.postDelayed(() -> reloadInfo(), 200);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removes the delayed reloadInfo post, so it cannot run against the views nulled
            // below.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (pageView != null) {
            pageView = null;
        }
        if (infoView != null) {
            infoView = null;
        }
    }

    @Override
    public void showContactDetails(LinearLayout ll_base_userinfo, Map<String, String> data) {
        List<Map<String, String>> ksList = new ArrayList<>();
        String isCenter = AppConfig.getString("ejs_isCenter");
        // An empty config value shows a toast and renders nothing, and any other value except "1"
        // also renders nothing, without a toast.
        if (TextUtils.equals(isCenter,"")){
            if (pageView != null) pageView.showToast("未获取到isCenter");
            return;
        }
        if (pageView != null) {
            //通讯录样式 直接填充当前部分信息
            if (TextUtils.equals(isCenter,"1")) {
                // There are four rows, for the office, short and home numbers and the mail
                // address, and each is bound to its key in data; for example, the mail row takes
                // data.get("email").
                ksList.add(buildRow(pageView.getContext().getString(R.string.contact_office_num), data, "telephoneoffice"));
                ksList.add(buildRow(pageView.getContext().getString(R.string.contact_short_num), data, "shortmobile"));
                ksList.add(buildRow(pageView.getContext().getString(R.string.contact_home_num), data, "telephonehome"));
                ksList.add(buildRow(pageView.getContext().getString(R.string.contact_mail_address), data, "email"));
                renderRows(ll_base_userinfo, ksList);
            }
        }
    }

    /**
     * 刷新某一行显示的值，并更新到model层
     */
    @Override
    public void updateValue(LinearLayout ll_base_userinfo, String key, String value) {
        // Rows are matched by their KEY_TAG, and rows built without a key have no tag entry, so
        // they cannot be updated.
        if (TextUtils.isEmpty(key) || ll_base_userinfo == null) {
            return;
        }
        for (int i = 0; i < ll_base_userinfo.getChildCount(); i++) {
            Object tag = ll_base_userinfo.getChildAt(i).getTag();
            // The tag is the row map set in renderRows, and String.valueOf(tag) is the same cache
            // key that renderRows and the click handler use, so while the tag map is unchanged all
            // three reach one entry.
            if (tag != null && TextUtils.equals(key, ((Map<String, String>) tag).get("KEY_TAG"))) {
                SafeDrawableText tv_value = ll_base_userinfo.getChildAt(i).findViewById(R.id.tv_value);
                model.putValue(String.valueOf(tag), value);
                // The raw value is kept for later reads while the visible text goes through
                // formatValue, and only the first matching row is changed.
                tv_value.setRealText(value);
                tv_value.setText(formatValue(value));
                return;
            }
        }
    }

    @Override
    public void changeUser(String userGuid) {
        //切换用户
        if (pageView != null) {
            pageView.showLoading();
        }
        model.switchUser(userGuid, new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                // If either view is gone, the switch result is ignored, including the refresh and
                // the event.
                if (pageView != null && infoView != null) {
                    //切换成功
                    pageView.hideLoading();
                    pageView.showToast(pageView.getContext().getString(R.string.user_change_success));
                    fillUserInfo();
                    infoView.refreshList(model.getInfoData());
                    EventBus.getDefault().post(new EventMessage(28673));
                }
            }

            @Override
            public void onFailure(int errorCode, String error, JsonObject data) {
                if (pageView != null) {
                    pageView.hideLoading();
                    // Falls back to the generic failure text when the server gives none.
                    pageView.showToast(TextUtils.isEmpty(error) ? pageView.getContext().getString(R.string.user_change_fail) : error);
                }
            }
        });
    }

    @Override
    public String formatValue(String value) {
        // The checks run in the order mobile, phone, email, and the first match wins; a value
        // matching none is returned unchanged.
        if (PhoneValidator.isMobile(value)) {
            value = PhoneValidator.formatMobile(value);
        } else if (PhoneValidator.isPhone(value)) {
            value = PhoneValidator.formatPhone(value);
        } else if (PhoneValidator.isEmail(value)) {
            value = PhoneValidator.formatEmail(value);
        }

        return value;
    }

    /**
     * 基础信息填充数据
     */
    public final void fillUserInfo() {
        JSONObject user = UserSession.getInstance().getUserInfo();
        if (infoView != null) {
            // Display name and unit name use optString, so missing fields show as empty text.
            infoView.showUserInfo(UserSession.getInstance().getAvatarUrl(), user.optString("displayname"), user.optString("ouname"));
        }
    }

    /**
     * 从服务端拉取最新的信息并刷新列表
     */
    public final void reloadInfo() {
        model.requestLatestInfo(new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                if (pageView != null && infoView != null) {
                    // Ends the loading that start leaves showing.
                    pageView.hideLoading();
                    fillUserInfo();
                    //刷新列表
                    infoView.refreshList(model.getInfoData());
                }
            }

            @Override
            public void onFailure(int errorCode, String error, JsonObject data) {
                if (pageView != null) {
                    pageView.hideLoading();
                    pageView.showToast(error);
                }
            }
        });
    }

    public final Map<String, String> buildRow(String title, Map<String, String> data, String key) {
        Map<String, String> info = new HashMap<>();
        info.put("KEY_TITLE", title);
        if (data != null && key != null) {
            info.put("KEY_INFO", data.get(key));
            info.put("KEY_TAG", key);
        } else {
            info.put("KEY_INFO", "");
        }
        return info;
    }

    public final void renderRows(LinearLayout ll_base_userinfo, List<Map<String, String>> Info) {
        // Clears earlier rows, so repeated calls replace the list rather than append to it.
        ll_base_userinfo.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(pageView.getContext());
        for (int i = 0; i < Info.size(); i++) {
            String title = Info.get(i).get("KEY_TITLE");
            View view = mInflater.inflate(R.layout.wpl_textinfo_signline_adapter, null);
            View toplien = view.findViewById(R.id.toplien);
            View middlelien = view.findViewById(R.id.middlelien);
            View bottomlien = view.findViewById(R.id.bottomlien);
            TextView tv_title = view.findViewById(com.quaralia.arcface.R.id.tv_title);
            SafeDrawableText tv_value = view.findViewById(R.id.tv_value);

            // The first row gets the top line, every other row the middle line, and the last row
            // also gets the bottom line. With four rows, row 0 shows the top line, rows 1 to 3 the
            // middle line, and row 3 the bottom line as well; a single row shows top and bottom.
            if (i == 0) {
                toplien.setVisibility(View.VISIBLE);
            } else {
                middlelien.setVisibility(View.VISIBLE);
            }
            if (i == Info.size() - 1) {
                bottomlien.setVisibility(View.VISIBLE);
            }

            String value = Info.get(i).get("KEY_INFO");

            view.setTag(Info.get(i));
            tv_title.setText(title);
            tv_value.setRealText(value);
            tv_value.setText(formatValue(value));
            tv_value.setDrawable(R.mipmap.contacts_btn_next, 3, -1, -1);
            tv_value.setCompoundDrawablePadding(DensityUtils.dp2px(pageView.getContext(), 10));
            // 缓存记录，后面传参用
            model.putValue(String.valueOf(Info.get(i)), value);

            // Passes the row map and its cached value, which reflects any later updateValue, to
            // the edit page; nothing happens until the model's info data exists.
            view.setOnClickListener(v -> {
                if (model.getInfoData() != null && v.getTag() != null) {
                    if (infoView != null) {
                        infoView.openEditPage((Map<String, String>) v.getTag(), model.getValue(String.valueOf(v.getTag())));
                    }
                }
            });
            ll_base_userinfo.addView(view);
        }
    }

}
