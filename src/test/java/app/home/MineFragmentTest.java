/*
 * Hosts MineFragment in HomeFragmentTest.Host and checks the page against a local PlatformServer:
 * user details read from UserSession, a unit picker filled from the server, the settings rows and
 * the activities they start, logout, and a refresh on a user-change event. setUp signs in, saves a
 * fixed user record, sets ejs_isCenter, registers the test on the default EventBus and attaches
 * the fragment with show_logout true. tearDown unregisters from the bus, strips "push" entries
 * from the CcimBridge singleton and resets the process. onEvent collects the type of every posted
 * EventMessage in events.
 */
package app.home;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.startServer;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.quaralia.app.project.view.BYTLoginActivity;
import com.quaralia.app.view.AboutActivity;
import com.quaralia.app.view.ChatDeviceFragment;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.PersonalInfoActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.app.view.SystemSettingActivity;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import frame.platform.core.net.ApiClient;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/** The "me" drawer page (MineFragment + SettingsPresenter) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private static PlatformServer server;
    /**
     * onEvent appends the type of each EventMessage delivered while this test is registered.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * click sets the host's open flag, and tests check that a row cleared it, meaning the drawer
     * was closed.
     */
    private HomeFragmentTest.Host host;
    private MineFragment mine;

    @BeforeClass
    public static void start() throws Exception {
        server = startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        signIn(server);
        // The saved JSON gives the name, unit guid ou-0001 and unit name the page shows first;
        // showsUserAndSwitchesUnit expects ou-0003 after switching.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"5b1f1c7e-0001-4c2a-9a51-000000000001\","
                + "\"displayname\":\"张三\",\"ouguid\":\"ou-0001\",\"ouname\":\"交易中心\"}");
        // Set here so logoutOpensLogin can see it blanked.
        AppConfig.setConfigValue("ejs_isCenter", "1");
        // Registered before the fragment is added, so events posted while it starts are recorded
        // too.
        EventBus.getDefault().register(this);
        host = Robolectric.buildActivity(HomeFragmentTest.Host.class).setup().get();
        mine = new MineFragment();
        Bundle args = new Bundle();
        args.putBoolean("show_logout", true);
        mine.setArguments(args);
        // commitNow attaches the fragment synchronously, so its binding exists when a test begins;
        // the server loads it starts may still be running, which the tests wait for.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // CcimBridge keeps private providers and plugins maps; keys starting with "push" are
        // removed by reflection so the provider registered in logoutOpensLogin does not outlive
        // that test on the shared singleton.
        for (String name : new String[]{"providers", "plugins"}) {
            Field f = CcimBridge.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(CcimBridge.getInstance())).keySet().removeIf(k -> k.toString().startsWith("push"));
        }
        resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.type);
    }

    /** Lays a list out so that its rows exist as views. */
    private static void layout(ViewGroup list) {
        // Exact 1080 by 1920 specs give the RecyclerView room to create a child for each row, so
        // getChildCount equals the number of rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The next activity started by the page. */
    private Intent next() {
        // Runs queued main-looper work first, since a click may post the start rather than make it
        // at once.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A start through the application context is recorded on the application, one through the
        // activity on the host; the application is checked first.
        return started != null ? started : shadowOf(host).getNextStartedActivity();
    }

    private void click(int id) {
        // Set before each click, so a later assertFalse on host.open shows that this very click
        // closed the drawer.
        host.open = true;
        mine.getBinding().getRoot().findViewById(id).performClick();
    }

    /** Name, unit and avatar come from the session; the server's two units give the picker, which switches the unit. */
    @Test
    public void showsUserAndSwitchesUnit() throws Exception {
        assertEquals("张三", mine.getBinding().tvDisplayname.getText().toString());
        assertEquals("交易中心", mine.getBinding().tvOu.getText().toString());
        // The avatar view's tag holds the URL it was given, which is compared with the session's
        // value.
        assertEquals(UserSession.getInstance().getAvatarUrl(), mine.getBinding().ivHead.getTag());
        // The arrow turns visible only after the server's unit list arrives, hence the wait
        // instead of a direct assertion.
        assertTrue(waitUntil(() -> mine.getBinding().ivShowOus.getVisibility() == View.VISIBLE));

        mine.getBinding().tvOu.performClick();
        assertEquals(View.VISIBLE, mine.getBinding().flOuList.getVisibility());
        layout(mine.getBinding().rvOus);
        // The server's two units give two rows; picking the second saves ou-0003 in the session,
        // updates the unit text and posts an event of type 4113.
        assertEquals(2, mine.getBinding().rvOus.getChildCount());
        mine.getBinding().rvOus.getChildAt(1).performClick();
        assertEquals("ou-0003", UserSession.getInstance().getUserInfo().optString("ouguid"));
        assertEquals("综合科", mine.getBinding().tvOu.getText().toString());
        assertTrue(events.contains(4113));
    }

    /** Rule: a user with one unit (lisi) gets no picker. */
    @Test
    public void oneUnitNoPicker() throws Exception {
        // Waits for the first load with the default user, whose two units make the unit text
        // clickable, so the later change to not clickable comes from the reload.
        assertTrue(waitUntil(() -> mine.getBinding().tvOu.isClickable()));
        JsonObject tokens = server.store.get("tokens").getAsJsonObject();
        // Adds a token for the one-unit user, makes the app send it, and restarts the presenter so
        // it loads that user's units.
        tokens.addProperty("tok-lisi", "lisi");
        server.store.put("tokens", tokens);
        AppConfig.setConfigValue(ApiClient.TOKEN_KEY, "tok-lisi");
        mine.getPresenter().start();
        assertTrue(waitUntil(() -> !mine.getBinding().tvOu.isClickable()));
        assertEquals(View.INVISIBLE, mine.getBinding().ivShowOus.getVisibility());
    }

    /** Each row, the card and the head open their page and close the drawer. */
    @Test
    public void rowsOpenTheirPages() {
        layout(mine.getBinding().rvSettingItem);
        // Six rows exist once laid out; the ids clicked below are looked up from the page's root
        // view.
        assertEquals(6, mine.getBinding().rvSettingItem.getChildCount());

        click(R.id.setting_item_file);
        assertEquals(FileManageActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(host.open);
        click(R.id.setting_item_device);
        // The device row starts ChatDeviceFragment.Host, an activity class nested in the fragment.
        assertEquals(ChatDeviceFragment.Host.class.getName(), next().getComponent().getClassName());
        click(R.id.setting_item_safe);
        assertEquals(SecuritySettingActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.setting_item_setting);
        Intent settings = next();
        assertEquals(SystemSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The show_logout argument given to the fragment in setUp is passed on to the system
        // settings screen.
        assertTrue(settings.getBooleanExtra("show_logout", false));
        click(R.id.setting_item_about);
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.setting_item_feedback);
        // The feedback row and the card icon both open EJSWebLoader on a miniapp page whose folder
        // name is URI-encoded; only the end of the URL is compared.
        assertTrue(page(next()).endsWith("/miniapp/" + android.net.Uri.encode("意见反馈") + "/index.html"));
        click(R.id.iv_card);
        assertTrue(page(next()).endsWith("/miniapp/" + android.net.Uri.encode("我的名片") + "/index.html"));
        click(R.id.tv_displayname);
        assertEquals(PersonalInfoActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(host.open);
    }

    private static String page(Intent started) {
        assertEquals(EJSWebLoader.class.getName(), started.getComponent().getClassName());
        // The EJSBean travels as a Serializable extra under EJSWebLoader.EXTRA_BEAN; callers match
        // its pageUrl.
        return ((EJSBean) started.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl;
    }

    /** Logout from the drawer: confirm, the push plugin is told, the login screen opens and the session keys are blank. */
    @Test
    public void logoutOpensLogin() {
        List<String> pushCalls = new ArrayList<>();
        // Registers a test provider under "push" that records each method name and answers at once
        // with an empty object, so logout can go on; tearDown removes it again.
        CcimBridge.getInstance().register("push", "provider", (CcimBridge.Provider) (context, action, params, callback) -> {
            pushCalls.add(params.get("method"));
            if (callback != null) {
                callback.onResponse(new JsonObject());
            }
        });
        // Set so the test can see logout turn it into an empty string.
        AppConfig.setConfigValue("login_id", "zhangsan");
        assertEquals(View.VISIBLE, mine.getBinding().btnLogout.getVisibility());
        mine.getBinding().btnLogout.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Confirming runs the logout; idling the main looper then lets the posted steps finish
        // before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pushCalls.contains("unRegisterXG"));
        assertEquals(BYTLoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("", AppConfig.getString("login_id"));
        assertEquals("", AppConfig.getString("ejs_isCenter"));
    }

    /** A changed user (EB 28673, e.g. a new head photo) shows the new avatar and name. */
    @Test
    public void userChangeRefreshesAvatarAndName() throws Exception {
        // Saves a record with a server photo URL and a new name before posting 28673, since the
        // page is expected to read the session again on that event.
        UserSession.getInstance().saveUserInfo(UserSession.getInstance().getUserInfo()
                .put("photourl", server.base() + "/files/head/h1.jpg").put("displayname", "张三丰").toString());
        EventBus.getDefault().post(new EventMessage(28673));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.base() + "/files/head/h1.jpg", mine.getBinding().ivHead.getTag());
        assertEquals("张三丰", mine.getBinding().tvDisplayname.getText().toString());
    }
}
