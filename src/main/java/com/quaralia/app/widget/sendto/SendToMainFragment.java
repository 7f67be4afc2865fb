package com.quaralia.app.widget.sendto;

import android.widget.TextView;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.chooseperson.common.ChooseTab;
import app.chooseperson.fragment.base.ChooseFragmentBase;
import app.sendto.SendFileHelper;
import app.sendto.SendToPresenter;

import java.io.File;

/**
 * First page of the send-to chooser: the file to send, then the targets: the user's own PC, a person (the
 * organisation page), a chat group, or "my files" (the file manager offers to keep the file).
 */
public class SendToMainFragment extends ChooseFragmentBase {

    @Override
    public void initView() {
        setLayout(R.layout.frm_send_to_main_fragment);
        ((TextView) findViewById(R.id.frm_tv_send_to_file)).setText(new File(SendFileHelper.getInstance().sendFilePath).getName());
        findViewById(R.id.frm_tv_send_to_pc).setOnClickListener(v -> ((SendToPresenter) getChoosePresenter()).confirmSendToPc());
        findViewById(R.id.frm_tv_send_to_person).setOnClickListener(v -> getChooseView().showTab(ChooseTab.Organization));
        findViewById(R.id.frm_tv_send_to_chatgroup).setOnClickListener(v -> getChooseView().showTab(ChooseTab.ChatGroup));
        findViewById(R.id.frm_tv_send_to_myfile).setOnClickListener(v -> SendFileHelper.getInstance().openFileManage(getActivity()));
    }
}
