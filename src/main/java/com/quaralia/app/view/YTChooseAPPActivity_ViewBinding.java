/*
 * Fills the four view fields of YTChooseAPPActivity from a root view and clears them on unbind.
 * Each lookup throws if the id is missing or the view is not of the stated class. No listeners are
 * set here, since the activity registers itself in initView. unbind() nulls the fields once; a
 * second call throws IllegalStateException.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.workplatform.dzjy.ytggzy.R;

public class YTChooseAPPActivity_ViewBinding implements Unbinder {
    public YTChooseAPPActivity target;

    public YTChooseAPPActivity_ViewBinding(YTChooseAPPActivity yTChooseAPPActivity, View view) {
        this.target = yTChooseAPPActivity;
        yTChooseAPPActivity.rlgcjs = Utils.findRequiredViewAsType(view, R.id.rl_gcjs, "field 'rlgcjs'", RelativeLayout.class);
        yTChooseAPPActivity.rlzfcg = Utils.findRequiredViewAsType(view, R.id.rl_zfcg, "field 'rlzfcg'", RelativeLayout.class);
        yTChooseAPPActivity.tvAppDownload = Utils.findRequiredViewAsType(view, R.id.tv_app_download, "field 'tvAppDownload'", TextView.class);
        yTChooseAPPActivity.tvTextbooksDownload = Utils.findRequiredViewAsType(view, R.id.tv_Textbooks_download, "field 'tvTextbooksDownload'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        YTChooseAPPActivity yTChooseAPPActivity = this.target;
        // A non-null target means the fields are still bound; it is nulled first so any later call
        // takes the throwing path.
        if (yTChooseAPPActivity != null) {
            this.target = null;
            yTChooseAPPActivity.rlgcjs = null;
            yTChooseAPPActivity.rlzfcg = null;
            yTChooseAPPActivity.tvAppDownload = null;
            yTChooseAPPActivity.tvTextbooksDownload = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
