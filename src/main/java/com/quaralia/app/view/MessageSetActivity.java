/*
 * Settings screen for one message type, with two toggles plus "ignore all" and "clear history"
 * actions. The `go` overloads start it for a result from a fragment or an activity, passing the
 * type id. `onCreate` binds listeners, then creates and starts the presenter, which pushes the
 * saved states back through `updateSwitchStates`. Toggle changes and the two row clicks are
 * forwarded to the presenter, and the presenter is destroyed with the activity.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.kit.main.contract.NoticeSettingContract;
import platform.frame.app.contract.IMessageSetView;
import app.message.presenter.NoticeSettingPresenter;
import ui.widget.dialog.DialogUtil;

public class MessageSetActivity extends FrmBaseActivity implements IMessageSetView, SwitchButton.OnCheckedChangeListener {

    @BindView(R.id.tb_message_top)
    public SwitchButton tbTop;
    @BindView(R.id.tb_message_nodisturb)
    public SwitchButton tbNoDisturb;
    @BindView(R.id.tv_message_clear)
    public TextView tvMessageClear;
    @BindView(R.id.rl_ingnore_all)
    public LinearLayout rlIngnoreAll;
    public NoticeSettingContract presenter;

    public static void go(Fragment fragment, String typeid, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MessageSetActivity.class);
        intent.putExtra("typeid", typeid);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void go(Activity activity, String typeid, int requestCode) {
        Intent intent = new Intent(activity, MessageSetActivity.class);
        intent.putExtra("typeid", typeid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Static accessor used by the dialog callback; it reads the field when the button is pressed,
     * not when the dialog is built.
     */
    public static NoticeSettingContract getPresenter(MessageSetActivity activity) {
        return activity.presenter;
    }

    /**
     * Both row ids route here; the clear row is wired only for clicks, while the ignore-all row is
     * also kept as a field.
     */
    @OnClick({R.id.rl_ingnore_all, R.id.rl_message_clear})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.rl_ingnore_all:
                // Ignore-all goes straight to the presenter, with no confirmation.
                presenter.onIgnoreAllClick();
                break;
            case R.id.rl_message_clear:
                // Clearing history first asks for confirmation; only the positive button reaches
                // the presenter, and the negative one just dismisses.
                DialogUtil.showConfirmDialog(getContext(), getContext().getString(com.quaralia.arcface.R.string.prompt), getContext().getString(R.string.msg_clear_history2_remind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The confirm action calls the presenter's `onSaveClick`.
                        getPresenter(MessageSetActivity.this).onSaveClick();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before `initView` touches the bound switches.
        setLayout(R.layout.wpl_messageset_activity);
        initView();
        // The presenter is created after the listeners are set, and `start` then loads the states
        // shown by `updateSwitchStates`.
        presenter = new NoticeSettingPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void updateSwitchStates(boolean isToped, boolean isDontDisturbed) {
        // Each switch is written only when its state differs, so an unchanged value triggers no
        // `setChecked` call.
        if (tbTop.isChecked() != isToped) {
            tbTop.setChecked(isToped);
        }
        if (tbNoDisturb.isChecked() != isDontDisturbed) {
            tbNoDisturb.setChecked(isDontDisturbed);
        }
    }

    public void initView() {
        setTitle(getContext().getString(R.string.msg_set));
        tbTop.setOnCheckedChangeListener(this);
        tbNoDisturb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // The switches are told apart by identity; the top toggle goes to `onPushChanged` and the
        // no-disturb toggle to `onVoiceChanged`.
        if (button == tbTop) {
            presenter.onPushChanged(isChecked);
        } else if (button == tbNoDisturb) {
            presenter.onVoiceChanged(isChecked);
        }
    }
}
