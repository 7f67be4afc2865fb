/*
 * Tests MainActivity as host of the certificate SDK, using CertTestSupport to start a server, sign
 * in and launch the main page with or without the phone permission. It checks that a started SDK
 * instance is cached in CertUitl and that the activity is published as
 * MainActivity.currentActivity. A wrong business key must leave the cache null after a network
 * error result, a missing READ_PHONE_STATE permission is requested and the SDK starts once it is
 * granted, and a refusal closes the page after a notice. Each certificate callback is written back
 * as JavaScript to the page whose Callback was stored. Static fields on MainActivity, CertUitl and
 * LastResult outlive each test, so setUp and tearDown reset them.
 */
package com.quaralia.app.view;

import static com.quaralia.app.bzt.util.CertTestSupport.startMain;
import static com.quaralia.app.bzt.util.CertTestSupport.startMainWithSdk;
import static com.quaralia.app.bzt.util.CertTestSupport.waitFor;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.app.bzt.util.CertTestSupport;
import com.quaralia.app.bzt.util.CertUitl;
import com.quaralia.app.bzt.util.MobileshieldSDKUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ejs.fragment.EjsFragment;
import app.sof.constant.LastResult;
import app.sof.constant.ResultCode;
import core.config.AppConfig;
import core.util.device.PermissionUtil;
import frame.base.security.EncryptUtil;
import stubs.server.PlatformServer;

/** MainActivity as the certificate SDK's host: start with the business account, results relayed to the page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCertTest {
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The support class starts the server once for the class; it is stopped after the last
        // test.
        server = CertTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The SDK starts with the signed-in business account, so each test signs in first.
        CertTestSupport.signIn(server);
        // Starting from SAR_OK lets the wrong-key test tell its network error apart from any
        // earlier result.
        LastResult.set(ResultCode.SAR_OK);
    }

    @After
    public void tearDown() throws Exception {
        // These statics outlive an activity. Nulling them keeps an SDK instance, callback or
        // activity from one test out of the next.
        CertUitl.mKeyWithoutPinCache = null;
        MainActivity.certCallback = null;
        MainActivity.currentActivity = null;
        StatusTestSupport.resetProcess();
    }

    @Test
    public void theSdkStartsWithTheBusinessAccountAndIsSharedWithThePages() throws Exception {
        MainActivity main = startMainWithSdk();
        // assertSame: the cache holds the very instance the factory hands out, so pages share the
        // one the main activity started.
        assertSame(MKeyFactory.getMKeyWithPinInstance(), CertUitl.mKeyWithoutPinCache);
        assertSame(main, MainActivity.currentActivity);
    }

    @Test
    public void aWrongBusinessKeyLeavesTheSdkUnset() throws Exception {
        // Overrides the business key after sign-in, so the SDK start gets an error result.
        AppConfig.setConfigValue("businesskey", "not-the-key");
        startMain(true);
        // Waits for the SDK's network-error code. The idle that follows runs any posted
        // main-thread work before the cache is checked.
        assertTrue(waitFor(() -> LastResult.resultCode == ResultCode.SAR_NET_ERR.getCode()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CertUitl.mKeyWithoutPinCache);
    }

    @Test
    public void withoutThePhonePermissionItAsksAndStartsOnceGranted() throws Exception {
        MainActivity main = startMain(false);
        // With the permission withheld, the activity must ask for it instead of starting the SDK.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(PermissionUtil.PHONE_REQUEST_CODE, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        assertNull(CertUitl.mKeyWithoutPinCache);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Grants the permission in the shadow application and then calls the result handler
        // directly, since no permission dialog runs under Robolectric.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The SDK starts asynchronously after the grant, so waitFor polls for the cache.
        assertTrue(waitFor(() -> CertUitl.mKeyWithoutPinCache != null));
    }

    @Test
    public void aRefusedPermissionClosesTheMainScreenAfterTheNotice() {
        MainActivity main = startMain(false);
        main.onRequestPermissionsResult(PermissionUtil.PHONE_REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the negative button of the notice must end in finish; idle lets the posted work
        // run first.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(CertUitl.mKeyWithoutPinCache);
    }

    @Test
    public void certificateResultsGoToThePageThatAskedAndAnAppliedPinIsKept() throws Exception {
        MainActivity main = startMain(true);
        EjsFragment page = open(new EJSBean(PAGE)).fragment;
        // The stored Callback ties every result to this page's WebView under callback id 7, so
        // each answer below is JavaScript for that id.
        MainActivity.setCertCallback(new Callback(page.wv, "7"));

        // The PIN entered for an application is held here until the apply result arrives.
        MobileshieldSDKUtil.temporarycache = "123456";
        main.applyUserCertCallBack(new ApplyCertResultVo(0, "success"));
        assertEquals(answer("7", 1, "", "{}"), lastJs(page));
        // On success the six-digit PIN is saved encrypted under guid-zs and the temporary copy is
        // emptied.
        assertEquals(EncryptUtil.encrypt("123456"), AppConfig.getString("guid-zs"));
        assertEquals("", MobileshieldSDKUtil.temporarycache);

        main.delayCertCallBack(new ApplyCertResultVo(9, "server down"));
        // A failure carries the message and the numeric code in the data. For example, result 9
        // gives the message "server down" and {"code":"9"}.
        assertEquals(answer("7", 0, "server down", "{\"code\":\"9\"}"), lastJs(page));
        main.updateCertCallBack(new ApplyCertResultVo(2, "no certificate"));
        assertEquals(answer("7", 0, "no certificate", "{\"code\":\"2\"}"), lastJs(page));
        main.applyEnterpriseCertCallBack(new ApplyCertResultVo(6, "PIN incorrect"));
        // The enterprise callback reports failure with the code "6" as the message and empty data,
        // unlike the delay and update callbacks.
        assertEquals(answer("7", 0, "6", "{}"), lastJs(page));

        // only a six-digit PIN is kept; the temporary copy is dropped either way
        MobileshieldSDKUtil.temporarycache = "12345";
        main.reApplyUserCertCallBack(new ApplyCertResultVo(0, "success"));
        // guid-zs still holds the value from the first apply, so the five-digit "12345" was not
        // stored.
        assertEquals(EncryptUtil.encrypt("123456"), AppConfig.getString("guid-zs"));
        assertEquals("", MobileshieldSDKUtil.temporarycache);
    }
}
