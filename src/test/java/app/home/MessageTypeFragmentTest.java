/*
 * Drives MessageTypeFragment inside a FrmFragmentActivity against a local PlatformServer. Each
 * test may first rewrite the server's store, then opens the list with typeid and typename
 * arguments (and sometimes type), and waits for the asynchronous load. It then clicks rows or
 * title-bar buttons and checks started intents, toasts, dialogs and what the server recorded. One
 * server is shared by the whole class, signIn runs before every test and resetProcess after it,
 * and the controller field lets tearDown take down the activity that open built.
 */
package app.home;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.TOKEN;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.state;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.project.view.BIDEJSActivity;
import com.quaralia.app.view.ChangePwdActivity;
import com.quaralia.app.view.MessageSetActivity;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** The list of one message type (MessageTypeFragment + MessageListPresenter2 + MessageSetRepository). */
@RunWith(RobolectricTestRunner.class)
public class MessageTypeFragmentTest {
    private static PlatformServer server;
    /**
     * Set by open; it stays null in a test that never opens the list, which is why tearDown checks
     * it first.
     */
    private ActivityController<FrmFragmentActivity> controller;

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
            // setup left the activity resumed, so it is taken down in lifecycle order before
            // resetProcess clears process state.
            controller.pause().stop().destroy();
        }
        resetProcess();
    }

    /** Opens the list as the message tab does (FrmFragmentActivity.go), with extra arguments. */
    private MessageTypeFragment open(Bundle args) {
        Application app = RuntimeEnvironment.getApplication();
        // go only asks the application to start the activity; under Robolectric nothing launches,
        // so the recorded intent is taken and built into a real activity whose setup creates,
        // starts and resumes it.
        FrmFragmentActivity.go(app, MessageTypeFragment.class, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
        FrmFragmentActivity activity = controller.get();
        // Looks the fragment up in the activity's content container; if FrmFragmentActivity placed
        // it elsewhere this returns null.
        return (MessageTypeFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * typeid is also what the settings button must pass on to MessageSetActivity, as
     * listOpensItemsAndMarksRead checks.
     */
    private static Bundle args(String typeid, String typename) {
        Bundle args = new Bundle();
        args.putString("typeid", typeid);
        args.putString("typename", typename);
        return args;
    }

    private static View row(MessageTypeFragment fragment, int position) {
        RecyclerView list = fragment.findViewById(R.id.frm_rv_message_type);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // wait for a non-zero list height first; otherwise this line throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listOpensItemsAndMarksRead() throws Exception {
        // an item opens its "androidenter" activity only when it also has a url
        JsonObject seed = server.store.get("messages").getAsJsonObject();
        // Edits the seeded message list in place and writes it back with put, so that only
        // msg-0005 gains a url under the server's files path.
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            if ("msg-0005".equals(m.getAsJsonObject().get("msgguid").getAsString())) {
                m.getAsJsonObject().addProperty("url", server.base() + "/files/pwd.html");
            }
        }
        server.store.put("messages", seed);
        MessageTypeFragment fragment = open(args("3", "系统消息"));
        // Waits both for the single item of type 3 and for a laid-out list, because row() needs
        // view holders to exist.
        assertTrue(waitUntil(() -> fragment.items.size() == 1 && fragment.findViewById(R.id.frm_rv_message_type)
                .getHeight() > 0));
        assertEquals("系统消息", fragment.getNbViewHolder().tvTitle.getText().toString());

        // Without the url set above, this click would not start the item's activity.
        row(fragment, 0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), opened.getComponent().getClassName());

        row(fragment, 0).performLongClick();
        // Item 1 of the long-press dialog marks the message read; the server then lists msg-0005
        // under "read" and the fragment reloads it with status "1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue("read on the server", waitUntil(() -> String.valueOf(state(server, "read")).contains("msg-0005")));
        // Polls the fragment's own copy of the item, so this passes only once the list has been
        // fetched again.
        assertTrue("reloaded", waitUntil(() -> "1".equals(fragment.items.get(0).get("status"))));

        // The first right button of the title bar opens the settings of this message type,
        // carrying typeid "3" from the arguments.
        fragment.getNbViewHolder().rightButtons[0].performClick();
        Intent settings = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MessageSetActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("3", settings.getStringExtra("typeid"));
    }

    /** lisi's bidding message opens the bid-app web activity on the bidding page its params name. */
    @Test
    public void bidMessageOpensTheBiddingPage() throws Exception {
        // Maps the signed-in TOKEN to another user, so the same session now sees that user's three
        // items of type 1.
        server.store.put("tokens", JsonParser.parseString("{\"" + TOKEN + "\": \"lisi\"}"));
        MessageTypeFragment fragment = open(args("1", "待办事项"));
        assertTrue(waitUntil(() -> fragment.items.size() == 3 && fragment.findViewById(R.id.frm_rv_message_type).getHeight() > 0));
        row(fragment, 0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BIDEJSActivity.class.getName(), opened.getComponent().getClassName());
        // The expected pageUrl extra is the server's bidding page with the item's biaodiguid as
        // query parameter.
        assertEquals(server.base() + "/files/bid_jj.html?biaodiguid=bd-0001", opened.getStringExtra("pageUrl"));
    }

    @Test
    public void itemWithoutUrlToastsAndDeleteRemovesIt() throws Exception {
        MessageTypeFragment fragment = open(args("1", "待办事项"));
        // For the default user type 1 holds two items; the second, msg-0002, has no url.
        assertTrue(waitUntil(() -> fragment.items.size() == 2));
        assertEquals("msg-0002", fragment.items.get(1).get("msgguid"));

        row(fragment, 1).performClick();
        // A click on an item without url starts nothing and shows this toast instead.
        assertEquals("抱歉，该待办请至PC端处理！", ShadowToast.getTextOfLatestToast());

        row(fragment, 1).performLongClick();
        // Item 0 of the long-press dialog deletes: the list shrinks from two to one and the server
        // lists msg-0002 under "deleted".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitUntil(() -> fragment.items.size() == 1));
        assertTrue(String.valueOf(state(server, "deleted")).contains("msg-0002"));
    }

    @Test
    public void emptyUnreadListShowsNote() throws Exception {
        // Marks the only type-3 message as read for the default user, so with type 1 added to the
        // arguments the list comes back empty.
        server.store.put("messagestate", JsonParser.parseString("{\"zhangsan\": {\"read\": [\"msg-0005\"]}}"));
        Bundle args = args("3", "系统消息");
        args.putInt("type", 1);
        MessageTypeFragment fragment = open(args);
        View empty = fragment.findViewById(R.id.frm_tv_message_type_empty);
        assertTrue(waitUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(0, fragment.items.size());
        // In this mode the title bar's root view is gone as well.
        assertEquals(View.GONE, fragment.getNbViewHolder().rootView.getVisibility());
    }

    @Test
    public void serverDownShowsErrorNotEmptyNote() throws Exception {
        // Points the session at a free port with nothing listening, so the load fails; a toast
        // must appear while the empty note stays GONE, keeping a failure apart from an empty
        // result.
        UserSession.getInstance().setPlatformUrl("http://127.0.0.1:" + freePort() + "/rest/");
        MessageTypeFragment fragment = open(args("1", "待办事项"));
        // Any toast counts here; its text is not checked.
        assertTrue(waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(0, fragment.items.size());
        assertEquals(View.GONE, fragment.findViewById(R.id.frm_tv_message_type_empty).getVisibility());
    }
}
