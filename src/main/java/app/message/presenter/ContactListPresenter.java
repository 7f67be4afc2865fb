/*
 * Drives an organization contact list in one of four modes chosen by the fragment argument "type":
 * 0 starts at the top unit, 1 at the session user's unit, 3 at a unit passed in the arguments, and
 * 2 lists recent contacts. Unit levels are kept as parameter maps on the model's stack; loadData
 * requests the top entry and goBack requests the one below it. The presenter itself is the
 * callback for the list requests, so onResponse and onFailure render the model's data list, the
 * stack and the empty-status page for every mode.
 */
package app.message.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.arcface.R;
import com.google.gson.JsonObject;

import app.contract.ContactListContract;
import app.contract.ContactListModel;
import common.platform.app.contract.ContactListView;
import app.launch.ContactListModelImpl;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc 通讯录presenter
 */
public class ContactListPresenter implements ContactListContract, ResponseCallback
{

    public ContactListModel model;
    public BaseView pageView;
    public ContactListView listView;

    /**
     * Holds the "ouguid" and "ouname" of the unit being shown; start and reloadForCurrentOu refill
     * it before it is pushed.
     */
    public Map<String, String> ouParams = new HashMap<>();

    public int type;

    /**
     * Holds the unit guid last loaded in mode 1 (mode 3 also sets it); reloadForCurrentOu compares
     * it with the session to detect a unit change.
     */
    public String currentOuGuid;

    public ContactListPresenter(BaseView pageView, ContactListView contactlistView) {
        this.pageView = pageView;
        this.listView = contactlistView;
        this.model = new ContactListModelImpl(pageView.getContext().getApplicationContext());
        // Read once at construction with a default of 0, which also applies when no arguments
        // are set.
        Bundle args = pageView.getFragment().getArguments();
        this.type = args == null ? 0 : args.getInt("type", 0);
    }

    @Override
    public void start() {
        // Cleared first so values from an earlier start do not carry over; in mode 2 the map stays
        // empty when it is pushed.
        ouParams.clear();
        Bundle bundle = pageView.getFragment().getArguments();
        if (type == 3) {
            // Mode 3 without arguments returns before anything is pushed or loaded.
            if (bundle == null) {
                return;
            }
            String ouguid = bundle.getString("ouguid");
            String ouname = bundle.getString("ouname");
            // An empty guid falls back to the top unit and loads at once.
            if (TextUtils.isEmpty(ouguid)) {
                ouParams.put("ouguid", "");
                ouParams.put("ouname", AppContext.getInstance().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_topou));
                pushCurrentParams();
                loadData();
            } else {
                // Nothing is pushed or loaded until the unit lookup succeeds. On failure the error
                // is reported like any other request failure.
                model.requestOuInfo(ouguid, new ResponseCallback() {
                    @Override
                    public void onResponse(Object data) {
                        ouParams.put("ouguid", ouguid);
                        ouParams.put("ouname", ouname);
                        currentOuGuid = ouguid;
                        pushCurrentParams();
                        loadData();
                    }

                    @Override
                    public void onFailure(int errorCode, String error, JsonObject data) {
                        ContactListPresenter.this.onFailure(errorCode, error, data);
                    }
                });
            }
            // Mode 3 always loads, unlike modes 0 and 1, which load only when positiveGetData
            // below is set.
            return;
        } else if (type == 0) {
            ouParams.put("ouguid", "");
            ouParams.put("ouname", pageView.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_topou));
        } else if (type == 1) {
            // The current unit comes from the session user's info, and optString yields "" when
            // the field is missing.
            currentOuGuid = UserSession.getInstance().getUserInfo().optString("ouguid");
            ouParams.put("ouguid", UserSession.getInstance().getUserInfo().optString("ouguid"));
            ouParams.put("ouname", UserSession.getInstance().getUserInfo().optString("ouname"));
        }
        pushCurrentParams();
        // Outside mode 3, data is loaded here only if the arguments request it; otherwise loading
        // waits for a later loadData call.
        boolean positiveGetData = false;
        if (bundle != null) {
            positiveGetData = bundle.getBoolean("positiveGetData", false);
        }
        if (positiveGetData) {
            loadData();
        }
    }

    public void pushCurrentParams() {
        model.getOuStack().add(ouParams);
    }

    /**
     * 返回上一个机构
     *
     * @return true 可以返回
     */
    @Override
    public boolean goBack() {
        List<Map<String, String>> params = model.getOuStack();
        // Needs at least two levels: with the stack [top, A, B] it loads A and returns true, and
        // with one entry it returns false.
        if (params.size() > 1) {
            loadOu(params.get(params.size() - 2));
            return true;
        }
        return false;
    }

    /**
     * 当前用户所在机构变化时，重新加载该机构数据
     */
    @Override
    public void reloadForCurrentOu() {
        // Acts only in mode 1 and only when the session unit differs from currentOuGuid, then
        // restarts the stack with that unit as its single entry.
        if (type == 1 && !TextUtils.equals(currentOuGuid, UserSession.getInstance().getUserInfo().optString("ouguid"))) {
            ouParams.put("ouguid", UserSession.getInstance().getUserInfo().optString("ouguid"));
            ouParams.put("ouname", UserSession.getInstance().getUserInfo().optString("ouname"));
            model.getOuStack().clear();
            model.getOuStack().add(ouParams);
            model.requestOuData(1, ouParams, this);
        }
    }

    @Override
    public void loadData() {
        if (type == 2) {
            model.requestRecent(this);
        } else {
            // An empty stack passes null parameters.
            Map<String, String> lastMap = model.getOuStack().isEmpty() ? null : model.getOuStack().get(model.getOuStack().size() - 1);
            model.requestOuData(1, lastMap, this);
        }
    }

    @Override
    public void loadOu(Map<String, String> params) {
        if (params == null) {
            return;
        }
        model.requestOuData(1, params, this);
    }

    @Override
    public void onResponse(Object data) {
        // Responses that arrive after the activity has started finishing are dropped.
        if (pageView != null && pageView.getActivity().isFinishing()) {
            return;
        }
        if (listView != null) {

            // Returns true when there is data, or when there is no page view to show a status on.
            if (updateEmptyState()) {
                if (type == 0 || type == 1 || type == 3) {
                    listView.showAllData(model.getOuStack(), model.getDataList());
                    if (type == 1) {
                        // Records the unit just shown, so reloadForCurrentOu reloads only after a
                        // real change.
                        currentOuGuid = UserSession.getInstance().getUserInfo().optString("ouguid");
                    }
                } else if (type == 2) {
                    listView.showVerticalList(model.getDataList());
                }
            } else {
                // With no data, the unit modes still show the stack, while mode 2 keeps only the
                // empty status.
                if (type == 0 || type == 1 || type == 3) {
                    listView.showOrientationList(model.getOuStack());
                }
            }
            // The refresh indicator stops whether or not data was found.
            listView.stopRefreshing();
        }
    }

    /**
     * 根据数据是否为空切换空视图
     *
     * @return true 有数据
     */
    public final boolean updateEmptyState() {
        if (pageView != null) {
            // The unit modes and mode 2 use different empty texts, and any other case hides the
            // status page.
            if ((type == 0 || type == 1 || type == 3) && model.getDataList().isEmpty()) {
                pageView.getStatusPage().showStatus(R.mipmap.img_person_none_bg, pageView.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_user_empty));
                return false;
            } else if (type == 2 && model.getDataList().isEmpty()) {
                pageView.getStatusPage().showStatus(R.mipmap.img_person_none_bg, pageView.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_recent_empty));
                return false;
            } else {
                pageView.getStatusPage().hideStatus();
            }
        }
        return true;
    }

    @Override
    public void onFailure(int errorCode, String error, final JsonObject data) {
        if (pageView != null && listView != null) {
            // Failures are handled only on the main thread; on other threads nothing is shown and
            // refreshing is not stopped.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listView.stopRefreshing();
                // The status page is updated from whatever data the model still holds.
                updateEmptyState();
                pageView.showToast(TextUtils.isEmpty(error) ? pageView.getContext().getString(R.string.toast_data_get_error) : error);

            }
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void showItemMenu(final int position) {
        if (pageView != null) {
            DialogUtil.showListDialog(pageView.getContext(), "", true, new String[]{pageView.getContext().getString(R.string.delete), pageView.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.contact_show_detail)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 deletes the recent entry at position with this presenter as callback,
                    // so the result goes through onResponse; item 1 opens the details for that
                    // entry's "userguid".
                    if (which == 0) {
                        model.deleteRecent(position, ContactListPresenter.this);
                    } else if (which == 1) {
                        ContactDetailActivity.go(pageView.getContext(), (String) ((Map) model.getDataList().get(position)).get("userguid"));
                    }
                }
            });
        }
    }

    @Override
    public void loadRecent() {
        // Only mode 2 has a recent list, so other modes ignore the call.
        if (type == 2) {
            model.requestRecent(this);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the views so that late callbacks, which check them first, skip rendering.
        if (listView != null) {
            listView = null;
        }
        if (pageView != null) {
            pageView = null;
        }
    }

}
