/*
 * Checks the group list page and the device page in Robolectric against a shared PlatformServer.
 * Before each test the user is signed in, a session with a sequence id is saved and marked logged
 * in, and ProviderConfig is saved. After each test, any activity the test built is paused, stopped
 * and destroyed before the process is reset. Group rows are read by building each child view of
 * the ChatGroupAdapter. The chat and create actions are checked through the request string carried
 * by the next started activity's intent.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.ccim.ui.ImStandInActivity;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import java.util.ArrayList;
import java.util.List;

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

import app.update.ProviderConfig;
import core.util.common.UserSession;
import platform.frame.app.adapter.ChatGroupAdapter;
import stubs.server.PlatformServer;

/**
 * "my groups" (ChatGroupActivity with GroupFragment as its page): the user's groups and rooms, the public groups
 * on the second tab, a child opening its chat and "create group" in the IM stand-in; and the user's devices page
 * (ChatDeviceFragment).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ChatGroupActivityTest {
    private static PlatformServer server;
    /**
     * Each test sets this to the controller it built so tearDown can wind that page down; it stays
     * null if no page was built.
     */
    private ActivityController<?> controller;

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
    public void myAndPublicGroupsOpenTheirChats() throws Exception {
        ActivityController<ChatGroupActivity> c = Robolectric.buildActivity(ChatGroupActivity.class).setup();
        controller = c;
        ChatGroupActivity.Page page = c.get().page;
        // The groups load asynchronously, and the adapter is installed only once they arrive.
        assertTrue(waitUntil(() -> page.elv.getExpandableListAdapter() != null));
        assertEquals(List.of("城南供水项目组", "交易中心工作群", "开标讨论组"), names(page));

        page.tvPublic.performClick();
        // The public tab sets tab to 1 and installs a new adapter; waiting on both conditions
        // avoids reading the previous list.
        assertTrue(waitUntil(() -> page.tab == 1 && page.elv.getExpandableListAdapter() != null));
        assertEquals(List.of("交易中心工作群", "信息部技术交流"), names(page));
        // Child 1 of section 0 on the public tab; its chat request must name the group-0003
        // sequence id.
        page.onChildClick(page.elv, null, 0, 1, 0);
        // getNextStartedActivity removes the intent it returns, so the create check below sees
        // only the intent that its own click started.
        String request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(ImStandInActivity.EXTRA_REQUEST);
        assertTrue(request, request.contains("goChatting") && request.contains("sequenceid=group-0003"));

        assertEquals(View.VISIBLE, page.llCreate.getVisibility());
        page.llCreate.performClick();
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(create.getStringExtra(ImStandInActivity.EXTRA_REQUEST).startsWith("goCreateGroup"));

        // Read with no wait, so switching back to the first tab must show the user's groups again
        // at once.
        page.tvMy.performClick();
        assertEquals(List.of("城南供水项目组", "交易中心工作群", "开标讨论组"), names(page));
    }

    @Test
    public void devicesPageShowsThisDeviceAndThePcSession() throws Exception {
        // FrmFragmentActivity hosts the fragment named in EXTRA_FRAGMENT and places it in
        // android.R.id.content, where it is looked up below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class)
                .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, ChatDeviceFragment.class.getName());
        ActivityController<FrmFragmentActivity> c = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
        controller = c;
        ChatDeviceFragment fragment = (ChatDeviceFragment) c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        ListView list = fragment.findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.frm_lv_chat_device);
        // Two rows: this device, identified by the build model, and the desktop session.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().contains(android.os.Build.MODEL));
        assertEquals("Windows 已登录", list.getAdapter().getItem(1)); // the IM's desktop session

        // go must start the fragment's own Host activity.
        ChatDeviceFragment.go(fragment.pageControl);
        Intent host = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatDeviceFragment.Host.class.getName(), host.getComponent().getClassName());
    }

    /** The children of every section of the list shown, by name. */
    private static List<String> names(ChatGroupActivity.Page page) {
        // Each child view is built with no convertView, so every row is a fresh view whose text1
        // holds the name.
        ChatGroupAdapter adapter = (ChatGroupAdapter) page.elv.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int i = 0; i < adapter.getChildrenCount(g); i++) {
                View row = adapter.getChildView(g, i, false, null, page.elv);
                names.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
            }
        }
        return names;
    }
}
