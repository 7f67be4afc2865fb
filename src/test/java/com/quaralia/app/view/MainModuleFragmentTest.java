/*
 * Drives the portal tab of the main screen under Robolectric against a PlatformServer that is
 * started once for the whole class, with each test signing in first and resetting process state
 * after. The tests check the five cards built for the first portal, what each grid entry, the
 * card's right button and a banner picture open, how the web-card loading counters and
 * pull-to-refresh behave, and the status page shown when the card list comes back empty. Private
 * helpers fire a web card's page-finished callback, take the next started activity, read the page
 * URL out of an EJSWebLoader intent and search a view tree for a label.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.PortalTestSupport.portalTab;
import static com.quaralia.app.view.PortalTestSupport.signIn;
import static com.quaralia.app.view.PortalTestSupport.start;
import static com.quaralia.app.view.PortalTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.quaralia.app.widget.card.BannerCardView;
import com.quaralia.app.widget.card.gridcard.GridCardView;
import com.quaralia.ejs.view.cardview.ExpandableWebCardView;
import com.quaralia.ejs.view.cardview.WebCardView;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.widget.card.CardView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.PlatformServer;

/** The portal tab (MainModuleFragment + PortalPresenter + PortalModelImpl) in the main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MainModuleFragmentTest {
    /**
     * Shared by every test in the class, so a handler a test swaps in must be put back, as the
     * empty-portal test does in its finally block.
     */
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
    public void signedIn() {
        signIn(server);
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void cardsOfTheFirstPortal() throws Exception {
        MainModuleFragment tab = portalTab(start());
        // The cards arrive after the server answers, so the test waits for all five before
        // indexing. ViewGroup.getChildAt returns null for an index past the end, so asserting
        // early would fail on null.
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        // 投标人: banner, application grid (10 apps: two pages of 4 x 2), web card, foldable web card, a card without apps
        assertTrue(tab.llCardContainer.getChildAt(0) instanceof BannerCardView);
        GridCardView grid = (GridCardView) tab.llCardContainer.getChildAt(1);
        assertEquals(10, grid.getAppBeans().size());
        // Ten apps at 4 x 2 = 8 per page need ceil(10 / 8) = 2 pages.
        assertEquals(2, grid.getPaginableData().size());
        // An exact class check, because the foldable card at index 3 is also a WebCardView (it is
        // cast to one below), and instanceof would not tell the two apart.
        assertEquals(WebCardView.class, tab.llCardContainer.getChildAt(2).getClass());
        assertTrue(tab.llCardContainer.getChildAt(3) instanceof ExpandableWebCardView);
        // Also an exact class check: the grid card is a CardView subclass, so this proves the last
        // card is the plain base card.
        assertEquals(CardView.class, tab.llCardContainer.getChildAt(4).getClass());
        assertEquals("投标人", tab.titleView.getText().toString());
        assertEquals(View.VISIBLE, tab.llEditCard.getVisibility());
        // the quick-start list (getAppQuickStart) in the tab's header
        assertTrue(waitUntil(() -> tab.getNbViewHolder().quickImages[0].getVisibility() == View.VISIBLE));
    }

    @Test
    public void entriesOpenWebPagesScreensAndMiniAppsWithThePortalTemplates() throws Exception {
        MainModuleFragment tab = portalTab(start());
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        View grid = tab.llCardContainer.getChildAt(1);
        // Expected URLs are absolute, built from the server's own base address.
        String base = server.base();

        // Labels may be bound after the grid is added, so the test waits for "待办" before clicking.
        // The click goes to the label's parent, the grid item.
        assertTrue(waitUntil(() -> find(grid, "待办") != null));
        ((View) find(grid, "待办").getParent()).performClick();
        assertEquals(base + "/files/todo-0001.html", pageOf(next()));
        ((View) find(grid, "关于").getParent()).performClick();
        // This entry opens a native screen rather than the web loader, so pageOf is not used here;
        // its class assertion would fail.
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        // a mini app: {{portalguid}} and {{portalcardguid}} are the portal's and the card's
        ((View) find(grid, "开标大厅").getParent()).performClick();
        // The filled URL carries the card's guid under the key cardguid.
        assertEquals(base + "/rest/miniapp/bidopen/index.html?portalguid=portal-tbr&cardguid=card-tbr-apps", pageOf(next()));
        // the card's right button "更多"
        ((CardView) grid).getHeaderViewHolder().btnRight2.performClick();
        assertEquals(base + "/rest/miniapp/appcenter/index.html?portalguid=portal-tbr&cardguid=card-tbr-apps", pageOf(next()));
        // a banner picture
        View banner = tab.llCardContainer.getChildAt(0);
        ((BannerCardView) banner).getImageBanner().viewPager.getChildAt(0).performClick();
        assertEquals(base + "/files/notice-0003.html", pageOf(next()));
    }

    @Test
    public void loadingEndsWhenTheWebCardsHaveLoadedAndPullToRefreshBuildsTheCardsAgain() throws Exception {
        MainModuleFragment tab = portalTab(start());
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5));
        // pageFinished dereferences fragment.wv, so the test waits until the foldable card's
        // WebView exists. The cast works because ExpandableWebCardView is a WebCardView.
        assertTrue(waitUntil(() -> ((WebCardView) tab.llCardContainer.getChildAt(3)).fragment.wv != null));
        // two web cards (normal and foldable): loading ends when both pages have loaded (EventMessage 24592 each)
        assertEquals(2, tab.loadingWebCardCount);
        assertEquals(0, tab.loadedWebCardCount);
        WebCardView notice = (WebCardView) tab.llCardContainer.getChildAt(2);
        pageFinished(notice);
        // The count goes 0 after no pages, then 1 after the first page.
        assertEquals(1, tab.loadedWebCardCount);
        assertTrue(notice.isReusable());
        pageFinished((WebCardView) tab.llCardContainer.getChildAt(3));
        // After the second page the count is back to 0, not 2: the counter is cleared once every
        // web card has loaded.
        assertEquals(0, tab.loadedWebCardCount);
        // SmartRefreshLayout's flag is private, so it is read by reflection. It is true here,
        // after both pages have loaded.
        Field enabled = SmartRefreshLayout.class.getDeclaredField("mEnableRefresh");
        enabled.setAccessible(true);
        assertEquals(true, enabled.get(tab.customRefreshLayout));

        // The old first card is kept so the wait below can tell rebuilt cards from the ones
        // already there.
        View first = tab.llCardContainer.getChildAt(0);
        Field listener = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((OnRefreshListener) listener.get(tab.customRefreshLayout)).onRefresh(tab.customRefreshLayout);
        // There are five children again, and the first is a new object, so the cards were built
        // afresh rather than left in place.
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5 && tab.llCardContainer.getChildAt(0) != first));
        assertTrue(tab.llCardContainer.getChildAt(0) instanceof BannerCardView);
    }

    @Test
    public void aPortalWithoutCardsShowsTheStatusPageAndCanBePulledAgain() throws Exception {
        // The original handler is saved so the finally block can restore it for the tests that run
        // later on the shared server.
        PlatformServer.Method cards = server.methods.get("getCardByProtalGuid");
        server.register("getCardByProtalGuid", r -> JsonParser.parseString("{\"cardlist\":[],\"canedit\":false}"));
        try {
            MainModuleFragment tab = portalTab(start());
            // With an empty card list the tab shows its status frame instead of cards.
            assertTrue(waitUntil(() -> tab.flStatus.getVisibility() == View.VISIBLE));
            Field enabled = SmartRefreshLayout.class.getDeclaredField("mEnableRefresh");
            enabled.setAccessible(true);
            // Refresh stays enabled, so the user can pull to load the portal again.
            assertEquals(true, enabled.get(tab.customRefreshLayout));
        } finally {
            server.register("getCardByProtalGuid", cards);
        }
    }

    /** The card's page reports it has loaded (what the WebView does once the page is in). */
    private static void pageFinished(WebCardView card) throws InterruptedException {
        // The WebViewClient the card installed is fetched through the Robolectric shadow and told
        // the page at the view's own URL has finished.
        shadowOf(card.fragment.wv).getWebViewClient().onPageFinished(card.fragment.wv, card.fragment.wv.getUrl());
        // The condition is true at once, so the call is made only for the work waitUntil does
        // before checking it.
        waitUntil(() -> true);
    }

    private static Intent next() throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda store the intent. getNextStartedActivity takes the
        // intent off Robolectric's queue, so successive calls return successive launches. On
        // timeout the slot stays null.
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String pageOf(Intent intent) {
        // Every web entry must launch EJSWebLoader; the URL comes from the EJSBean passed as a
        // serializable extra.
        assertEquals(EJSWebLoader.class.getName(), intent.getComponent().getClassName());
        return ((EJSBean) intent.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl;
    }

    /** The TextView showing text in view's tree, or null. */
    private static TextView find(View view, String text) {
        // The match is an exact match on the full text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // The search is depth-first in child order, so the first match wins when a label appears
        // twice.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
