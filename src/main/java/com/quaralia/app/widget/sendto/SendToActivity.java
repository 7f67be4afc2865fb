package com.quaralia.app.widget.sendto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.common.ChooseTab;
import app.chooseperson.contract.ChooseBuilder;
import app.sendto.SendFileHelper;
import app.sendto.SendToPresenter;
import platform.mobile.app.widget.chooseperson.contract.ChoosePresenter;

/**
 * Send-to page of the file handed over in SendFileHelper (picked in the app or shared from another app): the
 * chooser with one target at a time (SendToPresenter); confirming sends the file to the chosen person or chat
 * through the IM plugin. Leaving from the first page drops the hand-over.
 */
public class SendToActivity extends ChoosePersonActivity {

    public static void go(Context context) {
        context.startActivity(new Intent(context, SendToActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(ChooseBuilder.MULTI_SELECT, false);
        SendFileHelper.getInstance().refreshProviderName();
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frm_send_to_activity;
    }

    @Override
    public int getTitleId() {
        return R.string.frm_send_to_title;
    }

    @Override
    public ChoosePresenter createPresenter() {
        return new SendToPresenter(pageControl, this);
    }

    @Override
    public void onConfirm() {
        ((SendToPresenter) presenter).sendToSelected(presenter.getUsers(), presenter.getChatGroups());
    }

    @Override
    public void onNbBack() {
        if (currentTab == null || currentTab == ChooseTab.Main) {
            SendFileHelper.getInstance().clearSendFilePath();
        }
        super.onNbBack();
    }
}
