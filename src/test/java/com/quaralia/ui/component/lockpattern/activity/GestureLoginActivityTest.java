/*
 * Checks that GestureLoginActivity compares an entered pattern with the one saved through
 * GestureHelper. lockFor saves a pattern, launches the lock with go and rebuilds it from the
 * captured intent. enter types a pattern into the activity's input field and taps the check
 * button. A matching pattern must start the target and finish the lock, and any other pattern must
 * show the wrong-gesture toast and start nothing.
 */
package com.quaralia.ui.component.lockpattern.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

import e.framework.ui.lock.pattern.util.GestureHelper;

/** The gesture lock before the next page. */
@RunWith(RobolectricTestRunner.class)
public class GestureLoginActivityTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    private GestureLoginActivity lockFor(Class<?> next) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The pattern must be saved before the lock is built, so that the screen has something to
        // compare against.
        GestureHelper.savePassword("14789");
        GestureLoginActivity.go(from, next);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(GestureLoginActivity.class, intent).setup().get();
    }

    private static void enter(GestureLoginActivity activity, String pattern) {
        // input is reached directly because the test shares the activity's package.
        activity.input.setText(pattern);
        activity.findViewById(R.id.frm_btn_gesture).performClick();
    }

    @Test
    public void rightPatternStartsNext() {
        GestureLoginActivity activity = lockFor(Activity.class);
        enter(activity, "14789");
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPatternStays() {
        GestureLoginActivity activity = lockFor(Activity.class);
        // The pattern is a prefix-like variant of the saved one, not an empty entry, so the case
        // tests a real mismatch.
        enter(activity, "1235");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.frm_gesture_wrong), ShadowToast.getTextOfLatestToast());
    }
}
