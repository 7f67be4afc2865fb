/*
 * Shows the user's chat groups on a two-tab page. Tab 0 lists the user's groups and rooms as the
 * presenter sections them; tab 1 shows public groups under one section title. Each tab has its own
 * GroupRoomPresenter and a cached adapter: showData builds the adapter, and showTab either
 * displays the cached one or clears the list and asks that tab's presenter to load. The shared
 * field tab picks which presenter serves refresh and child taps, and whether a finished load is
 * shown at once. The activity only hosts Page inside its base content.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.kit.main.model.GroupRoomRepository;
import app.message.presenter.GroupRoomPresenter;
import app.update.ProviderConfig;
import im.bridge.CcimBridge;
import platform.frame.app.adapter.ChatGroupAdapter;
import platform.frame.app.contract.IChatGroupView;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * "My groups" of the contacts tab: the user's chat groups and rooms, and the public groups, on two
 * tabs of one GroupFragment page. A child opens its chat; "create" opens the IM plugin's new group.
 */
public class ChatGroupActivity extends FrmBaseActivity {
    public Page page;

    public static void go(Context context) {
        Intent intent = new Intent(context, ChatGroupActivity.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.frm_contact_my_group));
        page = new Page();
        getSupportFragmentManager().beginTransaction().replace(R.id.baseContent, page).commit();
    }

    /**
     * The page: tab 0 my groups and rooms, tab 1 public groups, each with its own presenter.
     */
    public static class Page extends GroupFragment {
        /**
         * Both arrays are indexed by tab: 0 is my groups, 1 is public groups.
         */
        public final GroupRoomPresenter[] presenters = new GroupRoomPresenter[2];
        public final ChatGroupAdapter[] adapters = new ChatGroupAdapter[2];
        /**
         * The tab currently shown. A load for the other tab only fills that tab's adapter slot and
         * does not display it.
         */
        public int tab;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setLayout(R.layout.frm_group_fragment);
            pageControl.hideNbBar();
            tvMy.setOnClickListener(this);
            tvPublic.setOnClickListener(this);
            llCreate.setOnClickListener(this);
            // Create is offered only when the provider config allows group creation.
            llCreate.setVisibility(ProviderConfig.getInstance().canCreateGroup() ? View.VISIBLE : View.GONE);
            swipeRefreshLayout.setOnRefreshListener(this);
            elv.setOnChildClickListener(this);
            elv.setOnItemLongClickListener(this);
            elv.setOnScrollListener(this);
            for (int i = 0; i < 2; i++) {
                final int index = i;
                // index is captured so that each presenter's callback writes its own adapter slot.
                presenters[i] = new GroupRoomPresenter(pageControl, new IChatGroupView() {
                    // For tab 1 only the first item section is kept, under a single public-groups
                    // header. subList(0, 1) therefore needs at least one section in items.
                    @Override
                    public void showData(List<Map<String, String>> headers, List<List<Map<String, String>>> items) {
                        // the public tab has one section: its groups
                        adapters[index] = new ChatGroupAdapter(getContext(), index == 0 ? headers : Collections.singletonList(
                                Collections.singletonMap("title", getString(R.string.frm_group_public))), index == 0 ? items : items.subList(0, 1));
                        // A load that finishes after the user switched tabs is only cached. It
                        // appears when that tab is selected again.
                        if (tab == index) {
                            showTab(index);
                        }
                    }

                    @Override
                    public void stopRefreshing() {
                        // Skipped when the refresh layout is null.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
            ((GroupRoomRepository) presenters[1].model).publicGroups = true;
            // start begins tab 0. The showTab(0) that follows also calls loadRemote, because tab
            // 0's adapter is still null at that point.
            presenters[0].start();
            showTab(0);
        }

        /**
         * Shows a tab's list (loading it the first time).
         */
        public void showTab(int index) {
            tab = index;
            int blue = ContextCompat.getColor(getContext(), R.color.text_blue);
            int grey = ContextCompat.getColor(getContext(), R.color.text_grey);
            tvMy.setTextColor(index == 0 ? blue : grey);
            tvPublic.setTextColor(index == 1 ? blue : grey);
            // Slides the indicator by whole widths. For example, tab 1 with a 180 px indicator
            // moves it 180 px. Before layout the width is 0, so the indicator does not move.
            viewSlide.setTranslationX(index * viewSlide.getWidth());
            // No cached adapter yet: the list is emptied and this tab's presenter loads. showData
            // later builds the adapter and calls showTab again if this tab is still current.
            if (adapters[index] == null) {
                elv.setAdapter((ChatGroupAdapter) null);
                presenters[index].loadRemote();
                return;
            }
            elv.setAdapter(adapters[index]);
            // Every section is expanded, so all children show without tapping the headers.
            for (int i = 0; i < adapters[index].getGroupCount(); i++) {
                elv.expandGroup(i);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == tvMy) {
                showTab(0);
            } else if (v == tvPublic) {
                showTab(1);
            } else if (v == llCreate) {
                // Group creation is handed to the IM provider's openNewPage with method
                // goCreateGroup.
                CcimBridge.getInstance().invokeProvider(getContext(), ProviderConfig.getInstance().getProviderGuid(), "provider",
                        "openNewPage", Collections.singletonMap("method", "goCreateGroup"), null);
            }
        }

        @Override
        public void onRefresh() {
            // Refresh reloads only the current tab. The other tab's cached adapter changes only
            // when its own presenter loads.
            presenters[tab].loadRemote();
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The current tab's presenter resolves the section and child position. Returning true
            // marks the tap as handled.
            presenters[tab].onItemClick(groupPosition, childPosition);
            return true;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Pull to refresh only at the top of the list.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View top = view.getChildAt(0);
            // Pull-to-refresh is enabled only when the first item is visible and its top is not
            // above the list edge. An empty list, which has no child, also enables it.
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && (top == null || top.getTop() >= 0));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Null-checked because the presenters are created only in onActivityCreated.
            for (GroupRoomPresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onDestroy();
                }
            }
        }
    }
}
