/*
 * Loads the user's chat groups and rooms once, as the view is built. It appends groups first and
 * then rooms to the shared rows and refreshes the list.
 */
package com.quaralia.app.widget.chooseperson.view.fragment;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.launch.DirectoryApi;
import core.net.ResponseCallback;

/**
 * Chooser page of the user's chat groups and chat rooms (REST getGroupList, DirectoryApi).
 */
public class ChooseChatGroupFragment extends ChooseFragmentBase {

    @Override
    public void initView() {
        setLayout(R.layout.frm_choose_list_fragment);
        ((TextView) findViewById(R.id.frm_tv_choose_path)).setText(R.string.frm_choose_chatgroup);
        showLoading();
        DirectoryApi.request("getGroupList", new JsonObject(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // The result is applied only while pageControl is still set; otherwise the
                // response is dropped.
                if (pageControl != null) {
                    hideLoading();
                    // Rows are added in order: all of grouplist first, then roomlist.
                    rows.addAll(DirectoryApi.list(data, "grouplist", ChatGroupBean.class));
                    rows.addAll(DirectoryApi.list(data, "roomlist", ChatGroupBean.class));
                    refresh();
                }
            }

            @Override
            public void onFailure(int code, String msg, JsonObject data) {
                if (pageControl != null) {
                    hideLoading();
                    toast(msg);
                    // Refresh still runs on failure, so the list redraws with whatever rows it
                    // holds.
                    refresh();
                }
            }
        });
    }
}
