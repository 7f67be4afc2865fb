package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.quaralia.app.home.OrganizationFragment;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.plugins.RxJavaPlugins;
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
import org.robolectric.shadows.ShadowToast;

import app.contact.db.ContactDatabase;
import app.update.ProviderConfig;
import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import lib.frame.contact.provider.ContactProvider;
import stubs.server.PlatformServer;

/**
 * The offline contacts page (OfflineContactFragment) against the stand-in server: the sync asked for while
 * nothing is synced (contact.provider.serverOperation synOrganization into the local database, event 16641, the
 * organisation tab refilled), a sync that fails, and the group and device tabs the chat type adds on event 24577.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OfflineContactFragmentTest {
    /**
     * Shared by every test. Tests that swap synOrganization restore it in finally.
     */
    private static PlatformServer server;
    private ActivityController<FrmFragmentActivity> controller;
    private OfflineContactFragment fragment;
    /**
     * Filled by on() while this test instance is registered on the default EventBus.
     */
    private final List<Integer> events = new ArrayList<>();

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
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\","
                + "\"displayname\":\"张三\",\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\"}");
        UserSession.getInstance().setLoggedIn(true);
        ProviderConfig.getInstance().save();
        // Registration is undone first thing in tearDown. Without that, this instance would keep
        // collecting events after its test ends.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void on(EventMessage message) {
        events.add(message.type);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Closing the database and nulling its instance field means no synced rows carry into the
        // next test.
        ContactDatabase.getInstance().close();
        ContactDatabase.instance = null;
        resetProcess();
    }

    @Test
    public void firstOpenSyncsTheOrganisationIntoTheLocalCopy() throws Exception {
        open();
        // No sync time is stored yet, so opening the page shows the sync prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(() -> events.contains(16641)));
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.getString("key_lastSynTime").length() > 0);
        assertEquals(5, ContactProvider.query("SELECT * FROM Frame_User").size());
        assertEquals(5, ContactProvider.query("SELECT * FROM Frame_OU").size());
        assertEquals(1, ContactProvider.query("SELECT * FROM Frame_SecondOU").size());
        // the organisation tab reloads from the local copy: the two top units
        OrganizationFragment org = (OrganizationFragment) fragment.fragments.get(0);
        assertTrue(waitUntil(() -> org.contactAdapter != null && org.contactAdapter.getItemCount() == 2));
        assertEquals("交易中心", org.contactAdapter.getItem(0).get("ouname"));
        assertEquals("信息部", org.contactAdapter.getItem(1).get("ouname"));
    }

    @Test
    public void syncThatFailsShowsTheServerMessageAndKeepsNothing() throws Exception {
        PlatformServer.Method sync = server.methods.get("synOrganization");
        server.register("synOrganization", r -> {
            throw new PlatformServer.RestException(1007, "组织架构正在维护");
        });
        try {
            open();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(waitUntil(() -> "组织架构正在维护".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(!events.contains(16641));
            // A missing key counts as empty, so the check passes whether the failure left null or
            // "".
            assertEquals("", AppConfig.getString("key_lastSynTime") == null ? "" : AppConfig.getString("key_lastSynTime"));
            assertEquals(0, ContactProvider.query("SELECT * FROM Frame_User").size());
            // the sync button of the nav bar tries again, now with the server answering
            server.register("synOrganization", sync);
            // The retry goes through the nav bar's right-button handler, which calls the restored
            // handler, so the sync should now succeed.
            fragment.onNbRight(null, 1);
            assertTrue(waitUntil(() -> events.contains(16641)));
        } finally {
            server.register("synOrganization", sync);
        }
    }

    @Test
    public void syncAnsweredAfterThePageClosedIsOnlySaved() throws Exception {
        PlatformServer.Method sync = server.methods.get("synOrganization");
        CountDownLatch closed = new CountDownLatch(1);
        // The server holds the answer until the latch opens, which happens only after the page has
        // been destroyed. It then answers as the original handler would.
        server.register("synOrganization", r -> {
            closed.await();
            return sync.call(r);
        });
        // what the answer's callback throws on the main thread ends here instead of in the app's crash handler
        List<Throwable> crashes = new ArrayList<>();
        // Any error routed to RxJava's global handler is collected here. The test expects the list
        // to stay empty.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            open();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> true);
            // The page is closed while the sync request is still waiting. Nulling controller stops
            // tearDown from destroying it a second time.
            controller.pause().stop().destroy();
            controller = null;
            closed.countDown();
            // The late answer is still stored, with the sync time and five users, even though no
            // page is left to show it.
            assertTrue(waitUntil(() -> !TextUtils.isEmpty(AppConfig.getString("key_lastSynTime"))));
            waitUntil(() -> true);
            assertEquals(5, ContactProvider.query("SELECT * FROM Frame_User").size());
            assertEquals(List.of(), crashes);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
            closed.countDown();
            server.register("synOrganization", sync);
        }
    }

    @Test
    public void refusingTheFirstSyncClosesThePage() throws Exception {
        open();
        // Declining the first-sync prompt finishes the host activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitUntil(() -> controller.get().isFinishing()));
    }

    @Test
    public void chatTypeAddsGroupAndDeviceTabs() throws Exception {
        // A stored sync time means the page treats the organisation as synced and shows no prompt.
        AppConfig.setConfigValue("key_lastSynTime", "2026-12-15 09:00:00");
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, fragment.pagerAdapter.getCount());
        assertEquals("ccim", ProviderConfig.getInstance().getChatType());
        // Event 24577 grows the pager from 2 to 4 tabs. Tab 2 is the chat groups, tab 3 is the
        // devices, and both of their labels become visible.
        EventBus.getDefault().post(new EventMessage(24577));
        waitUntil(() -> true);
        assertEquals(4, fragment.pagerAdapter.getCount());
        assertTrue(fragment.fragments.get(2) instanceof OfflineChatGroupFragment);
        assertTrue(fragment.fragments.get(3) instanceof ChatDeviceFragment);
        assertEquals(View.VISIBLE, fragment.tvGroup.getVisibility());
        assertEquals(View.VISIBLE, fragment.tvDevice.getVisibility());
        // Tapping the group label moves the pager to page 2.
        fragment.tvGroup.performClick();
        assertEquals(2, fragment.pagerContainer.getCurrentItem());
    }

    /**
     * Hosts OfflineContactFragment by class name in FrmFragmentActivity and looks it up in the
     * content container. The final wait is a settling step before the caller checks for the
     * prompt.
     */
    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class)
                .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, OfflineContactFragment.class.getName());
        controller = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
        fragment = (OfflineContactFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        waitUntil(() -> true);
    }
}
