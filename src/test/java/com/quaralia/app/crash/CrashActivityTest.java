/*
 * Starts CrashActivity with an error text in extra_errors and drives the dialog it shows at start.
 * The positive button opens a second dialog whose message contains that text. The neutral button
 * shows the error_toast text and finishes the activity. tearDown resets the process-wide
 * singletons after each test.
 */
package com.quaralia.app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The crash report dialog. */
@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    /**
     * Each test builds a fresh resumed activity, which shows its first dialog as part of setup.
     */
    private CrashActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashActivity.class)
                .putExtra("extra_errors", "java.lang.IllegalStateException: boom");
        return Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
    }

    @Test
    public void lookShowsTheReport() {
        start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The report is a newer dialog, so getLatestDialog now returns it rather than the first
        // one.
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = report.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void commitToastsAndFinishes() {
        CrashActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is compared with the error_toast string resource.
        assertEquals(activity.getString(R.string.error_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
