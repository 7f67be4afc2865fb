/*
 * Exercises the settings screen of one message type against a PlatformServer. Results are checked
 * through zhangsan's saved message state on the server and through EventMessages caught on the
 * default EventBus. The tests cover the pin and do-not-disturb switches, ignore-all, clearing
 * history after a confirmation dialog, and a type id whose calls fail. Each test signs in and
 * registers for events before it runs, then unregisters and resets process state after.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.state;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core.event.EventMessage;
import stubs.server.PlatformServer;

/** Settings of one message type (MessageSetActivity + NoticeSettingPresenter + NoticeSettingRepository). */
@RunWith(RobolectricTestRunner.class)
public class MessageSetActivityTest {
    private static PlatformServer server;
    /**
     * JUnit 4 makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<EventMessage> events = new ArrayList<>();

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
        // Registered after signIn and unregistered before reset, so only events from this test's
        // own run are collected.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    /**
     * Unlike the history test, the controller is not kept, so teardown does not destroy these
     * activities.
     */
    private static MessageSetActivity open(String typeid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageSetActivity.class).putExtra("typeid", typeid);
        return Robolectric.buildActivity(MessageSetActivity.class, intent).setup().get();
    }

    /**
     * Returns null when there is no types section or no entry for the type id. Otherwise it
     * returns the raw JSON value, such as 1 for istop.
     */
    private static JsonElement typeSetting(String typeid, String key) {
        JsonElement types = state(server, "types");
        JsonObject type = types == null ? null : types.getAsJsonObject().getAsJsonObject(typeid);
        return type == null ? null : type.get(key);
    }

    @Test
    public void switchesShowAndChangeTheTypeSetting() throws Exception {
        // Type 2 starts pinned (istop 1) and not enabled (isenable 0). The next check expects both
        // switches on, so do-not-disturb is on when isenable is 0.
        server.store.put("messagestate", JsonParser.parseString(
                "{\"zhangsan\": {\"types\": {\"2\": {\"istop\": 1, \"isenable\": 0}}}}"));
        MessageSetActivity activity = open("2");
        View loading = activity.findViewById(R.id.frm_ui_loading);
        // The switches are read only once the loading view is gone, so the stored values have been
        // applied by then.
        assertTrue("pinned, do not disturb", waitUntil(() -> loading.getVisibility() == View.GONE
                && activity.tbTop.isChecked() && activity.tbNoDisturb.isChecked()));

        activity.tbNoDisturb.performClick();
        // Turning do-not-disturb off stores isenable 1. String.valueOf turns the JSON number into
        // "1", and a missing value into "null", which keeps the poll false.
        assertTrue(waitUntil(() -> "1".equals(String.valueOf(typeSetting("2", "isenable")))));
        activity.tbTop.performClick();
        // Unpinning stores istop 0.
        assertTrue(waitUntil(() -> "0".equals(String.valueOf(typeSetting("2", "istop")))));
    }

    @Test
    public void ignoreAllReadsTheTypeAndCloses() throws Exception {
        MessageSetActivity activity = open("2");
        activity.rlIngnoreAll.performClick();
        assertTrue(waitUntil(activity::isFinishing));
        // Ignore-all finishes with result code 2, while clearing history finishes with RESULT_OK.
        assertEquals(2, shadowOf(activity).getResultCode());
        String read = String.valueOf(state(server, "read"));
        // The check runs on the JSON text of the read section, and that text is the failure
        // message, so a failure shows the stored state.
        assertTrue(read, read.contains("msg-0003") && read.contains("msg-0004"));
        assertEquals(activity.getString(R.string.msg_ingnore_all_success), ShadowToast.getTextOfLatestToast());
        // The event must carry an init value of "1" in its data; the type alone is not enough.
        assertTrue(events.stream().anyMatch(e -> e.type == 16640 && e.data != null && "1".equals(e.data.get("init"))));
    }

    @Test
    public void clearHistoryAsksFirstThenDeletes() throws Exception {
        MessageSetActivity activity = open("2");
        activity.findViewById(R.id.rl_message_clear).performClick();
        // Clearing first shows a dialog; nothing is deleted until its positive button is clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String deleted = String.valueOf(state(server, "deleted"));
        assertTrue(deleted, deleted.contains("msg-0003") && deleted.contains("msg-0004"));
    }

    @Test
    public void failedChangeShowsErrorAndStoredState() throws Exception {
        MessageSetActivity activity = open("99");
        // For type "99" both the load and the refresh fail, and each shows one toast.
        assertTrue("load and refresh failed", waitUntil(() -> ShadowToast.shownToastCount() == 2));
        activity.tbTop.performClick();
        // The switch flips at once, before the server answers.
        assertTrue(activity.tbTop.isChecked());
        // After the change fails, the switch returns to the stored unchecked state and a third
        // toast shows the error, while the screen stays open.
        assertTrue("back to the stored state", waitUntil(() -> !activity.tbTop.isChecked()));
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }
}
