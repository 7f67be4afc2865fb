package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaralia.ccim.ui.ImStandInActivity;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadows.ShadowToast;

import app.update.ProviderConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * Chat groups and rooms of the offline contacts (OfflineChatGroupFragment + GroupRoomPresenter +
 * GroupRoomRepository) from the stand-in server's getGroupList (zhangsan: groups 城南供水项目组, 交易中心工作群; room
 * 开标讨论组): a child opens its chat in the IM stand-in "ccim"; the IM events add, rename and remove entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OfflineChatGroupFragmentTest {
    /**
     * The server is shared by all tests, so any method a test replaces is put back in a finally
     * block.
     */
    private static PlatformServer server;
    /**
     * Null until a test opens the page. tearDown only destroys the activity when one was built.
     */
    private ActivityController<FrmFragmentActivity> controller;
    private OfflineChatGroupFragment fragment;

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
        // After the common sign-in the session user is replaced by a minimal zhangsan with
        // sequenceid 1001 and marked logged in. The provider config is then saved.
        signIn(server);
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}");
        UserSession.getInstance().setLoggedIn(true);
        ProviderConfig.getInstance().save();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetProcess();
    }

    @Test
    public void groupsAndRoomsOpenTheirChats() throws Exception {
        open();
        // Group 0 lists groups by "groupname" and group 1 lists rooms by "roomname", in server
        // order.
        assertEquals(List.of("城南供水项目组", "交易中心工作群"), names(0, "groupname"));
        assertEquals(List.of("开标讨论组"), names(1, "roomname"));

        fragment.elv.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header and position 1 is its first child.
        // The click therefore opens the first group, group-0001.
        fragment.elv.performItemClick(null, 1, 0);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImStandInActivity.class.getName(), chat.getComponent().getClassName());
        String request = chat.getStringExtra(ImStandInActivity.EXTRA_REQUEST);
        assertTrue(request, request.contains("goChatting") && request.contains("sequenceid=group-0001")
                && request.contains("usertype=2"));

        // a room opens as user type "2" under ccim
        fragment.onChildClick(fragment.elv, null, 1, 0, 0);
        // onChildClick is called directly with group 1 and child 0, so the room does not have to
        // be expanded. The started intent should carry room-0001.
        request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(ImStandInActivity.EXTRA_REQUEST);
        assertTrue(request, request.contains("sequenceid=room-0001") && request.contains("usertype=2"));
    }

    @Test
    public void imEventsAddRenameAndRemove() throws Exception {
        open();
        // Event 8196 with type "2" appends a group at the end. The info map is a mutable HashMap
        // copy, because Map.of gives an immutable map.
        post(8196, Map.of("info", new HashMap<>(Map.of("type", "2", "groupid", "group-0009", "groupname", "新建项目群"))));
        assertEquals(List.of("城南供水项目组", "交易中心工作群", "新建项目群"), names(0, "groupname"));
        // Event 8197 with an existing roomid renames that room in place rather than adding a
        // second entry.
        post(8197, Map.of("info", new HashMap<>(Map.of("type", "3", "roomid", "room-0001", "roomname", "开标复核组"))));
        assertEquals(List.of("开标复核组"), names(1, "roomname"));
        // Event 8194 removes group-0002, the second group, so the new group moves up to index 1.
        post(8194, Map.of("id", "group-0002", "type", "1"));
        assertEquals(List.of("城南供水项目组", "新建项目群"), names(0, "groupname"));
        post(8195, Map.of("id", "room-0001"));
        // Event 8195 removes the only room, which leaves group 1 empty.
        assertEquals(List.of(), names(1, "roomname"));
        // a refresh (event 3002) reads the server's lists again
        post(3002, Map.of());
        // The local add, rename and removal are gone after the refresh, because the server still
        // holds its original two groups.
        assertTrue(waitUntil(() -> names(0, "groupname").equals(List.of("城南供水项目组", "交易中心工作群"))));
    }

    @Test
    public void failedLoadTellsTheUser() throws Exception {
        PlatformServer.Method groups = server.methods.get("getGroupList");
        // Every getGroupList call now fails with status 500. The original handler saved above is
        // restored in finally.
        server.register("getGroupList", r -> {
            throw new PlatformServer.RestException(500, "");
        });
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class)
                    .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, OfflineChatGroupFragment.class.getName());
            controller = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
            // The page is not expected to show a list, only the failure toast, so the test polls
            // for that text.
            assertTrue(waitUntil(() -> "获取群组失败".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            server.register("getGroupList", groups);
        }
    }

    /**
     * Opens the page and waits for the load to finish: two groups in group 0 and one room in group
     * 1. Tests that change entries rely on this baseline.
     */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class)
                .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, OfflineChatGroupFragment.class.getName());
        controller = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
        fragment = (OfflineChatGroupFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        assertTrue(waitUntil(() -> fragment.adapter != null && fragment.adapter.getGroupCount() == 2
                && fragment.adapter.getChildrenCount(1) == 1));
    }

    /**
     * Collects one key from each child of the given adapter group, in adapter order.
     */
    private List<String> names(int group, String key) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getChildrenCount(group); i++) {
            names.add(fragment.adapter.getChild(group, i).get(key));
        }
        return names;
    }

    /**
     * The data is copied into a HashMap before posting. The wait's result is ignored; it only
     * serves as a settling step before the caller asserts.
     */
    private static void post(int type, Map<String, Object> data) throws Exception {
        EventBus.getDefault().post(new EventMessage(type, new HashMap<>(data)));
        waitUntil(() -> true);
    }
}
