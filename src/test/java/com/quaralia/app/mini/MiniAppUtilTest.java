/*
 * Checks that opening a mini app by name starts the web loader activity with a page URL built from
 * the server base, the app name, its route and its query.
 */
package com.quaralia.app.mini;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mini apps: a mini app's page (named by the app, with its route and query) opens in the web container. */
@RunWith(RobolectricTestRunner.class)
public class MiniAppUtilTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void miniAppPageOpensWithItsRouteAndQuery() {
        Application app = RuntimeEnvironment.getApplication();
        MiniAppUtil.openMiniApp(app, "我的名片", false, "#/detail", "id=7");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), started.getComponent().getClassName());
        // The app name is percent-encoded as UTF-8 in the path, and the query follows the hash
        // route after "?", so it sits inside the fragment ("#/detail?id=7") and not in the URL's
        // query string.
        assertEquals("http://127.0.0.1:18080/rest/miniapp/%E6%88%91%E7%9A%84%E5%90%8D%E7%89%87/index.html#/detail?id=7",
                ((EJSBean) started.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl);
    }
}
