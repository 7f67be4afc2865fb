package com.quaralia.app.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralia.frame.base.NavigationFragment;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import java.util.Collections;

import ui.base.page.BaseView;

/**
 * The devices the user is logged in on. Only this device is known to the app, so it is the one row.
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
        String device = getString(R.string.frm_chat_device_current, Build.MANUFACTURER + " " + Build.MODEL);
        ListView list = findViewById(R.id.frm_lv_chat_device);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, Collections.singletonList(device)));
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
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frm_fl_chat_device, newInstance()).commit();
            }
        }
    }
}
