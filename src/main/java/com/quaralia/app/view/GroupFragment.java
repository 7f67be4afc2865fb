/*
 * Abstract base for a grouped-list fragment: it declares the views that GroupFragment_ViewBinding
 * fills (expandable list, swipe-refresh layout, tab labels and create button) and takes on click,
 * refresh, child-click, long-press and scroll listener interfaces whose bodies subclasses supply.
 */
package com.quaralia.app.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.quaralia.ui.widget.DrawableText;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import com.quaralia.frame.base.NavigationFragment;

/**
 * 分组fragment
 */
public abstract class GroupFragment extends NavigationFragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener,
        AbsListView.OnScrollListener {

    @BindView(R.id.elv)
    public ExpandableListView elv;
    /**
     * These ids come from a different R class than the others; the binding class looks them up in
     * the same classes.
     */
    @BindView(com.quaralia.arcface.R.id.swipeRefreshLayout)
    public SwipeRefreshLayout swipeRefreshLayout;
    @BindView(com.quaralia.arcface.R.id.view_slide)
    public View viewSlide;
    @BindView(R.id.tv_my)
    public TextView tvMy;
    @BindView(R.id.tv_public)
    public TextView tvPublic;
    @BindView(R.id.ll_create)
    public View llCreate;
    @BindView(R.id.tv_create)
    public DrawableText tvCreate;
}
