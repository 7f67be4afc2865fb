/*
 * Checks the share entry of the app under Robolectric. An ACTION_SEND intent carrying a file Uri
 * drives SendFileEntryActivity through setup. The test then reads the path held by the
 * SendFileHelper singleton and the activity the application was asked to start. The first test
 * follows that started intent into InitActivity, pointed at the class-wide PlatformServer, and
 * polls until InitActivity starts SendToActivity. The second test shares a path that has no file
 * behind it. The helper's path and the process state are cleared after each test, because both
 * outlive the activities.
 */
package com.quaralia.app.widget.sendto;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quaralia.app.view.InitActivity;
import com.quaralia.app.view.MessageSetTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sendto.SendFileHelper;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * A file shared from another app is handed over (SendFileEntryActivity, SendFileHelper) and the splash takes
 * its send-to branch; a share whose file is gone hands nothing over.
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileEntryActivityTest {
    private static PlatformServer server;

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
        // The helper is a process-wide singleton, so a path left here would make the next test
        // start with a handed-over file already in place.
        SendFileHelper.getInstance().clearSendFilePath();
        resetProcess();
    }

    private static Intent share(File file) {
        // Mirrors a share from another app: ACTION_SEND with a file Uri in EXTRA_STREAM. The pdf
        // MIME type is the only other thing the test sets.
        return new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    @Test
    public void sharedFileIsKeptAndTheSplashOpensTheSendToPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file lives in a fresh temp directory outside the app and has a non-ASCII name, so
        // the name check on the copy covers such names too.
        File outside = new File(Files.createTempDirectory("other-app").toFile(), "报价单.pdf");
        Files.write(outside.toPath(), "pdf".getBytes(StandardCharsets.UTF_8));

        SendFileEntryActivity entry = Robolectric.buildActivity(SendFileEntryActivity.class, share(outside)).setup().get();
        assertTrue(entry.isFinishing());
        File kept = new File(SendFileHelper.getInstance().sendFilePath);
        assertEquals("报价单.pdf", kept.getName());
        // The held path must differ from the shared one, which proves the file was copied. Its
        // bytes are compared on the next line.
        assertFalse(kept.equals(outside));
        assertEquals("pdf", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), splash.getComponent().getClassName());

        // the splash (start parameters from the stand-in server) goes on to the send-to page, not the main page
        UserSession.getInstance().setPlatformUrl(server.base() + "/rest/");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InitActivity init = Robolectric.buildActivity(InitActivity.class, splash).setup().get();
        Intent next = null;
        // Polls for up to 100 rounds. Each round moves the main looper on by 100 ms and then
        // sleeps 20 ms of real time, so server replies handled on worker threads can arrive. That
        // gives at most about 10 s of looper time.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(SendToActivity.class.getName(), next.getComponent().getClassName());
        // the splash is finished behind the send-to page
        assertTrue(init.isFinishing());
    }

    @Test
    public void shareOfAFileThatIsGoneHandsNothingOver() throws Exception {
        File gone = new File(Files.createTempDirectory("other-app").toFile(), "gone.pdf");
        SendFileEntryActivity entry = Robolectric.buildActivity(SendFileEntryActivity.class, share(gone)).setup().get();
        assertTrue(entry.isFinishing());
        // A missing source means nothing is handed over: the helper reports no file, and the next
        // line shows that no splash was started either.
        assertFalse(SendFileHelper.getInstance().hasSendFile());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No copy under the shared name is left in the cache share folder for a source that could
        // not be read.
        assertFalse(new File(entry.getCacheDir(), "storage0/share/gone.pdf").exists());
    }
}
