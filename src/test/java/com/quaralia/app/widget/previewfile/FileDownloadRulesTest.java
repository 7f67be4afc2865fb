/*
 * Tests how the download page handles a file that no longer exists. Each test signs in and
 * registers for bus events, then download() opens the page with auto-start on a file name under
 * the server's files path. One test waits for state 0 from a file the server lacks and checks the
 * toast and buttons. The other waits for a finished download, deletes the file from disk, and
 * checks that open and send refuse it. tearDown unregisters, destroys the activity, clears the
 * stored send path and resets process state.
 */
package com.quaralia.app.widget.previewfile;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.quaralia.app.view.MessageSetTestSupport;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.launch.FileModelImpl;
import app.sendto.SendFileHelper;
import core.event.EventMessage;
import stubs.server.PlatformServer;

/**
 * The rules the file download rests on for a file that is gone: one the server no longer has fails the download (state 0, a
 * toast, no open / send), and a downloaded file deleted from the device is neither opened nor sent on.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadRulesTest {
    private static PlatformServer server;
    private ActivityController<FileDownloadActivity> controller;
    /**
     * Records the state of each 4101 event in arrival order.
     */
    public final List<Integer> states = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MessageSetTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedIn() throws Exception {
        signIn(server);
        // Registered before download() builds the activity, so states from the auto-started
        // download are recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
        // Clears the stored path so one test's file cannot make hasSendFile() true in another.
        SendFileHelper.getInstance().clearSendFilePath();
        resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        if (message.type == 4101) {
            states.add((Integer) message.data.get("state"));
        }
    }

    private FileDownloadActivity download(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class)
                .putExtra(FileModelImpl.EXTRA_URL, server.base() + "/files/" + name).putExtra(FileModelImpl.EXTRA_AUTO_START, true);
        controller = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void fileTheServerNoLongerHasFailsTheDownload() throws Exception {
        FileDownloadActivity activity = download("gone.txt");
        // The download fails asynchronously, so the test polls until state 0 is recorded.
        assertTrue(waitUntil(() -> states.contains(0)));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download never reports state 3, the state the successful download ends with.
        assertFalse(states.contains(3));
        // After a failure the download button offers to continue rather than start over.
        assertEquals("继续下载", ((Button) activity.findViewById(R.id.frm_btn_download)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.frm_btn_download_open).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.frm_btn_download_send).getVisibility());
    }

    @Test
    public void downloadedFileDeletedSinceIsNeitherOpenedNorSent() throws Exception {
        FileDownloadActivity activity = download("tender-notice.txt");
        // Waits until the download has finished before deleting the file.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.frm_btn_download_open).getVisibility() == View.VISIBLE));
        File file = activity.presenter.downloadTask.getFile();
        // assertTrue on delete() makes sure the file is really gone before the clicks.
        assertTrue(file.delete());

        activity.findViewById(R.id.frm_btn_download_open).performClick();
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.frm_btn_download_send).performClick();
        // Send shows a second toast; the exact total of two means the completed download itself
        // showed no toast in this test.
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither click starts an activity, since both stop at the missing file.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Send stores no path, so nothing is left for SendToActivity to pick up.
        assertFalse(SendFileHelper.getInstance().hasSendFile());
    }
}
