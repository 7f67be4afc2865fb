/*
 * Calls tbejsapi from an opened page through the prompt channel and checks the answers, EventBus
 * posts, settings and the pay entry activity. These methods answer from another thread, so call
 * polls lastJs until the completion for its own callback id arrives, and result requires code 1
 * before returning the result object. Favourites belong to the user signed in through UserSession,
 * and signIn switches that user between calls. The pay test pairs the page's request with a
 * response delivered to WXPayEntryActivity, which answers the callback held in its static field.
 */
package com.quaralia.app.plugin;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.mobileframenew.tb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.ejs.fragment.EjsFragment;
import core.config.AppConfig;
import core.event.EventMessage;
import core.net.ResponseCallback;
import core.util.common.UserSession;
import im.bridge.CcimBridge;

/** The JS API tbejsapi as a page calls it (favourites, token, WeChat pay) and its rules; the pay result. */
@RunWith(RobolectricTestRunner.class)
public class TBEJSApiTest {
    private EjsFragment page;
    /**
     * The last EventMessage received; it is set only while this test is registered on the default
     * EventBus.
     */
    private EventMessage posted;

    @Before
    public void setUp() {
        signIn("u1");
        page = open(new EJSBean(PAGE)).fragment;
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // payCallback is static, so a callback left over from one test could otherwise answer
        // another test's page.
        WXPayEntryActivity.payCallback = null;
        StatusTestSupport.resetProcess();
    }

    @Subscribe
    public void onEvent(EventMessage msg) {
        posted = msg;
    }

    @Test
    public void favouritesAreSavedFoundListedAndDeleted() throws Exception {
        assertEquals(answer("1", 1, "", "{}"), call("1", "saveCollections",
                "{\"msgGuid\":\"m1\",\"title\":\"Notice 1\",\"type\":\"2\",\"publisher\":\"Office\"}"));
        // isCollection reports a saved msgGuid as the number 1, and an unsaved one as 0.
        assertEquals(1, result(call("2", "isCollection", "{\"msgGuid\":\"m1\"}")).getInt("isCollection"));

        JSONArray rows = result(call("3", "getCollections", "{}")).getJSONArray("collectionInfo");
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        // Each row carries the signed-in user's guid and a collection time filled in on save.
        assertEquals("u1", row.getString("userGuid"));
        assertEquals("Notice 1", row.getString("title"));
        assertEquals("Office", row.getString("publisher"));
        assertTrue(row.getString("collectionTime").length() > 0);

        assertEquals(answer("4", 1, "", "{}"), call("4", "delCollection", "{\"msgGuid\":\"m1\"}"));
        assertEquals(0, result(call("5", "isCollection", "{\"msgGuid\":\"m1\"}")).getInt("isCollection"));
    }

    @Test
    public void getTokenPostsTheLoginIdAsEvent130001() throws Exception {
        EventBus.getDefault().register(this);
        assertEquals(answer("1", 1, "", "{}"), call("1", "getToken", "{\"loginId\":\"zhangsan\"}"));
        // getToken posts type 130001 with the loginId under the lowercase key "loginid".
        assertEquals(130001, posted.type);
        assertEquals("zhangsan", posted.data.get("loginid"));

        posted = null;
        // Without a loginId the call fails with code 0 and posts nothing.
        assertEquals(answer("2", 0, "未获取到dognum", "{}"), call("2", "getToken", "{}"));
        assertNull(posted);
    }

    /** The page's pay request (WeChat is not installed: no answer) and the result WeChat would deliver: paid, failed, cancelled. */
    @Test
    public void startWXPayAnswersThePageWithWeChatsPayResult() throws Exception {
        // Each errCode also serves as the callback id, so every round's answer can be told apart
        // in lastJs.
        for (int errCode : new int[] {0, -1, -2}) {
            prompt(page, "EpointJSBridge://tbejsapi:" + errCode + "/startWXPay?{\"appid\":\"wx123\",\"prepayid\":\"p1\"}");
            // The appid is stored in settings as soon as the request arrives.
            assertEquals("wx123", AppConfig.getString("WX_PAY_APP_ID"));
            // Waits up to 100 × 20 ms = 2 s for the API's thread to register its callback before
            // the response is delivered.
            for (int i = 0; i < 100 && WXPayEntryActivity.payCallback == null; i++) {
                Thread.sleep(20);
            }
            Activity result = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(5, errCode)).setup().get();
            // The page is always answered with code 1 and errCode as a string, so failure and
            // cancellation are reported inside result and not in the code.
            assertEquals(answer("" + errCode, 1, "", "{\"errCode\":\"" + errCode + "\"}"), lastJs(page));
            assertTrue(result.isFinishing());
            // The callback is cleared after one use, so a second response cannot answer the same
            // request.
            assertNull(WXPayEntryActivity.payCallback);
        }
        // a response of another type (5 is pay) closes the page and leaves the next pay request's callback
        prompt(page, "EpointJSBridge://tbejsapi:9/startWXPay?{\"appid\":\"wx123\"}");
        for (int i = 0; i < 100 && WXPayEntryActivity.payCallback == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, payResult(1, 0)).setup().get().isFinishing());
        // The pay request's callback is still waiting, so a later pay response can still answer
        // it.
        assertNotNull(WXPayEntryActivity.payCallback);
    }

    /** What WeChat sends to <package>.wxapi.WXPayEntryActivity (the manifest's alias): a response through the open SDK's channel. */
    private static Intent payResult(int type, int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Command type 5 marks a pay response; payResult(1, 0) above builds one of another type.
        bundle.putInt("_wxapi_command_type", type);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://pay";
        args.bundle = bundle;
        // send starts an activity from the application, and the shadow captures that intent;
        // resolving it confirms that the alias's target is WXPayEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(sent, 0).activityInfo.targetActivity);
        return sent;
    }

    @Test
    public void deletingWhatIsNotSavedFails() throws Exception {
        // Deleting an unknown guid, and deleting all when nothing is saved, both answer code 0.
        assertEquals(answer("1", 0, "操作失败", "{}"), call("1", "delCollection", "{\"msgGuid\":\"none\"}"));
        assertEquals(answer("2", 0, "操作失败", "{}"), call("2", "delAllCollections", "{}"));
    }

    @Test
    public void favouritesBelongToTheSignedInUserAndComeInPages() throws Exception {
        for (int i = 1; i <= 3; i++) {
            call("s" + i, "saveCollections", "{\"msgGuid\":\"m" + i + "\",\"title\":\"T" + i + "\"}");
        }
        // Re-saving m1 leaves three rows, not four. The order is newest save first (T1 again, T3,
        // T2), so page 2 of size 2 holds only T2, with pageIndex counting from 1.
        call("s4", "saveCollections", "{\"msgGuid\":\"m1\",\"title\":\"T1 again\"}");
        JSONArray second = result(call("p", "getCollections", "{\"pageSize\":2,\"pageIndex\":2}"))
                .getJSONArray("collectionInfo");
        assertEquals(1, second.length());
        assertEquals("T2", second.getJSONObject(0).getString("title"));

        signIn("u2");
        // The second user sees none of the first user's rows, and cannot clear them.
        assertEquals(0, result(call("q", "getCollections", "{}")).getJSONArray("collectionInfo").length());
        assertEquals(0, result(call("r", "isCollection", "{\"msgGuid\":\"m1\"}")).getInt("isCollection"));
        assertEquals(answer("t", 0, "操作失败", "{}"), call("t", "delAllCollections", "{}"));
        signIn("u1");
        // Back as the first user, the same delAllCollections succeeds.
        assertEquals(answer("u", 1, "", "{}"), call("u", "delAllCollections", "{}"));
    }

    @Test
    public void theWorkplatformPluginRegistersTheApiAndNoProviderAction() {
        assertTrue(JSBridge.getRegisteredNames().contains(TBEJSApi.RegisterName));
        // A one-element array lets the anonymous callback store the code; it is read right after
        // invoke returns.
        final int[] code = {0};
        CcimBridge.getInstance().invoke(RuntimeEnvironment.getApplication(), "workplatform.provider.openNewPage",
                new HashMap<>(), new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        fail("no action expected");
                    }

                    @Override
                    public void onFailure(int c, String msg, JsonObject data) {
                        code[0] = c;
                    }
                });
        // The plugin registers its API name with the bridge, but has no provider action, so invoke
        // reports failure with code -1.
        assertEquals(-1, code[0]);
    }

    private static void signIn(String userguid) {
        // Replaces the session's user, and so changes whose favourites the API reads and writes.
        UserSession.getInstance().saveUserInfo("{\"userguid\":\"" + userguid + "\",\"displayname\":\"User\"}");
    }

    /** The page calls tbejsapi.method through the prompt channel; the answer it gets (the methods answer from a thread). */
    private String call(String port, String method, String json) throws InterruptedException {
        prompt(page, "EpointJSBridge://tbejsapi:" + port + "/" + method + "?" + json);
        // Matches only this call's answer by its quoted id, since lastJs may still hold an earlier
        // call's answer.
        String prefix = "EpointJSBridge.onComplete(\"" + port + "\"";
        // Polls up to 250 × 20 ms = 5 s before failing the test.
        for (int i = 0; i < 250; i++) {
            String js = lastJs(page);
            if (js != null && js.startsWith(prefix)) {
                return js;
            }
            Thread.sleep(20);
        }
        fail("no answer to " + method);
        return null;
    }

    private static JSONObject result(String js) throws Exception {
        // The answer object lies between the first '{' and the last ')' of the onComplete script,
        // after the callback id.
        JSONObject answer = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf(')')));
        assertEquals(1, answer.getInt("code"));
        return answer.getJSONObject("result");
    }
}
