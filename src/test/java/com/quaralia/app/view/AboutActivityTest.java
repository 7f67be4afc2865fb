package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowToast;

import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** J68: the about page (route /activity/aboutActivity): name, version, update check through AppUpdater. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("server.store", Files.createTempDirectory("about").toString());
        server = new PlatformServer().start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
    }

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    private static void serverVersion(String version) {
        server.register("update", r -> {
            JsonObject bean = new JsonObject();
            bean.addProperty("version", version);
            bean.addProperty("updatedesc", "修复问题");
            bean.addProperty("isforce", 0);
            bean.addProperty("downloadurl", server.base() + "/files/app.apk");
            return bean;
        });
    }

    @Test
    public void routeOpensAboutWithVersionAndUpdateCheck() throws Exception {
        PageRouter.getsInstance().build("/activity/aboutActivity").navigation(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        String version = ((TextView) activity.findViewById(R.id.frm_tv_about_version)).getText().toString();
        assertTrue(version, version.contains(String.valueOf(activity.updater.currentVersion)));

        // the server's version is the installed one: no update
        serverVersion(activity.updater.currentVersion);
        activity.findViewById(R.id.frm_btn_about_update).performClick();
        String noUpdate = activity.getString(R.string.about_noupdate);
        assertTrue(waitUntil(() -> noUpdate.equals(ShadowToast.getTextOfLatestToast())));

        // a newer version: the update dialog names it
        serverVersion("9.9.9");
        activity.findViewById(R.id.frm_btn_about_update).performClick();
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.about_hasnew) + "9.9.9", shadowOf(dialog).getTitle().toString());
    }
}
