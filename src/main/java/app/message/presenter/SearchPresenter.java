/*
 * Handles a search page: it runs keyword searches through `SearchModelImpl` and acts on taps on
 * the mixed result rows. `search` tags each request with an increasing `searchSeq`, and a callback
 * updates the page only if it carries the latest value. `onItemClick` looks at which keys a result
 * map holds to tell apps, groups, chat histories, contacts and "more" rows apart. It then either
 * changes an app's added state in place or opens a page through `CcimBridge`, `PageRouter` or
 * `MiniAppUtil`. The contact helpers dial numbers, open details or chats, and record recent
 * contacts. `onDestroy` clears both views, and the async callbacks check for that before touching
 * the UI.
 */
package app.message.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.contract.SearchContract;
import app.contract.SearchDataSource;
import app.contract.SearchView;
import app.launch.SearchModelImpl;
import app.update.ProviderConfig;
import app.update.UrlOpener;
import platform.mobile.core.application.AppContext;
import core.event.EventMessage;
import core.net.ResponseCallback;
import core.util.common.ColorUtils;
import im.bridge.CcimBridge;
import ui.action.phone.PhoneDialer;
import ui.base.page.BaseView;
import com.quaralia.frame.view.actionsheet.ActionSheet;
import com.quaralia.app.mini.MiniAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title: SearchPresenter
 * <p>
 * Description: 搜索 Presenter
 */
public class SearchPresenter implements SearchContract {

    /**
     * Created on the first multi-number call and reused afterwards, with its items and listener
     * replaced each time.
     */
    public ActionSheet phoneDialog;// 拨打电话菜单

    /**
     * Raised on every `search` call; only a callback carrying the current value may update the
     * page.
     */
    public int searchSeq = 0;

    public BaseView view;

    public SearchView resultView;

    public SearchDataSource searchModel;

    /**
     * Used to turn a result map into an `ApplicationBean` by writing it to JSON and reading it
     * back.
     */
    public Gson gson;

    public SearchPresenter(BaseView view, SearchView resultView) {
        this.view = view;
        this.resultView = resultView;
        searchModel = new SearchModelImpl(view.getActivity().getIntent());
        gson = new Gson();
    }

    @Override
    public void onItemClick(final int position, String keyword, int action) {
        if (view.getActivity().isFinishing()) {
            return;
        }
        Context context = view.getActivity();
        // Row types are found by key checks in a fixed order, and the first match wins. A map
        // holding both "applicationguid" and "id" is treated as an app.
        Map<String, String> item = searchModel.getResults().get(position);
        if (item == null) {
            return;
        }
        if (item.containsKey("applicationguid")) {
            // 应用
            try {
                final String added = item.get("added");
                final ApplicationBean appBean = gson.fromJson(gson.toJson(item), ApplicationBean.class);

                // An app counts as added when "added" is "true" or "1"; any other value, including
                // null, means not added.
                final boolean isAdded = TextUtils.equals(Boolean.TRUE.toString(), added) || TextUtils.equals("1", added);
                // Action 4 toggles the added state on the server and, on success, flips the row's
                // "added" value and redraws only that row. For example, isAdded true stores "0".
                if (action == 4) {
                    view.showLoading();
                    searchModel.setAppAdded(appBean.getApplicationguid(), isAdded, new ResponseCallback<Void>() {
                        @Override
                        public void onResponse(Void data) {
                            if (view != null) {
                                view.hideLoading();
                                item.put("added", isAdded ? "0" : "1");
                                resultView.refreshItem(position);
                            }
                        }

                        @Override
                        public void onFailure(int statowCode, String errorMsg, JsonObject failureRet) {
                            if (view != null) {
                                view.hideLoading();
                            }
                        }
                    });
                } else {
                    if (isAdded) {
                        UrlOpener.getInstance().open(this, context, appBean);
                    } else {
                        // An app that is not added opens its detail page in the app-center mini
                        // app, with its guid and key in the query.
                        MiniAppUtil.openMiniApp(context,
                                context.getString(R.string.app_center),
                                true,
                                "#/detail",
                                String.format("appdetail_guid=%s&appdetail_key=%s",
                                        appBean.getApplicationguid(), appBean.getAppkey()));
                    }
                }
            } catch (Exception e) {
                // Errors from the JSON round trip or from the opening code are only logged, and
                // the method goes on to `setKeyword`.
                e.printStackTrace();
            }
        } else if (item.containsKey("groupid")) {
            // 群组
            Map<String, String> chatMap = new HashMap<>(4);
            chatMap.put("method", "goChatting");
            chatMap.put("sequenceid", item.get("groupid"));
            chatMap.put("name", item.get("groupname"));
            chatMap.put("usertype", "2");
            CcimBridge.getInstance().invokeProvider(context,
                    ProviderConfig.getInstance().getProviderGuid(),
                    "provider", "openNewPage", chatMap, null);
        } else if (item.containsKey("id")) {
            // 聊天历史
            int resultCount = ColorUtils.parseInt(item.get("resultCount"), 0);
            // Exactly one match jumps into that chat at its "lastMessageId". More matches open a
            // message search limited to the contact (type "1") or to the group.
            if (resultCount == 1) {
                Map<String, String> chatMap = new HashMap<>(5);
                chatMap.put("method", "goChatting");
                chatMap.put("sequenceid", item.get("id"));
                chatMap.put("name", item.get("name"));
                chatMap.put("usertype", item.get("type"));
                chatMap.put("msgid", item.get("lastMessageId"));
                CcimBridge.getInstance().invokeProvider(context,
                        ProviderConfig.getInstance().getProviderGuid(),
                        "provider", "openNewPage", chatMap, null);
            } else {
                Map<String, String> chatMap = new HashMap<>(4);
                chatMap.put("method", "goSearch");
                chatMap.put("type", "2");
                if (TextUtils.equals(item.get("type"), "1")) {
                    // 联系人搜聊天历史
                    chatMap.put("sequenceid", item.get("id"));
                } else {
                    // 群组搜聊天历史
                    chatMap.put("groupid", item.get("id"));
                }
                chatMap.put("keyword", keyword);
                CcimBridge.getInstance().invokeProvider(context,
                        ProviderConfig.getInstance().getProviderGuid(),
                        "provider", "openNewPage", chatMap, null);
            }
        } else if (item.containsKey("displayname")) {
            // 联系人
            keyword = item.get("displayname");
            // Action 3 opens details, 2 dials and 1 opens chat. When chat is disabled in
            // `ProviderConfig`, action 1 opens details instead; any other action only updates the
            // keyword.
            if (action == 3) {
                // 查看详情
                openContactDetail(item);
            } else if (action == 2) {
                // 拨打电话，三个都为空时，不显示
                callPhone(item);
            } else if (action == 1) {
                // 发起聊天
                if (ProviderConfig.getInstance().isChatEnabled()) {
                    openChat(item);
                } else {
                    openContactDetail(item);
                }
            }
        } else if (item.containsKey("tabname") && !TextUtils.isEmpty(item.get("more"))) {
            // 更多
            String tab = item.get("tabname");
            // "More" rows are matched by comparing the tab name with localized strings, so the tab
            // labels must equal these resources exactly. An unmatched tab does nothing except
            // update the keyword.
            if (TextUtils.equals(tab, AppContext.getInstance().getString(R.string.search_contact_text))) {
                PageRouter.getsInstance().build("/activity/search")
                        .withTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right, com.quaralia.arcface.R.anim.frm_slide_out_to_right)
                        .withString("search_keyword", keyword)
                        .withBoolean("fromSearchPage", context instanceof CommonSearchActivity)
                        .withInt("TAG", 0)
                        .navigation();
            } else if (TextUtils.equals(tab, AppContext.getInstance().getString(R.string.org_group))) {
                Map<String, String> chatMap = new HashMap<>(3);
                chatMap.put("method", "goSearch");
                chatMap.put("type", "1");
                chatMap.put("keyword", keyword);
                CcimBridge.getInstance().invokeProvider(context,
                        ProviderConfig.getInstance().getProviderGuid(),
                        "provider", "openNewPage", chatMap, null);
            } else if (TextUtils.equals(tab, AppContext.getInstance().getString(R.string.search_im_history))) {
                Map<String, String> chatMap = new HashMap<>(3);
                chatMap.put("method", "goSearch");
                chatMap.put("type", "2");
                chatMap.put("keyword", keyword);
                CcimBridge.getInstance().invokeProvider(context,
                        ProviderConfig.getInstance().getProviderGuid(),
                        "provider", "openNewPage", chatMap, null);
            } else if (TextUtils.equals(tab, context.getString(R.string.tab_module))) {
                MiniAppUtil.openMiniApp(context,
                        context.getString(R.string.app_center),
                        true,
                        "#/list",
                        "appsearch_keyword=" + keyword);
            }
        }
        // Runs for every row type, including rows that matched nothing, and after branches that
        // only logged an error.
        resultView.setKeyword(keyword);
    }

    @Override
    public void search(String keyword) {
        // Example: searching "a" sends seq 1 and then "ab" sends seq 2. If the reply for seq 1
        // arrives late, 1 no longer equals `searchSeq` and the reply is ignored.
        ++searchSeq;
        searchModel.search(view.getContext(), keyword, new ResponseCallback<Integer>() {
            @Override
            public void onResponse(Integer seq) {
                if (resultView != null && view != null && searchSeq == seq
                        && view.getActivity() != null
                        && !view.getActivity().isFinishing()) {
                    // An empty result list shows the no-result status page; otherwise the status
                    // page is hidden and the list is shown.
                    if (searchModel.getResults().isEmpty()) {
                        view.getStatusPage().showStatus(com.quaralia.arcface.R.mipmap.img_person_none_bg,
                                view.getContext().getString(com.quaralia.arcface.R.string.search_no_result));
                    } else {
                        view.getStatusPage().hideStatus();
                        resultView.showResults(searchModel.getResults());
                    }
                }
            }

            @Override
            public void onFailure(int statowCode, String errorMsg, JsonObject failureRet) {
                // The failure path uses the code argument in the same sequence comparison. A toast
                // and the current results appear only when that value equals `searchSeq` and the
                // activity is still alive.
                if (view != null && searchSeq == statowCode
                        && view.getActivity() != null
                        && !view.getActivity().isFinishing()) {
                    view.showToast(errorMsg);
                    if (searchModel.getResults().isEmpty()) {
                        view.getStatusPage().showStatus(com.quaralia.arcface.R.mipmap.img_person_none_bg,
                                view.getContext().getString(com.quaralia.arcface.R.string.search_no_result));
                    } else {
                        view.getStatusPage().hideStatus();
                        resultView.showResults(searchModel.getResults());
                    }
                }
            }
        }, searchSeq);
    }

    @Override
    public int getItemCount() {
        // Delegates to the model, so the count follows its latest stored results.
        return searchModel.getResultCount();
    }

    @Override
    public void onDestroy() {
        if (resultView != null) {
            resultView = null;
        }
        if (view != null) {
            view = null;
        }
    }

    /**
     * The source fields are added after "method", so a source key named "method" would replace it.
     * Each call also posts the recent-contact event so listeners can reload the recent list.
     */
    public void addRecentContact(Map<String, String> source) {
        Map<String, String> para = new HashMap<>();
        para.put("method", "addRecentContact");
        para.putAll(source);
        // Uses `view` without a null check, so this must not run after `onDestroy`.
        CcimBridge.getInstance().invoke(view.getActivity(), "contact.provider.localOperation", para, null);
        EventMessage eventMessage = new EventMessage(SearchModelImpl.RECENT_CONTACT_EVENT);
        org.greenrobot.eventbus.EventBus.getDefault().post(eventMessage);
    }

    public void callPhone(final Map<String, String> detail) {
        List<String> numList = new ArrayList<>();
        String mobile = detail.get("mobile");
        String phoneNum = detail.get("telephoneoffice");
        String telephonehome = detail.get("telephonehome");
        // Empty numbers and numbers containing "*" are skipped. Example: mobile "138****0000",
        // office "010-1", empty home leaves one number, which is dialed directly without the
        // sheet.
        if (!TextUtils.isEmpty(mobile) && (!mobile.contains("*"))) {
            numList.add(mobile);
        }
        if (!TextUtils.isEmpty(phoneNum) && (!phoneNum.contains("*"))) {
            numList.add(phoneNum);
        }
        if (!TextUtils.isEmpty(telephonehome) && (!telephonehome.contains("*"))) {
            numList.add(telephonehome);
        }
        final String[] numbers = numList.toArray(new String[numList.size()]);
        // Two or more numbers open a picker sheet; choosing one dials it and records the contact.
        // With no usable numbers nothing happens.
        if (numbers.length > 1) {
            // 拨打电话
            if (phoneDialog == null) {
                phoneDialog = new ActionSheet(view.getActivity());
            }
            phoneDialog.setTitle(AppContext.getInstance().getString(R.string.contact_select_num));
            phoneDialog.setItems(numbers);
            phoneDialog.setOnItemClickListener(new ActionSheet.OnActionSheetClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    // The outer presenter's view is used here because the listener's parameter is
                    // also named `view`.
                    PhoneDialer.dial(SearchPresenter.this.view.getContext(), numbers[position]);
                    addRecentContact(detail);
                }
            });
            phoneDialog.show();
        } else if (numbers.length == 1) {
            PhoneDialer.dial(view.getContext(), numbers[0]);
            addRecentContact(detail);
        }
    }


    /**
     * 打开联系人详情
     */
    public void openContactDetail(Map<String, String> detail) {
        if (view != null) {
            // Opens the contact page keyed only by the row's "userguid", and only while the page
            // is alive.
            PageRouter.getsInstance().build("/activity/ContactDetailActivity")
                    .withTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right, com.quaralia.arcface.R.anim.frm_slide_out_to_right)
                    .withString("userguid", detail.get("userguid")).navigation(view.getActivity());
        }
    }

    @Override
    public void start() {
        if (resultView != null) {
            // Shows the initial state, and shows the recent list only when the model's tag is -1.
            resultView.showInitialState(null);
            if (searchModel.getTag() == -1) {
                resultView.showRecent(searchModel.getRecentList());
            }
        }
    }

    /**
     * 打开聊天
     */
    public void openChat(final Map<String, String> detail) {
        // Opens a one-to-one chat (usertype "1") by the contact's sequence id. The search page
        // closes when the chat opens and shows a toast with the error message when it fails.
        Map<String, String> chatMap = new HashMap<>(4);
        chatMap.put("method", "goChatting");
        chatMap.put("sequenceid", detail.get("sequenceid"));
        chatMap.put("name", detail.get("displayname"));
        chatMap.put("usertype", "1");
        CcimBridge.getInstance().invokeProvider(view.getContext(),
                ProviderConfig.getInstance().getProviderGuid(),
                "provider", "openNewPage", chatMap, new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        if (view != null) {
                            view.getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(int statowCode, String errorMsg, JsonObject failureRet) {
                        if (view != null) {
                            view.showToast(errorMsg);
                        }
                    }
                });
    }
}
