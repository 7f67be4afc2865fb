/*
 * Fills GroupFragment's view fields from a root view and clears them again. The constructor looks
 * each field up by id, casting where a concrete type is declared, and passes a field label used in
 * lookup errors; unbind nulls every field and drops the target, so a second unbind throws
 * IllegalStateException.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class GroupFragment_ViewBinding implements Unbinder {

	public GroupFragment target;

	public GroupFragment_ViewBinding(GroupFragment target, View source) {
		this.target = target;

		target.elv = Utils.findRequiredViewAsType(source, R.id.elv, "field 'elv'", ExpandableListView.class);
		target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, com.quaralia.arcface.R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
		// viewSlide and llCreate are plain View fields, so no type is passed for them.
		target.viewSlide = Utils.findRequiredView(source, com.quaralia.arcface.R.id.view_slide, "field 'viewSlide'");
		target.tvMy = Utils.findRequiredViewAsType(source, R.id.tv_my, "field 'tvMy'", TextView.class);
		target.tvPublic = Utils.findRequiredViewAsType(source, R.id.tv_public, "field 'tvPublic'", TextView.class);
		target.llCreate = Utils.findRequiredView(source, R.id.ll_create, "field 'llCreate'");
		target.tvCreate = Utils.findRequiredViewAsType(source, R.id.tv_create, "field 'tvCreate'", DrawableText.class);
	}

	@Override
	public void unbind() {
		GroupFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The target is cleared before the fields so a repeated unbind is caught by the check
		// above.
		this.target = null;

		target.elv = null;
		target.swipeRefreshLayout = null;
		target.viewSlide = null;
		target.tvMy = null;
		target.tvPublic = null;
		target.llCreate = null;
		target.tvCreate = null;
	}
}
