/*
 * Home page web fragment that hides the navigation bar's left view and shows the first right
 * button with a scan icon. Tapping a right button opens ScanCaptureActivity. When the scan returns
 * RESULT_OK, the scanned text is passed as "pageurl" to the bridge's ejs.provider.openNewPage
 * method, and a failure is shown as a toast of its message.
 */
package com.quaralia.app.project.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import app.ejs.fragment.EjsFragment;
import core.net.ResponseCallback;
import im.bridge.CcimBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * 前台首页
 */
public class BJMHomeEjsPageFragment extends EjsFragment {

    public static BJMHomeEjsPageFragment newInstance(EJSBean bean) {
        BJMHomeEjsPageFragment fragment = new BJMHomeEjsPageFragment();
        Bundle bundle = new Bundle();
        // As in the other page fragments, sets -1 on the caller's bean before storing it.
        bean.pageStyle = -1;
        bundle.putSerializable("bean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getNbViewHolder().leftView.setVisibility(View.GONE);
        // 设置右侧按钮
        getNbViewHolder().rightButtons[0].setBackgroundResource(R.mipmap.img_scan);
        getNbViewHolder().rightButtons[0].setVisibility(View.VISIBLE);
    }

    @Override
    public void onNbRight(View navigationRightView, int buttonIndex) {
        // buttonIndex is not checked, so any right button starts the scan.
        super.onNbRight(navigationRightView, buttonIndex);
        // Launching from pageControl's fragment, when there is one, routes the result to that
        // fragment's onActivityResult; otherwise it goes to the activity's.
        if (pageControl.getFragment() == null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        } else if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled scans get only the superclass handling.
        if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 扫描结果返回后直接跳往扫描后的链接
            String scanResult = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageurl", scanResult);
            // The success callback is empty; opening the page is left to the bridge call, and only
            // failures reach the user, as a toast.
            CcimBridge.getInstance().invoke(getContext(), "ejs.provider.openNewPage", params,
                    new ResponseCallback<JsonObject>() {

                        @Override
                        public void onResponse(JsonObject backObj) {
                        }

                        @Override
                        public void onFailure(int errorcode, String errorMsg, JsonObject backObj) {
                            toast(errorMsg);
                        }
                    });
        }
    }

}
