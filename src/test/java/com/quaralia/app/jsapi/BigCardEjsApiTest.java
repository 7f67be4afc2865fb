package com.quaralia.app.jsapi;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.PortalTestSupport.portalTab;
import static com.quaralia.app.view.PortalTestSupport.signIn;
import static com.quaralia.app.view.PortalTestSupport.start;
import static com.quaralia.app.view.PortalTestSupport.waitUntil;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.framework.core.util.display.DensityUtils;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.app.view.PortalTestSupport;
import com.quaralia.ejs.view.cardview.WebCardView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ejs.fragment.EjsFragment;
import stubs.server.PlatformServer;

/**
 * The JS API "basicCard" called by the page of a web card of the portal tab: the card's height, the big-card
 * entrance below it, the big card's title and the card's return to the portal on close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BigCardEjsApiTest {
    /**
     * Started once for the class, so each test signs in against the same server again.
     */
    private static PlatformServer server;
    private MainActivity activity;
    private WebCardView card;
    private EjsFragment page;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PortalTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void webCardOfThePortalTab() throws Exception {
        signIn(server);
        activity = start();
        MainModuleFragment tab = portalTab(activity);
        // Five children alone are not enough, because the card's fragment may not have its WebView
        // yet and a prompt needs it; the cast assumes slot 2 is the web card.
        assertTrue(waitUntil(() -> tab.llCardContainer.getChildCount() == 5
                && ((WebCardView) tab.llCardContainer.getChildAt(2)).fragment.wv != null));
        card = (WebCardView) tab.llCardContainer.getChildAt(2);
        page = card.fragment;
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void cardHeightEntranceAndBigCardTitle() throws Exception {
        prompt(page, "EpointJSBridge://basicCard:1/setCardHeight?{\"height\":100}");
        assertEquals(answer("1", 1, "", "{}"), lastJs(page));
        // The page's height is in dp, so the layout height is compared with dp2px of 100, not with
        // 100 raw pixels.
        assertEquals(DensityUtils.dp2px(activity, 100), card.contentLayout.getLayoutParams().height);

        prompt(page, "EpointJSBridge://basicCard:2/showBigCardEntrance?{\"bgColor\":\"#EEEEEE\"}");
        assertEquals(answer("2", 1, "", "{}"), lastJs(page));
        ViewGroup footer = card.getFooterViewHolder().footerContainer;
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Showing the entrance adds exactly one child view to the footer; that child is what opens
        // the big card below.
        assertEquals(1, footer.getChildCount());

        // The title is sent before the big card exists, so it must be kept until the card is
        // enlarged.
        prompt(page, "EpointJSBridge://basicCard:3/setBigCardTitle?{\"text\":\"通知公告（大）\"}");
        footer.getChildAt(0).performClick();
        assertTrue(activity.getBigCardView().getShowing());
        // Three parents up from the card is the big card view, so the same card view is moved into
        // the big card rather than copied.
        assertSame(activity.getBigCardView(), card.getParent().getParent().getParent());
        // the title set before is the big card's; a later one changes it while the big card shows
        prompt(page, "EpointJSBridge://basicCard:4/setBigCardTitle?{\"text\":\"大卡片\"}");
        assertEquals("大卡片", ((android.widget.TextView) ((ViewGroup) activity.getBigCardView().getChildAt(0)).getChildAt(0)).getText().toString());
        // a tap outside closes it and puts the card back in its place on the portal
        activity.getBigCardView().performClick();
        // The same instance is back at index 2, so the card's position in the portal is restored,
        // not only its presence.
        assertSame(card, portalTab(activity).llCardContainer.getChildAt(2));
    }

    @Test
    public void heightMissingFailsAndEntranceCanBeHidden() {
        prompt(page, "EpointJSBridge://basicCard:5/setCardHeight?{}");
        // An empty object has no height, so the answer has code 0 with the error text and an empty
        // result.
        assertEquals(answer("5", 0, "参数异常", "{}"), lastJs(page));
        prompt(page, "EpointJSBridge://basicCard:6/showBigCardEntrance?{\"showEntrance\":false}");
        assertEquals(answer("6", 1, "", "{}"), lastJs(page));
        // showEntrance false hides the footer as GONE, not INVISIBLE, so it takes no space under
        // the card.
        assertEquals(View.GONE, card.getFooterViewHolder().footerContainer.getVisibility());
    }
}
