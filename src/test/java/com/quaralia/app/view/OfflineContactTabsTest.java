/*
 * Starts from a locally synced organisation, using ContactTestSupport's sign-in and syncLocally,
 * and checks that OfflineContactFragment's two OrganizationFragment tabs fill from that local
 * copy. The server's getOuList is made to fail, so the rows cannot come from it. The test also
 * checks tab switching through the tvMyOU and tvOrg labels, and that the first nav-bar button
 * opens the search with TAG 1. The database is forgotten after each test.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.ContactTestSupport.signIn;
import static com.quaralia.app.view.ContactTestSupport.started;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.home.OrganizationFragment;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

import stubs.server.PlatformServer;

/**
 * The offline contacts page (OfflineContactFragment) once the organisation is synced: its two tabs (the whole
 * organisation, the user's unit) read the local copy only, and the nav-bar search opens the offline search (TAG 1).
 * (The sync itself, a failing sync and the tabs of event 24577 are in OfflineContactFragmentTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class OfflineContactTabsTest {
    /**
     * Shared by the class. getOuList is swapped during the test and restored in finally.
     */
    private static PlatformServer server;
    private ActivityController<FrmFragmentActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MessageSetTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedInAndSynced() throws Exception {
        signIn(server);
        // A local copy exists before the page opens, which is why it shows no sync prompt.
        ContactTestSupport.syncLocally();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ContactTestSupport.forgetDatabase();
        resetProcess();
    }

    @Test
    public void tabsShowTheLocalOrganisationAndSearchIsOffline() throws Exception {
        // offline: the server's organisation calls fail, the pages still fill from the local copy
        PlatformServer.Method units = server.methods.get("getOuList");
        // Every getOuList call fails with code 1006. Any row shown must therefore come from the
        // local tables.
        server.register("getOuList", r -> {
            throw new PlatformServer.RestException(1006, "offline");
        });
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmFragmentActivity.class)
                    .putExtra(FrmFragmentActivity.EXTRA_FRAGMENT, OfflineContactFragment.class.getName());
            controller = Robolectric.buildActivity(FrmFragmentActivity.class, intent).setup();
            OfflineContactFragment page = (OfflineContactFragment) controller.get().getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            // synced before: no sync prompt
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            OrganizationFragment org = (OrganizationFragment) page.fragments.get(0);
            OrganizationFragment myUnit = (OrganizationFragment) page.fragments.get(1);
            // Tab 0 shows the two top units. Tab 1 shows the user's unit: first its sub-units,
            // then its users.
            assertTrue(waitUntil(() -> names(org).equals(List.of("交易中心", "信息部"))));
            assertTrue(waitUntil(() -> names(myUnit).equals(List.of("开标室", "档案室", "张三", "李四"))));

            // The two labels select pager pages 1 and 0.
            page.tvMyOU.performClick();
            assertEquals(1, page.pagerContainer.getCurrentItem());
            page.tvOrg.performClick();
            assertEquals(0, page.pagerContainer.getCurrentItem());

            page.getNbViewHolder().rightButtons[0].performClick();
            // The started search carries the int extra TAG equal to 1. The default of -1 would
            // mean the extra is missing.
            assertEquals(1, started().getIntExtra("TAG", -1));
        } finally {
            server.register("getOuList", units);
        }
    }

    /**
     * A row with a "userguid" key is a person and is named by displayname; any other row is a
     * unit, named by ouname. While the adapter is null the list is empty, so waitUntil keeps
     * polling.
     */
    private static List<String> names(OrganizationFragment fragment) {
        List<String> names = new ArrayList<>();
        for (int i = 0; fragment.contactAdapter != null && i < fragment.contactAdapter.getItemCount(); i++) {
            Map<String, String> item = fragment.contactAdapter.getItem(i);
            names.add(item.containsKey("userguid") ? item.get("displayname") : item.get("ouname"));
        }
        return names;
    }
}
