/*
 * Checks the contacts tab under Robolectric on a tall screen. signedIn stores a server user and
 * the server's tab list in the config. The test launches MainActivity, clicks the third tab and
 * finds the MainContactFragment the pager shows. It waits for the recent-contacts list to hold two
 * entries from the server, then clicks the organisation entry and looks for a ContactActivity
 * start. The controller is kept in a field so tearDown can pause, stop and destroy the activity
 * before resetProcess clears shared state.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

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

import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * The join of the contacts tab: the server's tab list names /fragment/maincontact, the main shell (MainActivity)
 * makes it a page through the route, and the page loads zhangsan's recent contacts and opens the organisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MainActivityContactTabTest {
    private static PlatformServer server;
    /**
     * Set only by the test, so tearDown skips the lifecycle calls when the test failed before
     * launch.
     */
    private ActivityController<MainActivity> controller;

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
        MessageSetTestSupport.signIn(server);
        String user = "{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\",\"displayname\":\"张三\","
                + "\"sequenceid\":\"1001\",\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\"}";
        // The server's getUserInfo returns the same user that is saved locally, so the session and
        // the server agree.
        server.register("getUserInfo", r -> JsonParser.parseString(user));
        UserSession.getInstance().saveUserInfo(user);
        AppConfig.setConfigValue("login_id", "zhangsan");
        // The main shell builds its tabs from the stored tabList, so the server's tab list is
        // copied in before launch.
        AppConfig.setConfigValue("tabList", server.store.get("tabs").toString());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetProcess();
    }

    @Test
    public void contactTabIsThePageOfItsRoute() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity activity = controller.get();
        // Tab index 2; the pager's current item must follow the click.
        activity.llTabParent.getChildAt(2).performClick();
        assertEquals(2, activity.pagerContainer.getCurrentItem());
        MainContactFragment page = null;
        // Scans every fragment the manager holds, since the pager keeps several; the last
        // MainContactFragment found is used.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainContactFragment) {
                page = (MainContactFragment) f;
            }
        }
        assertNotNull(page);
        // An effectively final copy for the lambda below, since page is reassigned in the loop.
        MainContactFragment contacts = page;
        // The adapter is made and filled after the network reply, so the wait polls until it
        // exists and holds two items.
        assertTrue(waitUntil(() -> contacts.recentUserAdapter != null && contacts.recentUserAdapter.getItemCount() == 2));

        contacts.onViewClicked(contacts.getView().findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.cl_contact_org));
        Intent org = null;
        // Drains every started activity, because others may have been started too, and keeps only
        // a ContactActivity intent.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && ContactActivity.class.getName().equals(next.getComponent().getClassName())) {
                org = next;
            }
        }
        assertNotNull(org);
        // The organisation entry must pass type 0; the -1 default makes a missing extra fail.
        assertEquals(0, org.getIntExtra("type", -1));
    }
}
