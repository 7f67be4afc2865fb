package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.state;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.update.PrefKeys;
import core.config.AppConfig;
import platform.frame.core.storage.ConfigKeys;
import stubs.server.PlatformServer;

/** Notification settings (NotificationSettingActivity + ConversationSwitchPresenter + MessageTypeAdapter). */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {
    /**
     * One server serves the whole class. It starts once before the first test and stops after the
     * last.
     */
    private static PlatformServer server;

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
        resetProcess();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out yet.
     * Callers therefore wait for the rows before calling this.
     */
    private static SwitchButton typeSwitch(NotificationSettingActivity activity, int position) {
        RecyclerView.ViewHolder holder = activity.rvMsgType.findViewHolderForAdapterPosition(position);
        return holder.itemView.findViewById(R.id.tb_msg_nodisturb);
    }

    @Test
    public void codesAndPerTypeSwitches() throws Exception {
        // type 1 is set to do not disturb
        server.store.put("messagestate", JsonParser.parseString("{\"zhangsan\": {\"types\": {\"1\": {\"isenable\": 0}}}}"));
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertTrue(activity.tbOpen.isChecked() && activity.tbVoice.isChecked() && activity.tbVibrate.isChecked());
        // The third row appearing means the type list came back from the server with at least
        // three types. Rows 0 and 1 are bound by then.
        assertTrue(waitUntil(() -> activity.rvMsgType.findViewHolderForAdapterPosition(2) != null));
        assertEquals(View.VISIBLE, activity.llMsgType.getVisibility());
        assertEquals("以下类型的消息免打扰", ((TextView) activity.llMsgType.getChildAt(0)).getText().toString());
        // Row 0 is type 1, which the seed sets to isenable 0, so its switch starts checked.
        assertTrue("type 1 does not disturb", typeSwitch(activity, 0).isChecked());
        assertFalse(typeSwitch(activity, 1).isChecked());

        // Checking row 1 (type 2) should send isenable 0 for type 2 to the server. The next line
        // polls the stored state until it shows that.
        typeSwitch(activity, 1).performClick();
        assertTrue(waitUntil(() -> String.valueOf(state(server, "types")).contains("\"2\":{\"isenable\":0}")));

        activity.tbVoice.performClick();
        // The expected values trace the sequence: voice off gives "2", everything off gives "-1"
        // and hides the type list, and turning on again gives "3".
        assertEquals("2", AppConfig.getString(ConfigKeys.getNotificationKey()));
        activity.tbOpen.performClick();
        assertEquals("-1", AppConfig.getString(ConfigKeys.getNotificationKey()));
        assertEquals(View.GONE, activity.llMsgType.getVisibility());
        activity.tbOpen.performClick();
        assertEquals("3", AppConfig.getString(ConfigKeys.getNotificationKey()));

        activity.switchClassic.performClick();
        // The stored value follows the switch's new state: "0" when checked and "1" when not. The
        // assertion therefore holds whichever way the switch started.
        assertEquals(activity.switchClassic.isChecked() ? "0" : "1", AppConfig.getString(PrefKeys.MESSAGE_SHOW_KEY));
    }

    @Test
    public void offShowsNoTypeList() throws Exception {
        // Notifications are off before the page opens, so it should never load the type list.
        AppConfig.setConfigValue(ConfigKeys.getNotificationKey(), "-1");
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        assertFalse(activity.tbOpen.isChecked());
        // The condition never holds, so the wait runs to its end. Any load that would wrongly
        // start gets time to finish before the null check.
        waitUntil(() -> false);
        assertNull(activity.msgTypeAdapter);
        assertTrue(activity.llMsgType.getVisibility() != View.VISIBLE);
    }
}
