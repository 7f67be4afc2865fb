/*
 * Runs the offline contacts screen: a ViewPager of contact pages under a row of tab labels, with a
 * sliding indicator view that marks the selected tab. Tab taps and page swipes both end in
 * slideToTab, which animates the indicator to slideWidth times the page index and highlights the
 * matching label. The navigation bar offers search and an organization sync, and the sync is also
 * offered on first open when no last sync time is stored. An EventBus message of type 24577 makes
 * refreshTabs rebuild the group and device pages from the current chat type. The fragment
 * registers for events in onActivityCreated and unregisters in onDestroyView.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.quaralia.arcface.R;
import com.quaralia.app.adapter.ContactPagerAdapter;
import app.update.ProviderConfig;
import com.quaralia.app.home.OrganizationFragment;
import core.config.AppConfig;
import core.net.ResponseCallback;
import core.event.EventMessage;
import frame.platform.core.util.device.InputMethodUtils;
import im.bridge.CcimBridge;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.frame.base.NavigationFragment;
import ui.widget.dialog.DialogUtil;
import com.quaralia.ui.component.search.CommonSearchActivity;
import com.google.gson.JsonObject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineContactFragment extends NavigationFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {


	@BindView(R.id.view_slide)
	public View viewSlide;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.ll_slide)
	public LinearLayout llSlide;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_org)
	public TextView tvOrg;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_myou)
	public TextView tvMyOU;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_recent)
	public TextView tvRecent;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_group)
	public TextView tvGroup;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_device)
	public TextView tvDevice;
	@BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.contact_vp)
	public ViewPager pagerContainer;

	/**
	 * Pixel width of one tab, found by dividing the screen width by the tab count; the indicator
	 * sits at slideWidth * index, so with two tabs on a 1080 px screen tab 1 starts at 540 px.
	 */
	public int slideWidth;
	/**
	 * Pager pages in tab order; the first two are organization pages created in initView, and
	 * refreshTabs appends or removes the pages after them.
	 */
	public List<Fragment> fragments = new ArrayList<>();
	public ContactPagerAdapter pagerAdapter;
	/**
	 * Last chat type applied by refreshTabs; it starts null, so the first refresh always rebuilds
	 * the extra tabs.
	 */
	public String chatType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_offline_contact_fragment);
		// This registration pairs with the unregister in onDestroyView; onReceiveMsg is delivered
		// only between the two.
		EventBus.getDefault().register(this);
		initView();
	}


	@Override
	public void onPageSelected(int i) {
		// Swipes and tab taps both reach this callback, so the indicator and label colors follow
		// the pager position rather than the clicked view.
		slideToTab(i);
	}

	public void slideToTab(int index) {
		// Labels are disabled for the 200 ms slide and enabled again on end or cancel, so taps
		// made during the move start no second page change.
		ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationX(slideWidth * index).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				tvOrg.setEnabled(false);
				tvMyOU.setEnabled(false);
				tvRecent.setEnabled(false);
				tvGroup.setEnabled(false);
				tvDevice.setEnabled(false);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				tvOrg.setEnabled(true);
				tvMyOU.setEnabled(true);
				tvRecent.setEnabled(true);
				tvGroup.setEnabled(true);
				tvDevice.setEnabled(true);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				tvOrg.setEnabled(true);
				tvMyOU.setEnabled(true);
				tvRecent.setEnabled(true);
				tvGroup.setEnabled(true);
				tvDevice.setEnabled(true);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		// Every label is reset to grey first, then only the one for the index turns blue; an index
		// with no case leaves all labels grey.
		int grey = ContextCompat.getColor(pageControl.getContext(), R.color.text_grey);
		int blue = ContextCompat.getColor(pageControl.getContext(), R.color.text_blue);

		tvOrg.setTextColor(grey);
		tvMyOU.setTextColor(grey);
		tvRecent.setTextColor(grey);
		tvGroup.setTextColor(grey);
		tvDevice.setTextColor(grey);

		// Position 2 maps to the group label and positions 3 and 4 to the device label; tvRecent
		// has no case and is never highlighted.
		switch (index) {
			case 0:
				tvOrg.setTextColor(blue);
				break;
			case 1:
				tvMyOU.setTextColor(blue);
				break;
			case 2:
				tvGroup.setTextColor(blue);
				break;
			case 3:
				tvDevice.setTextColor(blue);
				break;
			case 4:
				tvDevice.setTextColor(blue);
				break;
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {


	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	public void initView() {
		// The recent label is hidden and gets no tag or listener, so it is not one of the tabs.
		findViewById(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_recent).setVisibility(View.GONE);
		setTitle(com.quaralia.workplatform.dzjy.ytggzy.R.string.offline_contact_title);

		// Right button 0 opens search and button 1 starts a sync; onNbRight dispatches on this
		// index.
		getNbViewHolder().rightButtons[0].setImageResource(com.quaralia.arcface.R.mipmap.img_search_nav_btn);
		getNbViewHolder().rightButtons[0].setVisibility(View.VISIBLE);

		getNbViewHolder().rightButtons[1].setImageResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_sync_nav_btn);
		getNbViewHolder().rightButtons[1].setVisibility(View.VISIBLE);

		// Organization pages for arguments 0 and 1 fill pager positions 0 and 1, matching the tags
		// set on tvOrg and tvMyOU.
		fragments.add(OrganizationFragment.newInstance(0));
		fragments.add(OrganizationFragment.newInstance(1));

		// Two weights and half the screen width fit the two starting tabs; refreshTabs recomputes
		// both when the page list changes.
		llSlide.setWeightSum(2);

		slideWidth = InputMethodUtils.getScreenWidth(getContext()) / 2;

		// The Integer tags are pager positions that onClick reads back.
		tvOrg.setTag(0);
		tvMyOU.setTag(1);
		tvOrg.setOnClickListener(this);
		tvMyOU.setOnClickListener(this);

		pagerContainer.addOnPageChangeListener(this);
		// A limit of page count minus one keeps every page loaded, which is 1 for the two starting
		// pages.
		pagerContainer.setOffscreenPageLimit(fragments.size() - 1);

		pagerAdapter = new ContactPagerAdapter(getActivity().getSupportFragmentManager(), fragments);
		pagerContainer.setAdapter(pagerAdapter);
		pagerContainer.setCurrentItem(0, false);
		// Tags 2 and 3 point at pager positions that exist only after refreshTabs appends the
		// group and device pages.
		tvGroup.setTag(2); tvGroup.setOnClickListener(this);
		tvDevice.setTag(3); tvDevice.setOnClickListener(this);
		// An empty stored last sync time triggers the prompt: confirming runs syncOrganization,
		// declining finishes the host activity.
		if (TextUtils.isEmpty(AppConfig.getString("key_lastSynTime"))) {
			DialogUtil.showConfirmDialog(
					pageControl.getContext(),
					pageControl.getContext().getString(R.string.prompt),
					pageControl.getContext().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.offline_org_syn_now),
					true, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							syncOrganization();
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pageControl.getActivity().finish();
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		// Views without an Integer tag are ignored; a jump without smooth scroll then reaches
		// onPageSelected, which moves the indicator.
		int index = 0;
		if (view.getTag() instanceof Integer) {
			index = (int) view.getTag();
			pagerContainer.setCurrentItem(index, false);
		}
	}

	@Override
	public void onNbRight(View view, int index) {
		// Index 0 opens the search route with TAG 1, passing fromSearchPage true only when this
		// fragment's context is a CommonSearchActivity; index 1 runs the sync.
		if (index == 0) {
			//搜索
			PageRouter.getsInstance().build("/activity/search")
					.withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_right)
					.withBoolean("fromSearchPage", getContext() instanceof CommonSearchActivity)
					.withInt("TAG", 1).navigation();
		} else if (index == 1) {
			// 同步机构
			syncOrganization();
		}
	}

	public void syncOrganization() {
		// While the view exists, loading is hidden in both callbacks, so each outcome of the request ends the spinner.
		showLoading(OfflineContactFragment.this.getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_issyning));

		Map<String, String> params = new HashMap<>();
		// The method name and issynall flag travel as a string map through CcimBridge to the
		// contact.provider.serverOperation handler.
		params.put("method", "synOrganization");
		params.put("issynall", "1");
		CcimBridge.getInstance().invoke(pageControl.getContext(), "contact.provider.serverOperation", params, new ResponseCallback<JsonObject>() {
			@Override
			public void onResponse(JsonObject jsonObject) {
				// pageControl is set to null in onDestroyView, so a reply arriving after the view
				// is gone is dropped without touching the UI.
				if (pageControl == null) {
					return;
				}
				OfflineContactFragment.this.hideLoading();
				toast(pageControl.getActivity().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_syn_success));
				// 通知同步成功
				EventBus.getDefault().post(new EventMessage(16641));
			}

			@Override
			public void onFailure(int i, String s, JsonObject jsonObject) {
				if (pageControl == null) {
					return;
				}
				OfflineContactFragment.this.hideLoading();
				// A non-empty message from the failure is shown as is; otherwise the generic sync
				// failure text is used.
				toast(!TextUtils.isEmpty(s) ? s : pageControl.getActivity().getString(com.quaralia.workplatform.dzjy.ytggzy.R.string.org_syn_fail));
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here keeps onReceiveMsg away from a fragment whose adapter has been
		// released.
		EventBus.getDefault().unregister(this);
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
		// Clearing pageControl is the signal both sync callbacks check before updating the UI.
		if (pageControl != null) {
			pageControl = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(EventMessage msg) {
		// 按当前聊天类型重建页签
		if (24577 == msg.type) {
			// refreshTabs runs before notifyDataSetChanged so the adapter is told about the new
			// page list.
			refreshTabs();
			pagerAdapter.notifyDataSetChanged();
			// When the current position still exists, the indicator is only moved to match the new
			// slideWidth; otherwise the pager returns to page 0, as when position 3 is showing and
			// the list shrinks to three pages.
			if (pagerContainer.getCurrentItem() <= fragments.size() - 1) {
				slideToTab(pagerContainer.getCurrentItem());
			} else {
				pagerContainer.setCurrentItem(0, false);
			}
			// The limit is recomputed so every page of the new list stays loaded.
			pagerContainer.setOffscreenPageLimit(fragments.size() - 1);
		}
	}

	/**
	 * Rebuilds the tab set only when the chat type differs from the last one seen. It keeps the
	 * first two fragments, then adds group and device pages: qim or ccim gives 4 tabs, fastmsg
	 * 3, and anything else 2. When the type is unchanged, the current fragment count is used.
	 * Weight sum and slide width are always recomputed; for example, 5 tabs on 1080 px give 216 px
	 * each.
	 */
	public final void refreshTabs() {
		int tabsNum = fragments.size();
		String chatTypeNew = ProviderConfig.getInstance().getChatType();
		if (!TextUtils.equals(chatType, chatTypeNew)) {
			chatType = chatTypeNew;
			if (tabsNum > 2) {
				// Drops every fragment from index 2 onward.
				fragments.removeAll(fragments.subList(2, fragments.size()));
			}
			if (TextUtils.equals(chatType, "qim") || TextUtils.equals(chatType, "ccim")) {
				tvDevice.setVisibility(View.VISIBLE);
				tvGroup.setVisibility(View.VISIBLE);
				fragments.add(OfflineChatGroupFragment.newInstance());
				fragments.add(ChatDeviceFragment.newInstance());
				tabsNum = 4;
			} else if (TextUtils.equals(chatType, "fastmsg")) {
				tvDevice.setVisibility(View.GONE);
				tvGroup.setVisibility(View.VISIBLE);
				fragments.add(OfflineChatGroupFragment.newInstance());
				tabsNum = 3;
			} else {
				tvDevice.setVisibility(View.GONE);
				tvGroup.setVisibility(View.GONE);
				tabsNum = 2;
			}
		}
		llSlide.setWeightSum(tabsNum);
		slideWidth = InputMethodUtils.getScreenWidth(getContext()) / tabsNum;
	}
}
