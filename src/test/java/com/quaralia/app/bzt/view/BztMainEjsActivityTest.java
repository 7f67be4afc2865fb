/*
 * Opens BztMainEjsActivity with its MobileshieldMainEJSFragment and checks what reaches the
 * WebView and EventBus. go starts the page and sets isFirstOpenBzt to "1". The page loads its url
 * with the nav bar gone. The intent's mobile, pageno and params are posted as a MessageR only when
 * loading finishes at full progress and params is present. The page reloads on refushcode and
 * stops listening once destroyed. The test registers itself on EventBus to catch MessageR, and a
 * WebView shadow reports a settable load progress so a partial load can be simulated.
 */
package com.quaralia.app.bzt.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.bzt.bean.MessageR;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import core.config.AppConfig;
import core.event.EventMessage;

/** The mobile-shield page (BztMainEjsActivity + MobileshieldMainEJSFragment): MessageR on load, reload on 20200227. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BztMainEjsActivityTest.ShadowLoadingWebView.class)
public class BztMainEjsActivityTest {
    /**
     * Robolectric's WebView records the URL it is given without fetching it, so nothing needs to
     * listen on this port.
     */
    private static final String URL = "http://127.0.0.1:18080/files/bzt/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last MessageR caught. It stays null when nothing is posted, which one test asserts.
     */
    private MessageR received;

    /** The WebView's load progress, which Robolectric does not keep. */
    @Implements(WebView.class)
    public static class ShadowLoadingWebView extends ShadowWebView {
        /**
         * Static so a test can set it before a load finishes. setUp puts it back to 100, since a
         * lower value left over would stop the next test's post.
         */
        static int progress = 100;

        @Implementation
        protected int getProgress() {
            return progress;
        }
    }

    @Before
    public void setUp() {
        ShadowLoadingWebView.progress = 100;
        // Registered before any activity is built, so a MessageR posted while the page loads is
        // caught.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        StatusTestSupport.resetProcess();
    }

    @Subscribe
    public void onMessageR(MessageR message) {
        received = message;
    }

    @Test
    public void goOpensThePageWithoutNavBarAndItsParamsArePostedOnceLoaded() {
        // Blanked first, so the "1" seen after go proves that go set it.
        AppConfig.setConfigValue("isFirstOpenBzt", "");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BztMainEjsActivity.go(caller, URL);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(BztMainEjsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", AppConfig.getString("isFirstOpenBzt"));

        // The extras go on the very intent go produced. pageno is put as an int here, yet MessageR
        // carries it as the text "2".
        started.putExtra("mobile", "13800000000").putExtra("pageno", 2).putExtra("params", "{\"id\":7}");
        BztMainEjsActivity activity = Robolectric.buildActivity(BztMainEjsActivity.class, started).setup().get();
        MobileshieldMainEJSFragment page = page(activity);
        assertEquals(URL, page.bean.pageUrl);
        // A page opened by go has pageStyle -1, and its nav bar view is gone.
        assertEquals(-1, page.bean.pageStyle);
        assertEquals(URL, shadowOf(page.wv).getLastLoadedUrl());
        assertEquals(View.GONE, activity.pageControl.getNavBar().getView().getVisibility());

        finishLoading(page);
        assertNotNull(received);
        assertEquals("13800000000", received.mobile);
        assertEquals("2", received.pageno);
        assertEquals("{\"id\":7}", received.params);
    }

    @Test
    public void event20200227ReloadsThePageOtherEventsDoNot() {
        MobileshieldMainEJSFragment page = page(open(new Intent()));
        // An event code other than refushcode must not reload the page.
        EventBus.getDefault().post(new EventMessage(4097));
        assertEquals(0, shadowOf(page.wv).getReloadInvocations());
        EventBus.getDefault().post(new EventMessage(MobileshieldMainEJSFragment.refushcode));
        assertEquals(1, shadowOf(page.wv).getReloadInvocations());
    }

    @Test
    public void nothingIsPostedWithoutParamsOrBeforeTheLoadEnds() {
        // No params extra: nothing is posted, even though the load finishes.
        MobileshieldMainEJSFragment page = page(open(new Intent().putExtra("mobile", "1").putExtra("pageno", "2")));
        finishLoading(page);
        assertNull(received);

        page = page(open(new Intent().putExtra("params", "p")));
        // params is present but progress is below 100 when the load finishes, so still nothing is
        // posted.
        ShadowLoadingWebView.progress = 80;
        finishLoading(page);
        assertNull(received);
    }

    @Test
    public void aClosedPageNoLongerListens() {
        ActivityController<BztMainEjsActivity> controller = Robolectric.buildActivity(BztMainEjsActivity.class,
                new Intent(app, BztMainEjsActivity.class).putExtra("url", URL)).setup();
        MobileshieldMainEJSFragment page = page(controller.get());
        // Destroying the activity must unregister the fragment, while the test's own registration
        // stays.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(page));
        assertTrue(EventBus.getDefault().isRegistered(this));
    }

    private BztMainEjsActivity open(Intent extras) {
        Intent intent = new Intent(app, BztMainEjsActivity.class).putExtra("url", URL).putExtras(extras);
        return Robolectric.buildActivity(BztMainEjsActivity.class, intent).setup().get();
    }

    private static MobileshieldMainEJSFragment page(BztMainEjsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the fragment transaction commit before the fragment is looked up in
        // fl_ejsfragment.
        return (MobileshieldMainEJSFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_ejsfragment);
    }

    private static void finishLoading(MobileshieldMainEJSFragment page) {
        // Calls the page's own WebViewClient as the WebView would at the end of a load, then idles
        // so whatever it posts gets delivered.
        shadowOf(page.wv).getWebViewClient().onPageFinished(page.wv, URL);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
