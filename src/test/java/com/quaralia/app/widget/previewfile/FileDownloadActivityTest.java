/*
 * Runs a single end-to-end download test. It signs in, registers for bus events, and opens the
 * download page with a file URL, auto-start and a preview URL. It waits for the open button,
 * compares the downloaded bytes with the server's copy, then clicks open, send and the title-bar
 * preview, checking each activity started. onEvent records the state carried by each 4101 event so
 * the final state can be checked; tearDown unregisters, destroys the activity and resets process
 * state.
 */
package com.quaralia.app.widget.previewfile;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.view.MessageSetTestSupport;
import com.quaralia.app.widget.sendto.SendToActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.launch.FileModelImpl;
import app.sendto.SendFileHelper;
import core.event.EventMessage;
import stubs.server.PlatformServer;

/**
 * Downloading a file from the stand-in server (FileDownloadActivity + FilePreviewPresenter + OkDownload), then
 * opening it, sending it on, or previewing it online.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadActivityTest {
    private static PlatformServer server;
    private ActivityController<FileDownloadActivity> controller;
    /**
     * Filled by onEvent in arrival order, so the last entry is the latest state reported.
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

    @After
    public void tearDown() throws Exception {
        // Unregistering keeps this test instance from receiving events after the test ends.
        EventBus.getDefault().unregister(this);
        // The activity is destroyed before resetProcess() so it does not run against reset state.
        controller.pause().stop().destroy();
        resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage message) {
        // Only 4101 messages are recorded; the cast assumes their state value is an Integer.
        if (message.type == 4101) {
            states.add((Integer) message.data.get("state"));
        }
    }

    @Test
    public void downloadThenOpenSendAndPreview() throws Exception {
        signIn(server);
        // Registering before the activity is built ensures that states sent as soon as the
        // auto-started download begins are also recorded.
        EventBus.getDefault().register(this);
        String url = server.base() + "/files/tender-notice.txt";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadActivity.class)
                .putExtra(FileModelImpl.EXTRA_URL, url).putExtra(FileModelImpl.EXTRA_AUTO_START, true)
                .putExtra("previewUrl", server.base() + "/files/ejs_test.html");
        controller = Robolectric.buildActivity(FileDownloadActivity.class, intent).setup();
        FileDownloadActivity activity = controller.get();
        // The name label shows the last path segment of the URL.
        assertEquals("tender-notice.txt", ((TextView) activity.findViewById(R.id.frm_tv_download_name)).getText().toString());

        // The open button appears only once the download has finished, so it serves as the
        // completion signal.
        assertTrue(waitUntil(() -> activity.findViewById(R.id.frm_btn_download_open).getVisibility() == View.VISIBLE));
        File file = activity.presenter.downloadTask.getFile();
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/tender-notice.txt")), Files.readAllBytes(file.toPath()));
        // The final state is 3; FileDownloadRulesTest expects a failed download to report 0 and
        // never 3.
        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));

        activity.findViewById(R.id.frm_btn_download_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        // Send records the file's absolute path in the SendFileHelper singleton and then starts
        // SendToActivity.
        activity.findViewById(R.id.frm_btn_download_send).performClick();
        assertEquals(SendToActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), SendFileHelper.getInstance().sendFilePath);

        // The first title-bar menu button is the preview button, which exists because a previewUrl
        // extra was given.
        TextView preview = activity.pageControl.getTitleBar().getMenu().buttons[0];
        assertEquals("预览", preview.getText().toString());
        preview.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewFileActivity.class.getName(), page.getComponent().getClassName());
        // The previewUrl extra is forwarded unchanged to PreviewFileActivity.
        assertEquals(server.base() + "/files/ejs_test.html", page.getStringExtra("previewUrl"));
    }
}
