/*
 * Each test gets its own stub platform server with a new temporary store, and the session's
 * platform URL points at it. serverVersion replaces the server's "update" answer, so a test
 * decides whether a newer version exists. Tests build AboutActivity, press its update button and
 * wait for a toast or a new alert dialog. The download test follows the install intent, the copied
 * APK bytes, a failed download after the server stops, and a detached updater whose finished
 * download changes nothing.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.update.VersionComparator;
import core.config.AppConfig;
import core.util.common.PathUtils;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/** The about page (route /activity/aboutActivity): name, version; its update check through AppUpdater. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        // Set before the server starts, with a new temporary directory per test, so stored files
        // do not carry over between tests.
        System.setProperty("server.store", Files.createTempDirectory("about").toString());
        // start(0) takes any free port; base() reports the one actually bound.
        server = new PlatformServer().start(0);
        // The update check goes to this server because the session's platform URL points at its
        // /rest/ path.
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetProcess();
    }

    private void serverVersion(String version) {
        // Registered again before later clicks with another version; the tests expect the latest
        // registration to answer the next check.
        server.register("update", r -> {
            JsonObject bean = new JsonObject();
            bean.addProperty("version", version);
            bean.addProperty("updatedesc", "修复问题");
            bean.addProperty("isforce", 0);
            // The download URL points at the server's own stub APK, whose bytes the download test
            // compares.
            bean.addProperty("downloadurl", server.base() + "/files/app-release.apk");
            return bean;
        });
    }

    @Test
    public void routeOpensAboutWithVersionAndUpdateCheck() throws Exception {
        // Navigation only starts an intent; the activity is then built from that intent so the
        // route's extras are used.
        PageRouter.getsInstance().build("/activity/aboutActivity").navigation(RuntimeEnvironment.getApplication());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        String version = ((TextView) activity.findViewById(R.id.frm_tv_about_version)).getText().toString();
        // The shown text is passed as the failure message, so a mismatch prints what the page
        // displayed.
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

    private static AlertDialog updateDialog(AboutActivity activity) throws Exception {
        // Captured before the click, so a dialog left over from an earlier click is not mistaken
        // for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.frm_btn_about_update).performClick();
        // Compares by identity: only a newly created dialog ends the wait.
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versionComparatorRules() {
        // Results are -1, 0 or 1, and equal strings give 0.
        assertEquals(0, VersionComparator.compareVersionStrings("1.2.0", "1.2.0"));
        assertEquals(1, VersionComparator.compareVersionStrings("1.10", "1.9")); // numbers, not text
        // The first differing part decides: 1 is below 2, so the later parts are never compared.
        assertEquals(-1, VersionComparator.compareVersionStrings("1.2.3", "2.0"));
        assertEquals(-1, VersionComparator.compareVersionStrings("1.2", "1.2.1")); // the longer one is newer,
        assertEquals(1, VersionComparator.compareVersionStrings("1.2.0", "1.2")); // even with a trailing 0
        assertEquals(1, VersionComparator.compareVersionStrings("1.2b", "1.2a")); // other parts as text
    }

    @Test
    public void skipTodayAsksNothingMoreToday() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // 1.0.2 counts as newer than the installed version, since the dialog below opens.
        serverVersion("1.0.2");
        // The neutral button is the skip-today choice; it stores the day of the skip.
        updateDialog(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored day uses the yyyy-MM-dd pattern, so it matches today's date string as long as
        // the test runs within one day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AppConfig.getString("UpdateCancel"));

        activity.findViewById(R.id.frm_btn_about_update).performClick();
        assertFalse(activity.updater.isUpdating()); // returned before asking the server

        AppConfig.setConfigValue("UpdateCancel", "2000-01-01"); // skipped another day: asks again
        assertTrue(updateDialog(activity).isShowing());
    }

    @Test
    public void updateDownloadsAndInstallsThenAFailedDownloadShowsTheDialogAgain() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        serverVersion("1.0.2");
        AlertDialog dialog = updateDialog(activity);
        // The positive button starts the download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The lambda stores the intent it finds in the array, so the test can inspect the same
        // intent after the wait.
        assertTrue(waitUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The file is named after the server's version: "1.0.2" becomes "1.0.2.apk".
        assertTrue(install[0].getData().toString().endsWith("/1.0.2.apk"));
        // The expected bytes come from the stub file, read relative to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/app-release.apk")),
                Files.readAllBytes(new File(PathUtils.getStoragePath(), "1.0.2.apk").toPath()));
        // After the install intent the update dialog is shown again as a new dialog.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // the server is gone: the download fails, the error is shown and the dialog comes back
        server.stop();
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is the file name followed directly by the download_error string.
        String error = "1.0.2.apk" + activity.getString(com.quaralia.arcface.R.string.download_error);
        assertTrue(waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        assertNotSame(again, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A failed download starts no install activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // the page lets go of the updater while a download runs: its end shows nothing
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Detached right after the download starts, so its end has no page to report to.
        activity.updater.detach();
        // A task with the same URL and file lets okdownload's StatusUtil report whether the
        // running download has ended.
        DownloadTask task = new DownloadTask.Builder(server.base() + "/files/app-release.apk",
                new File(PathUtils.getStoragePath(), "1.0.2.apk")).build();
        assertTrue(waitUntil(() -> !StatusUtil.isSameTaskPendingOrRunning(task)));
        // Idling runs any callback the finished download posted, so the check below sees its
        // effect if there was one.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
