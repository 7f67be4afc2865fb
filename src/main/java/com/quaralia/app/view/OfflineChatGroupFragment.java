/*
 * Lists chat groups in an expandable list with pull-to-refresh and a status page. On activity
 * creation it inflates the layout and registers for EventBus events. It then wires the listeners
 * and starts the presenter, which pushes group data back through `showData` and ends refreshes
 * through `stopRefreshing`. Bus events add, update or remove single entries, or trigger local or
 * remote reloads. The bus registration is undone in `onDestroyView` and the presenter in
 * `onDestroy`.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import platform.frame.app.adapter.ChatGroupAdapter;
import app.kit.main.contract.GroupRoomContract;
import platform.frame.app.contract.IChatGroupView;
import app.message.presenter.GroupRoomPresenter;
import core.event.EventMessage;
import com.quaralia.frame.base.NavigationFragment;
import base.framework.ui.page.control.PageControlHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineChatGroupFragment extends NavigationFragment implements
        IChatGroupView, ExpandableListView.OnChildClickListener,
        AbsListView.OnScrollListener, OnRefreshListener {
    /**
     * Created in `onActivityCreated`; every list, refresh and event path calls into it.
     */
    public GroupRoomContract presenter;

    @BindView(R.id.customRefreshLayout)
    public CustomRefreshLayout customRefreshLayout;
    @BindView(R.id.elv)
    public ExpandableListView elv;
    @BindView(R.id.fl_status)
    public FrameLayout flStatus;

    /**
     * Created on the first `showData` call and reused afterward.
     */
    public ChatGroupAdapter adapter;

    public static OfflineChatGroupFragment newInstance() {
        OfflineChatGroupFragment fragment = new OfflineChatGroupFragment();
        Bundle args = new Bundle();
        // Passes -1 under "pageStyle" for the base fragment.
        args.putInt("pageStyle", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_offline_chatgroup_fragment);
        // Registration here is paired with unregistration in `onDestroyView`.
        EventBus.getDefault().register(this);
        initView();
        presenter = new GroupRoomPresenter(pageControl, this);
        presenter.start();
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // A pull-to-refresh reloads from the remote source; `stopRefreshing` ends the spinner when
        // the presenter is done.
        presenter.loadRemote();
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int j, long l) {
        // Passes group and child positions. Returning false leaves the click unconsumed, so the
        // list still does its default handling.
        presenter.onItemClick(i, j);
        return false;
    }

    public void initView() {
        pageControl.initPage();
        elv.setOnChildClickListener(this);
        elv.setOnScrollListener(this);
        customRefreshLayout.setOnRefreshListener(this);
        // The helper links the page control to the status frame and the list, so the presenter's
        // page states can switch between them.
        PageControlHelper pageControlHelper = new PageControlHelper(pageControl, flStatus, elv);
        pageControl.setStatusPage(pageControlHelper);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `pageControl` is released before the presenter is destroyed.
        if (pageControl != null) {
            pageControl = null;
        }
        if (null != presenter) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 监听eventbus
     *
     * @param event eventbus到的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage event) {
        // Removal events need "id" in `data`; the optional "type" defaults to "".
        if (8194 == event.type || 8195 == event.type) {
            String eventId = event.data.get("id").toString();
            String eventType = event.data.containsKey("type") ? event.data.get("type").toString() : "";
            presenter.onItemRemoved(eventId, eventType);
        } else if (8197 == event.type || 8198 == event.type) {
            // Update and add events are ignored unless "info" holds a `Map`.
            if (event.data.get("info") instanceof Map) {
                presenter.onItemUpdated((Map) event.data.get("info"));
            }
        } else if (8196 == event.type) {
            if (event.data.get("info") instanceof Map) {
                presenter.onItemAdded((Map) event.data.get("info"));
            }
        } else if (8448 == event.type) {
            // A missing "action" becomes "", so only the matching action string triggers a local
            // reload.
            String action = null == event.data.get("action") ? "" : event.data.get("action").toString();
            if ("com.qim.im.getAllGroupsDone".equals(action)) {
                presenter.loadLocal();
            }
        } else if (3002 == event.type) {
            // Same effect as onRefresh: a full refresh.
            presenter.loadRemote();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // The first visible position is used as a child index, which only matches the top row when
        // it is 0.
        View topGroupView = absListView.getChildAt(i);
        // Refresh stays enabled only when the top row is fully visible; if the first visible row
        // is 0 but its top is -12, pulling is disabled.
        customRefreshLayout.setEnabled(i == 0 && (topGroupView == null || topGroupView.getTop() == 0));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void stopRefreshing() {
        customRefreshLayout.finishRefresh();
    }

    @Override
    public void showData(List<Map<String, String>> group, List<List<Map<String, String>>> groupData) {
        // The first call creates and attaches the adapter; later calls do not pass the new `group`
        // and `groupData` lists to it.
        if (null == adapter) {
            ChatGroupAdapter adapter = new ChatGroupAdapter(getContext(), group, groupData);
            this.adapter = adapter;
            // If the list isn't bound yet, the adapter is still stored, and the next call attaches
            // it because the list's adapter differs.
            if (null != elv) {
                elv.setAdapter(adapter);
            }
        } else {
            if (elv.getExpandableListAdapter() != adapter) {
                elv.setAdapter(adapter);
            }
            // Refreshes rows from the lists the adapter was built with.
            adapter.notifyDataSetChanged();
        }
    }
}
