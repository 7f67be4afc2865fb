/*
 * Robolectric tests of the home tab. Before each test, a user session and the provider config are
 * saved, and a fresh Home fragment is added to a Host activity that implements DrawerParent with a
 * plain boolean. Quick-start icons are filled with showQuickStart and then clicked. nextPage
 * drains the main looper and reads the page URL from whichever EJSWebLoader intent was started, by
 * the application or by the host. Bridge registrations are removed by reflection on the providers
 * and plugins maps, both to take away the IM plugin and to clean up after each test.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.update.ProviderConfig;
import core.util.common.UserSession;
import im.bridge.CcimBridge;
import mobile.platform.app.main.DrawerParent;

/** The home-tab base page (avatar header, drawer toggle, quick-start icons, "more", scan, create group). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * A page on the local test server. The mini-app URL checked below is on the same host and
     * port.
     */
    private static final String PAGE = "http://127.0.0.1:18080/files/ejs_test.html";
    private Host host;
    private Home home;

    /** A home tab as MainActivity hosts it: an activity with a drawer. */
    public static class Host extends FragmentActivity implements DrawerParent {
        /**
         * Drawer state kept in a field, so tests can check the toggling without a real drawer
         * layout.
         */
        boolean open;

        public boolean isOpen() {
            return open;
        }

        public void openDrawer() {
            open = true;
        }

        public void closeDrawer() {
            open = false;
        }
    }

    public static class Home extends HomeFragment {
    }

    @Before
    public void setUp() {
        // The displayname saved here is what the header test expects in the title.
        UserSession.getInstance().saveUserInfo("{\"userguid\":\"u1\",\"displayname\":\"张三丰\"}");
        ProviderConfig.getInstance().save();
        host = Robolectric.buildActivity(Host.class).setup().get();
        home = new Home();
        // commitNow adds the fragment synchronously, so its views exist before the test body runs.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        // Removes every provider or plugin whose key starts with ccim, so a registration made in
        // one test does not carry into the next.
        for (String name : new String[]{"providers", "plugins"}) {
            Field f = CcimBridge.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(CcimBridge.getInstance())).keySet().removeIf(k -> k.toString().startsWith("ccim"));
        }
        ProviderConfig.getInstance().save();
        StatusTestSupport.resetProcess();
    }

    @Test
    public void quickStartShowsThreeIconsAndMoreListsTheRest() {
        List<QuickBean> beans = new ArrayList<>();
        for (String name : new String[]{"A", "B", "C", "D"}) {
            beans.add(bean(name, PAGE + "?app=" + name, ""));
        }
        beans.add(bean("Mini", "", "epth5://app1"));
        // Five beans are given. icons[2] opens the first bean, A, and icons[0] opens a popup of
        // three further entries, the third of which is Mini.
        home.showQuickStart(beans);
        View[] icons = home.getNbViewHolder().quickImages;
        for (View icon : icons) {
            assertEquals(View.VISIBLE, icon.getVisibility());
        }

        icons[2].performClick();
        assertEquals(PAGE + "?app=A", nextPage());

        icons[0].performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Mini", ((QuickBean) list.getAdapter().getItem(2)).getName());
        list.performItemClick(null, 2, 2);
        assertEquals("http://127.0.0.1:18080/rest/miniapp/app1/index.html", nextPage());
        assertFalse(popup.isShowing());
    }

    @Test
    public void scanOpensTheScannerAndItsResultOpensThePage() {
        List<QuickBean> beans = new ArrayList<>();
        beans.add(bean("Scan", "", ""));
        // With an activity class name as the android value, the icon starts that activity for a
        // result.
        beans.get(0).setAndroid(ScanCaptureActivity.class.getName());
        home.showQuickStart(beans);
        home.getNbViewHolder().quickImages[0].performClick();
        ShadowActivity.IntentForResult scan = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        ScanCaptureActivity scanner = Robolectric.buildActivity(ScanCaptureActivity.class, scan.intent).setup().get();
        ((EditText) scanner.findViewById(R.id.frm_et_scan)).setText(PAGE);
        scanner.findViewById(R.id.frm_btn_scan).performClick();
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are handed back to the host by hand, and that leads
        // to PAGE being opened.
        shadowOf(host).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(PAGE, nextPage());
    }

    @Test
    public void createGroupGoesToTheImPluginOnlyWhenThereIsOne() throws Exception {
        List<QuickBean> beans = new ArrayList<>();
        beans.add(bean("Group", "", ""));
        // A route-style android value. With no ccim plugin the icon is hidden; with one, a click
        // becomes a bridge call.
        beans.get(0).setAndroid("/activity/creatGroup?istempgroup=1");
        forgetPlugin("ccim");
        ProviderConfig.getInstance().save();
        // Each call gets its own copy of beans, so any change showQuickStart makes to its argument
        // does not carry into the second call.
        home.showQuickStart(new ArrayList<>(beans));
        assertEquals(View.GONE, home.getNbViewHolder().quickImages[0].getVisibility());

        final Map<String, String> got = new HashMap<>();
        CcimBridge.getInstance().register("ccim", "provider", (CcimBridge.Provider) (c, action, p, cb) -> {
            got.putAll(p);
            got.put("action", action);
        });
        ProviderConfig.getInstance().save();
        home.showQuickStart(new ArrayList<>(beans));
        home.getNbViewHolder().quickImages[0].performClick();
        // The route becomes an openNewPage call with method goCreateGroup and the query parameter
        // istempgroup=1 passed along, and no activity is started.
        assertEquals("openNewPage", got.get("action"));
        assertEquals("goCreateGroup", got.get("method"));
        assertEquals("1", got.get("istempgroup"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void headerShowsTheUserAndTogglesTheDrawer() {
        // The header is set up by calling initView, setNbLeftShowHeader and showDrawParent
        // directly, in this order.
        home.initView();
        home.setNbLeftShowHeader();
        home.showDrawParent();
        assertEquals(View.VISIBLE, home.getNbViewHolder().headerImage.getVisibility());
        // The saved three-character displayname shows as its last two characters.
        assertEquals("三丰", home.getNbViewHolder().titleText.getText().toString());
        // Each click toggles the drawer: the header image opens it, and the title then closes it.
        home.getNbViewHolder().headerImage.performClick();
        assertTrue(host.isOpen());
        home.getNbViewHolder().titleText.performClick();
        assertFalse(host.isOpen());
    }

    /** Takes a plugin registered at the start (plugin_provider) off the bridge. */
    @SuppressWarnings("unchecked")
    private static void forgetPlugin(String plugin) throws Exception {
        for (String name : new String[] {"providers", "plugins"}) {
            java.lang.reflect.Field f = CcimBridge.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<String, Object>) f.get(CcimBridge.getInstance())).keySet().removeIf(k -> k.equals(plugin) || k.startsWith(plugin + "."));
        }
    }

    private static QuickBean bean(String name, String h5, String minih5) {
        QuickBean bean = new QuickBean();
        bean.setName(name);
        // The name is also used as rowguid, which keeps the beans distinct.
        bean.setRowguid(name);
        bean.setH5(h5);
        bean.setMinih5(minih5);
        return bean;
    }

    /** The page the web container was started with. */
    private String nextPage() {
        // Idling the main looper runs any posted work, so the page activity has been started
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Depending on the path, the page is started from the application or from the host, so
        // both are checked.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(host).getNextStartedActivity();
        }
        assertEquals(EJSWebLoader.class.getName(), started.getComponent().getClassName());
        // The page URL comes from the EJSBean held in EXTRA_BEAN.
        return ((EJSBean) started.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl;
    }
}
