/*
 * Hosts an EJS web view and connects it to EventBus. onActivityCreated registers the fragment and
 * installs a WebViewClient, and onDestroyView unregisters it, so those two calls must stay paired.
 * When a page has fully loaded, the host activity's mobile, pageno and params extras are copied
 * into a MessageR and posted. An EventMessage whose type equals refushcode makes the page reload.
 */
package com.quaralia.app.bzt.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaralia.app.bzt.bean.MessageR;
import com.quaralia.app.bzt.util.DisplayUtil;
import com.quaralia.ejs.bean.EJSBean;

import app.ejs.fragment.EjsFragment;

import core.event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MobileshieldMainEJSFragment extends EjsFragment {
    /**
     * Public, static and not final, so any code that assigns it changes which EventMessage type
     * triggers a reload.
     */
    public static int refushcode = 20200227;

    public MobileshieldMainEJSFragment() {
    }

    public static MobileshieldMainEJSFragment newInstance(EJSBean ejsBean) {
        MobileshieldMainEJSFragment ejsFragment = new MobileshieldMainEJSFragment();
        Bundle bundle = new Bundle();
        // The bean travels as a Serializable argument under "bean", so it stays in the fragment's
        // arguments when the fragment is recreated.
        bundle.putSerializable("bean", ejsBean);
        ejsFragment.setArguments(bundle);
        return ejsFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);

        this.pageControl.getNavBar().hide();

        // Replaces whatever client the web view had before, so only the handling defined here
        // applies to this view.
        this.getEjsWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The activity check covers a fragment that is already detached when the callback
                // fires, and the progress check skips finish calls made before loading reaches
                // 100.
                if (MobileshieldMainEJSFragment.this.getActivity() != null && MobileshieldMainEJSFragment.this.getEjsWebView().getProgress() == 100) {
                    MessageR messageR = new MessageR();
                    if (MobileshieldMainEJSFragment.this.getActivity().getIntent().hasExtra("mobile")) {
                        // get(...).toString() accepts an extra of any type, not only a String.
                        messageR.mobile = MobileshieldMainEJSFragment.this.getActivity().getIntent().getExtras().get("mobile").toString();
                    }

                    if (MobileshieldMainEJSFragment.this.getActivity().getIntent().hasExtra("pageno")) {
                        messageR.pageno = MobileshieldMainEJSFragment.this.getActivity().getIntent().getExtras().get("pageno").toString();
                    }

                    if (MobileshieldMainEJSFragment.this.getActivity().getIntent().hasExtra("params")) {
                        messageR.params = MobileshieldMainEJSFragment.this.getActivity().getIntent().getExtras().get("params").toString();
                        // The post sits inside the params branch, so an intent with only mobile or
                        // pageno extras posts nothing.
                        EventBus.getDefault().post(messageR);
                    }

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of letting it proceed.
                handler.cancel();
            }
        });
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Events arrive on the main thread, where the WebView reload calls below are allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        if (refushcode == message.type) {
            if (DisplayUtil.hasNotchScreen(this.getActivity())) {
                this.getEjsWebView().reload();
            } else {
                this.getEjsWebView().reload();
            }

        }
    }
}
