/*
 * Exercises the message tab under Robolectric inside Host, a FrmFragmentActivity that records the
 * unread counts the tab reports, against a class-wide PlatformServer and the ccim IM plugin in
 * CcimBridge. Each test signs in, sets process-wide statics (the PC login flag and ButterKnife's
 * click gate) and sends RxJava's io scheduler to a single thread. It then opens the tab with open,
 * which waits for the expected rows and for the second start-up load to settle. Tests seed
 * per-user message state on the server through putState, act through clicks, long-press menus and
 * EventBus posts, and check rows, the pinned grid, started intents, counts and the server store.
 * tearDown undoes the statics, the registered providers and the scheduler hook before resetting
 * the process.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.state;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.ccim.plugin.CcimProvider;
import com.quaralia.ccim.ui.ImStandInActivity;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.home.MessageTypeFragment;
import butterknife.internal.DebouncingOnClickListener;
import app.launch.SessionServiceImpl;
import base.frame.message.provider.MessageProvider;
import app.message.presenter.EventCenter;
import app.message.presenter.MessageListPresenter.MessageUtils;
import app.update.PrefKeys;
import app.update.ProviderConfig;
import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import shared.frame.app.contract.MessageHostCallback;
import stubs.server.PlatformServer;

/**
 * The message tab (MainMessageFragment + MessageListPresenter + MessageRepositoryImpl) against the
 * stand-in server (messages.json: types 1-3 with five messages for zhangsan, chats 1002 and group-0001) and the
 * IM stand-in "ccim".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MainMessageFragmentTest {
    /**
     * Shared by every test in the class; a test that replaces a server method restores it in
     * finally.
     */
    private static PlatformServer server;
    /**
     * Typed as Host so tests can read the counts it recorded.
     */
    private ActivityController<Host> controller;
    private MainMessageFragment fragment;

    /** Records the types of the events posted. */
    public static class Recorder {
        /**
         * Filled on the thread that posts each event; tests read it through waitUntil.
         */
        public final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            types.add(message.type);
        }
    }

    /** The tab's host: records the unread counts the tab sends. */
    public static class Host extends FrmFragmentActivity implements MessageHostCallback {
        /**
         * Appended in order, so the last element is the most recent total the tab reported, which
         * last() returns.
         */
        public final List<Integer> counts = new ArrayList<>();

        @Override
        public void onMessageCountChanged(Fragment fragment, int count) {
            counts.add(count);
        }

        /**
         * Left empty because these tests check only the unread count; isOpen answers false, so the
         * drawer reads as closed.
         */
        @Override
        public void onTabsLoaded(List<TabsBean> tabs, int defIndex) {
        }

        @Override
        public void showPasswordPrompt(String message, boolean isForce) {
        }

        @Override
        public void onFragmentSelected(Fragment nextFragment, int position) {
        }

        @Override
        public boolean isOpen() {
            return false;
        }

        @Override
        public void openDrawer() {
        }

        @Override
        public void closeDrawer() {
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = MessageSetTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedIn() throws Exception {
        signIn(server);
        // Replaces the stored user with one that has a display name and sequenceid 1001.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}");
        UserSession.getInstance().setLoggedIn(true);
        ProviderConfig.getInstance().save();
        // Writes the private static by reflection so the PC login row starts as logged in;
        // tearDown writes true again.
        setStatic(CcimProvider.class, "pcLoggedIn", true);
        // a click re-enables ButterKnife's clicks through the main looper, which each test starts empty
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        // The presenter sorts each load on its own io worker, so of two loads started together (types at
        // start and resume, chats) an older one can be shown last; one io thread keeps them in order.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Tests register replacement epointpush providers in the bridge, and removing them keeps
        // the next test from seeing them.
        forgetProvider("epointpush");
        // Reset so the next test's push registration starts from the not-registered state.
        SessionServiceImpl.pushRegistered = false;
        setStatic(CcimProvider.class, "pcLoggedIn", true);
        // Passing null restores RxJava's default io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(null);
        resetProcess();
    }

    @Test
    public void listAndPinnedGridFromServerAndUnreadCountToHost() throws Exception {
        // Pins type 1, so the grid above the list holds exactly one item.
        putState("{\"types\":{\"1\":{\"istop\":1}}}");
        open(5);
        assertEquals(List.of("李四", "待办事项", "城南供水项目组", "通知公告", "系统消息"), titles());
        assertEquals(1, fragment.topAdapter.getList().size());
        assertEquals("待办事项", MessageUtils.getTypeName(fragment.topAdapter.getList().get(0)));
        assertEquals(View.VISIBLE, fragment.rvTop.getVisibility());
        // unread: types 2 + 2 + 1, chat 1002 2
        assertEquals(Integer.valueOf(7), last(controller.get().counts));
    }

    @Test
    public void typeFilterAndOpeningAChatOrATypePage() throws Exception {
        open(5);
        // a single chat: the chat page, then its person (getContactInfo) becomes a recent contact
        Recorder recorder = new Recorder();
        // Registered only around the first click, so it captures the ContactChange posted once the
        // chat's person is fetched.
        EventBus.getDefault().register(recorder);
        row(0).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra(ImStandInActivity.EXTRA_REQUEST).contains("sequenceid=1002"));
        assertTrue(waitUntil(() -> recorder.types.contains(EventCenter.ContactChange)));
        EventBus.getDefault().unregister(recorder);

        // Clicking the title opens the type filter; position 2 is the group-chat tag, which
        // filters the list down to a single row.
        fragment.getNbViewHolder().tvTitle.performClick();
        assertTrue(waitUntil(() -> fragment.rvMessageType.findViewHolderForAdapterPosition(2) != null));
        ((MainMessageFragment.TagViewHolder) fragment.rvMessageType.findViewHolderForAdapterPosition(2)).button.performClick();
        assertEquals(List.of("城南供水项目组"), titles());
        assertEquals("群聊", fragment.tagButton.getText().toString());
        assertEquals(View.VISIBLE, fragment.tagButton.getVisibility());

        row(0).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImStandInActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra(ImStandInActivity.EXTRA_REQUEST).contains("goChatting"));
        assertTrue(chat.getStringExtra(ImStandInActivity.EXTRA_REQUEST).contains("sequenceid=group-0001"));

        // app messages: a type opens its messages as a page (style "0", the default), else the history screen
        fragment.onTagSelected(fragment.presenter.getTypeInfo(4));
        row(0).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageTypeFragment.class.getName(), page.getStringExtra(FrmFragmentActivity.EXTRA_FRAGMENT));
        assertEquals("1", page.getBundleExtra(FrmFragmentActivity.EXTRA_ARGS).getString("typeid"));
        // With MESSAGE_SHOW_KEY set to "1", the same row opens MessageHistoryActivity instead of a
        // fragment page.
        AppConfig.setConfigValue(PrefKeys.MESSAGE_SHOW_KEY, "1");
        row(0).performClick();
        Intent history = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageHistoryActivity.class.getName(), history.getComponent().getClassName());
    }

    @Test
    public void itemMenuPinsMarksReadAndDeletes() throws Exception {
        open(5);
        // 通知公告: remove, pin, notifications
        longPress(3, 3, 1);
        assertTrue(waitUntil(() -> fragment.topAdapter.getList().size() == 1));
        assertEquals(1, stateOf("types").getAsJsonObject().getAsJsonObject("2").get("istop").getAsInt());
        // 李四 (2 unread): remove, pin, ignore
        longPress(0, 3, 2);
        assertTrue(waitUntil(() -> MessageUtils.getTips(fragment.moduleAdapter.getItem(0)) == 0));
        assertEquals(Integer.valueOf(5), last(controller.get().counts));
        // read now: remove, pin
        longPress(0, 2, 0);
        assertTrue(waitUntil(() -> fragment.moduleAdapter.getItemCount() == 4));
        assertEquals("待办事项", titles().get(0));
        assertTrue(stateOf("chats").getAsJsonObject().getAsJsonObject("1002").has("removedat"));
    }

    @Test
    public void unpinningFromTheExpandedGridRedrawsItsRows() throws Exception {
        open(5);
        List<Map<String, Object>> pinned = new ArrayList<>();
        // Six pinned copies cycle through the five rows (i % 5) and get fresh names, so each cell
        // differs.
        for (int i = 0; i < 6; i++) {
            Map<String, Object> item = new HashMap<>(fragment.moduleAdapter.getItem(i % 5));
            item.put("typename", "置顶" + i);
            pinned.add(item);
        }
        // Six items are more than the collapsed grid shows, so position 4 holds the toggle and not
        // a sixth item.
        fragment.updateTopListAll(pinned);
        assertTrue(waitUntil(() -> fragment.rvTop.findViewHolderForAdapterPosition(4) != null));
        // the fifth cell is the 展开 toggle: 6 cells and 收起 once expanded
        fragment.rvTop.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Once expanded, the six cells plus the collapse toggle make seven children.
        assertTrue(waitUntil(() -> fragment.rvTop.getChildCount() == 7));
        // down to 5 the toggle goes too
        fragment.updateTopList(pinned.get(5), false);
        // Five pinned items fit without a toggle, so the grid is left with exactly five children.
        assertTrue(waitUntil(() -> fragment.rvTop.getChildCount() == 5));
    }

    @Test
    public void pcLoginRowAndLoggingOutThePc() throws Exception {
        open(5);
        // The row shows asynchronously once the PC state is known; the text names the device and
        // ends with a space when no notification note follows.
        assertTrue(waitUntil(() -> fragment.llPcState.getVisibility() == View.VISIBLE));
        assertEquals("Windows 已登录 ", fragment.tvPcState.getText().toString());
        fragment.llPcState.performClick();
        Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImStandInActivity.class.getName(), logout.getComponent().getClassName());
        // The click sends the IM plugin a goLogoutPC request rather than logging the PC out
        // locally.
        assertTrue(logout.getStringExtra(ImStandInActivity.EXTRA_REQUEST).startsWith("goLogoutPC"));

        // Event 3001 carries the PC state: state 0 hides the row, and state 1 with devicestring
        // mac shows Mac, where mutmobilenoti 0 adds the notifications-off note.
        post(3001, Map.of("state", "0"));
        assertEquals(View.GONE, fragment.llPcState.getVisibility());
        post(3001, Map.of("state", "1", "devicestring", "mac", "mutmobilenoti", "0"));
        assertEquals("Mac 已登录 ,手机通知已关闭", fragment.tvPcState.getText().toString());
    }

    @Test
    public void reconnectingImShowsTheResult() throws Exception {
        open(5);
        // a push plugin that refuses the registration and no message plugin to fall back on: the row shows the error
        forgetProvider("message");
        // This provider answers every call with onFailure, whatever the action or parameters.
        CcimBridge.getInstance().register("epointpush", "provider", (CcimBridge.Provider) (context, action, params, callback) ->
                callback.onFailure(-1, "refused", null));
        fragment.llIMState.performClick();
        assertTrue(waitUntil(() -> "即时通讯连接失败，点击重试".equals(fragment.tvIMState.getText().toString())));
        assertEquals(View.VISIBLE, fragment.llIMState.getVisibility());

        // without the push plugins the message plugin's own push registers: the row goes
        CcimBridge.getInstance().register("message", "provider", new MessageProvider());
        forgetProvider("epointpush");
        forgetProvider("push");
        fragment.llIMState.performClick();
        // The reconnecting text is set right on the click, before any registration answer arrives.
        assertEquals("即时通讯重新连接中…", fragment.tvIMState.getText().toString());
        assertTrue(waitUntil(() -> fragment.llIMState.getVisibility() == View.GONE));
    }

    @Test
    public void emptyListShowsTheStatusPage() throws Exception {
        // Both list methods are kept and replaced by empty answers; finally restores them for
        // later tests.
        PlatformServer.Method types = server.methods.get("getPushMessageList");
        PlatformServer.Method chats = server.methods.get("getChatList");
        server.register("getPushMessageList", r -> JsonParser.parseString("{\"infolist\":[]}").getAsJsonObject());
        server.register("getChatList", r -> JsonParser.parseString("{\"chatlist\":[]}").getAsJsonObject());
        try {
            open(0);
            assertTrue(waitUntil(() -> fragment.flStatus.getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, fragment.llMainContent.getVisibility());
            assertTrue(texts(fragment.flStatus).contains("暂无消息"));
            // An empty list still reports a count of 0 to the host.
            assertEquals(Integer.valueOf(0), last(controller.get().counts));
        } finally {
            server.register("getPushMessageList", types);
            server.register("getChatList", chats);
        }
    }

    @Test
    public void doNotDisturbTypesAreMutedAndNotCounted() throws Exception {
        // Mutes types 1 and 2 and marks msg-0003 and msg-0004 as read.
        putState("{\"types\":{\"1\":{\"isenable\":0},\"2\":{\"isenable\":0}},\"read\":[\"msg-0003\",\"msg-0004\"]}");
        open(5);
        // 待办事项 (muted, 2 unread): badge, no icon; 通知公告 (muted, read): the do-not-disturb icon
        assertEquals(View.VISIBLE, holder(1).tvTips.getVisibility());
        assertEquals(View.GONE, holder(1).ivNodisturb.getVisibility());
        assertEquals(View.VISIBLE, holder(3).ivNodisturb.getVisibility());
        // counted: 系统消息 1 + chat 1002 2
        assertEquals(3, fragment.presenter.getUnreadCount());
        assertEquals(Integer.valueOf(3), last(controller.get().counts));
    }

    @Test
    public void expiredSessionEndsTheLoadWithAMessage() throws Exception {
        Recorder listener = new Recorder();
        List<Integer> events = listener.types;
        EventBus.getDefault().register(listener);
        try {
            // The server rejects this token; the test expects event 257 and an empty list.
            AppConfig.setConfigValue("access_token", "expired");
            open(0);
            assertTrue(waitUntil(() -> events.contains(257)));
            assertEquals(0, fragment.moduleAdapter.getItemCount());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    /** Opens the tab in the host and waits until it shows that many rows. */
    private void open(int rows) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class)
                .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, MainMessageFragment.class.getName());
        controller = Robolectric.buildActivity(Host.class, intent).setup();
        fragment = (MainMessageFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        // For zero rows only the count matters; otherwise the last row's holder must exist, so
        // holder and row can read it.
        assertTrue("rows: " + rows, waitUntil(() -> fragment.moduleAdapter.getItemCount() == rows
                && (rows == 0 || fragment.rvModule.findViewHolderForAdapterPosition(rows - 1) != null)));
        // the list is loaded twice at the start (start and resume): let the later answer settle too
        int[] rounds = {0};
        // The condition turns true on its eleventh check, so this acts only as a pause for the
        // second load, and its result is ignored.
        waitUntil(() -> ++rounds[0] > 10);
        // Checks the count again after the pause, in case the later load changed it.
        assertEquals(rows, fragment.moduleAdapter.getItemCount());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.moduleAdapter.getItemCount(); i++) {
            titles.add(MessageUtils.getTypeName(fragment.moduleAdapter.getItem(i)));
        }
        return titles;
    }

    private com.quaralia.app.adapter.MainMessageAdapter.ViewHolder holder(int position) throws Exception {
        // Waits because findViewHolderForAdapterPosition returns null for a row that is not yet
        // laid out.
        assertTrue(waitUntil(() -> fragment.rvModule.findViewHolderForAdapterPosition(position) != null));
        return (com.quaralia.app.adapter.MainMessageAdapter.ViewHolder) fragment.rvModule.findViewHolderForAdapterPosition(position);
    }

    private View row(int position) throws Exception {
        return holder(position).itemView;
    }

    /** Long-presses a row, checks the menu's length and picks an entry. */
    private void longPress(int position, int entries, int pick) throws Exception {
        row(position).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the entry count first makes a wrong menu fail here, instead of letting the test
        // pick the wrong action.
        assertEquals(entries, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(pick);
    }

    private void post(int type, Map<String, Object> data) throws Exception {
        EventBus.getDefault().post(new EventMessage(type, new HashMap<>(data)));
        waitUntil(() -> true);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects TextView texts depth-first through the whole subtree.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Integer last(List<Integer> list) {
        // Returns null when the host has reported nothing yet, so an equality assert on a count
        // fails.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static void putState(String json) throws Exception {
        JsonObject all = new JsonObject();
        // Message state is kept per login id, so the JSON goes under zhangsan inside messagestate.
        all.add("zhangsan", JsonParser.parseString(json));
        server.store.put("messagestate", all);
    }

    private static com.google.gson.JsonElement stateOf(String section) throws Exception {
        return state(server, section);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and setAccessible lets
        // a private one be written.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Uses a null receiver because the field is static.
        field.set(null, value);
    }

    /** Takes a provider a test registered out of the bridge again. */
    @SuppressWarnings("unchecked")
    private static void forgetProvider(String plugin) throws Exception {
        // The bridge keeps both a providers map and a plugins map; every key starting with the
        // plugin name is removed from each.
        for (String name : new String[] {"providers", "plugins"}) {
            Field field = CcimBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<String, Object>) field.get(CcimBridge.getInstance())).keySet().removeIf(k -> k.startsWith(plugin));
        }
    }
}
