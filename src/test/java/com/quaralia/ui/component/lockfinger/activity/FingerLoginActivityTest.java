package com.quaralia.ui.component.lockfinger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J32: the fingerprint lock before the next page (the verify button stands for a matched finger). */
@RunWith(RobolectricTestRunner.class)
public class FingerLoginActivityTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void verifyStartsNext() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FingerLoginActivity.go(from, Activity.class);
        Intent intent = shadowOf(from).getNextStartedActivity();
        FingerLoginActivity activity = Robolectric.buildActivity(FingerLoginActivity.class, intent).setup().get();
        activity.findViewById(R.id.frm_btn_finger_verify).performClick();
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
