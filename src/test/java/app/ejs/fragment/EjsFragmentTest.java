/*
 * Robolectric tests of the web page container. Pages are opened through the bridge call
 * ejs.provider.openNewPage, through an application launcher, or directly from an EJSBean with the
 * open helper. They are then checked through the fragment's WebView shadow and its nav-bar view
 * holder. Back handling is driven by sending bridge URLs through prompt and reading back, with
 * lastJs, the JavaScript sent to the page.
 */
package app.ejs.fragment;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.gson.JsonObject;
import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.update.UrlOpener;
import im.bridge.CcimBridge;

/** A page in the web container (ejs.provider.openNewPage, ejs_* parameters, nav events, back). */
@RunWith(RobolectricTestRunner.class)
public class EjsFragmentTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void openNewPageShowsThePageWithItsNavBar() {
        Application app = RuntimeEnvironment.getApplication();
        // ejs_pagetitle and ejs_nav_bgcolor in the query set the title and the bar colour. The
        // full URL, parameters included, is still what gets loaded.
        String url = PAGE + "?ejs_pagetitle=Notices&ejs_nav_bgcolor=336699";
        Map<String, String> params = new HashMap<>();
        params.put("pageurl", url);
        // Called on the application context, so the container is started from the application
        // rather than from an activity.
        CcimBridge.getInstance().invoke(app, "ejs.provider.openNewPage", params, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), started.getComponent().getClassName());

        EjsFragment page = open(started).fragment;
        assertEquals(url, shadowOf(page.wv).getLastLoadedUrl());
        assertEquals("Notices", page.getNbViewHolder().tvTitle.getText().toString());
        // The six-digit colour gets full alpha: 336699 becomes 0xFF336699.
        assertEquals(0xFF336699, ((ColorDrawable) page.getNbViewHolder().rootView.getBackground()).getColor());
        // With this background the title text colour is white.
        assertEquals(Color.WHITE, page.getNbViewHolder().tvTitle.getCurrentTextColor());
    }

    @Test
    public void pageOfAnH5AppIsLogged() {
        final Map<String, String> logged = new HashMap<>();
        // Records the action and parameters of any call made to the dailyrecords provider.
        CcimBridge.getInstance().register("dailyrecords", "provider", (CcimBridge.Provider) (c, action, p, cb) -> {
            logged.putAll(p);
            logged.put("action", action);
        });
        ApplicationBean application = new ApplicationBean();
        application.applicationguid = "app-7";
        application.h5 = PAGE;
        Application app = RuntimeEnvironment.getApplication();
        // Opens the application's h5 page. The started intent is then run with the open helper so
        // the page actually loads.
        UrlOpener.getInstance().open(this, app, application);
        open(shadowOf(app).getNextStartedActivity());
        // Opening an application's page logs through localOperation, with method write, the
        // application guid as log, and type 2.
        assertEquals("localOperation", logged.get("action"));
        assertEquals("write", logged.get("method"));
        assertEquals("app-7", logged.get("log"));
        assertEquals("2", logged.get("type"));
    }

    @Test
    public void navBackGoesToThePageHandlerThenThroughHistory() {
        EJSWebLoader loader = open(new EJSBean(PAGE));
        EjsFragment page = loader.fragment;
        // The page registers an OnClickNbBack handler under callback id 5. From then on the nav
        // bar's back button is routed to the page.
        prompt(page, "EpointJSBridge://event:5/registerEvent?{\"key\":\"OnClickNbBack\"}");
        page.getNbViewHolder().nbFlTopbarBack.performClick();
        // Callback 5 is answered with code 1, an empty message and an empty object, and the
        // activity stays open.
        assertEquals(answer("5", 1, "", "{}"), lastJs(page));
        assertFalse(loader.isFinishing());

        // After unregistering, back falls through to WebView history. Two pushed entries let one
        // back step return to PAGE, and the next back, with no history left, finishes the
        // activity.
        prompt(page, "EpointJSBridge://event:6/unRegisterEvent?{\"key\":\"OnClickNbBack\"}");
        shadowOf(page.wv).pushEntryToHistory(PAGE);
        shadowOf(page.wv).pushEntryToHistory(PAGE + "?step=2");
        loader.onBackPressed();
        assertEquals(PAGE, page.wv.getUrl());
        assertFalse(loader.isFinishing());
        loader.onBackPressed();
        assertTrue(loader.isFinishing());
    }

    @Test
    public void pageWithoutEjsParametersKeepsTheNavBar() {
        EJSBean bean = new EJSBean(PAGE);
        // pageStyle is passed through unchanged to the fragment's arguments.
        bean.pageStyle = 3;
        EjsFragment page = open(bean).fragment;
        assertEquals(PAGE, shadowOf(page.wv).getLastLoadedUrl());
        // Without ejs_pagetitle the title stays empty, and ejsReserveStatusbar stays null because
        // no ejs_* parameter set it.
        assertEquals("", page.getNbViewHolder().tvTitle.getText().toString());
        assertEquals(3, page.getArguments().getInt("pageStyle"));
        assertNull(page.ejsReserveStatusbar);
    }
}
