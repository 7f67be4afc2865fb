/*
 * Assigns the five view fields of ModuleCard_One from a root view by id, checking each against its
 * declared class, and clears them on unbind. No listeners are attached here; clicks on the enter
 * group are wired by the card's own setter. unbind() can run once: it sets target to null, so a
 * second call throws IllegalStateException.
 */
package com.quaralia.app.widget.card.gridcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

public class ModuleCard_One_ViewBinding implements Unbinder {
    public ModuleCard_One target;

    public ModuleCard_One_ViewBinding(ModuleCard_One moduleCard_One, View view) {
        this.target = moduleCard_One;
        moduleCard_One.qivIcon = Utils.findRequiredViewAsType(view, R.id.qiv_icon, "field 'qivIcon'", QMUIRadiusImageView.class);
        moduleCard_One.tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
        moduleCard_One.tvEnter = Utils.findRequiredViewAsType(view, R.id.tv_enter, "field 'tvEnter'", TextView.class);
        moduleCard_One.ivEnter = Utils.findRequiredViewAsType(view, R.id.iv_enter, "field 'ivEnter'", ImageView.class);
        // The Group is looked up like any other view; the cast throws if the id refers to a view
        // of another type.
        moduleCard_One.groupEnter = Utils.findRequiredViewAsType(view, R.id.group_enter, "field 'groupEnter'", Group.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        ModuleCard_One moduleCard_One = this.target;
        if (moduleCard_One != null) {
            this.target = null;
            moduleCard_One.qivIcon = null;
            moduleCard_One.tvName = null;
            moduleCard_One.tvEnter = null;
            moduleCard_One.ivEnter = null;
            moduleCard_One.groupEnter = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
