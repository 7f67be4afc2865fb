/*
 * A DialogFragment whose view is inflated from a layout and wrapped in a Binding holding its
 * message, checkbox and two buttons. The click listeners and the content initializer must be set
 * before the view is created, because onCreateView reads them only once. The initializer then gets
 * this dialog and the root view and fills in the message. Afterwards callers read the checkbox
 * through isNotRemindChecked and close the dialog with dismissDialog.
 */
package com.quaralia.app.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import ui.widget.dialog.DialogInitializer;

/**
 * Tip after the first login (bind phone / face): message, "do not remind" box, a bind and a
 * settings button. The caller fills the message through setContentInitializer.
 */
public class FirstLoginTipDialog extends DialogFragment {
    /**
     * Null until onCreateView runs, and replaced whenever the view is created again.
     */
    private Binding binding;
    private DialogInitializer.Callback<FirstLoginTipDialog> initializer;
    private View.OnClickListener bindListener;
    private View.OnClickListener settingListener;

    public void setContentInitializer(DialogInitializer.Callback<FirstLoginTipDialog> initializer) {
        this.initializer = initializer;
    }

    public void setOnBindClickListener(View.OnClickListener listener) {
        this.bindListener = listener;
    }

    public void setOnSettingClickListener(View.OnClickListener listener) {
        this.settingListener = listener;
    }

    /**
     * Returns null before the view has been created.
     */
    public Binding getBinding() {
        return binding;
    }

    /**
     * Returns false both when the box is unchecked and when the view does not exist yet.
     */
    public boolean isNotRemindChecked() {
        return binding != null && binding.notRemind.isChecked();
    }

    public void dismissDialog() {
        // Allows dismissal after the host has saved its state, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frm_ui_first_login_tip, container, false);
        binding = new Binding(view);
        // These are the only places the buttons get their listeners, so listeners set after the
        // view exists never reach them.
        binding.bind.setOnClickListener(bindListener);
        binding.setting.setOnClickListener(settingListener);
        // The initializer runs last, so it sees the bound views with their listeners already
        // attached.
        if (initializer != null) {
            initializer.init(this, view);
        }
        return view;
    }

    /**
     * The dialog's views.
     */
    public static class Binding {
        public final View root;
        public final TextView message;
        public final CheckBox notRemind;
        public final View bind;
        public final View setting;

        /**
         * Looks up each view once by id; an id missing from the layout leaves its field null.
         */
        Binding(View root) {
            this.root = root;
            message = root.findViewById(R.id.frm_ui_tip_message);
            notRemind = root.findViewById(R.id.frm_ui_tip_not_remind);
            bind = root.findViewById(R.id.frm_ui_tip_bind);
            setting = root.findViewById(R.id.frm_ui_tip_setting);
        }
    }
}
