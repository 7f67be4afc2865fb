/*
 * Edits notification preferences: on/off, sound, vibration, a display-style switch and a per-type
 * list. `initView` decodes the stored notification code into the three main switches and reads the
 * display-style value. It then attaches listeners, so the initial state setting never fires them.
 * `saveNotificationSetting` writes the code back from the switch states. The presenter loads the
 * message-type list, and the adapter's row switches report back through the same
 * `onCheckedChanged`.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.adapter.MessageTypeAdapter;
import app.update.PrefKeys;
import app.kit.main.contract.ConversationSwitchContract;
import platform.frame.app.contract.INotificationSettingView;
import app.message.presenter.ConversationSwitchPresenter;
import core.config.AppConfig;
import platform.frame.core.storage.ConfigKeys;

import java.util.List;
import java.util.Map;

public class NotificationSettingActivity extends FrmBaseActivity implements INotificationSettingView, SwitchButton.OnCheckedChangeListener {

    @BindView(R.id.tb_notification)
    public SwitchButton tbOpen;
    @BindView(R.id.tb_voice)
    public SwitchButton tbVoice;
    @BindView(R.id.tb_vibrate)
    public SwitchButton tbVibrate;
    @BindView(R.id.ll_set)
    public View llSet;
    @BindView(R.id.ll_msg_type)
    public LinearLayout llMsgType;
    @BindView(R.id.rv_msg_type)
    public RecyclerView rvMsgType;
    @BindView(R.id.switch_classic)
    public SwitchButton switchClassic;

    /**
     * Presenter that loads message types into `refreshList` and handles per-type toggles; it is
     * destroyed with the activity.
     */
    public ConversationSwitchContract presenter;
    /**
     * Created on the first `refreshList` call and reused afterward.
     */
    public MessageTypeAdapter msgTypeAdapter;

    public static void go(Context context) {
        Intent intent = new Intent(context, NotificationSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_notificationset_activity);
        setTitle(getString(R.string.set_notification));
        presenter = new ConversationSwitchPresenter(this, pageControl);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public void initView() {
        // The stored code maps "-1" to off, "0" to silent, "1" to sound, "2" to vibrate, and
        // anything else to both. For example, "2" sets open on, voice off and vibrate on.
        String type = AppConfig.getString(ConfigKeys.getNotificationKey());
        if ("-1".equals(type)) {
            // When notifications are off, sound and vibration are left at their layout defaults.
            tbOpen.setChecked(false);
        } else {
            if ("0".equals(type)) {
                tbOpen.setChecked(true);
                tbVoice.setChecked(false);
                tbVibrate.setChecked(false);
            } else if ("1".equals(type)) {
                tbOpen.setChecked(true);
                tbVoice.setChecked(true);
                tbVibrate.setChecked(false);
            } else if ("2".equals(type)) {
                tbOpen.setChecked(true);
                tbVoice.setChecked(false);
                tbVibrate.setChecked(true);
            } else {
                tbOpen.setChecked(true);
                tbVoice.setChecked(true);
                tbVibrate.setChecked(true);
            }
        }
        String noticeType = AppConfig.getString(PrefKeys.MESSAGE_SHOW_KEY);
        if (TextUtils.isEmpty(noticeType)) {
            // An empty stored value falls back to a string resource, so the switch reflects that
            // default until the user changes it.
            noticeType = getString(com.quaralia.arcface.R.string.message_show);
        }
        // The switch is on only when the value is "0", the same value the listener writes when the
        // switch is turned on.
        switchClassic.setChecked("0".equals(noticeType));

        if (!"-1".equals(type)) {
            // The message-type list is loaded only while notifications are enabled.
            presenter.getMessageTypes();
        }
        // Listeners are attached last so the `setChecked` calls above cannot trigger saves or
        // presenter calls.
        tbOpen.setOnCheckedChangeListener(this);
        tbVoice.setOnCheckedChangeListener(this);
        tbVibrate.setOnCheckedChangeListener(this);
        switchClassic.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean isChecked) {
        // This id belongs to rows in the message-type list, whose switches report here because the
        // adapter's listener is this activity. The row's tag must hold an `Integer` type index.
        if (button.getId() == R.id.tb_msg_nodisturb) {
            presenter.onSwitchChanged(button.isChecked(), (Integer) button.getTag());
        } else if (button.getId() == R.id.switch_classic) {
            if (isChecked) {
                AppConfig.setConfigValue(PrefKeys.MESSAGE_SHOW_KEY, "0");
            } else {
                AppConfig.setConfigValue(PrefKeys.MESSAGE_SHOW_KEY, "1");
            }
        } else {
            // Turning notifications on also forces sound and vibration on before saving.
            if (tbOpen.isChecked() && button.getId() == R.id.tb_notification) {
                tbVoice.setChecked(true);
                tbVibrate.setChecked(true);
            }
            // Every change to the three main switches rewrites the stored code.
            saveNotificationSetting();
        }
    }

    @Override
    public void refreshList(List<Map<String, Object>> models) {
        // The list container is hidden when notifications are turned off, so it is shown again
        // whenever data arrives.
        if (llMsgType.getVisibility() != View.VISIBLE) {
            llMsgType.setVisibility(View.VISIBLE);
        }
        if (msgTypeAdapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            rvMsgType.setLayoutManager(llm);
            msgTypeAdapter = new MessageTypeAdapter(this, models);
            msgTypeAdapter.setListener(this);
            rvMsgType.setAdapter(msgTypeAdapter);
        } else {
            // Later calls only refresh; the adapter keeps the list it was created with, and the
            // new `models` argument is not passed to it.
            msgTypeAdapter.notifyDataSetChanged();
        }
    }

    public final void saveNotificationSetting() {
        String type = "";
        if (tbOpen.isChecked()) {
            // Re-requests the message types whenever notifications are on, so the list reappears
            // after re-enabling.
            presenter.getMessageTypes();
            // Voice on and vibrate off gives "1"; voice off and vibrate on gives "2"; both off
            // gives "0"; both on gives "3".
            if (tbVoice.isChecked() && !tbVibrate.isChecked()) {
                type = "1";
            } else if (!tbVoice.isChecked() && tbVibrate.isChecked()) {
                type = "2";
            } else if (!tbVoice.isChecked() && !tbVibrate.isChecked()) {
                type = "0";
            } else {
                type = "3";
            }
        } else {
            llMsgType.setVisibility(View.GONE);
            type = "-1";
        }
        // Written under the same key `initView` reads, so the next launch restores these switch
        // states.
        AppConfig.setConfigValue(ConfigKeys.getNotificationKey(), type);
    }

}
