/*
 * Opens the message history screen for type "1", named "待办事项", with one of its messages already
 * marked read on the server. It checks the unread and all pages, the switch to the all page and
 * the tab text colours, and that the nav bar's first right button opens the settings for the same
 * type. The server is started once for the class. Each test signs in first, and teardown destroys
 * the activity before resetting process state.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.workplatform.dzjy.ytggzy.R;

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

import app.home.MessageTypeFragment;
import stubs.server.PlatformServer;

/** Message history of one type, an unread page and an all page, settings button to the type's settings. */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoryActivityTest {
    private static PlatformServer server;
    /**
     * The controller is kept so tearDown can drive the activity through pause, stop and destroy.
     * It is null when a test built no activity, which the null check allows for.
     */
    private ActivityController<MessageHistoryActivity> controller;

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        signIn(server);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetProcess();
    }

    @Test
    public void unreadAndAllPagesOfOneType() throws Exception {
        // The stored shape is messagestate, then zhangsan, then a read array with msg-0002.
        // Writing it after signIn replaces the empty state that signIn stored.
        JsonObject user = new JsonObject();
        JsonArray read = new JsonArray();
        read.add("msg-0002");
        user.add("read", read);
        JsonObject state = new JsonObject();
        state.add("zhangsan", user);
        server.store.put("messagestate", state);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageHistoryActivity.class)
                .putExtra("typeid", "1").putExtra("typename", "待办事项");
        controller = Robolectric.buildActivity(MessageHistoryActivity.class, intent).setup();
        MessageHistoryActivity activity = controller.get();
        MessageTypeFragment unread = (MessageTypeFragment) activity.fragments.get(0);
        MessageTypeFragment all = (MessageTypeFragment) activity.fragments.get(1);
        // The two pages load separately, so the test waits for both. Type 1 has two messages, and
        // with msg-0002 read the unread page keeps one.
        assertTrue(waitUntil(() -> unread.items.size() == 1 && all.items.size() == 2));
        assertEquals("msg-0001", unread.items.get(0).get("msgguid"));
        assertEquals("待办事项", activity.pageControl.getNavBar().getViewHolder().tvTitle.getText().toString());

        activity.tvAllMessage.performClick();
        // The main looper is idled so the work queued by the click runs before the page and
        // colours are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the all page and index 0 is the unread page.
        assertEquals(1, activity.pagerContainer.getCurrentItem());
        // The chosen tab turns text_blue and the other turns text_grey.
        assertEquals(ContextCompat.getColor(activity, R.color.text_blue), activity.tvAllMessage.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.text_grey), activity.tvUnreadMsg.getCurrentTextColor());

        activity.pageControl.getNavBar().getViewHolder().rightButtons[0].performClick();
        // The intent is read straight away, with no wait, so the button starts the settings screen
        // within the click.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageSetActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("1", settings.getStringExtra("typeid"));
    }
}
