/*
 * Checks the empty state of SearchActivity against a PlatformServer shared by the class. A keyword
 * with no matches shows the status page with its text and image and leaves the items empty. A
 * later search on the same page with a matching keyword hides the status frame and fills the list
 * again.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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

import app.update.ProviderConfig;
import base.framework.ui.page.control.PageControlHelper;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * The rule the unified search rests on for a keyword nothing matches: the search page shows its "no result" page instead of the
 * list, and the next keyword with results brings the list back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class SearchRulesTest {
    private static PlatformServer server;
    /**
     * Kept for tearDown, which destroys it without a null check because the only test always
     * builds the page.
     */
    private ActivityController<SearchActivity> controller;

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
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}");
        ProviderConfig.getInstance().save();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        resetProcess();
    }

    @Test
    public void keywordWithoutMatchShowsNoResultUntilOneMatches() throws Exception {
        // TAG 4 is the combined search, as in SearchActivityTest; the keyword zzz matches nothing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("TAG", 4).putExtra("search_keyword", "zzz");
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity activity = controller.get();
        // The status page helper exposes the frame, text and image that the checks below read.
        PageControlHelper status = activity.pageControl.getStatusPage();
        assertTrue(waitUntil(() -> status.statusFrame.getVisibility() == View.VISIBLE));
        assertEquals("无搜索结果", status.textView.getText().toString());
        assertEquals(View.VISIBLE, status.imageView.getVisibility());
        assertTrue(activity.items.isEmpty());

        // A new keyword is searched on the same page, without rebuilding it.
        activity.onNbSearch("李");
        assertTrue(waitUntil(() -> status.statusFrame.getVisibility() == View.GONE && !activity.items.isEmpty()));
        // Index 0 is a section header, so the first match is at index 1.
        assertEquals("李四", activity.items.get(1).get("displayname"));
    }
}
