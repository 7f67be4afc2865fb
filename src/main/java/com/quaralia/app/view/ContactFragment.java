/*
 * Shows a contact directory as two lists: a horizontal path list (orientationRv) above a vertical
 * list of rows (verticalRv). A ContactListPresenter fills both through the ContactListView
 * callbacks. onActivityCreated sets the layout, registers with EventBus and runs initView, which
 * sets up pull-to-refresh and the status page and then starts the presenter. Tapping a path item
 * or a department row asks the presenter to load that department, while rows of view type 1 open
 * ContactDetailActivity. EventBus messages trigger the first load, later reloads or a refresh of
 * recent entries.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.adapter.ContactAdapter;
import app.adapter.OuAdapter;
import app.contract.ContactListContract;
import common.platform.app.contract.ContactListView;
import app.message.presenter.ContactDetailPresenter;
import app.message.presenter.ContactListPresenter;
import core.event.EventMessage;
import com.quaralia.frame.base.NavigationFragment;
import base.framework.ui.page.control.PageControlHelper;
import common.platform.ui.widget.recycler.ListItemDecoration;
import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends NavigationFragment implements ContactListView, OnItemChildClickListener, com.scwang.smart.refresh.layout.listener.OnRefreshListener
{
    @BindView(R.id.rv_parentou)
    public RecyclerView orientationRv;

    @BindView(R.id.rv_list)
    public RecyclerView verticalRv;

    @BindView(R.id.seq_line)
    public View seqLine;

    /**
     * contactAdapter serves showAllData and listAdapter serves showVerticalList. Both render into
     * verticalRv, which is switched back to whichever adapter the latest call uses.
     */
    public ContactAdapter contactAdapter;

    public ContactAdapter listAdapter;

    /**
     * Created on the first non-empty path list; after that it is only notified of changes.
     */
    public OuAdapter parentAdapter;

    public ContactListContract presenter;

    public CustomRefreshLayout refreshLayout;

    /**
     * True until the first 4102 or 4098 message arrives. That message does the initial loadData,
     * and later ones reload the current department instead.
     */
    public boolean firstLoad = true;

    /**
     * pageStyle is always -1. ouguid and ouname are stored only when ouguid is non-empty, so a
     * null or empty guid leaves both keys out even if a name is given.
     */
    public static ContactFragment newInstance(int type, String ouguid, String ouName, boolean positiveGetData) {
        ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageStyle", -1);
        bundle.putInt("type", type);
        bundle.putBoolean("positiveGetData", positiveGetData);
        if (!TextUtils.isEmpty(ouguid)) {
            bundle.putString("ouguid", ouguid);
            bundle.putString("ouname", ouName);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onRefresh(RefreshLayout layout) {
        // Pull-to-refresh reloads through the presenter; stopRefreshing is the callback that ends
        // the spinner.
        presenter.loadData();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int pos) {
        // Path items and list rows share this listener, and comparing the adapter tells which list
        // was tapped.
        if (adapter == parentAdapter) {
            Map<String, String> map = parentAdapter.getItem(pos);
            if (map != null) {
                presenter.loadOu(map);
            }
        } else {
            Map<String, String> map = ((ContactAdapter) adapter).getItem(pos);
            // Rows of view type 1 open the detail page for their userguid; other non-null rows are
            // loaded as a department.
            if (adapter.getItemViewType(pos) == 1) {
                String userguid = map.get("userguid");
                ContactDetailActivity.go(getContext(), userguid);
            } else if (map != null) {
                presenter.loadOu(map);
            }
        }
    }

    @Override
    public void showOrientationList(List<Map<String, String>> data) {
        // A null or empty path hides both the path list and the separator line.
        if (data == null || data.isEmpty()) {
            orientationRv.setVisibility(View.GONE);
            seqLine.setVisibility(View.GONE);
        } else {

            // With type 2 the path list stays hidden even when there is data.
            if (presenter.getType() == 2) {
                orientationRv.setVisibility(View.GONE);
            } else {
                orientationRv.setVisibility(View.VISIBLE);
            }
            if (parentAdapter == null) {
                parentAdapter = new OuAdapter(getContext().getApplicationContext(), data);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                parentAdapter.setClickListener(this);
                orientationRv.setLayoutManager(layoutManager);
                orientationRv.setAdapter(parentAdapter);
            } else {
                parentAdapter.notifyDataSetChanged();
                // Scrolls to the last entry; for example, with 3 path entries it scrolls to
                // position 2.
                orientationRv.smoothScrollToPosition(parentAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void showAllData(List<Map<String, String>> orientationData, List<Map<String, String>> verticalData) {
        showOrientationList(orientationData);
        // The first call creates and attaches the adapter. Later calls re-attach it if
        // showVerticalList swapped in listAdapter, then refresh it and jump to the top.
        if (contactAdapter == null) {
            contactAdapter = createVerticalAdapter(verticalData);
        } else {
            if (verticalRv.getAdapter() != contactAdapter) {
                verticalRv.setAdapter(contactAdapter);
            }
            contactAdapter.notifyDataSetChanged();
            verticalRv.scrollToPosition(0);
        }
    }

    @Override
    public void showVerticalList(List<Map<String, String>> data) {
        // This mode always hides the path list. The long-press listener is added only when
        // listAdapter is first created, and it does nothing while the activity is finishing.
        orientationRv.setVisibility(View.GONE);
        if (listAdapter == null) {
            listAdapter = createVerticalAdapter(data);
            listAdapter.setLongClickListener(new ModuleItemClickListener()
            {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int pos) {
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    presenter.showItemMenu(pos);
                }
            });
        } else {
            if (verticalRv.getAdapter() != listAdapter) {
                verticalRv.setAdapter(listAdapter);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    public void startPresenter() {
        // Each call replaces the presenter with a new one. initView calls this last, after the
        // refresh layout and status page are ready.
        presenter = new ContactListPresenter(pageControl, this);
        presenter.start();
    }

    /**
     * @return 是否拦截事件
     */
    public boolean isBackConsumed() {
        // Delegates entirely to the presenter, and ContactActivity returns early from its back
        // handling when this is true.
        return presenter.goBack();
    }

    public final ContactAdapter createVerticalAdapter(List<Map<String, String>> data) {
        // Each call installs a fresh vertical layout manager and attaches the new adapter to
        // verticalRv, so the caller's field only records which adapter is current.
        ContactAdapter contactAdapter = new ContactAdapter(getContext().getApplicationContext(), data);
        contactAdapter.setClickListener(this);
        verticalRv.setLayoutManager(new LinearLayoutManager(getContext()));
        verticalRv.setAdapter(contactAdapter);
        return contactAdapter;
    }

    public void initView() {
        refreshLayout = (CustomRefreshLayout) findViewById(R.id.customRefreshLayout);
        pageControl.hideNbBar();

        refreshLayout.setOnRefreshListener(this);

        verticalRv.addItemDecoration(new ListItemDecoration());
        FrameLayout fl_status = (FrameLayout) findViewById(R.id.fl_status);
        // The status page helper gets fl_status and verticalRv, which ties pageControl's status
        // display to the list area.
        PageControlHelper pageControlHelper = new PageControlHelper(pageControl, fl_status, verticalRv);
        pageControl.setStatusPage(pageControlHelper);
        // Both path views start hidden; showOrientationList shows the path list only when path
        // data arrives.
        seqLine.setVisibility(View.GONE);
        orientationRv.setVisibility(View.GONE);
        startPresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_contact_fragment);
        // This registration is paired with the unregister in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops onReceiveMsg from reaching the presenter. The fields are
        // dropped next, and the presenter is destroyed last.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);


        if (contactAdapter != null) {
            contactAdapter = null;
        }
        if (parentAdapter != null) {
            parentAdapter = null;
        }
        if (listAdapter != null) {
            listAdapter = null;
        }
        if (refreshLayout != null) {
            refreshLayout = null;
        }
        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        int type = message.type;
        // 4102 and 4098 are handled alike: the first such message does the initial loadData, and
        // any later one reloads the current department.
        if (type == 4102 || type == 4098) {
            if (firstLoad) {
                presenter.loadData();
                firstLoad = false;
            } else {
                presenter.reloadForCurrentOu();
            }
        } else if (type == ContactDetailPresenter.eventCode) {
            presenter.loadRecent();
        } else if (type == 4113) {
            presenter.reloadForCurrentOu();
        }

    }

    @Override
    public void stopRefreshing() {
        // refreshLayout is null before initView and after onDestroy, so a late callback then does
        // nothing.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }
}
