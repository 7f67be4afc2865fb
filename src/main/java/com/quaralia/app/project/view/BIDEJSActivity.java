/*
 * Shows a web page full screen in a BIDEjsPageFragment built from the URL passed in the "pageUrl"
 * extra. It also forwards EventBus messages of one type into that page by calling the page's
 * JavaScript onReceiveMsg function. onCreate reads the URL before building the fragment and
 * registers on the bus, and onDestroy unregisters.
 */
package com.quaralia.app.project.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import com.quaralia.app.project.util.BytConfigKeys;

import core.event.EventMessage;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BIDEJSActivity extends FrmBaseActivity {
    /**
     * Stays empty when the launching Intent has no "pageUrl" extra; it is read once in onCreate,
     * before the fragment is built from it.
     */
    public String url = "";
    /**
     * Set in initH5Fragment; onReceiveMsg reaches the web view through it.
     */
    public BIDEjsPageFragment fragment;

    /**
     * Puts the URL under the same "pageUrl" key that onCreate checks for.
     */
    public static void go(Activity activity, String pageUrl) {
        activity.startActivity(new Intent(activity, BIDEJSActivity.class).putExtra("pageUrl", pageUrl));
    }

    private void initH5Fragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in fl_h5_page, and the inline assignment keeps the
        // new instance for onReceiveMsg.
        transaction.replace(R.id.fl_h5_page, fragment = BIDEjsPageFragment.newInstance(new EJSBean(url)));
        transaction.commit();
    }

    private void initView(){
        pageControl.getNavBar().hide();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.bim_ejs_activity);
        // Paired with the unregister in onDestroy so the bus stops delivering to this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);
        if (getIntent().hasExtra("pageUrl"))
            url = getIntent().getStringExtra("pageUrl");
        // The URL must already be read here, because initH5Fragment builds the EJSBean from it.
        initView();
        initH5Fragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery puts the handler on the UI thread, where the WebView loadUrl call below has to
     * run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        if (BytConfigKeys.TYPE_MQ_SJJJ == message.type) {
            Map<String, Object> map = message.data;
            if (map != null) {
                String topic = map.get("topic").toString();
                String messageValue = message.data.get("message").toString();
                EJSWebView wv = fragment.getEjsWebView();
                // Both values are escaped before being put between single quotes, so a message
                // such as it's becomes it\'s and the literal stays closed; the message goes first
                // and the topic second.
                wv.loadUrl("javascript:onReceiveMsg('" + escapeJs(messageValue) + "','" + escapeJs(topic) + "')");
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first; otherwise the backslashes added for quotes and line
        // breaks would be doubled too, so a'b becomes a\'b, not a\\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

}
