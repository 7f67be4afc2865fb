/*
 * Shows the message home tab: a five-column grid of top items, a filterable message list, banners
 * for desktop login and IM connection state, and a drop-down for choosing the message type filter.
 * Lifecycle calls and EventBus events drive a presenter, which loads data and calls back into the
 * update methods here (updateModuleList, updateTopListAll, onPcStateLoaded, showImLogging and
 * others) to change the views. The presenter must exist before initView runs, and setupAdapters
 * must run before setupTagView because the tag reads the list adapter's current filter. Each
 * resume reloads the list, and every resume after the first stops IM before loading.
 */
package com.quaralia.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import base.framework.app.adapter.BaseMessageAdapter;
import shared.frame.app.contract.MessageHostCallback;
import base.framework.app.contract.MessageListAdapter;
import com.platform.app.contract.MessageListContract;
import app.home.HomeFragment;
import app.message.presenter.MessageListPresenter;
import platform.mobile.core.application.AppContext;
import core.net.ResponseCallback;
import core.event.EventMessage;
import core.util.common.ColorUtils;
import com.framework.core.util.display.DensityUtils;
import im.bridge.CcimBridge;
import app.ui.base.control.NavBarControl;
import base.framework.ui.page.control.PageControlHelper;
import base.framework.ui.style.ViewStyleUtils;
import ui.view.listener.ModuleItemClickListener;
import base.framework.ui.widget.recycler.ModuleItemDecoration;
import ui.view.listener.OnItemChildClickListener;

import com.quaralia.app.adapter.MainMessageAdapter;
import com.quaralia.app.adapter.MainMessageTopAdapter;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class MainMessageFragment extends HomeFragment implements MessageListAdapter {
    @BindView(R.id.tv_PcState)
    public TextView tvPcState;
    @BindView(R.id.ll_pc_tip)
    public LinearLayout llPcTip;
    @BindView(R.id.ll_pcState)
    public LinearLayout llPcState;
    @BindView(R.id.line_pcState)
    public View linePcState;
    @BindView(R.id.iv_IMState)
    public ImageView ivIMState;
    @BindView(R.id.tv_IMState)
    public TextView tvIMState;
    @BindView(R.id.ll_IMState)
    public LinearLayout llIMState;
    @BindView(R.id.line_IMState)
    public View lineIMState;
    @BindView(R.id.tv_top_tip)
    public TextView tvTopTip;
    @BindView(R.id.rv_top)
    public RecyclerView rvTop;
    @BindView(R.id.rv_module)
    public RecyclerView rvModule;
    @BindView(R.id.customRefreshLayout)
    public CustomRefreshLayout customRefreshLayout;
    @BindView(R.id.ll_main_content)
    public LinearLayout llMainContent;
    @BindView(R.id.fl_status)
    public FrameLayout flStatus;
    @BindView(R.id.rv_message_type)
    public RecyclerView rvMessageType;
    @BindView(R.id.cv_message_type)
    public CardView cvMessageType;
    @BindView(R.id.fl_message_type)
    public FrameLayout flMessageType;
    /**
     * Built in code rather than bound; it shows the label of the selected filter next to the title
     * and is hidden while the filter id is 0.
     */
    public TextView tagButton;

    /**
     * Created on the first showTypeMenu call and null until then; it is also the adapter
     * onTagSelected notifies to move the highlight.
     */
    public RecyclerView.Adapter<TagViewHolder> typeAdapter;

    public MainMessageTopAdapter topAdapter;

    public MainMessageAdapter moduleAdapter;

    /**
     * Assigned in onActivityCreated, so the null check in notifyMessageCount covers calls that
     * arrive before that.
     */
    public MessageListContract presenter;

    /**
     * One shared spinning animation, started on the IM icon by the logging and reconnecting states
     * and cleared by showImError.
     */
    public Animation loadingAnimation;

    /**
     * Keys read both from event data in onReceiveMsg and from the JsonObject in onPcStateLoaded.
     */
    public String stateKey = "state", deviceKey = "devicestring", notifyKey = "mutmobilenoti";

    /**
     * Stays true until the first loadData, so only the first resume skips stopping IM.
     */
    public boolean isFirstResume = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView; events arrive in onReceiveMsg.
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_message_fragment);
        // Created before initView because setupTagView and the refresh listener both call the
        // presenter.
        presenter = new MessageListPresenter(pageControl, this);
        initView();
        // Started only after views and adapters exist, so presenter callbacks into this fragment
        // find them set up.
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.ll_pcState)
    public void goLogOutPc() {
        // Asks the IM bridge to open the page for method goLogoutPC; both outcomes are ignored, so
        // tapping the desktop-login row gives no feedback from here.
        Map<String, String> map = new HashMap<>(1);
        map.put("method", "goLogoutPC");
        CcimBridge.getInstance().invoke(getContext(), "ccim.provider.openNewPage", map, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                //什么都不用做
            }

            @Override
            public void onFailure(int code, String msg, JsonObject jsonObject) {
                //什么都不用做
            }
        });
    }


    @Override
    public void initView() {
        super.initView();
        setNbLeftShowHeader();
        setTitle(getString(R.string.tab_message));
        // The helper is given both the status frame and the main content so the page control can
        // switch between them; updateModuleList relies on this through showStatus and showContent.
        PageControlHelper setStatusHelper = new PageControlHelper(pageControl,flStatus,llMainContent);
        pageControl.setStatusPage(setStatusHelper);

        flMessageType.setOnClickListener(v -> toggleMessageType());

        // Order matters: setupTagView reads moduleAdapter's filter type, so the adapters must
        // exist first.
        setupAdapters();
        setupTagView();

        customRefreshLayout.setBackgroundColor(ContextCompat.getColor(AppContext.getContext(), R.color.main_fragment_grey_background));
        // The lambda calls prepareLoad before loadMessageList(), in the same order loadData uses.
        customRefreshLayout.setOnRefreshListener(refreshLayout -> {
            presenter.prepareLoad();
            presenter.loadMessageList();
        });

        // Loaded once here, before any IM state method can start it on the icon.
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), com.quaralia.arcface.R.anim.frm_loading_animation);

        showDrawParent();
    }

    /**
     * The tip text is hidden whatever the count; the grid is hidden for 0 items and shown for any
     * other count.
     */
    public void updateTopVisibility(int count) {
        tvTopTip.setVisibility(View.GONE);
        if (count == 0) {
            rvTop.setVisibility(View.GONE);
        } else {
            rvTop.setVisibility(View.VISIBLE);
        }
    }

    public void setupTagView() {
        NavBarControl.ViewHolder holder = getNbViewHolder();

        // The pair's first value is the type id and its second the label shown on the tag.
        Pair<Integer, String> currentFilterType = presenter.getTypeInfo(moduleAdapter.getFilterType());

        tagButton = new TextView(getContext());
        tagButton.setId(R.id.qbtn_tag);
        tagButton.setText(currentFilterType.second);
        tagButton.setTextSize(12);
        tagButton.setVisibility(View.GONE);
        tagButton.setGravity(Gravity.CENTER);
        tagButton.setBackgroundResource(R.mipmap.contacts_bg_group_type);
        tagButton.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.message_tag_blue_text));
        View parentView = holder.parentView;
        // The tag goes into the title's own RelativeLayout when the bar's first child is one,
        // otherwise into the bar itself, right of the title and vertically centred.
        if (parentView instanceof ViewParent) {
            RelativeLayout layout = (RelativeLayout) parentView;
            if (layout.getChildCount() >= 1) {
                View titleContainer = layout.getChildAt(0);
                if (titleContainer instanceof RelativeLayout) {
                    layout = (RelativeLayout) titleContainer;
                }
            }

            int titleTextId = holder.tvTitle.getId();
            // dp8 holds 10 dp in pixels, so the tag is 40 dp wide, 20 dp tall, with a 10 dp left
            // margin.
            int dp8 = DensityUtils.dp2px(layout.getContext(), 10);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp8 * 4, dp8 * 2);
            params.addRule(RelativeLayout.RIGHT_OF, titleTextId);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = dp8;
            layout.addView(tagButton, params);
        }
        addTitleRightDownIcon(tagButton.getId());

        // The tag, the arrow and the title all open the same menu.
        tagButton.setOnClickListener(v -> showTypeMenu());
        holder.rightImage.setOnClickListener(v -> showTypeMenu());
        holder.tvTitle.setOnClickListener(v -> showTypeMenu());
    }

    /**
     * Builds the type adapter on first use and then toggles the menu, so calling it while the menu
     * is open closes it.
     */
    public void showTypeMenu() {
        if (typeAdapter == null) {
            typeAdapter = new RecyclerView.Adapter<TagViewHolder>() {
                @Override
                public void onBindViewHolder(TagViewHolder viewHolder, int position) {
                    // The list is fetched from the presenter on every bind, so rows follow its
                    // current order and size.
                    final List<Pair<Integer, String>> list = presenter.getTypeList();
                    viewHolder.button.setText(list.get(position).second);
                    // The row whose id equals the adapter's filter gets blue text and fill, all
                    // others grey; onTagSelected notifies this adapter so the highlight moves.
                    if (list.get(position).first == moduleAdapter.getFilterType()) {
                        viewHolder.button.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.message_tag_type_text));
                        ViewStyleUtils.setSolidColor(viewHolder.button, ContextCompat.getColor(AppContext.getContext(), R.color.message_tag_type_blue_bg));
                    } else {
                        viewHolder.button.setTextColor(ContextCompat.getColor(AppContext.getContext(), R.color.message_tag_type_grey_text));
                        ViewStyleUtils.setSolidColor(viewHolder.button, ContextCompat.getColor(AppContext.getContext(), R.color.message_tag_type_grey_bg));
                    }
                    viewHolder.button.setTextSize(14);

                    // The listener captures this row's position and passes its pair to
                    // onTagSelected.
                    viewHolder.button.setOnClickListener(v -> onTagSelected(list.get(position)));
                }

                @Override
                public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                    Context context = viewGroup.getContext();

                    // Wraps the inflated tag in a full-width frame with 15.5 dp top padding, the
                    // tag itself centred at 73 by 24 dp; TagViewHolder then finds the button
                    // inside by id.
                    View view = LayoutInflater.from(context).inflate(R.layout.wpl_message_tag, viewGroup, false);
                    int height = DensityUtils.dp2px(context, 24);
                    FrmFrameLayout.LayoutParams params = new FrmFrameLayout.LayoutParams(DensityUtils.dp2px(context, 73), height);
                    params.gravity = Gravity.CENTER;

                    FrmFrameLayout frameLayout = new FrmFrameLayout(context);
                    frameLayout.setPadding(0, DensityUtils.dp2px(context, 15.5f), 0, 0);
                    frameLayout.addView(view, params);
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TagViewHolder tagViewHolder = new TagViewHolder(frameLayout);

                    GradientDrawable drawable = ViewStyleUtils.getGradientDrawable(tagViewHolder.button);
                    if (drawable != null) {
                        // A radius equal to the full height rounds both short ends fully, giving a
                        // pill shape.
                        drawable.setCornerRadius(height);
                    }

                    return tagViewHolder;
                }

                @Override
                public int getItemCount() {
                    // Row count follows the presenter's type list each time it is asked.
                    return presenter.getTypeList().size();
                }
            };
            rvMessageType.setAdapter(typeAdapter);
        }
        toggleMessageType();
    }

    public void toggleMessageType() {
        // Opening rotates the arrow 180 degrees, then fades the card in through 0.7 alpha while
        // sliding it from 100 px above to its place, over 200 ms.
        if (flMessageType.getVisibility() == View.VISIBLE) {
            hideMessageType(true);
        } else {
            ImageView arrowView = getNbViewHolder().rightImage;

            flMessageType.setVisibility(View.VISIBLE);
            arrowView.setRotation(180);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(cvMessageType, "alpha", 0f, 0.7f, 1f),
                    ObjectAnimator.ofFloat(cvMessageType, "translationY", -100, 0));
            animatorSet.setDuration(200).start();
        }
    }

    public void hideMessageType(boolean animate) {
        if (animate) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(cvMessageType, "alpha", 1f, 0.7f, 0f),
                    ObjectAnimator.ofFloat(cvMessageType, "translationY", 0, -100));
            // The frame becomes invisible only after the fade ends so the slide stays visible;
            // until then it still reports VISIBLE.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    flMessageType.setVisibility(View.INVISIBLE);
                }
            });
            animatorSet.setDuration(200).start();
        } else {
            // With no animation, alpha is zeroed directly so the next opening fades from 0.
            flMessageType.setVisibility(View.INVISIBLE);
            cvMessageType.setAlpha(0f);
        }

        // The arrow turns back at once in both paths, not at the end of the animation.
        getNbViewHolder().rightImage.setRotation(0);
    }

    public void onTagSelected(Pair<Integer, String> type) {
        // The menu is open when a tag is tapped, so this closes it, even when the same type is
        // chosen again.
        toggleMessageType();

        if (moduleAdapter.getFilterType() == type.first) {
            return;
        }
        tagButton.setText(type.second);
        // A type id of 0 hides the tag; any other id shows it with the new label.
        if (type.first == 0) {
            tagButton.setVisibility(View.GONE);
        } else {
            tagButton.setVisibility(View.VISIBLE);
        }

        // The type adapter is refreshed to move the highlight, then the list adapter gets the new
        // filter and redraws.
        typeAdapter.notifyDataSetChanged();
        moduleAdapter.setFilterType(type.first);
        moduleAdapter.notifyDataSetChanged();
    }

    public void setupAdapters() {
        // One child-click listener shared by both adapters; it forwards the tapped row's map to
        // presenter.onItemClick and ignores positions with no item.
        OnItemChildClickListener itemChildClickListener = (adapter, view, position) -> {
            Map<String, Object> item = null;
            if (adapter instanceof BaseMessageAdapter) {
                item = ((BaseMessageAdapter) adapter).getItem(position);
            }
            if (item != null) {
                presenter.onItemClick(item);
            }
        };

        // Forwards a module item's map to presenter.onItemLongClick, only for adapters of the
        // message-adapter type.
        ModuleItemClickListener moduleItemClickListener = (adapter, view, position) -> {
            Map<String, Object> item = null;
            if (adapter instanceof BaseMessageAdapter) {
                item = ((MainMessageAdapter) adapter).getItem(position);
            }
            if (item != null) {
                presenter.onItemLongClick(item);
            }
        };

        // Both adapters start from this same empty list instance; later data arrives through
        // setDataFiltered and setData.
        List<Map<String, Object>> list = new ArrayList<>();
        topAdapter = new MainMessageTopAdapter(list);
        // Five collapsed items match the five grid columns below, so the collapsed grid is one
        // row.
        topAdapter.setCollapsedCount(5);
        topAdapter.setOnItemChildClickListener(itemChildClickListener);
        rvTop.setAdapter(topAdapter);
        rvTop.setLayoutManager(new GridLayoutManager(getContext(), 5));
        rvTop.setHasFixedSize(true);
        rvTop.setNestedScrollingEnabled(false);

        moduleAdapter = new MainMessageAdapter(list);
        moduleAdapter.setOnItemChildClickListener(itemChildClickListener);
        moduleAdapter.setModuleItemClickListener(moduleItemClickListener);
        rvModule.setAdapter(moduleAdapter);
        rvModule.setLayoutManager(new LinearLayoutManager(getContext()));
        rvModule.setHasFixedSize(true);
        rvModule.setNestedScrollingEnabled(false);

        // Change animations off and zero durations make notifyDataSetChanged, removals and moves
        // redraw at once; each RecyclerView gets its own animator because an animator serves one
        // view.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setRemoveDuration(0);
        animator.setMoveDuration(0);
        rvTop.setItemAnimator(animator);
        rvTop.addItemDecoration(new ModuleItemDecoration());
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setRemoveDuration(0);
        itemAnimator.setMoveDuration(0);
        rvModule.setItemAnimator(itemAnimator);
        rvModule.addItemDecoration(new ModuleItemDecoration());
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        // Base handling runs first; then the type decides the branch, and any type not listed goes
        // to presenter.onEvent.
        super.onReceiveMsg(eventMessage);
        if (4097 == eventMessage.type) {
            if (eventMessage.data != null) {
                // String.valueOf turns a missing value into "null", which matches no path; the
                // main-module path sets a dark status bar when bartxtcolor parses to non-zero, and
                // any other path hides an open type menu without animation.
                if (TextUtils.equals(String.valueOf(eventMessage.data.get("android")), "/fragment/mainmodule")) {
                    //判断状态栏字体颜色
                    pageControl.setStatusBarDark(ColorUtils.parseInt(eventMessage.data.get("bartxtcolor"), 0) != 0);
                } else if (flMessageType != null && flMessageType.getVisibility() == View.VISIBLE) {
                    //非消息页隐藏类型选择
                    hideMessageType(false);
                }
            }
        } else if (16642 == eventMessage.type) {
            View view = getView();
            if (view != null) {
                // Posted to the view's queue so loading runs after the current pass; skipped when
                // the view is already gone.
                view.post(() ->presenter.loadAfterLayout());
            }
        } else if (3001 == eventMessage.type) {
            // State "1" shows the desktop banner; a missing data map or any other state hides it.
            if (eventMessage.data != null && TextUtils.equals(String.valueOf(eventMessage.data.get(stateKey)), "1")) {
                // 用户pc
                String platformName = eventMessage.data.get(deviceKey).toString();
                String String = getString(R.string.ccim_login_pc);
                // A notify value of "0" adds a comma and the mobile-notify text, so a "mac" device
                // yields "Mac" plus the login text plus that suffix.
                String extra = "0".equals(eventMessage.data.get(notifyKey).toString()) ? "," + getString(R.string.ccim_mobile_notify) : "";
                showPcState(platformName, String, extra);
            } else {
                hidePcState();
            }
        } else if (3002 == eventMessage.type) {
            hideImState();
            // Same steps as onImDisconnected: hide the banner, which also stops IM, then let the
            // presenter react.
            presenter.handleImDisconnected();
        } else if (3003 == eventMessage.type) {
            showImError();
        } else if (24577 == eventMessage.type) {
            presenter.handleImConnected();
        } else {
            presenter.onEvent(eventMessage);
        }
    }

    @Override
    public void onPcStateLoaded(JsonObject data) {
        String String = getString(R.string.ccim_login_pc);
        // All three keys are read before the state is checked, so each must be present even when
        // the banner ends up hidden.
        String state = data.get(stateKey).getAsString();
        String platformName = data.get(deviceKey).getAsString();
		String extra = TextUtils.equals(data.get(notifyKey).getAsString(), "0") ? "," + getString(R.string.ccim_mobile_notify) : "";

        if (TextUtils.equals(state, "1")) {
            // 用户pc
            showPcState(platformName, String, extra);
        } else {
            hidePcState();
        }
    }

    @Override
    public void showOfflineState() {
        showImError();
    }

    @Override
    public void onImDisconnected() {
        hideImState();
        presenter.handleImDisconnected();
    }

    @Override
    public void setBoardItems(List<QuickBean> resultData) {
        // A null result leaves the quick-start area as it is.
        if (resultData == null) {
            return;
        }
        showQuickStart(resultData);
    }

    @Override
    public void setTitle(String title) {
        // Routes every title change through the bold-title setter on the nav bar's title view.
        setFragmentBoldTitle(pageControl.getNavBar().getViewHolder().tvTitle, title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including the first after onActivityCreated.
        loadData();
    }

    @OnClick(R.id.ll_IMState)
    public void reLoginIM() {
        // The spinner appears before the reconnect request so the tap shows progress at once.
        showImReconnecting();
        presenter.reconnectIm();
    }

    public void showPcState(String deviceString, String loginState, String mobileNotify) {
        // Only exact lower-case "mac" and "web" are capitalised; other names pass through
        // unchanged.
        if ("mac".equals(deviceString)) {
            deviceString = "Mac";
        }
        if ("web".equals(deviceString)) {
            deviceString = "Web";
        }
        // Parts are joined with single spaces, so an empty notify part leaves a trailing space.
        String text = deviceString + " " + loginState + " " + mobileNotify;
        tvPcState.setText(text);
        llPcState.setVisibility(View.VISIBLE);
        linePcState.setVisibility(View.VISIBLE);
    }

    public void hidePcState() {
        llPcState.setVisibility(View.GONE);
        linePcState.setVisibility(View.GONE);
    }

    public void showImReconnecting() {
        // Differs from showImLogging only in the text shown.
        ivIMState.startAnimation(loadingAnimation);
        ivIMState.setImageResource(com.quaralia.arcface.R.mipmap.img_loading_footer);
        ivIMState.setColorFilter(Color.GRAY);
        tvIMState.setText(R.string.ccim_relogin);
        llIMState.setVisibility(View.VISIBLE);
        lineIMState.setVisibility(View.VISIBLE);
    }

    @Override
    public void showImLogging() {
        ivIMState.startAnimation(loadingAnimation);
        ivIMState.setImageResource(com.quaralia.arcface.R.mipmap.img_loading_footer);
        ivIMState.setColorFilter(Color.GRAY);
        tvIMState.setText(R.string.ccim_login);
        llIMState.setVisibility(View.VISIBLE);
        lineIMState.setVisibility(View.VISIBLE);
    }

    public void showImError() {
        // The spinner and grey tint are removed so the error icon shows still and in its own
        // colours.
        ivIMState.clearAnimation();
        ivIMState.setImageResource(R.mipmap.img_im_status_error);
        ivIMState.clearColorFilter();
        tvIMState.setText(R.string.ccim_login_error);
        llIMState.setVisibility(View.VISIBLE);
        lineIMState.setVisibility(View.VISIBLE);
    }

    public void hideImState() {
        llIMState.setVisibility(View.GONE);
        lineIMState.setVisibility(View.GONE);
        // Hiding the banner also stops IM through the presenter.
        presenter.stopIm();
    }

    @Override
    public void finishRefresh() {
        // The null check covers a refresh finishing after the views were unbound.
        if(customRefreshLayout != null){
            customRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void removeItem(Map<String, Object> item) {
        if (moduleAdapter != null) {
            moduleAdapter.removeItem(item);
            // The unread count is recomputed after each single-item change and sent to the host.
            notifyMessageCount(presenter.getUnreadCount());
        }
    }

    @Override
    public void updateItem(Map<String, Object> item) {
        if (moduleAdapter != null) {
            moduleAdapter.refreshItem(item);
            notifyMessageCount(presenter.getUnreadCount());
        }
    }

    @Override
    public void updateTopListAll(List<Map<String, Object>> list) {
        if (topAdapter != null) {
            // Visibility is set from the new list's size before the adapter gets the data.
            updateTopVisibility(list.size());

            topAdapter.setDataFiltered(list, false);

            topAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateTopList(Map<String, Object> item, boolean isAdd) {
        if (topAdapter != null) {
            // Visibility here uses the adapter's list after the add or remove, not the item.
            topAdapter.updateItem(item, isAdd);

            updateTopVisibility(topAdapter.getList().size());
        }
    }

    @Override
    public void updateModuleList(List<Map<String, Object>> list) {
        if (moduleAdapter != null) {
            // An empty list shows the empty-state page shifted down by the tip row's current
            // height; a non-empty list shows content and replaces the adapter data.
            if (list.isEmpty()) {
                ViewGroup.LayoutParams layoutParams = flStatus.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = llPcTip.getHeight();
                }

                pageControl.getStatusPage().showStatus(R.mipmap.img_msg_none_bg, AppContext.getContext().getString(R.string.msg_empty));
            } else {
                pageControl.getStatusPage().showContent();

                moduleAdapter.setData(list);

                moduleAdapter.notifyDataSetChanged();
            }

            // The host gets a fresh unread count on both paths.
            notifyMessageCount(presenter.getUnreadCount());
        }
    }

    public void notifyMessageCount(int count) {
        // Only a host activity implementing MessageHostCallback is told; otherwise the count is
        // dropped.
        if (presenter != null && getActivity() instanceof MessageHostCallback) {
            ((MessageHostCallback) getActivity()).onMessageCountChanged(this, count);
        }
    }

    @Override
    public void refreshAdapters() {
        if (moduleAdapter != null) {
            moduleAdapter.notifyDataSetChanged();
        }
        if (topAdapter != null) {
            topAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared by onResume; prepareLoad always runs first, matching the pull-to-refresh order.
     */
    public final void loadData() {
        presenter.prepareLoad();

        // 非首次显示时先停止IM
        if (!isFirstResume) {
            presenter.stopIm();
        }
        // Cleared after the check, so the second and later calls stop IM.
        isFirstResume = false;

        presenter.loadMessageList();
    }

    /**
     * Holds the pill button found by id inside each menu row's wrapper frame.
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public QMUIRoundButton button;

        public TagViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.qbtn_tag);
        }
    }
}
