/*
 * Drives a group picker: it loads one page of groups into the shared groupList and hands it to the
 * view, and on expansion fills in a group's member list on demand. Both network paths first show
 * the page's loading state. On failure they keep whatever data is already held and show content at
 * once, while hiding the loader and showing the message wait 400 ms. pageIndex, set through
 * setPageIndex, is sent with both requests, so it should be set before start or expandGroup.
 */
package app.chooseperson.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.quaralia.app.widget.chooseperson.bean.GroupBean;
import com.quaralia.app.widget.chooseperson.bean.GroupUserBean;
import com.google.gson.JsonObject;

import app.chooseperson.contract.ChooseBuilder;
import app.chooseperson.contract.GroupModel;
import app.chooseperson.contract.GroupPresenterContract;
import app.chooseperson.contract.GroupView;
import app.chooseperson.model.GroupModelImpl;
import core.net.ResponseCallback;
import core.util.common.ToastUtil;
import ui.base.page.BaseView;

import java.util.ArrayList;
import java.util.List;

public class GroupPresenter implements GroupPresenterContract {

    public final BaseView page;

    public final GroupView view;

    public final GroupModel model;

    /**
     * Held across calls and returned by getGroupList, so the view always sees this same list
     * instance; a successful load replaces its contents rather than appending.
     */
    public final List<GroupBean> groupList = new ArrayList<>();

    /**
     * Starts at 1 and is passed unchanged to both the group request and the member request.
     */
    public int pageIndex = 1;

    public GroupPresenter(GroupView view, BaseView page) {
        this.view = view;
        this.page = page;
        model = new GroupModelImpl();
    }

    @Override
    public void loadGroups() {
        page.showLoading();
        model.fetchGroups(page.getContext(), pageIndex, new ResponseCallback<List<GroupBean>>() {
            @Override
            public void onResponse(List<GroupBean> data) {
                // Clear then add, so reloading page 2 shows only page 2's groups, not pages 1 and
                // 2 together.
                groupList.clear();
                groupList.addAll(data);
                view.refreshGroups(groupList);
            }

            @Override
            public void onFailure(int errCode, String errMsg, JsonObject data) {
                // Only hiding the loader and the message are delayed by 400 ms; the refresh and
                // showContent below run immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page.hideLoading();
                        ToastUtil.show(errMsg);
                    }
                }, 400);
                // Refreshing with the previous list keeps earlier data on screen after a failed
                // reload.
                view.refreshGroups(groupList);
                page.getStatusPage().showContent();
            }
        });
    }

    @Override
    public List<GroupBean> getGroupList() {
        return groupList;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void start() {
        ChooseBuilder chooseBuilder = view.getChooseBuilder();
        // Skips the request when the builder reports preloaded data; a missing builder counts as
        // not preloaded.
        if (chooseBuilder == null || !chooseBuilder.isPreloaded()) {
            loadGroups();
        }
    }

    @Override
    public void expandGroup(GroupBean group) {
        page.showLoading();
        // No request is needed when the server count is "0" or members were already fetched. For
        // example, addresscount "5" with an empty groupUsers falls through to the fetch, while a
        // second expand of the same group reuses its stored members.
        if (TextUtils.equals(group.addresscount, "0") || !group.groupUsers.isEmpty()) {
            view.refreshGroup(group);
        } else {
            model.fetchGroupUsers(page.getContext(), group.groupguid, pageIndex, new ResponseCallback<List<GroupUserBean>>() {
                @Override
                public void onResponse(List<GroupUserBean> data) {
                    // Members are stored on the GroupBean itself, which is what lets the check
                    // above skip the request on the next expand.
                    group.groupUsers.clear();
                    group.groupUsers.addAll(data);
                    view.refreshGroup(group);
                }

                @Override
                public void onFailure(int errCode, String errMsg, JsonObject data) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            page.hideLoading();
                            // Unlike loadGroups, this path does not show an empty error text.
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastUtil.show(errMsg);
                            }
                        }
                    }, 400);
                    view.refreshGroup(group);
                    page.getStatusPage().showContent();
                }
            });
        }
    }
}
