/*
 * Checks both ways that UrlOpener.openUrl starts a URL from the application context. By default,
 * the URL goes to the EJSWebLoader screen, carried in the EJSBean extra. Once a plain object is
 * registered as the "ejs" provider through CcimBridge, openUrl sends an ACTION_VIEW intent for the
 * browser instead. Process state is reset after each test, so the replaced provider does not reach
 * the other test.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.bridge.CcimBridge;

/** A URL opens in the web-container screen, or in the browser when there is no container. */
@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {
    /**
     * Only carried in intents and never loaded, so nothing has to listen on this port.
     */
    private static final String URL = "http://127.0.0.1:18080/files/ejs_test.html";

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void urlOpensInTheContainer() {
        Application app = RuntimeEnvironment.getApplication();
        UrlOpener.getInstance().openUrl(app, URL, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), started.getComponent().getClassName());
        // The page URL is read back from the bean that the container screen receives.
        assertEquals(URL, ((EJSBean) started.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl);
    }

    @Test
    public void withoutTheContainerTheBrowserOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a bare Object as the ejs provider, which leaves no usable container, so
        // openUrl falls back to the browser.
        CcimBridge.getInstance().register("ejs", "provider", new Object());
        UrlOpener.getInstance().openUrl(app, URL, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(URL), started.getData());
    }
}
