/*
 * Opens the tip page without extras and checks that its tip view shows exactly the
 * frm_ways_tip_text string resource. resetProcess after the test clears shared app state.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "other ways" tip page (LoginWaysTipActivity), reached from the password page when SMS is off. */
@RunWith(RobolectricTestRunner.class)
public class LoginWaysTipActivityTest {

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void showsTheTip() {
        // No intent is given. setup() runs the lifecycle through resume, so the view is filled
        // before it is read.
        LoginWaysTipActivity activity = Robolectric.buildActivity(LoginWaysTipActivity.class).setup().get();
        assertEquals(activity.getString(R.string.frm_ways_tip_text),
                ((TextView) activity.findViewById(R.id.frm_tv_ways_tip)).getText().toString());
    }
}
