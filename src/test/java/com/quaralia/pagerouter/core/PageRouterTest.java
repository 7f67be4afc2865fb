/*
 * Checks the route tables loaded at application start against Robolectric's activity checks. Every
 * listed activity path must start its declared screen through startActivityForResult, carrying the
 * query value as an extra, the added int and the request code. A login started without a context
 * goes out from the application with only FLAG_ACTIVITY_NEW_TASK, and each tab path builds its
 * fragment with its arguments. Unknown paths return null, start nothing and reach onLost, while a
 * known path reaches onFound and then onArrival. Process state is reset after each test.
 */
package com.quaralia.pagerouter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.project.view.BJMMainFragment;
import com.quaralia.app.project.view.BYTLoginActivity;
import com.quaralia.app.view.MainContactFragment;
import com.quaralia.app.view.MainMessageFragment;
import com.quaralia.app.view.MainModuleFragment;
import com.quaralia.pagerouter.core.callback.NavigationCallback;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.home.MineFragment;
import platform.frame.app.home.MainStatusFragment;

/** The route tables the Application loads (PageRouter.init with RouterConfig) and the not-found path. */
@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {
    /**
     * Each name is routed as "/activity/" plus the name. Any name without a declared screen makes
     * the loop fail, because of checkActivities(true).
     */
    private static final String[] ACTIVITIES = {"login", "aboutActivity", "changeenv", "ContactDetailActivity",
            "initstatus", "loginaccount", "logindevicecheck", "logindevicecode", "loginpassword", "loginsetnewpwd",
            "loginsmstip", "loginsmsvalidate", "loginwaystip", "mainActivity", "mainstatus", "personalinfo",
            "personalinfoedit", "search", "securitysetting", "systemsetting", "fingerLoginActivity", "gestureLoginActivity"};

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    /** Every path the code and the server's tabs name opens a declared screen (query and extras, request code) or a tab page. */
    @Test
    public void everyRoutedPathOpensItsScreenOrPage() {
        // With this flag, starting an activity the manifest does not declare throws, so an
        // unresolved route cannot pass silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A real started Activity as the origin lets navigation with a request code go through
        // startActivityForResult, which is recorded on its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : ACTIVITIES) {
            // The query part "?loginid=zhangsan" must arrive as a string extra, next to the TAG
            // int 4 and the request code 7.
            PageRouter.getsInstance().build("/activity/" + name + "?loginid=zhangsan").withInt("TAG", 4).navigation(from, 7);
            ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
            // The route name is the assertion message, so a failure names the route.
            assertEquals(name, 7, started.requestCode);
            assertEquals("zhangsan", started.intent.getStringExtra("loginid"));
            assertEquals(4, started.intent.getIntExtra("TAG", 0));
        }
        // Without a context the start goes through the application, so the intent is read from the
        // application's shadow and must carry exactly FLAG_ACTIVITY_NEW_TASK as its flags.
        PageRouter.getsInstance().build("/activity/login").navigation();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BYTLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        // Read straight from the route table, to check the gesture route's destination class.
        assertEquals(GestureLoginActivity.class, Warehouse.ROUTES.get("/activity/gestureLoginActivity").getDestination());

        // Index i of paths routes to index i of pages, for example "mainsetting" to MineFragment.
        Class<?>[] pages = {BJMMainFragment.class, MainMessageFragment.class, MainContactFragment.class,
                MainModuleFragment.class, MineFragment.class, MainStatusFragment.class};
        String[] paths = {"home", "mainmessage", "maincontact", "mainmodule", "mainsetting", "mainstatus"};
        for (int i = 0; i < paths.length; i++) {
            // Fragment navigation returns a new instance, and withInt must reach its arguments.
            Fragment page = (Fragment) PageRouter.getsInstance().build("/fragment/" + paths[i]).withInt("status", 2).navigation();
            assertEquals(pages[i], page.getClass());
            assertEquals(2, page.getArguments().getInt("status"));
        }
    }

    /** A path no table holds takes the not-found path: nothing opens, the callback hears onLost. */
    @Test
    public void anUnknownPathIsLost() {
        List<String> heard = new ArrayList<>();
        NavigationCallback callback = new NavigationCallback() {
            @Override
            public void onFound(Postcard postcard) {
                heard.add("found " + postcard.getPath());
            }

            @Override
            public void onArrival(Postcard postcard) {
                heard.add("arrived " + postcard.getPath());
            }

            @Override
            public void onLost(Postcard postcard) {
                heard.add("lost " + postcard.getPath());
            }
        };
        PageRouter router = PageRouter.getsInstance();
        // The unknown path returns null and reports onLost with its query kept in the path; the
        // request code -1 asks for no result.
        assertNull(router.navigation(null, router.build("/activity/project?id=1"), -1, callback));
        assertNull(router.build("/fragment/none").navigation());
        // Neither unknown path started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        router.navigation(null, router.build("/activity/aboutActivity"), -1, callback);
        // The unknown path is heard only as lost, while the known one is heard as found and then
        // arrived, in that order.
        assertEquals(List.of("lost /activity/project?id=1", "found /activity/aboutActivity", "arrived /activity/aboutActivity"), heard);
        // Even with a null context, the known path starts an activity through the application.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
