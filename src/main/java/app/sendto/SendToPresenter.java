/*
 * Drives the "send to" chooser screen. It extends the person-choosing presenter and supplies its
 * own fragment for the main tab. Construction starts login, then token refresh, and checks the
 * session in parallel; failures can raise a single login-expired dialog, which logs out and closes
 * all activities. `sendToSelected` shows a confirm dialog for the first chosen user, group and
 * room. Confirming calls `sendFileToChat`, which hands the pending file path from `SendFileHelper`
 * to a provider and closes the screen on success.
 */
package app.sendto;

import android.content.DialogInterface;
import android.text.TextUtils;

import app.chooseperson.common.ChooseTab;
import app.chooseperson.common.ChooseView;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.chooseperson.presenter.ChoosePersonPresenter;
import app.launch.SessionServiceImpl;
import app.contract.SessionService;

import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.sendto.SendToMainFragment;
import com.quaralia.core.application.FrmApplication;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import platform.mobile.core.application.AppContext;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SendToPresenter extends ChoosePersonPresenter {

    public final SessionService sessionService;//会话服务

    /**
     * Prevents overlapping login chains; every callback of the chain sets it back to true.
     */
    public boolean canRefresh = true;
    public final BaseView page;

    public SendToPresenter(BaseView pageControl, ChooseView chooseView) {
        super(chooseView, pageControl);
        this.page = pageControl;

        sessionService = new SessionServiceImpl(pageControl, pageControl.getActivity().getIntent());
        checkLogin();
    }

    @Override
    public ChooseFragmentBase getFragment(ChooseTab tab) {
        // Only the main tab gets `SendToMainFragment`, built once, cached in `fragments` and
        // attached. Every other case, including a cached main fragment, goes to `super`.
        ChooseFragmentBase fragment = fragments.get(tab);
        if (fragment == null && tab == ChooseTab.Main) {
            fragment = new SendToMainFragment();
            fragments.put(tab, fragment);
            view.attachFragment(fragment);
        } else {
            fragment = super.getFragment(tab);
        }
        return fragment;
    }

    public final void checkLogin() {
        if (canRefresh) {
            canRefresh = false;
            // Token refresh starts only after login succeeds. A login failure always shows the
            // expiry dialog; a refresh failure shows it only on 401.
            sessionService.login(page.getContext(), new ResponseCallback<Object>() {
                @Override
                public void onResponse(Object success) {
                    sessionService.refreshToken(page.getContext(), new ResponseCallback<Object>() {
                        @Override
                        public void onResponse(Object success) {
                            canRefresh = true;
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg, JsonObject errorDetail) {
                            canRefresh = true;
                            if (errorCode == 401) {
                                showLoginExpiredDialog(errorMsg);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String errorMsg, JsonObject errorDetail) {
                    canRefresh = true;
                    showLoginExpiredDialog(errorMsg);
                }
            });
        }

        // This runs on every call, even while a login chain is in progress, and does not wait for
        // it.
        sessionService.checkSession(page.getActivity(), false, new ResponseCallback<Object>() {
            @Override
            public void onResponse(Object success) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorDetail) {
                if (errorCode == 401) {
                    showLoginExpiredDialog(errorMsg);
                }
            }
        });
    }

    public final void showLoginExpiredDialog(String msg) {
        // Clearing the login flag first means only the first failure shows a dialog. For example,
        // if refresh and session check both return 401, the second call finds the user logged out
        // and does nothing.
        if (UserSession.getInstance().isLogin()) {
            UserSession.getInstance().setLoggedIn(false);
            String message = TextUtils.isEmpty(msg) ? page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.login_expire) : msg;
            DialogUtil.showConfirm(page.getContext(), page.getContext().getString(com.quaralia.arcface.R.string.prompt), message, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FrmApplication.getInstance().finishAllActivities(page.getContext());
                }
            });
        }
    }

    /**
     * A group with an empty `roomid` counts as a group, otherwise as a room. Only the first of
     * each kind is used, so 2 users, 1 group and 1 room give three dialogs: first user, the group,
     * the room. Null collections are skipped.
     */
    public void sendToSelected(Collection<UserBean> userList, Collection<ChatGroupBean> groupList) {

        ArrayList<ChatGroupBean> groups = new ArrayList<>();
        ArrayList<ChatGroupBean> rooms = new ArrayList<>();

        if (groupList != null) {
            for (ChatGroupBean g : groupList) {
                if (TextUtils.isEmpty(g.roomid)) {
                    groups.add(g);
                } else {
                    rooms.add(g);
                }
            }
        }

        if (userList != null && userList.size() > 0) {
            // The collection's iteration order decides which user is offered.
            UserBean user = userList.iterator().next();
            confirmSendToUser(user);
        }
        if (groups.size() > 0) {
            ChatGroupBean group = groups.get(0);
            confirmSendToGroup(group);
        }
        if (rooms.size() > 0) {
            ChatGroupBean room = rooms.get(0);
            confirmSendToRoom(room);
        }
    }

    public final void sendFileToChat(String sequenceId, String name, String userType) {
        // `usertype` comes from the callers: 1 for a user, 2 for a group, 3 for a room, 7 for the
        // own PC entry. The file path is read at call time, so it must still be set when the
        // dialog is confirmed.
        Map<String, String> paramters = new HashMap<>();
        paramters.put("method", "goChattingSendFile");
        paramters.put("sequenceid", sequenceId);
        paramters.put("name", name);
        paramters.put("usertype", userType);
        paramters.put("filepath", SendFileHelper.getInstance().sendFilePath);
        // On success the screen finishes; on failure it only shows a toast and stays open.
        CcimBridge.getInstance().invokeProvider(page.getContext(), SendFileHelper.getInstance().providerName, "provider", "openNewPage", paramters, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                page.getActivity().finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JsonObject errorDetail) {
                page.showToast(errorMsg);
            }
        });
    }

    public final void confirmSendToGroup(final ChatGroupBean group) {
        final String message = String.format(page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.sendto_confirm), group.groupname);
        showSendConfirm(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This checks the current user's `sequenceid`, not the target's. If it is empty, a
                // `data_error` toast is shown and nothing is sent.
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    page.showToast(AppContext.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.data_error));
                    return;
                }
                sendFileToChat(group.groupid, group.groupname, "2");
            }
        });
    }

    public void confirmSendToPc() {
        final String message = String.format(page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.sendto_confirm), page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_mypc));
        showSendConfirm(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    page.showToast(page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.data_error));
                    return;
                }
                // The own PC is addressed with the current user's own `sequenceid` and display
                // name.
                String sequenceId=UserSession.getInstance().getUserInfo().optString("sequenceid");
                String name = UserSession.getInstance().getUserInfo().optString("displayname");
                sendFileToChat(sequenceId, name, "7");
            }
        });
    }

    public final void confirmSendToUser(final UserBean user) {
        final String message = String.format(page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.sendto_confirm), user.displayname);
        showSendConfirm(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    page.showToast(AppContext.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.data_error));
                    return;
                }
                sendFileToChat(user.sequenceid, user.displayname, "1");
            }
        });
    }

    public final void confirmSendToRoom(final ChatGroupBean room) {
        final String message = String.format(page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.sendto_confirm), room.roomname);
        showSendConfirm(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().optString("sequenceid"))) {
                    page.showToast(AppContext.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.data_error));
                    return;
                }
                // A room is addressed by its `roomid`, not its `groupid`.
                sendFileToChat(room.roomid, room.roomname, "3");
            }
        });
    }

    /**
     * Cancel has no listener. The screen stays open until the send succeeds (sendFileToChat).
     */
    public final void showSendConfirm(String message, final DialogInterface.OnClickListener listener) {
        DialogUtil.showConfirmDialog(page.getContext(), message, "", true, page.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.sendto_submit), page.getContext().getString(com.quaralia.arcface.R.string.cancel), listener, null);
    }
}
