/*
 * Web fragment for the home page. newInstance forces pageStyle to -1 on the bean before storing it
 * as an argument. onActivityCreated hides the nav bar, enables JavaScript, exposes this fragment
 * to page scripts as "android" and renders in software. The nav-bar right button opens the QR
 * scanner, and a successful scan is opened as a new EJS page through CcimBridge's
 * "ejs.provider.openNewPage".
 */
package com.quaralia.app.project.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import app.ejs.fragment.EjsFragment;
import im.bridge.CcimBridge;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BJMMainEjsFragment extends EjsFragment {
    public EJSWebView ejsWebView;

    public static BJMMainEjsFragment newInstance(EJSBean bean) {
        BJMMainEjsFragment ejsFragment = new BJMMainEjsFragment();
        Bundle bundle = new Bundle();
        // This changes the caller's bean object itself, not a copy.
        bean.pageStyle = -1;
        bundle.putSerializable("bean", bean);
        ejsFragment.setArguments(bundle);
        return ejsFragment;
    }


    @Override
    @SuppressLint("JavascriptInterface")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // nothing to receive, so not registered with EventBus
        pageControl.getNavBar().hide();
        ejsWebView = getEjsWebView();
        ejsWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach this fragment's @JavascriptInterface methods through window.android.
        ejsWebView.addJavascriptInterface(this, "android");
        // A software layer makes the WebView draw without hardware acceleration.
        ejsWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled. A cancelled scan or any other request code does
        // nothing here.
        if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", result);
            // A success needs no action. A failure shows its message as a toast.
            CcimBridge.getInstance().invoke(getContext(), "ejs.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
                @Override
                public void onFailure(int failStatus, String failString, JsonObject failObj) {
                    toast(failString);
                }

                @Override
                public void onResponse(JsonObject element) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // (not registered with EventBus)
        super.onDestroyView();
    }

    //扫描二维码
    @Override
    public void onNbRight(View view, int position) {
        super.onNbRight(view, position);
        // Starts the scanner from the activity if there is one, otherwise from the fragment, so
        // the result comes back to whichever started it.
        if (pageControl.getActivity() != null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        } else if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        }
    }

}
