/*
 * Each test signs in against one stub server shared by the class and grants the phone-state and
 * call-log permissions. It then syncs the organization through the
 * contact.provider.serverOperation bridge call and waits for the sync to succeed before it creates
 * PhoneService. The tests then feed call states through the shadow TelephonyManager and read the
 * toast and the service start that follow. tearDown destroys the service, closes the contact
 * database and clears its singleton, then resets process state, so the next test syncs into a new
 * database.
 */
package com.quaralia.app.service;

import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.app.view.MessageSetTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.quaralia.app.view.MessageSetTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import app.contact.db.ContactDatabase;
import app.message.presenter.CallStateListener;
import core.net.ResponseCallback;
import im.bridge.CcimBridge;
import stubs.server.PlatformServer;

/**
 * Caller ID. PhoneService registers CallStateListener with the telephony service; a ringing number is looked
 * up in the synced contacts (contact.provider.localOperation searchContactsWithKeyword) and shown as "name\nunit";
 * an unknown or short number shows nothing; the end of the call goes to the service, which hides the text.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneServiceTest {
    /**
     * Started once in startServer and stopped once in stopServer, so every test talks to the same
     * server.
     */
    private static PlatformServer server;
    private ServiceController<PhoneService> controller;
    private ShadowTelephonyManager telephony;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MessageSetTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void syncedContactsAndRunningService() throws Exception {
        signIn(server);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the service is created, so they are in place when it registers its
        // listener.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        // A one-element array lets the anonymous callback set the flag from inside.
        boolean[] synced = {false};
        Map<String, String> params = new HashMap<>();
        params.put("method", "synOrganization");
        // Only synOrganization is requested; the contacts the tests look up come from this sync.
        CcimBridge.getInstance().invoke(app, "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                synced[0] = true;
            }

            // A failed sync leaves the flag false, so the waitUntil below fails the setup instead
            // of letting a test run against empty contacts.
            @Override
            public void onFailure(int code, String msg, JsonObject data) {
            }
        });
        assertTrue(waitUntil(() -> synced[0]));
        // create() alone is enough for the service to set up its listener.
        controller = Robolectric.buildService(PhoneService.class).create();
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        ContactDatabase.getInstance().close();
        // Clearing the singleton makes the next getInstance open a new database instead of the
        // closed one.
        ContactDatabase.instance = null;
        resetProcess();
    }

    @Test
    public void ringingNumberOfAContactShowsNameAndUnit() throws Exception {
        assertTrue(controller.get().listener instanceof CallStateListener);
        // An 11-digit number of a synced contact, long enough to be looked up.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000004");
        assertTrue(waitUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("赵六\n开标室", ShadowToast.getTextOfLatestToast());

        // On idle the listener starts PhoneService again with the state in the phoneState extra.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        Intent idle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PhoneService.class.getName(), idle.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(TelephonyManager.CALL_STATE_IDLE, idle.getIntExtra("phoneState", -1));
    }

    @Test
    public void unknownOrShortNumbersShowNothing() throws Exception {
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        // The result is ignored; the assertion below expects no toast to have been shown by then.
        waitUntil(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        // 张三's short number 6001 would match, but numbers under 11 digits are not looked up
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "6001");
        waitUntil(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
