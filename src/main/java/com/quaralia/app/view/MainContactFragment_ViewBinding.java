/*
 * Binds MainContactFragment's views and click handlers to a layout root. The constructor finds
 * each required view by id, casts it to the field's type, writes it into the fragment, and
 * attaches debounced listeners that forward clicks on the organization, department and group rows
 * to onViewClicked. unbind reverses this, nulling the fragment's view fields and detaching the
 * listeners, and may be called only once.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

public class MainContactFragment_ViewBinding implements Unbinder {

    public MainContactFragment target;

    /**
     * Kept so unbind can detach their listeners; the organization and department rows are not
     * fields on the fragment.
     */
    public View myGroupView;
    public View orgView;
    public View myDeptView;

    public MainContactFragment_ViewBinding(final MainContactFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an error naming the field when the id is missing from
        // the layout or has the wrong type, so a layout change shows up at bind time.
        target.contactRecentUserRv = Utils.findRequiredViewAsType(source, R.id.contact_recent_user, "field 'contactRecentUserRv'", RecyclerView.class);
        target.customRefreshLayout =
                Utils.findRequiredViewAsType(source, R.id.customRefreshLayout, "field 'customRefreshLayout'", CustomRefreshLayout.class);
        // The group row is both a field and a click target, so it is looked up once, cast for the
        // field, and that same view gets the listener.
        view = Utils.findRequiredView(source, R.id.cl_contact_my_group, "field 'clContactMyGroup' and method 'onViewClicked'");
        target.clContactMyGroup = Utils.castView(view, R.id.cl_contact_my_group, "field 'clContactMyGroup'",
                ConstraintLayout.class);
        myGroupView = view;
        // DebouncingOnClickListener drops clicks that follow another too quickly, so a double tap
        // opens one screen.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.tvContactRecentTip = Utils.findRequiredViewAsType(source, R.id.tv_contact_recent_tip, "field 'tvContactRecentTip'", TextView.class);
        target.tvOrg = Utils.findRequiredViewAsType(source, R.id.tv_org, "field 'tvOrg'", TextView.class);
        target.tvMyDept = Utils.findRequiredViewAsType(source, R.id.tv_my_dept, "field 'tvMyDept'", TextView.class);
        target.tvMyGroup = Utils.findRequiredViewAsType(source, R.id.tv_my_group, "field 'tvMyGroup'", TextView.class);
        view = Utils.findRequiredView(source, R.id.cl_contact_org, "method 'onViewClicked'");
        orgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cl_contact_my_dept, "method 'onViewClicked'");
        myDeptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MainContactFragment target = this.target;
        // A second unbind throws instead of acting on an already cleared fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactRecentUserRv = null;
        target.customRefreshLayout = null;
        target.clContactMyGroup = null;
        target.tvContactRecentTip = null;
        target.tvOrg = null;
        target.tvMyDept = null;
        target.tvMyGroup = null;

        // Listeners are removed before the references are dropped, so the views no longer hold the
        // fragment through them.
        myGroupView.setOnClickListener(null);
        myGroupView = null;
        orgView.setOnClickListener(null);
        orgView = null;
        myDeptView.setOnClickListener(null);
        myDeptView = null;
    }
}
