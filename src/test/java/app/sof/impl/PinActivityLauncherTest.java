/*
 * Drives the SDK's PIN prompts under Robolectric against a local platform server that is started
 * once per class, with process state reset after every test. The first test sends a PIN check
 * through PinOperations, which starts InputPinActivity from the page given to initPinUi. It
 * answers that check by typing into the screen with enter. The second test uses TestPinCallbacks,
 * whose set and reset callbacks fire at once with fixed PINs, to give a new certificate its PIN
 * and then change it, and checks each step with checkPinValid.
 */
package app.sof.impl;

import static app.sof.impl.SofTestSupport.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quaralia.app.StatusTestSupport;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sof.api.PinOperations;
import app.sof.constant.ResultCode;
import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;
import stubs.server.PlatformServer;

/**
 * PIN flows. The SDK's PIN manager asks through PinActivityLauncher, which opens the SDK's PIN screen; the
 * PIN typed there is checked (a wrong one refused). TestPinCallbacks answers at once with its fixed PINs, enough to
 * set a PIN and change it.
 */
@RunWith(RobolectricTestRunner.class)
public class PinActivityLauncherTest {
    /**
     * Shared by every test in the class: started before the first test and stopped after the last,
     * so all tests use one server and its store.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SofTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, so every test initialises the SDK and applies its certificate
        // itself instead of relying on an earlier test.
        StatusTestSupport.resetProcess();
    }

    /** Types pin into the PIN screen opened by intent and presses OK. */
    private static void enter(Intent intent, String pin) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up; the intent is the one the SDK started.
        InputPinActivity screen = Robolectric.buildActivity(InputPinActivity.class, intent).setup().get();
        // Relies on the screen's layout shape: the content frame's first child holds the PIN field
        // at index 1, and its last child is a button row whose second child is OK; changing that
        // layout breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(1)).setText(pin);
        ((LinearLayout) root.getChildAt(root.getChildCount() - 1)).getChildAt(1).performClick();
        // Fails the test unless the OK press closed the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pinScreenAnswersThePinCheck() throws Exception {
        // The certificate gets the shared PIN, so the screen's answer can be checked against a
        // known value.
        SofTestSupport.applyUserCert(SofTestSupport.initialize(), "slot-p", "RSA");
        Activity page = Robolectric.setupActivity(Activity.class);
        PinOperations pins = LogRepositoryProvider.getServices().getPinOperations();
        // The PIN screen is started from this activity, which is why started intents are read from
        // shadowOf(page) below.
        pins.initPinUi(page);
        // One-element array so the lambda can store the callback's result; the callback fires
        // during enter, before the assertion reads it.
        PinResultVo[] answer = new PinResultVo[1];
        pins.requestPinCheck((ctx, vo) -> answer[0] = vo);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(InputPinActivity.class.getName(), started.getComponent().getClassName());
        // "000000" differs from PIN, so the check answers SAR_PIN_INCORRECT rather than 0.
        enter(started, "000000");
        assertEquals(ResultCode.SAR_PIN_INCORRECT.getCode(), answer[0].getResultCode());

        // Each request opens its own screen, so a second request is needed; the next started
        // intent is that new screen.
        pins.requestPinCheck((ctx, vo) -> answer[0] = vo);
        enter(shadowOf(page).getNextStartedActivity(), PIN);
        assertEquals(0, answer[0].getResultCode());
        // On success the typed PIN comes back through getSetPin.
        assertEquals(PIN, answer[0].getSetPin());
    }

    @Test
    public void testCallbacksSetAndChangeThePin() throws Exception {
        SofServiceImpl sof = SofTestSupport.initialize();
        Application app = RuntimeEnvironment.getApplication();
        TestPinCallbacks fixed = new TestPinCallbacks();
        String[] set = new String[1];
        // openSetPin answers at once, so set[0] is filled before the next lines use it as the
        // certificate's PIN.
        fixed.openSetPin(app, (ctx, vo) -> set[0] = vo.getSetPin());
        sof.createCertOperNoPin("slot-f", "Zhang San", "RSA", 2048, false);
        ApplyCertResultVo[] applied = new ApplyCertResultVo[1];
        sof.applyUserCert(SofTestSupport.user(), "", 1, set[0], vo -> applied[0] = vo);
        assertTrue(SofTestSupport.waitUntil(() -> applied[0] != null));
        // The assertion shows that the fixed PIN given by openSetPin is 111111.
        assertTrue(sof.checkPinValid("111111", null));

        // The reset callback supplies the old and new PINs; the lambda changes the PIN on the key
        // with modifyPIN and asserts that the change succeeded.
        fixed.openResetPin(app, (ctx, vo) -> assertTrue(MKeyFactory.getMKeyWithPinInstance().modifyPIN(vo.getOldPin(), vo.getNewPin())));
        assertTrue(sof.checkPinValid("222222", null));
        // After the change, only the new PIN passes.
        assertFalse(sof.checkPinValid("111111", null));
    }
}
