/*
 * Drives the ztbejsapi bridge the way a web page does. Each test signs in user "u1", opens a
 * loader on PAGE, sends an EpointJSBridge URL through prompt, and then checks one of two things:
 * the onComplete script the page gets back, or the activities, results, dialogs and settings the
 * call leaves behind. The call helper builds the URL from a port, a method and JSON, then polls
 * the fragment's last script, so answers that arrive later are still caught. The port also
 * identifies the answer, so each call in a test uses a new one and cannot match an earlier reply.
 */
package com.quaralia.app.restapi;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.bzt.view.BztMainEjsActivity;
import com.quaralia.app.bzt.view.MobileshieldMainEJSFragment;
import com.quaralia.app.view.MessageSetTestSupport;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.view.EJSWebLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.UserSession;
import frame.base.security.EncryptUtil;
import stubs.server.PlatformServer;

/** The certificate pages' API ztbejsapi (PIN storage, app hand-back, page hops) as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class ZTBEJSApiTest {
    /**
     * Opened fresh in setUp; prompts go to its fragment, and its finishing state and activity
     * result are what the hand-back tests check.
     */
    private EJSWebLoader loader;
    /**
     * Last EventMessage delivered to onEvent; it is only filled in tests that register this
     * instance on the default bus.
     */
    private EventMessage posted;

    @Before
    public void setUp() {
        // The signed-in user's guid "u1" is the AppConfig key the PIN is stored under, as the PIN
        // tests read it back.
        UserSession.getInstance().saveUserInfo("{\"userguid\":\"u1\",\"displayname\":\"User\"}");
        loader = open(new EJSBean(PAGE));
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including those that never registered, so events posted later do
        // not reach this instance.
        EventBus.getDefault().unregister(this);
        // Resets the process-wide state shared through StatusTestSupport, so each test starts only
        // from its own setUp.
        StatusTestSupport.resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage msg) {
        // Keeps just the latest message; the reload test checks its type right after the call.
        posted = msg;
    }

    @Test
    public void thePinIsSavedEncryptedComparedAndCleared() throws Exception {
        // Page URLs address the API by this name, so it must be registered before any call can be
        // routed.
        assertTrue(JSBridge.getRegisteredNames().contains("ztbejsapi"));
        // A successful answer carries status 1, an empty message and "{}" as data, all echoed back
        // under the call's port.
        assertEquals(answer("1", 1, "", "{}"), call("1", "saveEncPIN", "{\"pin\":\"123456\"}"));
        // The saved value is exactly EncryptUtil.encrypt of the PIN, stored under the user's guid.
        assertEquals(EncryptUtil.encrypt("123456"), AppConfig.getString("u1"));
        assertEquals(answer("2", 1, "", "{}"), call("2", "ifSaveEncPIN", "{}"));
        assertEquals(answer("3", 1, "", "{}"), call("3", "compareEncPIN", "{\"pin\":\"123456\"}"));
        // A wrong PIN is reported with status 0 and the same empty message and data, not as an
        // error.
        assertEquals(answer("4", 0, "", "{}"), call("4", "compareEncPIN", "{\"pin\":\"654321\"}"));
        assertEquals(answer("5", 1, "", "{}"), call("5", "clearPin", "{}"));
        // After clearPin both the existence check and a compare with the once-correct PIN answer
        // 0.
        assertEquals(answer("6", 0, "", "{}"), call("6", "ifSaveEncPIN", "{}"));
        assertEquals(answer("7", 0, "", "{}"), call("7", "compareEncPIN", "{\"pin\":\"123456\"}"));
    }

    @Test
    public void onlySixDigitPinsAreKept() throws Exception {
        // Five digits and a missing pin are both refused with status 0.
        assertEquals(answer("1", 0, "", "{}"), call("1", "saveEncPIN", "{\"pin\":\"12345\"}"));
        assertEquals(answer("2", 0, "", "{}"), call("2", "saveEncPIN", "{}"));
        // Neither refused call stored anything, so the user's key still reads as "".
        assertEquals("", AppConfig.getString("u1"));
        call("3", "saveEncPIN", "{\"pin\":\"123456\"}");
        // Seven digits never match, even though the first six equal the saved PIN.
        assertEquals(answer("4", 0, "", "{}"), call("4", "compareEncPIN", "{\"pin\":\"1234567\"}"));
    }

    @Test
    public void reloadHomeViewReloadsTheShieldPageAndOpensItOnTheFirstVisit() throws Exception {
        // Registered only here, so onEvent can see the refresh message posted by reloadHomeView.
        EventBus.getDefault().register(this);
        // With an empty isFirstOpenBzt flag the call only posts the refushcode event and starts no
        // activity.
        AppConfig.setConfigValue("isFirstOpenBzt", "");
        assertEquals(answer("1", 1, "", "{}"), call("1", "reloadHomeView", "{}"));
        assertEquals(MobileshieldMainEJSFragment.refushcode, posted.type);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // With the flag set to "1" the call also opens BztMainEjsActivity on bzt.html.
        AppConfig.setConfigValue("isFirstOpenBzt", "1");
        PlatformServer server = MessageSetTestSupport.startServer();
        server.stop(); // only its address is needed: the page is not loaded here
        // Gives the app start parameters built from this server, so the URL checked below begins
        // with server.base().
        StatusTestSupport.startParams(server);
        call("2", "reloadHomeView", "{}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BztMainEjsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.base() + "/files/bzt.html?isBangsScreen=1", started.getStringExtra("url"));
    }

    @Test
    public void commonAppCallBackHandsTheAnswerBackToTheCallingAppAndCloses() throws Exception {
        // backpackagename names the app that gets the answer back; the started intent targets that
        // package.
        AppConfig.setConfigValue("backpackagename", "com.example.caller");
        assertEquals(answer("1", 1, "", "{}"),
                call("1", "commonAppCallBack", "{\"method\":\"sign\",\"code\":\"1\",\"params\":\"done\"}"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.caller", started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The whole method/code/params object travels as one JSON string under the empty-string
        // extra key.
        JSONObject data = new JSONObject(started.getStringExtra(""));
        assertEquals("sign", data.getString("method"));
        assertEquals("1", data.getString("code"));
        assertEquals("done", data.getString("params"));
        // Handing the answer back also finishes the page.
        assertTrue(loader.isFinishing());
    }

    @Test
    public void goBackAppAsksFirstThenReturnsToTheCallingApp() {
        AppConfig.setConfigValue("backpackagename", "com.example.caller");
        AppConfig.setConfigValue("formAppName", "Caller");
        // Sent through prompt directly because the result is a dialog, not an onComplete answer
        // that call could wait for.
        prompt(loader.fragment, "EpointJSBridge://ztbejsapi:1/goBackApp?{\"msg\":\"Back?\",\"code\":\"0\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is labelled with formAppName, and the page stays open until that
        // button is pressed.
        assertEquals("Caller", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(loader.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.caller", started.getComponent().getPackageName());
        assertTrue(loader.isFinishing());
    }

    @Test
    public void skipOpenPagesOpenTheNextPageAndCloseThisOneWithItsResult() {
        // skipOpenPage2 opens BztMainEjsActivity with the URL as a plain extra and closes this
        // page with RESULT_OK and resultData.
        prompt(loader.fragment, "EpointJSBridge://ztbejsapi:1/skipOpenPage2?{\"url\":\"http://h/s.html\",\"resultData\":\"r1\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BztMainEjsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://h/s.html", started.getStringExtra("url"));
        assertTrue(loader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loader).getResultCode());
        assertEquals("r1", shadowOf(loader).getResultIntent().getStringExtra("resultData"));

        // A second loader is needed because the first one is already finishing.
        EJSWebLoader other = open(new EJSBean(PAGE));
        prompt(other.fragment, "EpointJSBridge://ztbejsapi:2/skipOpenPage?{\"url\":\"http://h/p.html\"}");
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // skipOpenPage passes the URL inside an EJSBean extra instead of a plain string.
        assertEquals("http://h/p.html", ((EJSBean) started.getSerializableExtra(EJSWebLoader.EXTRA_BEAN)).pageUrl);
        assertTrue(other.isFinishing());
    }

    @Test
    public void schemePayAndCacheCallsAnswerThePage() throws Exception {
        // The scheme comes back inside the answer's data object, not in the message.
        assertEquals(answer("1", 1, "", "{\"urlScheme\":\"ytggzy\"}"), call("1", "getURLScheme", "{}"));
        // A file placed in the cache directory shows that clearWebViewCache removes what is stored
        // there.
        File cached = new File(loader.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        assertEquals(answer("2", 1, "", "{}"), call("2", "clearWebViewCache", "{}"));
        assertFalse(cached.exists());
        prompt(loader.fragment, "EpointJSBridge://ztbejsapi:3/startWXPay?{\"appid\":\"wx9\"}");
        // The only effect checked for startWXPay is that the appid is stored under WX_PAY_APP_ID.
        assertEquals("wx9", AppConfig.getString("WX_PAY_APP_ID"));
    }

    /** The page calls ztbejsapi.method; the answer it gets. */
    private String call(String port, String method, String json) throws InterruptedException {
        // The port goes right after the API name, and the JSON follows the method after a question
        // mark.
        prompt(loader.fragment, "EpointJSBridge://ztbejsapi:" + port + "/" + method + "?" + json);
        String prefix = "EpointJSBridge.onComplete(\"" + port + "\"";
        // Up to 100 tries 20 ms apart, so an answer has about two seconds to arrive.
        for (int i = 0; i < 100; i++) {
            String js = lastJs(loader.fragment);
            // The port-specific prefix skips scripts left over from earlier calls.
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            Thread.sleep(20);
        }
        // fail throws, so the null return below is never reached; Java requires it for the method
        // to compile.
        fail("no answer to " + method);
        return null;
    }
}
