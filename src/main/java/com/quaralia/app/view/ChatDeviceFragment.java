/*
 * Lists the devices the user is signed in on. The list starts with one row for this phone's maker
 * and model. A row for the desktop session is appended when the message repository reports a
 * logged-in PC. The fragment can be embedded in another page or shown alone through Host, which
 * hides its own nav bar.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quaralia.frame.base.NavigationFragment;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.ArrayList;
import java.util.Collections;

import app.launch.MessageRepositoryImpl;
import core.net.ResponseCallback;
import ui.base.page.BaseView;

/**
 * The devices the user is logged in on: this device, then the desktop session the IM reports
 * (the message tab's getPCLoginState call, shown as "&lt;device&gt; 已登录") while it is signed in.
 */
public class ChatDeviceFragment extends NavigationFragment {

    public static ChatDeviceFragment newInstance() {
        return new ChatDeviceFragment();
    }

    /**
     * Opens the list as a page of its own.
     */
    public static void go(BaseView page) {
        page.getContext().startActivity(new Intent(page.getContext(), Host.class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.frm_chat_device_fragment);
        setTitle(R.string.frm_chat_device_title);
        // The maker and model are joined by one space and formatted into the current-device
        // string.
        String device = getString(R.string.frm_chat_device_current, Build.MANUFACTURER + " " + Build.MODEL);
        ListView list = findViewById(R.id.frm_lv_chat_device);
        // The list is copied into a new ArrayList because ArrayAdapter.add needs a modifiable
        // backing list; a bare Collections.singletonList would throw UnsupportedOperationException
        // on add.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(Collections.singletonList(device)));
        list.setAdapter(adapter);
        new MessageRepositoryImpl().requestPcLoginState(getContext(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Only a state of "1" adds the desktop row, made of the device string followed by
                // the IM's logged-in label. Any other state leaves just this device.
                if ("1".equals(result.get("state").getAsString())) {
                    adapter.add(result.get("devicestring").getAsString() + " " + getString(R.string.ccim_login_pc));
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
            }
        });
    }

    /**
     * Activity that shows the fragment with its own nav bar.
     */
    public static class Host extends FrmBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setLayout(R.layout.frm_chat_device_host);
            pageControl.getNavBar().hide();
            // On recreation the fragment manager restores the fragment itself, so adding another
            // one here would stack a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frm_fl_chat_device, newInstance()).commit();
            }
        }
    }
}
