/*
 * Binds IntroActivity's view pager from the inflated layout and clears it on unbind. The
 * description string passed to the lookup names the field in the exception thrown when the id is
 * missing.
 */
package com.quaralia.app.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.arcface.R;

public class IntroActivity_ViewBinding implements Unbinder {
  public IntroActivity target;

  public IntroActivity_ViewBinding(IntroActivity target, View source) {
    this.target = target;

    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", ViewPager.class);
  }

  @Override
  public void unbind() {
    IntroActivity target = this.target;
    // target is nulled on the first unbind, so a second call fails here instead of touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp = null;
  }
}
