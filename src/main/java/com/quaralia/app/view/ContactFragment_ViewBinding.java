/*
 * Binds ContactFragment's path list, main list and separator line from the source view, and clears
 * them again in unbind. Every lookup is required, so a missing id fails with the field's name in
 * the message.
 */
package com.quaralia.app.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

public class ContactFragment_ViewBinding implements Unbinder
{
    public ContactFragment target;

    public ContactFragment_ViewBinding(ContactFragment target, View source) {
        this.target = target;

        target.orientationRv = Utils.findRequiredViewAsType(source, R.id.rv_parentou, "field 'orientationRv'", RecyclerView.class);
        target.verticalRv = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'verticalRv'", RecyclerView.class);
        target.seqLine = Utils.findRequiredView(source, R.id.seq_line, "field 'seqLine'");
    }

    @Override
    public void unbind() {
        ContactFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a second unbind throws at the check above.
        this.target = null;

        target.orientationRv = null;
        target.verticalRv = null;
        target.seqLine = null;
    }
}
