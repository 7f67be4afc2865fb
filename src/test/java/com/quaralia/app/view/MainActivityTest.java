package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.widget.dialog.FirstLoginTipDialog;
import com.quaralia.ccim.plugin.CcimProvider;
import com.quaralia.ccim.ui.ImStandInActivity;
import com.quaralia.message.service.MessageMqttService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

import app.home.MineFragment;
import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import frame.platform.core.util.device.InputMethodUtils;
import platform.frame.app.home.MainStatusFragment;
import stubs.server.PlatformServer;

/** The main shell (MainActivity + MainPresenter + SessionServiceImpl) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static PlatformServer server;
    private final List<EventMessage> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("main").toString());
        server = new PlatformServer().start(0);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("tok-main", "zhangsan");
        server.store.put("tokens", tokens);
        // the login team's checkLoginId answers the binding state; here: no phone, no face bound
        server.register("checkLoginId", r -> {
            JsonObject custom = new JsonObject();
            custom.addProperty("facebinding", 0);
            custom.addProperty("cellphonebinding", 0);
            return custom;
        });
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        AppConfig.setConfigValue("access_token", "tok-main");
        user("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"displayname\":\"张三\",\"sequenceid\":\"1001\"}");
        // the tab list the login step saved from the server's getTabList
        AppConfig.setConfigValue("tabList", server.store.get("tabs").toString());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event);
    }

    /** The signed-in user, in the session and as the server's getUserInfo answer (the contact provider reloads it). */
    private static void user(String json) {
        server.register("getUserInfo", r -> JsonParser.parseString(json));
        UserSession.getInstance().saveUserInfo(json);
        AppConfig.setConfigValue("login_id", "zhangsan");
    }

    private static MainActivity start(boolean fromLogin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromlogin", fromLogin ? 1 : 0);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper with real pauses for the network threads until the condition holds (~6 s). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private EventMessage event(int type) {
        for (EventMessage e : events) {
            if (e.type == type) {
                return e;
            }
        }
        return null;
    }

    /** The first activity started for this class (other starts, such as permission requests, are skipped). */
    private static Intent started(Class<?> cls) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The showing dialog that holds this text, or null. */
    private static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && holds(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The server's tabs become pages and a bottom bar; a tab click posts 4097 and turns the page; "me" in the drawer. */
    @Test
    public void tabsBecomePagesWithBottomBarAndDrawer() throws Exception {
        MainActivity activity = start(false);
        assertEquals(4, activity.pagerAdapter.getCount());
        assertEquals(0, activity.pagerContainer.getCurrentItem());
        assertEquals(View.VISIBLE, activity.llTabParent.getVisibility());
        assertEquals(4, activity.llTabParent.getChildCount());
        activity.llTabParent.getChildAt(2).performClick();
        EventMessage tabEvent = event(4097);
        assertNotNull(tabEvent);
        assertEquals("/fragment/maincontact", tabEvent.data.get("android"));
        assertEquals(2, activity.pagerContainer.getCurrentItem());
        // the left drawer holds "me", 5/7 of the screen wide
        Fragment drawer = activity.getSupportFragmentManager().findFragmentById(com.quaralia.workplatform.dzjy.ytggzy.R.id.fl_left_drawer_container);
        assertTrue(drawer instanceof MineFragment);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 7 * 5, activity.drawerViewHolder.flLeftDrawerContainer.getLayoutParams().width);
    }

    /** Rule: no tabs at all show the status page (status 1) instead of pages. */
    @Test
    public void noTabsShowStatusPage() {
        AppConfig.setConfigValue("tabList", "[]");
        MainActivity activity = start(false);
        assertEquals(View.VISIBLE, activity.findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.fl_status).getVisibility());
        Fragment status = activity.getSupportFragmentManager().findFragmentById(com.quaralia.workplatform.dzjy.ytggzy.R.id.fl_status);
        assertTrue(status instanceof MainStatusFragment);
        assertEquals(1, status.getArguments().getInt("status"));
    }

    /** Password mode 1 forces the change: a prompt without cancel that opens the change page. */
    @Test
    public void forcedPasswordChangePrompt() {
        user("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"pwdmodifymode\":\"1\"}");
        MainActivity activity = start(false);
        AlertDialog dialog = (AlertDialog) dialogWith(activity.getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.user_modify_init_pwd));
        assertNotNull(dialog);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = started(ChangePwdActivity.class);
        assertTrue(next.getBooleanExtra(ChangePwdActivity.EXTRA_FORCE, false));
    }

    /** Rule: forcemodifypwd outside modes 1-4 prompts (not forced) only right after a login. */
    @Test
    public void suggestedChangeOnlyAfterLogin() {
        user("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"forcemodifypwd\":\"1\"}");
        String prompt = RuntimeEnvironment.getApplication().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.user_modify_init_pwd);
        start(false);
        assertNull(dialogWith(prompt));
        start(true);
        AlertDialog dialog = (AlertDialog) dialogWith(prompt);
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(Dialog.BUTTON_NEGATIVE).getVisibility());
    }

    /** After a login push registers through the message plugin's MQTT push: 3002 and 24577. */
    @Test
    public void pushRegistrationAfterLogin() throws Exception {
        start(true);
        assertNotNull(event(3002));
        assertNull(event(3003));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageMqttService.class.getName(), service.getComponent().getClassName());
    }

    /** IM permission revoked: the IM session ends, a dialog tells so, confirming closes the IM pages. */
    @Test
    public void imPermissionRevokedClosesImPages() throws Exception {
        MainActivity activity = start(false);
        Activity imPage = Robolectric.buildActivity(ImStandInActivity.class).setup().get();
        post(24578, "{\"msgauth\":\"0\"}");
        assertTrue(CcimProvider.isLoggedOut());
        AlertDialog dialog = (AlertDialog) dialogWith("您已被取消即时通讯权限");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(imPage.isFinishing());
        assertFalse(activity.isFinishing());
    }

    /** Rules: granted to a user without IM account gives the other text; a revoke without IM account is ignored. */
    @Test
    public void imPermissionGrantedAndIgnored() {
        user("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\"}");
        start(false);
        post(24577, "{\"msgauth\":\"0\"}");
        assertNull(dialogWith("您已被取消即时通讯权限"));
        post(24577, "{\"msgauth\":\"1\"}");
        assertNotNull(dialogWith("您已被授予即时通讯权限"));
    }

    private static void post(int type, String content) {
        Map<String, Object> data = new HashMap<>();
        data.put("content", content);
        EventBus.getDefault().post(new EventMessage(type, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No phone bound: the first-login tip shows; "don't remind" + settings stores it and opens security settings. */
    @Test
    public void firstLoginTip() throws Exception {
        MainActivity activity = start(false);
        assertTrue(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("first_dialog") != null));
        FirstLoginTipDialog tip = (FirstLoginTipDialog) activity.getSupportFragmentManager().findFragmentByTag("first_dialog");
        assertEquals("您未绑定手机号，现在绑定吗？", tip.getBinding().message.getText().toString());
        assertEquals("false", AppConfig.getString("zhangsan_isPhone"));
        assertEquals("false", AppConfig.getString("zhangsan_isFace"));
        tip.getBinding().notRemind.setChecked(true);
        tip.getBinding().setting.performClick();
        assertEquals("0", AppConfig.getString("zhangsan_isShowTip"));
        assertNotNull(started(SecuritySettingActivity.class));
    }

    /** Rule: once the user chose not to be reminded, no tip. */
    @Test
    public void firstLoginTipSuppressed() throws Exception {
        AppConfig.setConfigValue("zhangsan_isShowTip", "0");
        MainActivity activity = start(false);
        assertTrue(waitFor(() -> "false".equals(AppConfig.getString("zhangsan_isPhone"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("first_dialog"));
    }

    /** The server asks to wipe this device (1010): the private files go and a dialog says so. */
    @Test
    public void remoteWipe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File kept = new File(app.getFilesDir(), "secret.txt");
        Files.write(kept.toPath(), "x".getBytes());
        JsonArray wipe = new JsonArray();
        wipe.add(InputMethodUtils.getDeviceId(app));
        server.store.put("wipe", wipe);
        UserSession.getInstance().setLoggedIn(true);
        start(false);
        assertTrue(waitFor(() -> dialogWith("当前设备数据已被擦除！") != null));
        assertFalse(kept.exists());
        assertEquals(0, server.store.get("wipe").getAsJsonArray().size());
    }

    /** Rule: a device not on the wipe list keeps its files. */
    @Test
    public void noWipeForOtherDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File kept = new File(app.getFilesDir(), "secret.txt");
        Files.write(kept.toPath(), "x".getBytes());
        server.store.put("wipe", new JsonArray());
        UserSession.getInstance().setLoggedIn(true);
        start(false);
        waitFor(() -> false);
        assertTrue(kept.exists());
        assertNull(dialogWith("当前设备数据已被擦除！"));
    }
}
