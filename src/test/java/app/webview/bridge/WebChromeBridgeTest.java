package app.webview.bridge;

import static com.quaralia.ejs.jsbridge.EjsTestSupport.PAGE;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.answer;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.lastJs;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.open;
import static com.quaralia.ejs.jsbridge.EjsTestSupport.prompt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.quaralia.app.StatusTestSupport;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.EjsTestSupport;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.view.EJSWebLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ejs.control.WebLoaderControl;
import app.ejs.fragment.EjsFragment;
import core.config.AppConfig;

/** The page's WebView and Chrome clients: the prompt channel, dialogs, location, video, file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebChromeBridgeTest {
    private EJSWebLoader loader;
    private EjsFragment page;

    @Before
    public void setUp() {
        // Registered before the page opens, so the bridge can reach echo on the first prompt.
        JSBridge.register("echo", EjsTestSupport.EchoApi.class);
        loader = open(new EJSBean(PAGE));
        // The fragment that holds the WebView and the navigation bar that the tests inspect.
        page = loader.fragment;
    }

    @After
    public void tearDown() throws Exception {
        StatusTestSupport.resetProcess();
    }

    @Test
    public void promptReachesTheApiAndAnswersTheCallback() {
        assertTrue(shadowOf(page.wv).getWebChromeClient() instanceof WebChromeBridge);
        assertTrue(shadowOf(page.wv).getWebViewClient() instanceof BridgeWebViewClient);
        // The prompt itself returns an empty string; the reply is sent back as JavaScript for
        // callback id 3, carrying the same JSON that was passed in.
        assertEquals("", prompt(page, "EpointJSBridge://echo:3/say?{\"text\":\"hi\"}"));
        assertEquals(answer("3", 1, "", "{\"text\":\"hi\"}"), lastJs(page));
    }

    @Test
    public void longMessageIsAssembledFromItsParts() {
        // One echo call is split across two stored values: p1 holds its start with callback id 9
        // and p2 the rest; veryLongString joins the parts in the listed order and handles the
        // result as one message.
        prompt(page, "EpointJSBridge://storage:0/setLongString?{\"key\":\"p1\",\"value\":\"EpointJSBridge://echo:9/say?{\\\"te\"}");
        prompt(page, "EpointJSBridge://storage:0/setLongString?{\"key\":\"p2\",\"value\":\"xt\\\":\\\"long\\\"}\"}");
        prompt(page, "EpointJSBridge://veryLongString?{\"storageKey\":[\"p1\",\"p2\"]}");
        // The joined text is an echo call with {"text":"long"}, so callback 9 gets that JSON.
        assertEquals(answer("9", 1, "", "{\"text\":\"long\"}"), lastJs(page));

        // Parts kept by storage.setItem (config ejs_<key>) when the memory cache has none.
        AppConfig.setConfigValue("ejs_q1", "EpointJSBridge://echo:10/say?{\"n\":");
        AppConfig.setConfigValue("ejs_q2", "2}");
        // q1 and q2 join to an echo call with callback id 10 and {"n":2}.
        prompt(page, "EpointJSBridge://veryLongString?{\"storageKey\":[\"q1\",\"q2\"]}");
        assertEquals(answer("10", 1, "", "{\"n\":2}"), lastJs(page));
    }

    @Test
    public void confirmAndLocationAskTheUser() {
        final boolean[] confirmed = new boolean[1];
        // The JsResult records the choice that is passed back when the dialog confirms or cancels.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // Returning true means the client shows its own dialog rather than the WebView's default.
        assertTrue(page.wv.getWebChromeClient().onJsConfirm(page.wv, PAGE, "Sure?", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted click handling run before the recorded choice is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        final Boolean[] allowed = new Boolean[1];
        page.wv.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:18080",
                (origin, allow, retain) -> allowed[0] = allow);
        // The negative button denies location to the origin.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(allowed[0]);
    }

    @Test
    public void fullScreenVideoHidesTheNavBarUntilItEnds() {
        View video = new View(loader);
        final boolean[] hidden = new boolean[1];
        WebChromeClient chrome = page.wv.getWebChromeClient();
        // Showing the custom view hides the navigation bar; the lambda records when the hide
        // callback is invoked.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, page.getNbViewHolder().rootView.getVisibility());

        // Hiding invokes the custom-view callback and makes the navigation bar visible again.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, page.getNbViewHolder().rootView.getVisibility());
    }

    @Test
    public void fileChooserReturnsTheChosenFile() {
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        page.wv.getWebChromeClient().onShowFileChooser(page.wv, callback, null);
        // The chooser is started for a result from the loader activity.
        Intent request = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        Uri file = Uri.parse("content://files/report.pdf");
        // The result is passed through the fragment with the chooser's request code, and the data
        // Uri comes back to the page as a one-element array.
        page.onActivityResult(WebLoaderControl.FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }

    @Test
    public void otherSchemesLeaveThePage() {
        // A same-page URL with a query stays in the WebView (false); a tel: URL is taken over
        // (true) and opened through an activity started from the application.
        assertFalse(page.wv.getWebViewClient().shouldOverrideUrlLoading(page.wv, PAGE + "?step=2"));
        assertTrue(page.wv.getWebViewClient().shouldOverrideUrlLoading(page.wv, "tel:10086"));
        Intent dial = shadowOf(loader.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }
}
