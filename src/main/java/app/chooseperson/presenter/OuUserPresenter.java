/*
 * Loads the users directly under the root unit into one OUBean and shows them. When the chooser
 * allows multiple selection, it also asks the server for each user's sequence id and writes the
 * ids onto the same UserBean objects. The view is shown without waiting for that second request,
 * so at first render the ids may not yet be set.
 */
package app.chooseperson.presenter;

import android.text.TextUtils;

import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.google.gson.JsonObject;

import app.chooseperson.contract.OuUserModel;
import app.chooseperson.contract.OuUserPresenterContract;
import app.chooseperson.contract.OuUserView;
import app.chooseperson.model.OuUserModelImpl;
import core.net.ResponseCallback;
import core.util.common.ToastUtil;
import ui.base.page.BaseView;

import java.util.List;
import java.util.Map;

public class OuUserPresenter implements OuUserPresenterContract {

    public final BaseView page;

    public final OuUserView view;

    public final OuUserModel model;

    /**
     * Accumulates users across calls: loadUsers appends to its userlist and never clears it.
     */
    public final OUBean rootOu = new OUBean();

    public OuUserPresenter(BaseView page, OuUserView view) {
        this.page = page;
        this.view = view;
        model = new OuUserModelImpl();
    }

    @Override
    public void start() {
        loadUsers();
    }

    public final void loadUsers() {
        model.fetchRootOu(new ResponseCallback<List<UserBean>>() {
            @Override
            public void onResponse(List<UserBean> data) {
                if (data != null && !data.isEmpty()) {
                    // A null or empty reply adds nothing, and the view is still shown with
                    // whatever rootOu already holds.
                    rootOu.userlist.addAll(data);
                }
                StringBuilder userGuids = new StringBuilder();
                if (view.getChooseBuilder().isMultiSelect()) {//获取序列号
                    // Builds a semicolon-terminated list and skips users without a guid; users
                    // with guids a and b give "a;b;".
                    for (UserBean user : rootOu.userlist) {
                        if (!TextUtils.isEmpty(user.userguid)) {
                            userGuids.append(user.userguid);
                            userGuids.append(";");
                        }
                    }
                    // When no user had a guid, no sequence-id request is made.
                    if (!TextUtils.isEmpty(userGuids)) {
                        fetchSequenceIds(userGuids.toString());
                    }
                }
                // Runs without waiting for fetchSequenceIds, so sequence ids may still be unset at
                // this point.
                view.showUsers(rootOu);
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                ToastUtil.show(errMsg);
                view.showUsers(rootOu);
            }
        });
    }

    public final void fetchSequenceIds(String userGuids) {
        model.fetchSequenceIds(page.getContext(), userGuids, new ResponseCallback<List<Map<String, String>>>() {
            @Override
            public void onResponse(List<Map<String, String>> data) {
                if (data != null && data.size() > 0) {
                    // Each returned map is matched to the first user with the same userguid. Maps
                    // with no matching user are ignored, and if two users share a guid, only the
                    // first gets the id.
                    for (Map<String, String> map : data) {
                        for (UserBean user : rootOu.userlist) {
                            if (TextUtils.equals(user.userguid, map.get("userguid"))) {
                                user.sequenceid = map.get("sequenceid");
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                // A failed sequence-id request only shows the message; the users stay displayed
                // without ids.
                ToastUtil.show(errMsg);
            }
        });
    }
}
