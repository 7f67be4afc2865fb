/*
 * Checks that the fingerprint lock opened by FingerLoginActivity.go stays open after a failed
 * match and opens the next page only after a successful one. The launch intent is taken from the
 * launching activity's shadow and used to build the lock screen. Robolectric's FingerprintManager
 * shadow then reports each match result to the callback the screen registered.
 */
package com.quaralia.ui.component.lockfinger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The fingerprint lock before the next page (FingerprintManager's shadow sets whether the finger matches). */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginActivityTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void onlyAMatchedFingerStartsNext() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // go only records the start on the shadow of from, so the next line has to pick the intent
        // up from there.
        FingerLoginActivity.go(from, Activity.class);
        Intent intent = shadowOf(from).getNextStartedActivity();
        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class, intent).setup().get();
        // The tap must come before the sensor calls, because the shadow reports results only to a
        // callback passed to authenticate.
        activity.findViewById(R.id.frm_btn_finger_verify).performClick();
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.authenticationFails();
        // A failed match is signalled only by this toast; null on the next line means no activity
        // was started.
        assertEquals(activity.getString(R.string.frm_finger_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // The same sensor shadow still holds the callback, so a success after the failure reaches
        // the same screen.
        sensor.authenticationSucceeds();
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
