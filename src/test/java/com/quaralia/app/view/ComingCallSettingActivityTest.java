/*
 * Checks ComingCallSettingActivity with a saved session. The switch starts unchecked. Each click
 * stores "1" or "0" under the per-user key from ConfigKeys.phoneServiceKey and starts or stops
 * PhoneService, which shows up as the shadow Application's next started or stopped service. A
 * third click turns it on again, and a freshly built page must show the switch checked, which
 * proves the page reads the stored value.
 */
package com.quaralia.app.view;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quaralia.app.service.PhoneService;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.config.AppConfig;
import core.util.common.UserSession;
import platform.frame.core.storage.ConfigKeys;

/** Caller-ID setting (ComingCallSettingActivity): the switch is kept per user and starts or stops PhoneService. */
@RunWith(RobolectricTestRunner.class)
public class ComingCallSettingActivityTest {
    /**
     * The application whose shadow records the services started and stopped.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        resetProcess();
    }

    @Test
    public void switchStartsAndStopsCallerId() {
        // The setting key is per user, so the session has to exist before the page reads or writes
        // it.
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\"}");
        ComingCallSettingActivity activity = Robolectric.buildActivity(ComingCallSettingActivity.class).setup().get();
        SwitchButton button = activity.findViewById(R.id.frm_sb_coming_call);
        assertFalse(button.isChecked());

        button.performClick();
        assertEquals("1", AppConfig.getString(ConfigKeys.phoneServiceKey()));
        // getNextStartedService removes the intent it returns, so each service check sees only the
        // effect of the click before it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());

        button.performClick();
        assertEquals("0", AppConfig.getString(ConfigKeys.phoneServiceKey()));
        assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // the page shows the stored choice
        button.performClick();
        // The third click stored "1" again, so a new page built from scratch must come up checked.
        assertTrue(Robolectric.buildActivity(ComingCallSettingActivity.class).setup().get()
                .<SwitchButton>findViewById(R.id.frm_sb_coming_call).isChecked());
    }
}
