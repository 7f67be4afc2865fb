/*
 * Checks the SMS tip page by itself. It is launched with a phone, an account id and isphonelogin
 * false, must show the phone in its tip text, and its send button must start the validation page
 * carrying the same three extras. No server is started, because the page only passes data on.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.StatusTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SMS tip page (LoginSmsTipActivity), reached from the password page and the new-device page. */
@RunWith(RobolectricTestRunner.class)
public class LoginSmsTipActivityTest {

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void showsThePhoneAndLeadsToValidationWithTheExtras() throws Exception {
        Intent intent = new Intent().putExtra("phone", "13800000002").putExtra("loginid", "lisi")
                .putExtra("isphonelogin", false);
        LoginSmsTipActivity activity = Robolectric.buildActivity(LoginSmsTipActivity.class, intent).setup().get();
        // The tip only has to contain the number, so the wording around it is free.
        assertTrue(((TextView) activity.findViewById(R.id.frm_tv_sms_tip)).getText().toString().contains("13800000002"));
        activity.findViewById(R.id.frm_btn_sms_tip_send).performClick();
        Intent validate = waitForStart();
        assertNotNull("validation page opened", validate);
        assertEquals("lisi", validate.getStringExtra("loginid"));
        assertEquals("13800000002", validate.getStringExtra("phone"));
        // The default is true, so this passes only if false was really forwarded.
        assertFalse(validate.getBooleanExtra("isphonelogin", true));
    }
}
