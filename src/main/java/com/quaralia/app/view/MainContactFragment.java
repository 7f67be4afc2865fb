/*
 * Shows the contacts tab: a search bar that opens the search page, entry rows for organization,
 * department and group, and a list of recent contacts. A ContactPresenter created with the
 * fragment reloads contacts on every resume and on pull-to-refresh. showRecentUsers and
 * showLoadError are the view's entry points for a loaded list or an error, and each ends the
 * refresh. The group row's visibility follows the cached chat type and is re-checked when an event
 * bus message asks for it. The fragment registers with EventBus when its activity is created and
 * unregisters in onDestroyView.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmFragmentActivity;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.adapter.RecentUserAdapter;
import app.home.HomeFragment;
import app.message.presenter.ContactPresenter;
import app.update.ProviderConfig;
import app.update.SearchHelper;
import core.event.EventMessage;
import core.util.common.ColorUtils;
import app.ui.base.control.SearchBar;
import ui.view.listener.ModuleItemClickListener;
import ui.view.listener.OnItemChildClickListener;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通讯录 界面
 *
 */
public class MainContactFragment extends HomeFragment {

    /**
     * 搜索框
     */
    public SearchBar searchBar;

    /**
     * 最近联系人 列表
     */
    @BindView(R.id.contact_recent_user)
    public RecyclerView contactRecentUserRv;

    /**
     * Pull-to-refresh container; showRecentUsers and showLoadError null-check it before finishing
     * a refresh.
     */
    @BindView(R.id.customRefreshLayout)
    public CustomRefreshLayout customRefreshLayout;

    /**
     * 我的群组
     */
    @BindView(R.id.cl_contact_my_group)
    public ConstraintLayout clContactMyGroup;

    /**
     * 最近联系人提示语
     */
    @BindView(R.id.tv_contact_recent_tip)
    public TextView tvContactRecentTip;

    @BindView(R.id.tv_org)
    public TextView tvOrg;
    @BindView(R.id.tv_my_dept)
    public TextView tvMyDept;
    @BindView(R.id.tv_my_group)
    public TextView tvMyGroup;

    /**
     * 展示最近联系人的adapter
     */
    public RecentUserAdapter recentUserAdapter;

    /**
     * 标记当前显示的群组类型
     */
    public String cachedGroupType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs last because it uses the layout set here and the presenter created just
        // below.
        setLayout(R.layout.wpl_main_contact_fragment);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        presenter = new ContactPresenter(pageControl, this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        getNbViewHolder().rightButtons[0].setImageResource(R.mipmap.contact_nav_offline);
        getNbViewHolder().rightButtons[0].clearColorFilter();
        // The offline-contacts button (right button 0, handled in onNbRight) is shown only when
        // the contact_offline string resource is exactly "1"; any other value hides it.
        boolean isShowDuty = TextUtils.equals(pageControl.getActivity().getString(com.quaralia.arcface.R.string.contact_offline), "1");
        if (!isShowDuty) {
            getNbViewHolder().rightButtons[0].setVisibility(View.GONE);
        } else {
            getNbViewHolder().rightButtons[0].setVisibility(View.VISIBLE);
        }
        refreshMyGroupVisibility();
        initSearchBar();
        setTitle(getString(R.string.tab_contact));
        setNbLeftShowHeader();

        contactRecentUserRv.setNestedScrollingEnabled(false);
        contactRecentUserRv.setHasFixedSize(true);
        contactRecentUserRv.setLayoutManager(new LinearLayoutManager(getContext()));

        customRefreshLayout.setEnableRefresh(true);
        // Pulling down reloads through the presenter; the spinner is stopped again in
        // showRecentUsers or showLoadError.
        customRefreshLayout.setOnRefreshListener(refreshlayout -> presenter.loadContacts());
        showDrawParent();
    }

    public void initSearchBar() {
        searchBar = new SearchBar(pageControl);
        SearchHelper.attach(searchBar);
        searchBar.editText.setHint(getString(R.string.search_contact_hint));
        searchBar.setSearchClickListener(v -> {
            // The search route gets TAG 4, an empty starting keyword, and fromSearchPage true only
            // when this fragment is hosted by a CommonSearchActivity.
            PageRouter.getsInstance().build("/activity/search")
                    .withTransition(com.quaralia.arcface.R.anim.frm_slide_in_from_right,
                            com.quaralia.arcface.R.anim.frm_slide_out_to_right)
                    .withInt("TAG", 4)
                    .withString("search_keyword", "").withBoolean("fromSearchPage", getContext() instanceof CommonSearchActivity)
                    .navigation(getActivity());
        });
    }

    @OnClick({R.id.cl_contact_org, R.id.cl_contact_my_dept, R.id.cl_contact_my_group})
    public void onViewClicked(View view) {
        // Organization and department both open ContactActivity and differ only by the argument 0
        // or 1; the group row opens ChatGroupActivity instead.
        switch (view.getId()) {
            case R.id.cl_contact_org:
                ContactActivity.go(getContext(), 0);
                break;
            case R.id.cl_contact_my_dept:
                ContactActivity.go(getContext(), 1);
                break;
            case R.id.cl_contact_my_group:
                ChatGroupActivity.go(getContext());
                break;
        }
    }

    @Override
    public void setTitle(String title) {
        setFragmentBoldTitle(pageControl.getNavBar().getViewHolder().tvTitle, title);
    }

    public void showLoadError(String error) {
        if (customRefreshLayout != null) {
            customRefreshLayout.finishRefresh();
        }
        toast(error);
    }

    public void showRecentUsers(List<Map<String, String>> data) {
        // INVISIBLE rather than GONE keeps the tip's space in the layout.
        if (data.isEmpty()) {
            //没有最近联系人时隐藏提示语
            tvContactRecentTip.setVisibility(View.INVISIBLE);
        } else {
            tvContactRecentTip.setVisibility(View.VISIBLE);
        }
        if (customRefreshLayout != null) {
            customRefreshLayout.finishRefresh();
        }
        // The adapter is built once, on the first call, with that call's list; later calls do not
        // pass the new list on, they only re-attach the adapter if the RecyclerView no longer
        // holds it and notify it of changes.
        if (recentUserAdapter == null) {
            recentUserAdapter = createRecentAdapter(data);
            recentUserAdapter.setOnItemClickListener(new ModuleItemClickListener() {
                @Override
                public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
                    Activity activity = getActivity();
                    // A long press arriving while the activity is finishing is ignored instead of
                    // opening a detail page.
                    if (activity.isFinishing()) {
                        return;
                    }
                    presenter.openDetail(position);
                }
            });
        } else {
            if (contactRecentUserRv.getAdapter() != recentUserAdapter) {
                contactRecentUserRv.setAdapter(recentUserAdapter);
            }
            recentUserAdapter.notifyDataSetChanged();
        }
    }

    public final RecentUserAdapter createRecentAdapter(List<Map<String, String>> dataList) {
        RecentUserAdapter adapter = new RecentUserAdapter(getContext(), dataList);
        // Taps on a child view inside a row open the item menu for that position, separate from
        // the long-press handler added in showRecentUsers.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
                presenter.showItemMenu(position);
            }
        });
        // Attaching here means the caller receives an adapter that contactRecentUserRv already
        // shows.
        contactRecentUserRv.setAdapter(adapter);
        return adapter;
    }

    public void refreshMyGroupVisibility() {
        String cacheType = ProviderConfig.getInstance().getChatType();
        // An empty chat type hides the group row and resets the cache to "", so a later non-empty
        // type counts as a change.
        if (TextUtils.isEmpty(cacheType)) {
            clContactMyGroup.setVisibility(View.GONE);
            cachedGroupType = "";
            return;
        }
        // Visibility is only touched when the type differs from the cached one: with the cache at
        // null, "ccim" shows the row; a second "ccim" does nothing; any other type after that
        // hides it.
        if (!TextUtils.equals(cachedGroupType, cacheType)) {
            cachedGroupType = cacheType;
            if (TextUtils.equals(cacheType, "ccim")) {
                clContactMyGroup.setVisibility(View.VISIBLE);
            } else {
                clContactMyGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public ContactPresenter presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Drops the page control reference once the fragment is destroyed, so code running after
        // this must not use pageControl.
        if (pageControl != null) {
            pageControl = null;
        }
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        if (index == 0) {//打开离线通讯录页面
            FrmFragmentActivity.go(pageControl.getContext(), OfflineContactFragment.class);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage event) {
        super.onReceiveMsg(event);
        // Event 4097 acts only when its data names this fragment's route under the "android" key;
        // String.valueOf turns a missing value into "null", which never matches.
        if (4097 == (event.type)) {
            if (event.data != null && TextUtils.equals(String.valueOf(event.data.get("android")), "/fragment/maincontact")) {
                // A nonzero parsed bartxtcolor makes the status bar dark; zero passes false.
                boolean status = ColorUtils.parseInt(event.data.get("bartxtcolor"), 0) != 0;
                pageControl.setStatusBarDark(status);
            }
        } else if (24577 == (event.type)) {//刷新群组显隐
            refreshMyGroupVisibility();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contacts reload on each resume, including the first, since the presenter already exists
        // from onActivityCreated.
        presenter.loadContacts();
    }

}
