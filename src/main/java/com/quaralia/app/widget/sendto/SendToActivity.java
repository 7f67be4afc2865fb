package com.quaralia.app.widget.sendto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.app.view.MainActivity;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.sendto.SendFileHelper;

import java.io.File;

/**
 * Send-to page for a file shared into the app. The chat chooser is not part of this build yet: the page
 * names the file and lets the user drop it and go on to the main page.
 */
public class SendToActivity extends FrmBaseActivity {

    public static void go(Context context) {
        context.startActivity(new Intent(context, SendToActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_send_to_activity);
        setTitle(getString(R.string.frm_send_to_title));
        String path = SendFileHelper.getInstance().sendFilePath;
        ((TextView) findViewById(R.id.frm_tv_send_to_file)).setText(getString(R.string.frm_send_to_file, new File(path).getName()));
        findViewById(R.id.frm_btn_send_to_cancel).setOnClickListener(v -> onNbBack());
    }

    @Override
    public void onNbBack() {
        SendFileHelper.getInstance().clearSendFilePath();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        onNbBack();
    }
}
