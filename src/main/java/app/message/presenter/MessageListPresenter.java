/*
 * Shows a combined, newest-first list of chat and push messages, and handles taps, long presses,
 * pinning, removal and notification settings for each entry. The load methods take an Observable
 * of message maps from the repository, append the cached entries and hand the result to
 * subscribeMessages. That method sorts the list on an io thread, gives the full list to the
 * adapter on the main thread, then filters out the pinned items for a second adapter update. Item
 * actions call repository methods whose callbacks hide the loading indicator and update the
 * adapter. MessageUtils reads each field from the message map itself, falling back to its nested
 * "pushinfo" map.
 */
package app.message.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import app.home.MessageTypeFragment;
import app.launch.ChatOpenRequest;
import app.launch.MessageRepositoryImpl;
import app.update.PrefKeys;
import app.update.ProviderConfig;

import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.arcface.R;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.google.gson.JsonObject;

import base.framework.app.contract.MessageListAdapter;
import com.platform.app.contract.MessageListContract;
import com.platform.app.contract.MessageRepository;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.event.EventMessage;
import core.util.common.ColorUtils;
import com.quaralia.core.util.common.DateUtils;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import ui.base.page.BaseView;
import ui.widget.dialog.DialogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息列表展示
 * 消息提醒
 */
public class MessageListPresenter implements MessageListContract
{

    /**
     * Holds every subscription created in subscribeMessages so they can be disposed of together.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    public BaseView view;
    public MessageListAdapter adapter;
    /**
     * Always a MessageRepositoryImpl built in the constructor; every load and item action in this
     * class goes through it.
     */
    public final MessageRepository repository;

    public MessageListPresenter(BaseView view, final MessageListAdapter adapter) {
        this.view = view;
        this.adapter = adapter;
        repository = new MessageRepositoryImpl();
    }


    // 对于不论页面是否显示 则更新消息列表
    @Override
    public void onEvent(EventMessage message) {
        // Event type 4098 reloads both the message list and the PC login state, while 4102 reloads
        // only the message list.
        if (4098 == message.type) {
            loadMessageList();
            loadTopMessages();
        } else if (4102 == message.type) {
            loadMessageList();
        } else if (8193 == message.type) {
            // For 8193 with no data and an adapter, the cached chat list is cleared and the
            // fetched messages are subscribed directly, skipping the cache append done in
            // loadMessageList; any 8193 event with data reloads the push list instead.
            if(message.data == null && adapter != null){
                List<Map<String, Object>> chatMessage = repository.getCachedMessages();
                if (chatMessage != null) {
                    chatMessage.clear();
                }
                subscribeMessages(repository.fetchMessages());
            }else{
                loadPushList();
            }
        } else if (4099 == message.type) {
            // For 4099 the "topic" in the data map picks what to reload: a topic starting with
            // "topic-common-message-" reloads chat messages, "EpointMsgClientTopic" reloads push
            // messages, and any other topic does nothing.
            Map<String, Object> pushMessage = message.data;
            if (null != pushMessage) {
                final String topic = pushMessage.get("topic").toString();
                if (topic.startsWith("topic-common-message-")) {
                    loadMessageList();
                } else if ("EpointMsgClientTopic".equals(topic)) {
                    loadPushList();
                }
            }
        }
    }

    /**
     * 绘制聊天界面
     *
     * @param item 单个聊天构成
     */
    public void openChatPage(Map<String, Object> item) {
        // The chat type from "chattype" is sent as a string parameter and also picks the extra
        // work done after the page opens.
        int type = MessageUtils.getChatType(item);

        Map<String, String> paramsMap = new HashMap<>(4);
        paramsMap.put("method", "goChatting");
        paramsMap.put("sequenceid", MessageUtils.getChatId(item));
        paramsMap.put("name", MessageUtils.getTypeName(item));
        paramsMap.put("usertype", type + "");
        // The page is opened through the provider whose GUID comes from ProviderConfig, using the
        // four parameters above.
        CcimBridge.getInstance().invokeProvider(view.getContext(), ProviderConfig.getInstance().getProviderGuid(), "provider",
                "openNewPage", paramsMap, null);
        switch (type) {
            case 1:
                // Only chat type 1 makes this follow-up request; every other type returns as soon
                // as the page open is sent.
                final ChatOpenRequest chatRequest = new ChatOpenRequest(view.getContext().getApplicationContext(), "", MessageUtils.getChatId(item), false);

                chatRequest.execute(new ResponseCallback<JsonObject>()
                {
                    @Override
                    public void onResponse(JsonObject result) {
                        // The request's result map is merged into the "addRecentContact"
                        // parameters, and a contact-change event is posted on EventBus so that
                        // listeners can refresh.
                        Map<String, String> paramsMap = new HashMap<>(16);
                        paramsMap.put("method", "addRecentContact");
                        paramsMap.putAll(chatRequest.getResultMap());
                        CcimBridge.getInstance().invoke(view.getContext(), "contact.provider.localOperation",
                                paramsMap, null);
                        EventMessage message = new EventMessage(EventCenter.ContactChange);
                        EventBus.getDefault().post(message);
                    }

                    @Override
                    public void onFailure(int errorCode, String message, JsonObject result) {
                        String error = "onFailure: " + message;
                    }
                });

                break;
            default:
                break;
        }
    }

    //处理历史消息的跳转问题
    public void openHistory(Map<String, Object> item) {
        String typeid = MessageUtils.getTypeId(item);
        String typeName = MessageUtils.getTypeName(item);
        // The check is "0".endsWith(value), which is true only for "0" or an empty string. For
        // example, a preference of "1" opens MessageHistoryActivity, "0" opens
        // MessageTypeFragment, and an empty preference falls back to the message_show string
        // resource.
        String style = AppConfig.getString(PrefKeys.MESSAGE_SHOW_KEY);
        boolean isStyleTypeLetter;
        //默认为0  专项消息新样式
        if (TextUtils.isEmpty(style)) {
            isStyleTypeLetter = "0".endsWith(view.getContext()
                    .getString(R.string.message_show));//没传，读取string值
        } else {
            isStyleTypeLetter = "0".endsWith(style);//传了，非0即1
        }
        if (isStyleTypeLetter) {
            Bundle bundle = new Bundle();
            bundle.putString("typeid", typeid);
            bundle.putString("typename", typeName);
            FrmFragmentActivity.go(view.getContext(),
                    MessageTypeFragment.class, bundle);
        } else {
            //旧样式
            MessageHistoryActivity.go(view.getContext(), typeid, typeName);
        }
    }


    // 处理消息长点击事件
    public void showMessageOptions(final Map<String, Object> item) {
        // Handles a long press on a chat message. Passing true to removeMessage and setTop below
        // sends the action to the chat endpoints.
        final String title = MessageUtils.getTypeName(item);
        final boolean topIsEnable = MessageUtils.isTop(item);
        final int tips = MessageUtils.getTips(item);

        if (null != view) {
            String[] items;
            // The ignore entry is added only when the item has unread tips. A two-entry menu can
            // never report index 2, so ignoreMessage is reachable only for items with unread
            // messages.
            if (tips == 0) {
                items = new String[2];
                items[0] = view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_remove);
                items[1] = topIsEnable ? view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_cancel_top) : view.getContext()
                        .getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_top);
            } else {
                items = new String[3];
                items[0] = view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_remove);
                items[1] = topIsEnable ? view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_cancel_top) : view.getContext()
                        .getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_top);

                items[2] = view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_ingnore);
            }

            DialogUtil.showListDialog(view.getContext(), title, true, items,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //删除
                            if (which == 0) {
                                removeMessage(true, item);
                            }
                            //置顶
                            else if (which == 1) {
                                setTop(true, item);
                            }
                            //忽略
                            else if (which == 2) {
                                ignoreMessage(item);
                            }
                        }
                    });
        }
    }

    /*
     * 消息的业务选项
     */
    public void showMessageMenu(final Map<String, Object> item) {

        // Handles a long press on a push message. It always has three entries, and passing false
        // sends removal and pinning to the push endpoints.
        if (null != view) {
            String title = MessageUtils.getTypeName(item);
            boolean topIsEnable = MessageUtils.isTop(item);
            boolean isEnable = MessageUtils.isEnabled(item);
            String[] items = new String[3];
            items[0] = view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_remove);
            items[1] = topIsEnable ? view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_cancel_top) : view.getContext()
                    .getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_top);

            // The third label follows the item's current isenable state, so the same entry turns
            // notifications on or off.
            items[2] = isEnable ? view.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_notification_close) : view.getContext()
                    .getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.msg_notification_open);

            DialogUtil.showListDialog(view.getContext(), title, true, items,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //删除
                            if (which == 0) {
                                removeMessage(false, item);
                            }
                            //置顶
                            else if (which == 1) {
                                setTop(false, item);
                            }
                            //提醒开关
                            else if (which == 2) {
                                toggleNotification(item);
                            }
                        }
                    });
        }


    }

    public void subscribeMessages(Observable<List<Map<String, Object>>> source) {
        // 子线程重新排序
        // 首页数据
        Disposable disposable = source.observeOn(Schedulers.io())
                .map(maps -> {
                    sortByTime(maps);
                    return maps;
                })
                .observeOn(AndroidSchedulers.mainThread())
                //主线程绘图
                .doOnNext(maps -> adapter.updateModuleList(maps))
                .observeOn(Schedulers.io())
                //重新筛选置顶
                .map(maps -> {
                    // A new list is built here, so the list already given to updateModuleList is
                    // left unchanged. It keeps only items whose istop parses to 1, in sorted
                    // order.
                    List<Map<String, Object>> showInHome = new ArrayList<>();
                    for (Map<String, Object> item : maps) {
                        boolean isTop = MessageUtils.isTop(item);
                        if (isTop) {
                            showInHome.add(item);
                        }
                    }
                    return showInHome;
                })
                .observeOn(AndroidSchedulers.mainThread())
                //绘制主标签栏
                .subscribe(maps -> {
                    // Loading and refresh end only after both adapter updates. An exception in any
                    // earlier step goes to the error handler instead.
                    adapter.updateTopListAll(maps);
                    view.hideLoading();
                    adapter.finishRefresh();
                }, throwable -> {
                    // The error path shows the throwable's own message, or toast_data_get_error
                    // when that message is empty. It touches the UI only while both view and
                    // adapter are set.
                    throwable.printStackTrace();
                    if (null != view && null != adapter) {
                        view.hideLoading();
                        adapter.finishRefresh();
                        String msg = throwable.getMessage();
                        view.showToast(TextUtils.isEmpty(msg) ? view.getContext()
                                .getString(R.string.toast_data_get_error) : msg);
                    }
                });
        compositeDisposable.add(disposable);
    }

    //忽略（禁用）／开启消息提醒
    public void toggleNotification(final Map<String, Object> item) {

        // The loading indicator appears only when a view is attached. On success the adapter
        // redraws the same map instance that was passed to switchNotification.
        if (null != view) {
            view.showLoading();
        }
        repository.switchNotification(item, new ResponseCallback<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject result) {
                if (null != view && null != adapter) {
                    view.hideLoading();
                    adapter.updateItem(item);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if (null != view) {
                    view.hideLoading();
                    view.showToast(message);
                }
            }
        });
    }


    /**
     * 设置或取消置顶
     *
     * @param istop true 聊天消息 false 其他消息
     */
    public void setTop(final boolean istop, final Map<String, Object> item) {
        if (null != view) {
            view.showLoading();
        }
        // One callback serves both the chat and push pin endpoints, which are chosen below by the
        // flag.
        ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject result) {
                if (null != view && null != adapter) {
                    view.hideLoading();
                    adapter.updateItem(item);
                    // The pin state is read back from the item after the response, so the pinned
                    // strip follows whatever istop value the item holds at that point.
                    boolean t = MessageUtils.isTop(item);
                    adapter.updateTopList(item, t);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if (null != view) {
                    view.hideLoading();
                    view.showToast(message);
                }
            }
        };
        if (istop) {
            repository.setChatTop(item, callback);
        } else {
            repository.setPushTop(item, callback);
        }
    }

    //移除消息
    public void removeMessage(final boolean chatMessage, final Map<String, Object> item) {
        // The flag chooses the chat or push removal endpoint. On success the item is dropped from
        // the adapter; on failure the server message is shown.
        ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject result) {
                adapter.removeItem(item);
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if (null != view) {
                    view.hideLoading();
                    view.showToast(message);
                }
            }
        };

        if (chatMessage) {
            repository.removeChatMessage(item, callback);
        } else {
            repository.removePushMessage(item, callback);
        }
    }

    //忽略聊天消息
    public void ignoreMessage(final Map<String, Object> item) {
        // Only chat messages can be ignored. On success the item is redrawn in place rather than
        // removed.
        view.showLoading();
        repository.ignoreChatMessage(item, new ResponseCallback<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject result) {
                if (null != adapter && null != view) {
                    view.hideLoading();
                    adapter.updateItem(item);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if (null != view) {
                    view.hideLoading();
                    view.showToast(message);
                }
            }
        });
    }


    /**
     * Sorts newest first by comparing the raw sendtime strings (human=false) as text. This matches
     * time order only when every timestamp has the same fixed-width format; for example "12:05"
     * sorts before "09:30". Items with no sendtime get "" and end up last.
     */
    public void sortByTime(List<Map<String, Object>> messages) {
        Collections.sort(messages, new Comparator<Map<String, Object>>()
        {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                String dateStr1 = MessageUtils.getSendTime(o1, false);
                String dateStr2 = MessageUtils.getSendTime(o2, false);
                return dateStr2.compareTo(dateStr1);
            }
        });
    }

    @Override
    public void start() {
        // Board items are set before the first load. Only one push service is registered: the
        // "epointpush" module wins over "push".
        adapter.setBoardItems(repository.getBoardItems());
        loadMessageList();
        if (UserSession.getInstance().hasModule("epointpush")) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("method", "registerPush");
            CcimBridge.getInstance().invoke(view.getContext(), "epointpush.provider.operation",
                    paramsMap, null);
        } else if (UserSession.getInstance().hasModule("push")) {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("method", "registerXG");
            CcimBridge.getInstance().invoke(view.getContext(), "push.provider.operation", paramsMap, null);
        }

        if (ProviderConfig.getInstance().isSwitchEnabled()) {
            // A state of "0" shows the offline state, and any other state loads the push list and
            // PC state. A null result, a missing state or a failure does nothing.
            repository.checkNetworkState(view.getContext(), new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    if (result != null && result.get("state") != null) {
                        boolean state = "0".equals(result.get("state").getAsString());
                        if (state) {
                            adapter.showOfflineState();
                        } else {
                            loadPushList();
                            loadTopMessages();
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String message, JsonObject result) {

                }
            });
        }

    }

    @Override
    public void onItemLongClick(final Map<String, Object> item) {
        // The presence of an "imtype" key decides between chat handling and push handling, for
        // long presses here and for taps below.
        if (MessageUtils.isImMessage(item)) {
            showMessageOptions(item);
        } else {
            showMessageMenu(item);
        }
    }

    @Override
    public void onItemClick(Map<String, Object> item) {
        if (MessageUtils.isImMessage(item)) {
            openChatPage(item);
        } else {
            openHistory(item);
        }
    }

    @Override
    public List<Pair<Integer, String>> getTypeList() {
        return repository.listTypes();
    }

    @Override
    public void loadPushList() {
        // The fetched push messages are copied into a new list before the cached ones are
        // appended, so the in-place sort never reorders the repository's lists.
        subscribeMessages(repository.fetchPushMessages().map(maps -> {
            List<Map<String, Object>> lists = new ArrayList<>(maps);
            List<Map<String, Object>> msg = repository.getCachedPushMessages();
            if (msg != null && !msg.isEmpty()) {
                lists.addAll(msg);
            }
            return lists;
        }));
    }

    @Override
    public void loadMessageList() {
        // Same copy-then-append step as loadPushList, but for chat messages and the chat cache.
        subscribeMessages(repository.fetchMessages().map(maps -> {
            List<Map<String, Object>> lists = new ArrayList<>(maps);
            List<Map<String, Object>> msg = repository.getCachedMessages();
            if (msg != null && !msg.isEmpty()) {
                lists.addAll(msg);
            }
            return lists;
        }));
    }

    @Override
    public int getUnreadCount() {
        // Adds up the tips of the cached chat messages and then the cached push messages, skipping
        // items whose isenable is not 1. For example, chat tips 3 and 2 (the second disabled) plus
        // push tips 4 give 3 + 4 = 7.
        List<Map<String, Object>> push = repository.getCachedMessages();
        int reduce = 0;
        if (push != null) {
            for (Map<String, Object> item : push) {
                if (MessageUtils.isEnabled(item)) {
                    reduce += MessageUtils.getTips(item);
                }
            }
        }
        List<Map<String, Object>> msg = repository.getCachedPushMessages();
        if (msg != null) {
            for (Map<String, Object> item : msg) {
                if (MessageUtils.isEnabled(item)) {
                    reduce += MessageUtils.getTips(item);
                }
            }
        }
        return reduce;
    }

    @Override
    public void prepareLoad() {
        // Only the board items are refreshed here; the message list is loaded separately, as
        // loadAfterLayout does.
        adapter.setBoardItems(repository.getBoardItems());

    }

    /**
     * 获取board信息
     */
    @Override
    public Pair<Integer, String> getTypeInfo(int position) {
        return repository.findTypeInfo(position);

    }

    @Override
    public void refreshAdapter() {
        adapter.setBoardItems(repository.getBoardItems());

    }

    @Override
    public void setSwitchState(boolean enabled) {
        // On success the adapter is told the switch changed; on failure the server message is
        // shown. Both paths check for null first.
        repository.updateSwitch(enabled, new ResponseCallback()
        {
            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if (null != view) {
                    view.showToast(message);
                }
            }

            @Override
            public void onResponse(Object result) {
                if (null != adapter) {
                    adapter.onSwitchChanged();
                }
            }
        });
    }

    @Override
    public void loadTopMessages() {
        // A failure is ignored, so the adapter keeps whatever PC login state it last showed.
        repository.requestPcLoginState(view.getContext(), new ResponseCallback<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject result) {
                adapter.onPcStateLoaded(result);

            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {

            }
        });

    }

    @Override
    public void clearAll() {
        // Both outcomes are passed straight to the adapter, which handles any list clearing and
        // messages.
        repository.clearAllMessages(view.getContext(), new ResponseCallback<JsonObject>()
        {
            @Override
            public void onResponse(JsonObject result) {
                adapter.onClearSuccess();
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                adapter.onClearFailure();
            }
        });

    }


    /**
     * Set while a reconnection started by reconnectIm waits for its answer.
     */
    public boolean reconnecting = false;

    @Override
    public void handleImConnected() {
        // On reconnect, the push list and PC state reload only when the switch is enabled. A
        // disconnect reloads just the chat list.
        if (ProviderConfig.getInstance().isSwitchEnabled()) {
            loadPushList();
            loadTopMessages();
        }
    }

    @Override
    public void handleImDisconnected() {
        loadMessageList();
    }

    @Override
    public void reconnectIm() {
        // The flag is set before the request. Each callback posts 3002 on success or 3003 on
        // failure only while the flag is still set, then clears it. So at most one event is
        // posted, and calling stopIm first suppresses both.
        reconnecting = true;
        new app.launch.SessionServiceImpl(view, null).updatePushStatus(view.getActivity(), true, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                if (reconnecting) {
                    reconnecting = false;
                    EventBus.getDefault().post(new EventMessage(3002));
                }
            }

            @Override
            public void onFailure(int errorCode, String message, JsonObject result) {
                if (reconnecting) {
                    reconnecting = false;
                    EventBus.getDefault().post(new EventMessage(3003));
                }
            }
        });
    }

    @Override
    public void stopIm() {
        reconnecting = false;
    }

    @Override
    public void loadAfterLayout() {
        prepareLoad();
        loadMessageList();
    }

    /**
     * 所有消息业务的通用工具
     */
    public static class MessageUtils
    {
        /**
         * @return 会话类型对应的本地头像资源
         */
        public static int getChatIconRes(Map<String, Object> item) {
            // Every non-chat message uses img_apply_normal. Chat types 2, 3, 5, 6, 7, 9 and 10 map
            // to their own images, and any other type, including 1, returns 0, which Android
            // treats as no resource.
            if (isImMessage(item)) {
                switch (getChatType(item)) {
                    case 2:
                        return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_flock_head_bg;
                    case 3:
                        return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_group_head_bg;
                    case 5:
                        return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_multi_sent_head_bg;
                    case 6:
                        return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_video_meeting_head_bg;
                    case 7:
                        return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_im_recent_my_pc_icon;
                    case 9:
                        return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_friend_apply_head_bg;
                    case 10:
                        return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_im_group_apply_head_bg;
                    default:
                        return 0;
                }
            } else {
                return com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_apply_normal;
            }
        }

        public static String getIconUrl(Map<String, Object> item) {
            final String ICON_EK_KEY = "icon";
            // The icon is looked up on the item, then in pushinfo, then in the session photo map
            // by chat id. A missing icon becomes "", so callers never get null.
            String icon = getValueOrPushInfo(item, ICON_EK_KEY);
            if (TextUtils.isEmpty(icon)) {
                String id = getChatId(item);
                if (TextUtils.isEmpty(icon) && !TextUtils.isEmpty(id)) {
                    icon = UserSession.getInstance().getSessionPhotoMap().get(id);
                }
            }
            if (icon == null) {
                icon = "";
            }
            return icon;
        }

        public static String getSendTimeText(Map<String, Object> item) {
            final String SEND_TIME_EK_KEY = "sendtime";
            // Gives the same result as getSendTime(item, true).
            String text = getValueOrPushInfo(item, SEND_TIME_EK_KEY);
            return text != null ? DateUtils.formatTime(text) : "";
        }

        /**
         * 获取发送时间
         *
         * @param human 是否格式化
         */
        public static String getSendTime(Map<String, Object> item, boolean human) {
            final String SEND_TIME_EK_KEY = "sendtime";
            String text = getValueOrPushInfo(item, SEND_TIME_EK_KEY);
            if (text != null) {
                return human ? DateUtils.formatTime(text) : text;
            } else {
                return "";
            }
        }

        public static int getTips(Map<String, Object> item) {
            final String TIP_EK_KEY = "tips";
            // A message with no tips value counts as 0 unread.
            Object tips = getValueOrPushInfo(item, TIP_EK_KEY);
            if (tips == null) {
                return 0;
            }
            return ColorUtils.parseInt(tips, 0);
        }

        public static String getContent(Map<String, Object> item) {
            String content;
            // Chat messages use their own "content" field, while push messages use "title" from
            // pushinfo only. A missing value becomes "".
            if (isImMessage(item)) {
                content = getFirstValue(item, "content");
            } else {
                content = getFirstValue(getPushInfo(item), "title");
            }
            return content != null ? content : "";
        }

        public static String getTypeId(Map<String, Object> item) {
            String id = getFirstValue(item, "typeid");
            return id != null ? id : "";
        }

        public static String getTypeName(Map<String, Object> item) {
            // "typename" is tried before "title", so the type name wins when both are present.
            String name = getFirstValue(item, "typename", "title");
            return name != null ? name : "";
        }

        /**
         * Returns the value of the first key whose value is not null, in argument order, or null
         * when the item is null or no key matches. The cast is unchecked, so a value of the wrong
         * type fails with a ClassCastException where the caller assigns it.
         */
        public static <T> T getFirstValue(Map<String, Object> item, String... keys) {
            T o = null;
            if (item != null) {
                for (String key : keys) {
                    Object i = item.get(key);
                    if (i != null) {
                        o = (T) i;
                        break;
                    }
                }
            }
            return o;
        }

        public static <T> T getValueOrPushInfo(Map<String, Object> item, String... keys) {
            // Values on the item itself come first; pushinfo is consulted with the same keys only
            // when none of them is set.
            T o = getFirstValue(item, keys);
            if (o == null) {
                o = getFirstValue(getPushInfo(item), keys);
            }
            return o;
        }

        public static Map<String, Object> getPushInfo(Map<String, Object> item) {
            // A missing "pushinfo" becomes an immutable empty map, so callers can look keys up
            // without a null check.
            Map<String, Object> info = getFirstValue(item, "pushinfo");
            if (info == null) {
                info = Collections.emptyMap();
            }
            return info;
        }


        public static boolean isTop(Map<String, Object> item) {
            // A missing istop means not pinned; otherwise the value must parse to 1.
            Object tips = getValueOrPushInfo(item, "istop");
            if (tips == null) {
                return false;
            }
            return 1 == ColorUtils.parseInt(tips, 1);
        }

        public static boolean isEnabled(Map<String, Object> item) {
            // A missing isenable means enabled, so notifications are on by default; otherwise the
            // value must parse to 1.
            Object tips = getValueOrPushInfo(item, "isenable");
            if (tips == null) {
                return true;
            }
            return 1 == ColorUtils.parseInt(tips, 1);
        }

        /**
         * 是否为即时通讯消息
         */
        public static boolean isImMessage(Map<String, Object> item) {
            // Only the key's presence counts, so an "imtype" mapped to null still marks a chat
            // message.
            return item.containsKey("imtype");
        }

        public static int getChatType(Map<String, Object> item) {
            // The chattype value is read as a String and converted with ColorUtils.parseInt,
            // passing 0 as the fallback argument.
            return ColorUtils.parseInt((String) getFirstValue(item, "chattype"), 0);
        }

        public static String getChatId(Map<String, Object> item) {
            // Returns "" when there is no chat id, so callers can use the result directly as a
            // request parameter.
            String chatid = getFirstValue(item, "chatid");
            return chatid != null ? chatid : "";
        }

    }
}
