/*
 * Robolectric tests of the application chooser. Each test builds the activity, clicks one of two
 * entries, and checks either the tip toast shown when no app can take the certificate link, or the
 * start of InitActivity. tearDown resets process state after each test.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The application chooser. */
@RunWith(RobolectricTestRunner.class)
public class YTChooseAPPActivityTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void certificateAppMissingShowsTip() {
        YTChooseAPPActivity activity = Robolectric.buildActivity(YTChooseAPPActivity.class).setup().get();
        // Robolectric's package manager has no handler for the link, so the click starts nothing
        // and shows the tip instead.
        activity.rlgcjs.performClick();
        assertNull("no flyedtca:// handler, nothing started", shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.yt_chooseapp_fl_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherButtonStartsInitActivity() {
        YTChooseAPPActivity activity = Robolectric.buildActivity(YTChooseAPPActivity.class).setup().get();
        // This entry starts InitActivity directly, without checking for any installed app.
        activity.rlzfcg.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InitActivity.class.getName(), started.getComponent().getClassName());
    }
}
