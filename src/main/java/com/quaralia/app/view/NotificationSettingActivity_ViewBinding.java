/*
 * Binds `NotificationSettingActivity`'s seven view fields to an inflated layout, failing if any id
 * is missing or has the wrong type. The switches get no listeners here, because the activity
 * attaches them itself. `unbind` runs once and clears every field.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class NotificationSettingActivity_ViewBinding implements Unbinder {
    public NotificationSettingActivity target;

    public NotificationSettingActivity_ViewBinding(NotificationSettingActivity target, View source) {
        this.target = target;

        target.tbOpen = Utils.findRequiredViewAsType(source, R.id.tb_notification, "field 'tbOpen'", SwitchButton.class);
        target.tbVoice = Utils.findRequiredViewAsType(source, R.id.tb_voice, "field 'tbVoice'", SwitchButton.class);
        target.tbVibrate = Utils.findRequiredViewAsType(source, R.id.tb_vibrate, "field 'tbVibrate'", SwitchButton.class);
        // `llSet` is bound as a plain `View`; nothing in the activity reads it.
        target.llSet = Utils.findRequiredView(source, R.id.ll_set, "field 'llSet'");
        target.llMsgType = Utils.findRequiredViewAsType(source, R.id.ll_msg_type, "field 'llMsgType'", LinearLayout.class);
        target.rvMsgType = Utils.findRequiredViewAsType(source, R.id.rv_msg_type, "field 'rvMsgType'", RecyclerView.class);
        // The display-style switch gets its listener in the activity's `initView`, after its state
        // is set.
        target.switchClassic = Utils.findRequiredViewAsType(source, R.id.switch_classic, "field 'switchClassic'", SwitchButton.class);
    }

    @Override
    public void unbind() {
        NotificationSettingActivity target = this.target;
        // A repeated `unbind` throws because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field lets the view tree be released while the activity object still
        // exists.
        target.tbOpen = null;
        target.tbVoice = null;
        target.tbVibrate = null;
        target.llSet = null;
        target.llMsgType = null;
        target.rvMsgType = null;
        target.switchClassic = null;

    }
}
