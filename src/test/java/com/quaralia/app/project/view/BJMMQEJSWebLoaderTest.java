/*
 * Tests BJMMQEJSWebLoader, the bid-section activity. It fetches the section's camera list over
 * REST, plays the first enabled camera in a floating window (mDragView holding mSuperPlayerView)
 * and lets the user switch cameras through a dialog. It also reacts to LiveControl messages pushed
 * by MqttDetailService. One PlatformServer and one MQTT broker on a free port are shared by the
 * whole class. Each test signs in and points the REST URL at the server, then opens the activity
 * for a section and uses waitFor until background results arrive. tearDown destroys the service
 * first, then the fragment's view, and only then resets the process.
 */
package com.quaralia.app.project.view;

import static com.quaralia.app.StatusTestSupport.freePort;
import static com.quaralia.app.StatusTestSupport.resetProcess;
import static com.quaralia.app.project.BidTestSupport.waitFor;
import static com.quaralia.app.view.MessageSetTestSupport.signIn;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.project.BidTestSupport;
import com.quaralia.app.project.adapter.BJMMonitorAdapter;
import com.quaralia.app.project.service.MqttDetailService;
import com.quaralia.base.event.MessageEvent;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.config.AppConfig;
import core.util.common.UserSession;
import stubs.server.PlatformServer;

/**
 * The bid-section page (BJMMQEJSWebLoader) with the camera list of the stand-in server (monitors.json: bd-0001
 * has cam-0001 room, cam-0002 desk, cam-0003 review = disabled; bd-0002 one disabled camera), the floating player
 * window, the monitor dialog and the "LiveControl" messages of MqttDetailService over Moquette.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BJMMQEJSWebLoaderTest {
    /**
     * Static because start() starts the server and the broker once per class and stop() shuts them
     * down; per-test state is reset in tearDown instead.
     */
    private static PlatformServer server;
    private static BidTestSupport mq;
    /**
     * Set only by the test that starts MqttDetailService. It stays null otherwise, so tearDown
     * skips destroying it.
     */
    private ServiceController<MqttDetailService> service;
    private BJMMQEJSWebLoader loader;

    @BeforeClass
    public static void start() throws Exception {
        // The server comes from MessageSetTestSupport, whose signIn is used against it before
        // every test.
        server = com.quaralia.app.view.MessageSetTestSupport.startServer();
        mq = new BidTestSupport(freePort());
    }

    @AfterClass
    public static void stop() {
        server.stop();
        mq.broker.stopServer();
    }

    @Before
    public void signedIn() throws Exception {
        signIn(server);
        UserSession.getInstance().saveUserInfo("{\"loginid\":\"zhangsan\",\"userguid\":\"guid-zs\",\"danweiguid\":\"dw-1\"}");
        UserSession.getInstance().setLoggedIn(true);
        // The activity's camera request goes to this REST base. serverDownGivesToast overrides it
        // with a closed port to force the failure path.
        AppConfig.setConfigValue("ejs_bidopening-business-rest-url", server.base() + "/rest");
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
            // Gives the destroyed service's MQTT client time to finish disconnecting on its own
            // thread before resetProcess clears shared state.
            Thread.sleep(300);
        }
        if (loader != null) {
            loader.fragment.onDestroyView(); // ends the page fragment's title thread
        }
        resetProcess();
    }

    private BJMMQEJSWebLoader open(String section) throws InterruptedException {
        // The section guid appears twice: as the biaoduanguid query parameter of the page URL and
        // as the biaoduanguid extra. The bean travels under the "bean" extra.
        EJSBean bean = new EJSBean(server.base() + "/files/bid_section.html?biaoduanguid=" + section);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BJMMQEJSWebLoader.class)
                .putExtra("bean", bean).putExtra("biaoduanguid", section);
        loader = Robolectric.buildActivity(BJMMQEJSWebLoader.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return loader;
    }

    private static String playing(BJMMQEJSWebLoader a) {
        // The player view's first child is a TextView showing the URL it plays, so tests compare
        // this text with cam(guid).
        return ((TextView) a.mSuperPlayerView.getChildAt(0)).getText().toString();
    }

    private String cam(String guid) {
        // Builds the expected stream URL for a camera guid; for example, cam("cam-0002") gives the
        // server base followed by /files/live/cam-0002.m3u8.
        return server.base() + "/files/live/" + guid + ".m3u8";
    }

    /** The section's cameras come from getMonitors, the first enabled one plays; the dialog switches camera. */
    @Test
    public void cameraListFillsWindowAndDialog() throws Exception {
        BJMMQEJSWebLoader a = open("bd-0001");
        // The list arrives from a background network call, so the test waits until it holds the
        // three cameras of bd-0001.
        assertTrue(waitFor(() -> a.monitorsBeanList.size() == 3));
        assertEquals("开标室全景", a.monitorsBeanList.get(0).getMonitorName());
        assertEquals(View.VISIBLE, a.mDragView.getVisibility());
        // The first enabled camera, cam-0001, is the one playing, and its guid is reported as the
        // current rowguid.
        assertEquals(cam("cam-0001"), playing(a));
        assertEquals("cam-0001", a.getCurrentRowguid());

        a.mSuperPlayerView.mWindowPlayer.cutButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is already showing, but idling lets its RecyclerView lay out so that view
        // holders exist for positions 1 and 2.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = dialog.findViewById(R.id.rv_camera);
        assertEquals(3, rv.getAdapter().getItemCount());
        BJMMonitorAdapter.ViewHolder desk = (BJMMonitorAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(1);
        BJMMonitorAdapter.ViewHolder review = (BJMMonitorAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(2);
        assertEquals("唱标台", desk.button.getText().toString());
        // The enabled desk camera and the disabled review camera use different text colours.
        // getCurrentTextColor returns the resolved colour, so the expected values are parsed from
        // hex.
        assertEquals(Color.parseColor("#2C3F6A"), desk.button.getCurrentTextColor()); // a colour, not a resource id
        assertEquals(Color.parseColor("#C0CCDA"), review.button.getCurrentTextColor());

        review.button.performClick(); // disabled: not chosen
        assertEquals("该视频源无权访问", ShadowToast.getTextOfLatestToast());
        // After a disabled camera is refused, selecting the desk camera and confirming with
        // btn_choose closes the dialog and switches the player to cam-0002.
        desk.button.performClick();
        ((Button) dialog.findViewById(R.id.btn_choose)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(cam("cam-0002"), playing(a));
    }

    /** The page starts MqttDetailService; "LiveControl" messages switch cameras off and on. */
    @Test
    public void liveControlHidesAndShowsWindow() throws Exception {
        BJMMQEJSWebLoader a = open("bd-0001");
        assertTrue(waitFor(() -> a.monitorsBeanList.size() == 3));
        // The bridge call only starts the service by intent. The test therefore takes that intent
        // and builds the service itself, so onCreate and onStartCommand run as they would on a
        // device.
        prompt(a.fragment, "EpointJSBridge://bjmejsapi:1/startMqttService?{\"itemguid\":\"bd-0001\",\"uri\":\"" + mq.uri
                + "\",\"username\":\"bid\",\"pwd\":\"bid\"}");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MqttDetailService.class.getName(), start.getComponent().getClassName());
        service = Robolectric.buildService(MqttDetailService.class, start).create().startCommand(0, 1);
        MqttDetailService s = service.get();
        assertTrue(waitFor(() -> s.epointMqttClientService != null && s.epointMqttClientService.isConnected()));
        // The broker records each subscription as a string ending in a space and the topic, so
        // this waits until topic bd-0001 is subscribed.
        assertTrue(waitFor(() -> mq.subscribed.stream().anyMatch(t -> t.endsWith(" bd-0001"))));

        String off = "{\"type\":\"LiveControl\",\"content\":{\"subType\":\"room\",\"state\":0}}";
        // The room camera is turned off with state 0: the window is hidden, camera 0 is marked
        // disabled, and the raw message is also passed to the page's onReceiveMsg.
        mq.publish("bd-0001", off);
        assertTrue(waitFor(() -> a.mDragView.getVisibility() == View.GONE));
        assertFalse(a.monitorsBeanList.get(0).isEnabled());
        assertTrue(shadowOf(a.fragment.getEjsWebView()).getLastLoadedUrl().startsWith("javascript:onReceiveMsg("));

        // Turning the review camera on with state 1 shows the window again and plays cam-0003. Its
        // URL is also saved under the now_show_url config key.
        mq.publish("bd-0001", "{\"type\":\"LiveControl\",\"content\":{\"subType\":\"review\",\"state\":1}}");
        assertTrue(waitFor(() -> a.mDragView.getVisibility() == View.VISIBLE));
        assertEquals(cam("cam-0003"), playing(a));
        assertEquals(cam("cam-0003"), AppConfig.getString("now_show_url"));
    }

    /** Rules: no enabled camera keeps the window hidden and showPlayer says so; a lost MQ shows the restart prompt. */
    @Test
    public void noCameraAndRestartPrompt() throws Exception {
        BJMMQEJSWebLoader a = open("bd-0002");
        // bd-0002 has one camera and it is disabled, so the window stays hidden and a later
        // showPlayer call only shows the no-permission toast.
        assertTrue(waitFor(() -> a.monitorsBeanList.size() == 1));
        assertEquals(View.GONE, a.mDragView.getVisibility());
        prompt(a.fragment, "EpointJSBridge://bjmejsapi:2/showPlayer?{}");
        assertEquals(a.getString(R.string.bjm_you_have_no_pre), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.mDragView.getVisibility());

        EventBus.getDefault().post(new MessageEvent("")); // what the MQTT client posts on a lost connection
        // The lost-connection event shows tvMq. Tapping it asks the page to run onRestartMq and
        // hides the prompt again.
        assertEquals(View.VISIBLE, a.tvMq.getVisibility());
        a.tvMq.performClick();
        assertEquals("javascript:onRestartMq()", shadowOf(a.fragment.getEjsWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, a.tvMq.getVisibility());
    }

    /** Rule: the camera list cannot be fetched (server down): a toast, no window. */
    @Test
    public void serverDownGivesToast() throws Exception {
        // Nothing listens on a newly freed port, so the camera request fails.
        AppConfig.setConfigValue("ejs_bidopening-business-rest-url", "http://127.0.0.1:" + freePort() + "/rest/");
        BJMMQEJSWebLoader a = open("bd-0001");
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The failure toast's text begins with -1. The camera list stays empty, the window stays
        // hidden, and the player view is still created.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("-1"));
        assertTrue(a.monitorsBeanList.isEmpty());
        assertEquals(View.GONE, a.mDragView.getVisibility());
        assertNotNull(a.mSuperPlayerView);
    }
}
