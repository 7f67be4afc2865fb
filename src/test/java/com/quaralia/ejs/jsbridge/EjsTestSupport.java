package com.quaralia.ejs.jsbridge;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.ejs.fragment.EjsFragment;
import app.ejs.fragment.EjsFragmentHost;

/** Shared steps of the web-container tests: a container screen, a page's prompt call, the page's last answer. */
public final class EjsTestSupport {
    public static final String PAGE = "http://127.0.0.1:18080/files/ejs_test.html";

    private EjsTestSupport() {
    }

    /** JS API "echo" of the tests: say answers its parameters, fail throws. */
    public static class EchoApi implements IBridgeImpl {
        public static void say(EjsFragmentHost host, WebView webView, JSONObject param, Callback callback) {
            callback.applySuccess(param);
        }

        public static void fail(EjsFragmentHost host, WebView webView, JSONObject param, Callback callback) {
            throw new IllegalStateException("no luck");
        }
    }

    /** The container screen (started and resumed) showing intent's page. */
    public static EJSWebLoader open(Intent intent) {
        EJSWebLoader loader = Robolectric.buildActivity(EJSWebLoader.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return loader;
    }

    public static EJSWebLoader open(EJSBean bean) {
        return open(new Intent(RuntimeEnvironment.getApplication(), EJSWebLoader.class)
                .putExtra(EJSWebLoader.EXTRA_BEAN, bean));
    }

    /** What the page's prompt(message) does; the prompt's answer. */
    public static String prompt(EjsFragment page, String message) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        shadowOf(page.wv).getWebChromeClient().onJsPrompt(page.wv, page.wv.getUrl(), message, "", result);
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** The script the page was last asked to run. */
    public static String lastJs(EjsFragment page) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page.wv).getLastEvaluatedJavascript();
    }

    /** The script of an answer to the page's callback port. */
    public static String answer(String port, int code, String msg, String resultJson) {
        return "EpointJSBridge.onComplete(\"" + port + "\",{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"result\":"
                + resultJson + "})";
    }
}
