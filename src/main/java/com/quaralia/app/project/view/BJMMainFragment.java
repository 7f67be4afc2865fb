/*
 * Home tab fragment that puts a BJMMainEjsFragment into fl_home_page, loading the URL stored under
 * config key "ejs_bidopening_homepage". onActivityCreated sets the layout, hides back, shows the
 * scan button, registers with EventBus and then adds the web fragment. onDestroyView unregisters.
 * A scan result opens a new EJS page through CcimBridge. Messages of type "20210506" are passed to
 * the page's JavaScript onReceiveMsg, and a click on tv_mq asks the page to restart its MQ.
 */
package com.quaralia.app.project.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;

import com.quaralia.base.event.MessageEvent;
import app.home.HomeFragment;
import core.config.AppConfig;
import core.net.ResponseCallback;
import im.bridge.CcimBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BJMMainFragment extends HomeFragment {

    /**
     * Null until initH5Fragment runs, and both the event handler and the click handler call into
     * it.
     */
    public BJMMainEjsFragment fragment;

    @BindView(R.id.tv_mq)
    public TextView tvMq;

    private void initH5Fragment() {
        // The activity's fragment manager is used, not a child manager.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        fragment = BJMMainEjsFragment.newInstance(new EJSBean(AppConfig.getString("ejs_bidopening_homepage")));
        ft.replace(R.id.fl_home_page, fragment);
        ft.commit();
    }

    public static BJMMainFragment newInstance(EJSBean bean) {
        BJMMainFragment mainFragment = new BJMMainFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", bean);
        mainFragment.setArguments(bundle);
        return mainFragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.bjm_home_page_fragment);
        getNbViewHolder().backButton.setVisibility(View.GONE);
        getNbViewHolder().rightButtons[0].setBackgroundResource(R.mipmap.img_scan);
        // Right button 0 becomes the scan button that onNbRight handles.
        getNbViewHolder().rightButtons[0].setVisibility(View.VISIBLE);
        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        initH5Fragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan results skip super, so the base class does not handle them as well as this method.
        if (requestCode != ScanCaptureActivity.REQUEST_CODE) super.onActivityResult(requestCode, resultCode, data);
        //扫描二维码
        if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK opens the page. The scanned text is sent as pageurl.
            String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);
            Map<String, String> params = new HashMap<>();
            params.put("pageurl", result);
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
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.tv_mq)
    public void onClick(View view) {
        if (view.getId() == R.id.tv_mq) {
            // Asks the page to restart its MQ, then hides tv_mq.
            fragment.getEjsWebView().loadUrl("javascript:onRestartMq()");
            tvMq.setVisibility(View.GONE);
        }
    }

    //扫描二维码
    @Override
    public void onNbRight(View view, int position) {
        super.onNbRight(view, position);
        // Without a host fragment the scanner starts from the activity, otherwise from the
        // fragment, so the result returns to the one that started it.
        if (pageControl.getFragment() == null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        } else if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        }
    }

    //接收信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Both values are JSON-quoted before they go into the javascript: URL, e.g. the topic a"b
        // becomes "a\"b".
        if (TextUtils.equals("20210506", event.type)) {
            if (event.data != null) {
                // requireNonNull throws NullPointerException if topic or message is missing.
                String topic = Objects.requireNonNull(event.data.get("topic")).toString();
                String message = Objects.requireNonNull(event.data.get("message")).toString();
                fragment.getEjsWebView().loadUrl("javascript:onReceiveMsg(" + JSONObject.quote(message) + "," + JSONObject.quote(topic) + ")");
            }
        } else if (TextUtils.equals("", event.type)) {
            tvMq.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("", event.type)) {
            fragment.getEjsWebView().loadUrl("javascript:onRestartMq()");
            tvMq.setVisibility(View.GONE);
        }
    }


}
