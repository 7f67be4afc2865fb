/*
 * Builds the home portal screen as a vertical stack of cards inside a pull-to-refresh scroll view
 * and keeps it in step with a PortalPresenter. The presenter is created in onActivityCreated after
 * the layout is set. It then drives the screen through bindCards, reorderCards, reorderWebCards,
 * updateApplicationCards and the empty and error views. addCardView turns each CardDetailBean into
 * a banner, grid, web or plain CardView and tags the view with its bean, so later passes can find
 * it again. Loading ends through EventBus: onReceiveMsg counts web card load events against the
 * number of web cards built. A child ChangePortalFragment drawer, toggled from the title bar,
 * switches portals.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.app.bean.BannerBean;
import com.quaralia.app.bean.CardDetailBean;
import com.quaralia.app.bean.PortalChildrenBean;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.app.widget.card.BannerCardView;
import com.quaralia.app.widget.card.gridcard.AbsGridCardView;
import com.quaralia.app.widget.card.gridcard.GridCardView;
import com.quaralia.ejs.api.StorageApi;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.view.cardview.ExpandableWebCardView;
import com.quaralia.ejs.view.cardview.WebCardView;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.card.CardView;
import com.quaralia.ui.widget.refresh.CustomRefreshLayout;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import app.contract.PortalContract;
import platform.frame.app.contract.IMainModuleView;
import app.home.HomeFragment;
import platform.frame.app.home.MainStatusFragment;
import app.message.presenter.PortalPresenter;
import app.update.UrlOpener;
import core.config.AppConfig;
import core.event.EventMessage;
import core.util.common.ColorUtils;
import com.framework.core.util.display.DensityUtils;
import app.ui.base.control.NavBarControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainModuleFragment extends HomeFragment implements IMainModuleView {


    /**
     * MainModuleFragment_ViewBinding fills these views from the inflated layout and its unbind
     * nulls them again, so they are only usable between those two calls.
     */
    @BindView(R.id.ll_card_container)
    public LinearLayout llCardContainer;
    @BindView(com.quaralia.arcface.R.id.ll_container)
    public LinearLayout llContainer;
    @BindView(R.id.nsv)
    public NestedScrollView nsv;
    @BindView(R.id.custom_refresh_layout)
    public CustomRefreshLayout customRefreshLayout;
    @BindView(R.id.ll_edit_card)
    public LinearLayout llEditCard;
    @BindView(R.id.fl_status)
    public FrameLayout flStatus;

    public String tabGuid;  //主页面传来的参数
    /**
     * Created in onActivityCreated with the tabGuid read from the arguments. Most callbacks and
     * applyCardMargins dereference it without a null check, so they rely on that having run first.
     */
    public PortalContract presenter;
    /**
     * Child drawer for switching portals. It shares the presenter as its portal manager, and its
     * visibility changes rotate the title-bar arrow.
     */
    public ChangePortalFragment changePortalFragment;
    // 门户数量
    public int portalNum = 0;
    // 已收到的Web卡片加载完成事件数
    public int loadedWebCardCount = 0;

    // 当前正在加载的Web卡片数量
    public int loadingWebCardCount = 0;

    // 异常页面
    public FrameLayout noDataStatusLayout;

    // 标题
    public TextView titleView;
    /**
     * Shared by the title text and the right image so both toggle the portal drawer the same way.
     */
    public View.OnClickListener titleRightClickListener = null;

    public MainModuleFragment() {
        new ArrayList<>();
    }

    /**
     * Order matters here. The layout must be set before initView touches the bound views, and
     * tabGuid must be read before the presenter is built with it. presenter.start() runs last, so
     * its callbacks find the views and the drawer ready. The EventBus registration is paired with
     * the unregister in onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        setLayout(R.layout.wpl_module_fragment);
        if (getArguments() != null) {
            tabGuid = getArguments().getString("tabguid");
        }
        presenter = new PortalPresenter(pageControl, this, tabGuid);
        initView();
        presenter.start();

    }

    @Override
    public void initView() {
        super.initView();
        setNbLeftShowHeader();
        setTitle(com.quaralia.arcface.R.string.app_name);
        initTitleRightButton();

        parsePortalRoleRelation();

        // A pull resets the presenter and re-selects the same portal guid, which reloads the
        // current portal's cards rather than switching portals.
        customRefreshLayout.setOnRefreshListener(refreshLayout -> {
            presenter.reset();
            presenter.setPortalGuid(presenter.getPortalGuid());
        });

        changePortalFragment = new ChangePortalFragment();
        changePortalFragment.setPortalManager(presenter);
        // Rotates the title-bar arrow to 180 degrees while the drawer is shown and back to 0 when
        // it is hidden.
        changePortalFragment.setVisibilityListener(isShow -> {
            NavBarControl.ViewHolder n = getNbViewHolder();
            n.rightImage.setRotation(isShow ? 180f : 0);
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.rl_protal_change_container, changePortalFragment);
        transaction.commit();
        // The drawer starts closed. The title click listener later flips it based on
        // getDrawerVisible().
        changePortalFragment.setDrawerVisible(false);
        showDrawParent();
    }

    public void initTitleRightButton() {
        NavBarControl.ViewHolder n = getNbViewHolder();
        addTitleRightDownIcon(n.tvTitle.getId());
        titleRightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the drawer flips, so subscribers receive it on every
                // toggle, whether the drawer is opening or closing.
                EventMessage msg = new EventMessage(131111);
                EventBus.getDefault().post(msg);
                changePortalFragment.setDrawerVisible(!changePortalFragment.getDrawerVisible());
            }
        };
        n.tvTitle.setOnClickListener(titleRightClickListener);

        n.rightImage.setOnClickListener(titleRightClickListener);

    }

    public final void parsePortalRoleRelation() {
        String relation = AppConfig.getString("portal_role_relation");
        if (!TextUtils.isEmpty(relation)) {
            try {
                Gson gson = new Gson();
                new JsonParser().parse(relation).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void hideLoading() {
        // Hiding the spinner also ends any pull-to-refresh in progress.
        super.hideLoading();
        stopRefreshing();
    }

    /**
     * Finishes the refresh animation and then disables pulling. setEmptyState(true) and the last
     * expected web card load event in onReceiveMsg turn refresh back on.
     */
    public void stopRefreshing() {
        if (customRefreshLayout != null) {
            customRefreshLayout.finishRefresh();
            customRefreshLayout.setEnableRefresh(false);
        }
    }

    public void resetWebCardCount() {
        // Only the expected count is cleared here. loadedWebCardCount is reset separately, in
        // onReceiveMsg, once the threshold is reached.
        loadingWebCardCount = 0;
    }

    @Override
    public void setTitle(String title) {
        // Caches the nav bar title view in titleView, which setEmptyState and onReceiveMsg later
        // make clickable. Those calls assume a title has already been set, as initView does.
        titleView = pageControl.getNavBar().getViewHolder().tvTitle;
        setFragmentBoldTitle(titleView, title);
    }

    @Override
    public void setTitle(int resTitle) {
        // Goes through the String overload, so titleView is cached for resource titles too.
        setTitle(getResources().getString(resTitle));
    }

    @OnClick(R.id.qbtn_edit_card)
    public void goEditCardActivity() {
        // Request code 3 pairs with onActivityResult, which reloads the cards when the editor
        // returns RESULT_OK.
        EditCardActivity.startForResult(this, presenter.getPortalGuid(), 3);
    }

    @Override
    public void setEmptyState(boolean isError) {
        // On error this ends loading, re-enables the title and pull-to-refresh, hides the
        // edit-card bar and shows a routed status fragment with status 2 in fl_status. The
        // fragment is replaced rather than added, so repeated errors leave a single fragment
        // there.
        if (isError) {
            hideLoading();
            titleView.setClickable(true);
            customRefreshLayout.setEnableRefresh(true);
            showEditCard(false);

            Fragment fragment = (Fragment) PageRouter.getsInstance().build("/fragment/mainstatus").withInt("status", 2).navigation();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_status, fragment);
            flStatus.setVisibility(View.VISIBLE);
            transaction.commit();
        } else {
            flStatus.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEditCard(boolean isEdit) {
        llEditCard.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showQuickStartApps(List<QuickBean> list) {
        // A null list is ignored and leaves the quick-start apps already shown in place.
        if (list == null) {
            return;
        }
        //绑定自定义应用
        showQuickStart(list);
    }

    /**
     * 按新顺序重排卡片，复用已有的卡片视图
     *
     * @param orderArr 新位置对应的旧位置
     * @param cardList
     */
    @Override
    public void reorderCards(SparseIntArray orderArr, List<CardDetailBean> cardList) {
        // All children are detached first, walking from the last index down so removeViewAt never
        // shifts an index still to be read. Afterwards oldCardArr[k] holds the view that was at
        // old position k.
        int oldChildCount = llCardContainer.getChildCount();
        View[] oldCardArr = new View[oldChildCount];
        for (int i=oldChildCount-1;i>=0;i--){
            View v = llCardContainer.getChildAt(i);
            llCardContainer.removeViewAt(i);
            oldCardArr[i] = v;
        }
        for (int i = 0; i < cardList.size(); i++) {
            // SparseIntArray.get returns 0 for a missing key, so a new position absent from
            // orderArr looks at old position 0. Example: orderArr {0→2, 1→0} over three old cards
            // puts old card 2 first and old card 0 second.
            int j = orderArr.get(i);
            if (j>=0 && j<oldChildCount){
                View oldView = oldCardArr[j];
                // A slot already taken was set to null and fails this check, so one old view is
                // never added twice. Every other case builds a fresh view from the bean.
                if (oldView instanceof CardView){
                    llCardContainer.addView(oldView);
                    oldCardArr[j] = null;
                    CardDetailBean card = cardList.get(i);
                    // Margins are reapplied because a reused card may have moved to or from the
                    // first slot, which uses a different top margin.
                    applyCardMargins((CardView) oldView, card, i == 0);
                    continue;
                }
            }
            CardDetailBean card = cardList.get(i);
            addCardView(card, i == 0);
        }
        // Drops references to old views that were not reused. They were already detached from the
        // container above.
        Arrays.fill(oldCardArr,null);
    }

    /**
     * 更新应用卡片
     *
     * @param cardList
     */
    @Override
    public void updateApplicationCards(List<CardDetailBean> cardList) {
        // Matches existing children to incoming beans by rowguid. For GridCardView children only,
        // it swaps in the new bean as the tag and refreshes the apps in place, keeping the view.
        // Beans with no existing view and non-grid children are left untouched.
        int childCount = llCardContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View cardView = llCardContainer.getChildAt(i);
            Object detailsObj = cardView.getTag(R.id.card_view_details);
            if (detailsObj instanceof CardDetailBean) {
                CardDetailBean oldCard = (CardDetailBean) detailsObj;
                for (CardDetailBean card : cardList) {
                    if (TextUtils.equals(oldCard.getRowguid(), card.getRowguid()) && cardView instanceof GridCardView) {
                        cardView.setTag(R.id.card_view_details, card);
                        ((GridCardView) cardView).refreshAppBeans(card.getApplicationlist());
                    }
                }
            }
        }
    }

    /**
     * 重新绑定卡片
     *
     * @param portalcard
     */
    @Override
    public void bindCards(List<CardDetailBean> portalcard) {

        // Rebuilds from scratch. The expected web count is zeroed and every view removed, then
        // each card is counted and added, with only index 0 marked as first. checkWebCardsLoaded
        // runs after the loop, so it sees the final count.
        resetWebCardCount();
        llCardContainer.removeAllViews();
        for (int i = 0; i < portalcard.size(); i++) {
            CardDetailBean card = portalcard.get(i);
            countWebCard(card);
            addCardView(card, i == 0);
        }
        checkWebCardsLoaded();
    }

    public void countWebCard(CardDetailBean card) {
        if (card == null) return;
        // Checks the same four web kinds that addCardView sends to createWebCard, so the expected
        // count matches the number of web card views built.
        if (card.isFoldableWebCard() || card.isCustomWebCard() || card.isNormalWebCard() || card.isMiniH5Card()) {
            loadingWebCardCount++;
        }
    }

    public void checkWebCardsLoaded() {
        // Zero web cards means no load event would ever arrive. Posting EVENT_CARD_LOADED here lets
        // onReceiveMsg end loading at once, since 1 >= 0.
        if (loadingWebCardCount == 0) {
            EventMessage messageEvent = new EventMessage(WebCardView.EVENT_CARD_LOADED);
            EventBus.getDefault().post(messageEvent);
        }
    }

    /**
     * 按新顺序重排卡片，仅复用可复用的Web卡片
     *
     * @param orderArr 新位置对应的旧位置
     * @param cardList
     */
    @Override
    public void reorderWebCards(SparseIntArray orderArr, List<CardDetailBean> cardList) {
        // Unlike reorderCards, this keeps only WebCardViews whose isReusable() is true and
        // rebuilds every other card, native ones included. Only rebuilt web cards are counted, so
        // the loading threshold covers newly built web cards alone.
        resetWebCardCount();
        int oldChildCount = llCardContainer.getChildCount();
        View[] oldCardArr = new View[oldChildCount];
        for (int i=oldChildCount-1;i>=0;i--){
            View v = llCardContainer.getChildAt(i);
            llCardContainer.removeViewAt(i);
            oldCardArr[i] = v;
        }
        for (int i = 0; i < cardList.size(); i++) {
            int j = orderArr.get(i);
            // The bean is read before the reuse check because both paths need it: a reused view
            // takes its margins from the new bean.
            CardDetailBean card = cardList.get(i);
            if (j>=0 && j<oldChildCount){
                View oldView = oldCardArr[j];
                if (oldView instanceof WebCardView
                        &&((WebCardView)oldView).isReusable()){
                    llCardContainer.addView(oldView);
                    oldCardArr[j] = null;
                    applyCardMargins((WebCardView) oldView, card, i == 0);
                    continue;
                }
            }

            countWebCard(card);
            addCardView(card, i == 0);
        }

        // If every web card was reused, or none exist, the count is 0 and the load event is posted
        // at once, which ends loading.
        checkWebCardsLoaded();
        Arrays.fill(oldCardArr,null);
    }

    /**
     * 绑定卡片
     *
     * @param card  整个卡片bean类
     * @param first 是否为出去首部的第一条
     */
    public void addCardView(CardDetailBean card, boolean first) {
        // Chooses the view type from the bean kind. Banner and application cards also need a
        // non-empty list; otherwise they fall through to the later checks, ending as a plain
        // CardView unless a web kind matches.
        List<BannerBean> bannerObjs = card.getBannerlist();
        List<ApplicationBean> appObjs = card.getApplicationlist();
        CardView cardView = null;

        if (card.isBannerCard() && bannerObjs != null && bannerObjs.size() > 0) {   //创建banner
            cardView = createBannerCard(bannerObjs);

            // 隐藏卡片标题
            cardView.getHeaderViewHolder().setHeaderVisibility(8);
        } else if (card.isApplicationCard() && appObjs != null && appObjs.size() > 0) { //创建应用
            cardView = createGridCard(appObjs);

        } else if (card.isNormalWebCard()
                || card.isFoldableWebCard()
                || card.isCustomWebCard()
                || card.isMiniH5Card()
        ) {
            cardView = createWebCard(card);
        } else {
            cardView = new CardView(getContext());
        }

        // 卡片头部
        cardView.setHeadLeft1Icon(card.getLefticon());
        cardView.setHeadBtnLeft2Text(card.getLefttitle());

        cardView.setHeadRight1Icon(card.getRighticon());
        cardView.setHeadBtnRight2Text(card.getRighttitle());

        // 设置字体大小及字体颜色
        QMUIRoundButton lb = cardView.getHeaderViewHolder().btnLeft2;
        // Color.parseColor throws IllegalArgumentException on a malformed colour string. Catching
        // it keeps the button's default colour and still builds the card.
        try {
            if (!TextUtils.isEmpty(card.getLefttitlecolor())) {
                lb.setTextColor(Color.parseColor(card.getLefttitlecolor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sizes are in sp, with 12 passed to ColorUtils.parseInt as the default.
        lb.setTextSize(TypedValue.COMPLEX_UNIT_SP, ColorUtils.parseInt(card.getLefttitlesize(), 12));

        QMUIRoundButton rb = cardView.getHeaderViewHolder().btnRight2;
        try {
            if (!TextUtils.isEmpty(card.getRighttitlecolor())) {
                rb.setTextColor(Color.parseColor(card.getRighttitlecolor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, ColorUtils.parseInt(card.getRighttitlesize(), 12));

        // 卡片高度
        int height = card.getDefaultHeightPxValue();
        cardView.setCardContentHeight(height);

        // Each card is appended at the end of the container, so callers must add cards in display
        // order.
        llCardContainer.addView(cardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        applyCardMargins(cardView, card, first);
        cardView.setCardRadius(card.getRadius_2());
        cardView.setCardBackgroundColor(card.getBackgroundColor());

        // 卡片头部右侧按钮(原生或EPTH5)
        cardView.setOnClickRightBtnListener(v -> onCardRightEntranceClick(card));
        cardView.setOnClickRightIvListener(v -> onCardRightEntranceClick(card));

        // 注册卡片涉及到的EPTH5平台参数模板
        registerEpth5Templates(card);
        if (cardView instanceof GridCardView) {
            GridCardView g = (GridCardView) cardView;
            g.setupBanner();
        }

        // The bean tag is what updateApplicationCards and onResume read back later. It is set
        // last, after the view is fully built.
        cardView.setTag(R.id.card_view_details, card);

    }

    /**
     * 打开对应应用
     *
     * @param appBean
     */
    public void openApplication(ApplicationBean appBean) {
        // A Fragment's getContext() is null while it is detached, and in that case the tap is
        // ignored.
        Context context = getContext();
        if (context != null) {
            UrlOpener.getInstance().open(this, context, appBean);
        }
    }

    /**
     * @param beans
     * @return Banner
     */
    public BannerCardView createBannerCard(List<BannerBean> beans) {
        // The banner starts looping at once, and item taps go to onBannerClick. The unselected
        // indicator colour is set only while a context exists.
        BannerCardView cardView = new BannerCardView(getContext(), Gravity.RIGHT, 2);
        cardView.setData(beans);
        cardView.getImageBanner().setTitleBarVisible(false);
        cardView.getImageBanner().setIndicatorSelectedColor(Color.WHITE);
        if (getContext() != null) {
            cardView.getImageBanner().setIndicatorUnselectedColor(ContextCompat.getColor(getContext(), com.quaralia.arcface.R.color.grey_dde1e7));
        }
        cardView.startLoop();

        cardView.setOnBannerItemClick(new BannerCardView.OnItemClickListener() {
            @Override
            public void onItemClick(BannerBean bannerBean) {
                MainModuleFragment.this.onBannerClick(bannerBean);
            }
        });
        return cardView;
    }

    /**
     * @param apps
     * @return 创建应用
     */
    public AbsGridCardView createGridCard(List<ApplicationBean> apps) {
        // Apps are laid out four per row with a maximum line count of 2. A tap on an item opens it
        // through openApplication.
        GridCardView cardView = new GridCardView(getContext());
        cardView.setAppBeans(apps);
        cardView.setSpanCount(4);
        cardView.setMaxLineCount(2);
        cardView.setOnClickGridItem(this::openApplication);
        return cardView;
    }


    /**
     * @return 创建Web卡片
     */
    public WebCardView createWebCard(CardDetailBean card) {

        // Both heights are pixel values from the bean. A plain or foldable web page gets the card
        // height minus the header height converted from dp. Custom and mini H5 cards hide their
        // header and keep the full height. Example: a 300 px card with a 40 px header leaves 260
        // px for a plain web page but 300 px for a custom one.
        int height = card.getDefaultHeightPxValue(); // 卡片高度(像素)
        final int maxHeight = card.getMaxHeightPxValue();

        int webHeight = height - DensityUtils.dp2px(pageControl.getContext(), CardView.getHeaderHeight()); // 减去头部高度
        WebCardView cardView = null;

        EJSBean data = new EJSBean();
        data.pageUrl = card.getContenturl();
        if (card.isFoldableWebCard()) { // 可折叠的Web卡片
            cardView = new ExpandableWebCardView(getContext(), height, maxHeight);
        } else if (card.isCustomWebCard()) { // 自定义标题的Web卡片
            cardView = new WebCardView(getContext());
            cardView.getHeaderViewHolder().setHeaderVisibility(8);
            webHeight = height;
        } else if (card.isMiniH5Card()) { // 一般卡片H5
            cardView = new WebCardView(getContext());
            cardView.getHeaderViewHolder().setHeaderVisibility(8);
            // Mini H5 cards load the minih5 value instead of contenturl and set pageStyle to -1.
            // They are the only kind initialised through initMiniH5Page.
            data.pageUrl = card.getMinih5();
            data.pageStyle = -1;
            webHeight = height;
        } else {
            cardView = new WebCardView(getContext());
        }

        if (card.isMiniH5Card()) {
            cardView.initMiniH5Page(getChildFragmentManager(), data, webHeight);
        } else {
            cardView.initWebPage(getChildFragmentManager(), data, webHeight);
        }

        // Stores the card name under its own tag key, separate from the bean tag that addCardView
        // sets.
        cardView.setTag(R.id.card_view_big_card_title_txt, card.getCardname());

        return cardView;
    }

    /**
     * 用于修改卡片左右上下間距
     *
     * @param cardView
     */
    public void applyCardMargins(CardView cardView, CardDetailBean card, boolean first) {
        // Left and right margins come from the card. Top and bottom are each half the child
        // portal's card space, so neighbouring cards sit one full space apart; the first card uses
        // getFirstCardTop for its top instead. Example: cardSpace 15 gives 7 and 7 by integer
        // division, so 14 between cards. Without a child portal the vertical margins stay 0.
        int top = 0;
        int bottom = 0;
        PortalChildrenBean childsObj = presenter.findChildPortal();
        if (childsObj != null) {
            // Each call also updates the title from the child portal. With one portal or fewer the
            // title is cleared and hidden; otherwise it shows the portal name.
            if (portalNum <= 1) {
                setTitle("");
                pageControl.getNavBar().getViewHolder().tvTitle.setVisibility(View.GONE);
            } else {
                setTitle(childsObj.portalname);
            }
            top = childsObj.getCardSpace() / 2;
            bottom = top;
            if (first) {
                top = childsObj.getFirstCardTop();
            }
        }
        cardView.setCardMargins(card.getMarginLeft(), top, card.getMarginRight(), bottom);
    }

    /**
     * 卡片主题切换的回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onReceiveMsg(EventMessage event) {
        super.onReceiveMsg(event);
        // Event types 16642 and 24577 make the presenter show the portals again. The call is
        // queued on the view's message loop instead of running inside the event dispatch, and is
        // skipped when no view exists.
        if (16642 == event.type || 24577 == event.type) {
            View v = getView();
            if (v != null) {
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.showPortals();
                    }
                });

            }
        } else if (4097 == event.type) {//动态切换主题或风格
            Map<String, Object> data = event.data;
            if (data != null) {
                if ("changestyle".equals(data.get("changestyle"))) {
                    // portalNum is unboxed from the map, so senders of this event must include it.
                    // With one portal or fewer, the title is cleared and the drawer arrow hidden.
                    this.portalNum = (Integer) event.data.get("portalNum");
                    if (portalNum <= 1) {
                        setTitle("");
                        getNbViewHolder().rightImage.setVisibility(View.GONE);
                    }

                } else if (TextUtils.equals(String.valueOf(event.data.get("android")), "/fragment/mainmodule")) {
                    // Reached only when the event's android route equals this fragment's route.
                    pageControl.applyStyle(false);
                }
            }
        } else if (WebCardView.EVENT_CARD_LOADED == event.type) {
            // Counts web card load events. When they reach the expected count, loading ends, the
            // title and refresh are re-enabled and the counter restarts. Example: with 3 web cards
            // the first two events do nothing and the third ends loading.
            loadedWebCardCount++;
            if (loadedWebCardCount >= loadingWebCardCount) {
                hideLoading();
                titleView.setClickable(true);
                customRefreshLayout.setEnableRefresh(true);
                loadedWebCardCount = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 收集应用卡片
        int childCount = llCardContainer.getChildCount();
        List<CardDetailBean> apps = new ArrayList<>(childCount);
        for (int i=0;i<childCount;i++){
            View cardView = llCardContainer.getChildAt(i);
            Object detailsObj = cardView.getTag(R.id.card_view_details);
            if (detailsObj instanceof CardDetailBean){
                CardDetailBean card = (CardDetailBean) detailsObj;
                if (card.isApplicationCard()){
                    apps.add(card);
                }
            }
        }
        presenter.saveCards(apps);
    }

    @Override
    public void hideNoDataStatus() {
        // The overlay exists only after showEmpty has created it. Hiding it does not restore the
        // content view or the nav bar that showEmpty hid.
        if (noDataStatusLayout != null) {
            noDataStatusLayout.setVisibility(View.GONE);
        }
        if (changePortalFragment != null) {
            changePortalFragment.refreshPortals();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated. After that, pageControl is dropped and
        // the presenter is told through onDestroy.
        EventBus.getDefault().unregister(this);

        if (pageControl != null) {
            pageControl = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    /**
     * Banner点击事件
     *
     * @param bannerBean
     */
    public void onBannerClick(BannerBean bannerBean) {
        Context context = getContext();
        if (context != null) {
            UrlOpener.getInstance().open(this, context, bannerBean);
        }
    }

    /**
     * 卡片右边点击事件
     *
     * @param card
     */
    public void onCardRightEntranceClick(CardDetailBean card) {
        Context context = getContext();
        if (context != null) {
            // Templates are registered again before opening, so the entrance's app id maps to this
            // card's function, with this card's rowguid, right when it is used.
            CardDetailBean.RightCornerEntrance e = card.getRightCornerEntrance();
            if (e.hasEPH5Entrance()) {   // 注册EPTH5模板参数(若有)
                registerEpth5Templates(card);
            }
            UrlOpener.getInstance().open(this, context, e);
        }
    }

    @Override
    public void showEmpty() {

        // The overlay is created once and lazily, as a sibling of the content view in its parent,
        // holding a routed status fragment with status 3. Its retry shows loading and asks the
        // presenter to reload portals. If the parent is not a ViewGroup, nothing is created or
        // shown.
        if (noDataStatusLayout == null) {
            ViewParent _contentLayout = pageControl.getContentView().getParent();
            if (_contentLayout instanceof ViewGroup) {
                ViewGroup pView = (ViewGroup) _contentLayout;
                noDataStatusLayout = new FrmFrameLayout(pView.getContext());
                noDataStatusLayout.setId(R.id.fl_tab_no_data_status);
                pView.addView(noDataStatusLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                MainStatusFragment statusFragment = (MainStatusFragment) PageRouter
                        .getsInstance().build("/fragment/mainstatus").withInt("status", 3).navigation();
                statusFragment.setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        presenter.loadPortals();
                        presenter.reset();
                    }
                });
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_tab_no_data_status, statusFragment);
                transaction.commit();
            }
        }
        if (noDataStatusLayout != null) {
            // Showing the overlay also hides the content view and the nav bar.
            noDataStatusLayout.setVisibility(View.VISIBLE);
            pageControl.getContentView().setVisibility(View.GONE);
            pageControl.getNavBar().hide();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Request code 3 is the one goEditCardActivity
        // uses.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                presenter.reloadCards();
                break;
        }
    }

    /**
     * 注册卡片和应用
     * EPH5平台参数模板
     *
     * @param card
     */
    public void registerEpth5Templates(CardDetailBean card) {
        // Collects the app ids that can open EPTH5 pages for this card: the card guid for a mini
        // H5 card, the right-corner entrance's app id, and each listed application's EPTH5 app id.
        // URIs that Epth5UriBean.parse returns null for are skipped.
        List<String> appIds = new ArrayList<>();
        if (card.isMiniH5Card()) {// 一般卡片
            appIds.add(card.getCardguid());
        }

        // 卡片右上角按钮
        CardDetailBean.RightCornerEntrance entrance = card.getRightCornerEntrance();
        if (entrance.hasEPH5Entrance()) {
            Epth5UriBean eph5 = Epth5UriBean.parse(entrance.getEPH5Entrance());
            if (eph5 != null) {
                appIds.add(eph5.getAppid());
            }
        }

        if (card.isApplicationCard()) {
            List<ApplicationBean> apps = card.getApplicationlist();
            if (apps != null) {
                for (ApplicationBean app : apps) {
                    if (app.hasEPH5Entrance()) {
                        Epth5UriBean eph5 = Epth5UriBean.parse(app.getEPH5Entrance());
                        if (eph5 != null) {
                            appIds.add(eph5.getAppid());
                        }
                    }
                }
            }
        }
        if (!appIds.isEmpty()){
            // One function is shared by all collected ids. {{portalguid}} is replaced with the
            // portal guid read when a URL is resolved, not when it is registered, and
            // {{portalcardguid}} with this card's rowguid. String.replace swaps every occurrence.
            // Empty or null URLs come back unchanged.
            StorageApi.Epth5PlatformParamTemplateFun fun = url -> {
                if (TextUtils.isEmpty(url)) return url;
                if (url.contains("{{portalguid}}")){
                    url = url.replace("{{portalguid}}", presenter.getPortalGuid());
                }
                if (url.contains("{{portalcardguid}}")){
                    url = url.replace("{{portalcardguid}}", card.getRowguid());
                }
                return url;
            };
            for (String appId:appIds){
                StorageApi.registerEpth5PlatformParamTemplateFun(appId,fun);
            }
        }
    }

    /**
     * The portals for the switcher drawer. None asked for yet (null) starts loading them and the
     * quick-start list; the drawer is refreshed once there are portals (their arrival also
     * refreshes it, through hideNoDataStatus).
     */
    @Override
    public void showPortalList(List<com.quaralia.app.bean.PortalBean> portals) {
        // Asks the presenter to load portals and the quick-start list when none were given. An
        // empty list neither reloads nor refreshes the drawer.
        if (portals == null) {
            presenter.loadPortals();
            presenter.loadQuickList();
        } else if (!portals.isEmpty() && changePortalFragment != null) {
            changePortalFragment.refreshPortals();
        }
    }
}
