/*
 * Starts the main screen through PortalTestSupport on a narrow, tall screen configuration and
 * inspects the portal tab's MainModuleFragment once its presenter has loaded from a local
 * PlatformServer. Every test begins with an empty cardorders entry, edits tabList, cardorders or
 * portals as its case needs, and waits on view state because loading is asynchronous. tearDown
 * deletes portals.json from the store directory, then resets the process.
 */
package app.message.presenter;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.PortalTestSupport.PORTAL_TAB;
import static com.quaralia.app.view.PortalTestSupport.portalTab;
import static com.quaralia.app.view.PortalTestSupport.signIn;
import static com.quaralia.app.view.PortalTestSupport.start;
import static com.quaralia.app.view.PortalTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.view.PortalTestSupport;
import com.quaralia.app.widget.card.gridcard.GridCardView;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;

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
import stubs.server.PlatformServer;

/**
 * The rules of the portal tab (PortalPresenter with MainModuleFragment on the main screen) against the stand-in
 * server: no portal, a portal without cards, every card hidden, applications refreshed on return (the last grid
 * page holds the rest, a card without applications stays plain).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PortalPresenterTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PortalTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedIn() throws Exception {
        signIn(server);
        // An empty cardorders object means no user has a saved card order, so portals show their
        // cards unless a test writes an order.
        server.store.put("cardorders", new JsonObject());
    }

    @After
    public void tearDown() throws Exception {
        new File(server.store.storeDir, "portals.json").delete();
        resetProcess();
    }

    @Test
    public void aTabWithoutPortalsShowsTheNoDataPage() throws Exception {
        // Replaces tab-portal with tab-none in the configured tab list; with no portal for that
        // tab the no-data layout shows with status 3, the content view is gone and no child portal
        // is found.
        AppConfig.setConfigValue("tabList", PORTAL_TAB.replace("tab-portal", "tab-none"));
        MainModuleFragment tab = portalTab(start());
        assertTrue(waitUntil(() -> tab.noDataStatusLayout != null && tab.noDataStatusLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, tab.pageControl.getContentView().getVisibility());
        Fragment status = tab.getChildFragmentManager().findFragmentById(R.id.fl_tab_no_data_status);
        assertEquals(3, status.getArguments().getInt("status"));
        assertNull(tab.presenter.findChildPortal());
    }

    @Test
    public void aPortalWithoutCardsShowsTheEmptyPageAndEveryCardHiddenKeepsTheEditButton() throws Exception {
        MainModuleFragment tab = portalTab(start());
        // Five cards on the first portal mark the first load as done before the portal is
        // switched.
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        // 招标代理 has no cards and none to arrange: the empty page, no edit button
        tab.presenter.setPortalGuid("portal-zbdl");
        assertTrue(waitUntil(() -> tab.flStatus.getVisibility() == View.VISIBLE));
        // A portal with no cards shows the status fragment with status 2, unlike the 3 used when
        // the tab has no portals.
        assertEquals(2, tab.getChildFragmentManager().findFragmentById(R.id.fl_status).getArguments().getInt("status"));
        assertEquals(View.GONE, tab.llEditCard.getVisibility());
        // 招标人 with its only card hidden: no cards, but the edit button stays to show it again
        server.store.put("cardorders", JsonParser.parseString("{\"zhangsan\":{\"portal-zbr\":[]}}"));
        tab.presenter.setPortalGuid("portal-zbr");
        assertTrue(waitUntil(() -> tab.flStatus.getVisibility() == View.GONE && tab.llCardContainer.getChildCount() == 0));
        assertEquals(View.VISIBLE, tab.llEditCard.getVisibility());
    }

    @Test
    public void applicationsAreRefreshedOnReturnAndTheLastGridPageHoldsTheRest() throws Exception {
        // The controller is kept so the test can pause and resume the main screen later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainModuleFragment tab = portalTab(controller.get());
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        // Child 1 is the application grid; its second page holds 2 applications.
        GridCardView grid = (GridCardView) tab.llCardContainer.getChildAt(1);
        assertEquals(2, grid.getPaginableData().get(1).size());
        // a card without applications is a plain card
        assertEquals(CardView.class, tab.llCardContainer.getChildAt(4).getClass());

        // the server drops one application; back on the tab the grid has 9: a full page and one
        JsonObject seed = server.store.get("portals").getAsJsonObject();
        JsonArray apps = seed.getAsJsonObject("applications").getAsJsonArray("card-tbr-apps");
        // Drops the last application of card-tbr-apps and writes the portals back; the resume
        // below must load them again.
        apps.remove(apps.size() - 1);
        server.store.put("portals", seed);
        controller.pause().resume();
        // Before the drop the grid held 8 + 2 = 10 applications; 9 split into pages of 8 gives one
        // full page and one with a single application.
        assertTrue(waitUntil(() -> ((GridCardView) tab.llCardContainer.getChildAt(1)).getAppBeans().size() == 9));
        GridCardView refreshed = (GridCardView) tab.llCardContainer.getChildAt(1);
        assertEquals(2, refreshed.getPaginableData().size());
        assertEquals(8, refreshed.getPaginableData().get(0).size());
        assertEquals(1, refreshed.getPaginableData().get(1).size());
        assertEquals(CardView.class, tab.llCardContainer.getChildAt(4).getClass());
    }
}
