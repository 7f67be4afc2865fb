/*
 * Checks that IntroActivity.go starts the intro screen from any activity, then builds the intro
 * from that same intent and inspects its pager. The view pager must be present and visible with no
 * adapter set, and the screen must not finish on its own.
 */
package com.quaralia.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quaralia.app.StatusTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide pager. guidePages is never assigned, so the pager shows without pages. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void goStartsIntroWithPager() {
        // A plain Activity acts as the caller, so go is checked apart from any other screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntroActivity.go(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the intent go produced, so any extras it sets reach the intro.
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        assertNotNull(activity.vp);
        assertEquals(View.VISIBLE, activity.vp.getVisibility());
        assertNull("no guide pages, no adapter", activity.vp.getAdapter());
        assertFalse(activity.isFinishing());
    }
}
