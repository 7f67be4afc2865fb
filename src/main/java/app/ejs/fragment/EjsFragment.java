/*
 * Shows a web page in a fragment, either as a full page with a nav bar and pull-to-refresh or
 * inside a card with a minimum height. onViewCreated reads the bean from the arguments and then
 * calls initNavigator, initView and loadPage in that order. Those steps theme the nav bar from URL
 * query parameters, find the views, build the WebLoaderControl, and apply settings before loading.
 * Nav bar clicks, search, back, permissions and lifecycle callbacks are passed on to the control
 * or its event handler. A null cardView means full-page mode throughout.
 */
package app.ejs.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaralia.ejs.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ui.baseactivity.control.ThemeBean;

import core.util.common.ColorUtils;
import core.util.common.UserSession;
import app.ejs.control.WebLoaderControl;
import im.bridge.CcimBridge;
import com.quaralia.frame.base.NavigationFragment;
import ui.base.page.BaseView;
import app.ui.base.control.NavBarControl;
import app.ui.base.control.NavBarView;
import app.ui.base.control.SearchBar;
import app.ui.base.control.ThemeManager;
import app.ui.widget.card.CardView2;

import java.util.HashMap;
import java.util.Map;

public class EjsFragment extends NavigationFragment implements EjsFragmentHost {

	/**
	 * Arguments key written by newInstance. initView reads it with a default of true, which
	 * applies only if the arguments exist but lack the key.
	 */
	public static final String HIDE_NBBACK = "hideNbBack";
	public CardView2 cardView;
	public EJSWebView wv;
	public ProgressBar pb;
	public RelativeLayout rlRoot;
	public WebLoaderControl control;
	public SearchBar searchBar;
	public String ejsReserveStatusbar = null;// ejs_reserve_statusbar参数，为"1"时预留状态栏高度
	/**
	 * Guards against adding the status bar padding twice and against removing padding that was
	 * never added.
	 */
	public boolean reservedStatusbar = false;// 内部标识，是否已经预留状态栏高度

	/**
	 * 获取CardView
	 */
	@Override
	public CardView2 getCardView() {
		return cardView;
	}

	/**
	 * Set only by the card newInstance. Only minHeight is read in this class.
	 */
	public int maxHeight, minHeight;
	/**
	 * In card mode initView removes this layout from the hierarchy, but the field still points to
	 * it, so the setSwipeRefresh methods then act on a detached view.
	 */
	public SwipeRefreshLayout swipeRefreshLayout;

	// data
	public EJSBean bean;

	/**
	 * 获取EJSBean
	 */
	@Override
	public EJSBean getEJSBean() {
		return bean;
	}

	/**
	 * 获取WebLoaderControl，WebView与JS交互的类
	 */
	@Override
	public WebLoaderControl getWebloaderControl() {
		return control;
	}

	/**
	 * 获取EJSWebView
	 */
	@Override
	public EJSWebView getEjsWebView() {
		return wv;
	}

	/**
	 * 获取BaseView
	 */
	@Override
	public BaseView getPageControl() {
		return pageControl;
	}

	/**
	 * 获取ProgressBar
	 */
	@Override
	public ProgressBar getProgressBar() {
		return pb;
	}

	/**
	 * 获取SearchBar
	 */
	@Override
	public SearchBar getSearchBar() {
		return searchBar;
	}

	/**
	 * 根据页面地址中的参数初始化导航条
	 */
	@Override
	public void initNavigator() {
		// Runs before initView, so only pageControl and bean are touched here. The nav bar query
		// parameters apply only outside card mode (a card has no nav bar of its own).
		if (bean.pageUrl == null) {
			// With no page URL nothing is applied, including the web view background and the
			// status bar reservation.
			return;
		}
		Uri uri = Uri.parse(bean.pageUrl);
		// Nav bar parameters and status bar reservation apply only outside card mode.
		if (getCardView() == null) {
			if (pageControl != null && uri != null && uri.isHierarchical() && pageControl.getNavBar() != null) {
				String color = uri.getQueryParameter("ejs_nav_bgcolor");
				if (!TextUtils.isEmpty(color)) {
					// Quotes are stripped first, so ejs_nav_bgcolor="336699" is accepted. Only six
					// or eight characters pass, and eight are taken as an alpha prefix that isDark
					// ignores.
					color = color.replace("\"", "");
					int len = color.length();
					if (len == 6 || len == 8) {
						ThemeBean otherTheme = ThemeManager.getInstance().getTheme();
						// The new theme keeps the current theme's images and uses the page URL as
						// its id.
						ThemeBean newTheme = new ThemeBean();
						newTheme.otherImage = otherTheme.otherImage;
						newTheme.otherImage2 = otherTheme.otherImage2;
						newTheme.themeId = bean.pageUrl;
						newTheme.topbarBackground = "#" + color;
						// On a dark bar the back icon and texts turn white and the status bar
						// switches to light icons. Otherwise the current theme's icon and colours
						// are kept.
						if (isDark(color)) {
							newTheme.topbarBackImage = R.mipmap.img_back_nav_btn_white;
							newTheme.topbarButtonTextColor = R.color.white;
							newTheme.topbarTitleTextColor = R.color.white;
							pageControl.setStatusBarDark(false);// 白色字体
						} else {
							newTheme.topbarBackImage = otherTheme.topbarBackImage;
							newTheme.topbarButtonTextColor = otherTheme.topbarButtonTextColor;
							newTheme.topbarTitleTextColor = otherTheme.topbarTitleTextColor;
							pageControl.setStatusBarDark(true); // 黑色字体
						}
						pageControl.getNavBar().applyTheme(newTheme);
					}
				}

				// With ejs_show_speech=1, the speech module present and a NavBarView bar, the
				// speech button is clicked after 200 ms. callOnClick needs API 15, hence the
				// version check.
				if (TextUtils.equals("1", uri.getQueryParameter("ejs_show_speech"))
						&& UserSession.getInstance().hasModule("speech")
						&& pageControl.getNavBar() instanceof NavBarView) {
					((NavBarView) pageControl.getNavBar()).speechButton.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
								((NavBarView) pageControl.getNavBar()).speechButton.callOnClick();
							}
						}
					}, 200);
				}
				if (TextUtils.equals(uri.getQueryParameter("ejs_nav_line"), "0")) {
					pageControl.getNavBar().hideBottomLine();
				}

				// 初始化页面全局title
				String ejsPageTitle = uri.getQueryParameter("ejs_pagetitle");
				if (!TextUtils.isEmpty(ejsPageTitle)) {
					pageControl.setTitle(ejsPageTitle);
				}
			}
			// Runs even when pageControl is null, since only the nav bar block above checks it.
			initUriReserveStatusbar(uri);
		}

		// Applied in both full-page and card mode.
		initWvBgColor(uri);
	}

	/**
	 * 读取ejs_reserve_statusbar参数，页面样式为-1时预留状态栏高度
	 */
	public void initUriReserveStatusbar(Uri uri) {
		if (uri != null && uri.isHierarchical()) {
			ejsReserveStatusbar = uri.getQueryParameter("ejs_reserve_statusbar");// ejs_reserve_statusbar
			// Padding is added at once only for page style -1. reserveStatusbar still does nothing
			// unless the parameter is "1".
			if (bean.pageStyle == -1) {
				reserveStatusbar(true);
			}
		}
	}

	/**
	 * 初始化视图
	 */
	public void initView() {
		pb = findViewById(R.id.pb);
		try {
			wv = findViewById(R.id.wv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a web view the method returns before control is created, and control stays null,
		// which the lifecycle callbacks check for.
		if (wv == null) {
			return;
		}
		rlRoot = findViewById(R.id.llContent);
		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

		// In card mode pull-to-refresh is dropped. The web view is detached from the refresh
		// layout and added straight to rlRoot, which gets minHeight as its minimum height.
		if (cardView != null) {
			// 禁用下拉刷新

			swipeRefreshLayout.removeAllViews();
			rlRoot.removeView(swipeRefreshLayout);

			// 初始化最小高度
			rlRoot.setMinimumHeight(minHeight);
			ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
			layoutParams.height = minHeight;
			wv.setLayoutParams(layoutParams);
			rlRoot.addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

		} else {
			// Pull-to-refresh stays off until setSwipeRefreshEnable(true). The listener reads
			// control when it fires, after it has been assigned below.
			swipeRefreshLayout.setEnabled(false);// 默认不开启下拉刷新
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				// 下拉刷新事件
				@Override
				public void onRefresh() {
					control.eventHandler.onSwipeRefresh();
				}
			});
		}
		// Built only after wv is found and bean is set from the arguments, since it takes both.
		control = new WebLoaderControl(this, bean, wv);
		if (cardView == null) {
			// 导航栏不是NavBarView时创建搜索框
			if (pageControl != null && !(pageControl.getNavBar() instanceof NavBarView)) {
				searchBar = new SearchBar(pageControl);
				searchBar.init();
			}
		}
		NavBarControl navBarControl = pageControl.getNavBar();
		if (navBarControl != null) {
			navBarControl.hideBottomLine();
		}
		if (getArguments() != null) {
			boolean hideBack = getArguments().getBoolean(HIDE_NBBACK, true);
			if (navBarControl != null) {
				if (hideBack) {
					navBarControl.hideNbBack();
				} else {
					navBarControl.showNbBack();
				}
			}
		}

	}

	/**
	 * 根据ejs_wv_bgcolor参数设置WebView所在布局的背景色
	 */
	public void initWvBgColor(final Uri uri) {
		try {
			String color = uri.getQueryParameter("ejs_wv_bgcolor");
			// Only exactly six hex digits are accepted, with no alpha, so F0F0F0 becomes #F0F0F0.
			// The colour goes on the parent of the root layout, and parse errors are caught and
			// printed.
			if (color != null && color.length() == 6) {
				color = "#" + color;
				ViewParent view = pageControl.getRootLayout().getParent();
				if (view instanceof ViewGroup) {
					((ViewGroup) view).setBackgroundColor(Color.parseColor(color));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the last six hex digits are read, so an alpha prefix is ignored. For example, 336699
	 * gives 0.299*51 + 0.587*102 + 0.114*153 = 92.6, below 192, so it counts as dark. FFFFFF gives
	 * 255, so it counts as light. Non-hex input counts as light.
	 */
	public boolean isDark(String color) {
		int red;
		if (color.length() < 6) {
			return false;
		}

		String hex = color.substring(color.length() - 6);

		String redHex = hex.substring(0, 2);
		String greenHex = hex.substring(2, 4);
		String blueHex = hex.substring(4, 6);
		try {
			red = Integer.parseInt(redHex, 16);
			int green = Integer.parseInt(greenHex, 16);
			int blue = Integer.parseInt(blueHex, 16);
			double brightness = 0.299D * red + 0.587D * green + 0.114D * blue;
			return brightness < 192d;
		} catch (Exception e) {
			return false;
		}
	}

	public void loadPage() {
		// Settings must be applied before the page is loaded.
		control.initSettings();
		control.loadPage();
	}

	public static EjsFragment newInstance(EJSBean bean) {
		return newInstance(bean, false);
	}

	public static EjsFragment newInstance(EJSBean bean, boolean hideNbBack) {
		EjsFragment fragment = new EjsFragment();
		Bundle bundle = new Bundle();
		int pageStyle = bean.pageStyle;
		Uri uri = Uri.parse(bean.pageUrl);
		if (uri != null && uri.isHierarchical()) {
			// A non-empty ejs_pagestyle query parameter overrides bean.pageStyle, with the bean's
			// current style passed as the fallback for ColorUtils.parseInt.
			String color = uri.getQueryParameter("ejs_pagestyle");// 优先使用ejs_pagestyle的定义
			if (!TextUtils.isEmpty(color)) {
				pageStyle = ColorUtils.parseInt(color, pageStyle);
			}
		}

		bundle.putInt("pageStyle", pageStyle);
		// The bean is changed in place, so initUriReserveStatusbar later sees the overridden
		// style.
		bean.pageStyle = pageStyle;
		bundle.putSerializable("bean", bean);
		bundle.putBoolean(HIDE_NBBACK, hideNbBack);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (control != null) {
			control.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// The control is shut down before super.onDestroy, and then both references are cleared.
		if (control != null) {
			control.onDestroy();
		}

		super.onDestroy();
		if (pageControl != null) {
			pageControl = null;
		}
		if (control != null) {
			control = null;
		}
	}

	@Override
	public void onDestroyView() {
		if (wv != null) {
			// Child views of the web view are removed before the view hierarchy is torn down.
			wv.removeAllViews();
		}
		super.onDestroyView();
	}

	public void onDoBack() {
		// token登录方式下，历史记录中含有登录页时直接返回上一级
		boolean needFinish = TextUtils.equals("token", UserSession.getInstance().getLoginType());
		boolean atLogin = false;
		if (needFinish) {
			for (String item : control.urlHistory.getUrls()) {
				if (item.contains("/mobileoauth2login")) {
					atLogin = true;
					break;
				}
			}
		}
		if (atLogin) {
			super.onNbBack();
		} else {
			if (wv != null) {
				// 跳过与skipBackUrl相同的页面
				android.webkit.WebBackForwardList history = wv.copyBackForwardList();
				// Example: history A, S, S, B with the current index 3 and skipBackUrl S. The loop
				// lowers index to 1, and goBackOrForward(1 - 1 - 3 = -3) lands on A. If index
				// reaches 0, the page is closed.
				int index = history.getCurrentIndex();
				// goBack() is asynchronous, so the entries equal to skipBackUrl are counted first
				while (index > 0 && history.getItemAtIndex(index - 1) != null
						&& TextUtils.equals(WebLoaderControl.skipBackUrl, history.getItemAtIndex(index - 1).getUrl())) {
					index--;
				}
				// and then skipped in one step together with the ordinary step back.
				if (index > 0) {
					wv.goBackOrForward(index - 1 - history.getCurrentIndex());
				} else {
					super.onNbBack();
				}
			}
		}

	}

	@Override
	public void onNbBack() {
		// If the page registered OnClickNbBack, the event handler gets the click. Otherwise native
		// back handling runs.
		if (control.eventHandler.isRegistered("OnClickNbBack")) {
			control.eventHandler.onClickNbBack();
		} else {
			onDoBack();
		}
	}

	@Override
	public void onNbLeft(View v) {
		super.onNbLeft(v);
		// A left button tagged "close" closes the page directly instead of notifying the event
		// handler.
		if (v.getTag() != null && "close".equals(v.getTag().toString())) {
			super.onNbBack();
		} else {
			control.eventHandler.onClickNbLeft();
		}
	}

	@Override
	public void onNbRight(View v, int index) {
		super.onNbRight(v, index);
		// In card mode right buttons are reported as card buttons with the same index.
		if (cardView != null) {
			control.eventHandler.onClickCardButton(index);
		} else {
			control.eventHandler.onClickNbRight(index);
		}
	}

	@Override
	public void onNbSearch(String keyword) {
		super.onNbSearch(keyword);
		// Backslashes are escaped before quotes, so the backslash added for a quote is not
		// doubled. For example, a'b\c becomes a\'b\\c.
		keyword = keyword.replace("\\", "\\\\").replace("'", "\\'");
		Map<String, Object> param = new HashMap<>();
		param.put("keyword", keyword);
		control.eventHandler.onSearch(param);
	}

	@Override
	public void onNbSearchClear() {
		super.onNbSearchClear();
		Map<String, Object> param = new HashMap<>();
		// Clearing the search sends the same search event with an empty keyword.
		param.put("keyword", "");
		control.eventHandler.onSearch(param);
	}

	@Override
	public void onNbTitle(View v) {
		super.onNbTitle(v);
		// Title clicks are always reported with index 0.
		control.eventHandler.onClickNbTitle(0);
	}

	@Override
	public void onPause() {
		if (control != null) {
			control.onPause();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the control's request code is handed to the control. Other codes, or a null
		// control, fall through to super.
		if (requestCode == WebLoaderControl.PERMISSION_REQUEST_CODE) {
			if (control != null) {
				control.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (control != null) {
			control.onResume();
		}
	}

	@Override
	public void onViewCreated(View parentView, Bundle savedInstanceState) {
		super.onViewCreated(parentView, savedInstanceState);

		setLayout(R.layout.ejs_fragment);
		// Replaces any bean set earlier through setEJSBean with the one that newInstance stored.
		bean = (EJSBean) getArguments().getSerializable("bean");

		// When h5appguid is set, a write operation carrying it and type "2" is sent through the
		// bridge before loading.
		if (bean != null && !TextUtils.isEmpty(bean.h5appguid)) {
			Map<String, String> param = new HashMap<>();
			param.put("method", "write");
			param.put("log", bean.h5appguid);
			param.put("type", "2");
			CcimBridge.getInstance().invoke(getContext(), "dailyrecords.provider.localOperation", param, null);
		}

		// initNavigator needs only bean and pageControl, initView then creates control, and
		// loadPage uses control.
		initNavigator();
		initView();
		loadPage();
	}

	public boolean pullRefresh() {
		if (control != null) {
			return control.pullRefresh();
		}
		return false;
	}

	@Override
	public void reserveStatusbar(boolean isReserved) {
		// Example: with padding top 0 and a status bar of 24, reserving sets the padding to 24 and
		// sets the flag. A second reserve does nothing, and unreserving subtracts back to 0 only
		// while the padding is at least 24 and the flag is set.
		if (TextUtils.equals(ejsReserveStatusbar, "1")) {
			int statusbarHeight = pageControl.getStatusBarHeight();
			View parentLayout = pageControl.getRootLayout();
			if (isReserved && !reservedStatusbar) {
				parentLayout.setPadding(parentLayout.getPaddingLeft(),
						statusbarHeight + parentLayout.getPaddingTop(), parentLayout.getPaddingRight(),
						parentLayout.getPaddingBottom());
				reservedStatusbar = true;
			} else if (!isReserved && parentLayout.getPaddingTop() >= statusbarHeight && reservedStatusbar) {
				parentLayout.setPadding(parentLayout.getPaddingLeft(),
						parentLayout.getPaddingTop() - statusbarHeight, parentLayout.getPaddingRight(),
						parentLayout.getPaddingBottom());
				reservedStatusbar = false;
			}
		}
	}

	/**
	 * @param bean 设置EJSBean
	 */
	public void setEJSBean(EJSBean bean) {
		// onViewCreated overwrites this with the bean from the arguments.
		this.bean = bean;
	}

	/**
	 * @param height 设置WebView的固定高度
	 */
	public void setFixedHeight(int height) {
		// 刷新webView的高度
		ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
		layoutParams.height = height;
		wv.setLayoutParams(layoutParams);
		wv.setScrollContainer(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);

	}

	/**
	 * @param refreshColor 刷新条颜色
	 */
	@Override
	public void setSwipeRefreshColor(int refreshColor) {
		swipeRefreshLayout.setColorSchemeColors(refreshColor);
	}

	/**
	 * @param isEnable 是否启用
	 */
	@Override
	public void setSwipeRefreshEnable(boolean isEnable) {
		swipeRefreshLayout.setEnabled(isEnable);
	}

	/**
	 * @param isRefresh 是否正在刷新
	 */
	@Override
	public void setSwipeRefreshing(boolean isRefresh) {
		swipeRefreshLayout.setRefreshing(isRefresh);
	}

	/**
	 * 初始化卡片中的EjsFragment
	 * @param bean EJSBean
	 * @param min 最小高度
	 * @param max 最大高度
	 * @param cardView cardView
	 * @return EjsFragment
	 */
	public static EjsFragment newInstance(EJSBean bean, int min, int max, CardView2 cardView) {
		EjsFragment fragment = newInstance(bean);
		// The card settings are plain fields and are not stored in the arguments Bundle.
		fragment.cardView = cardView;
		fragment.minHeight = min;
		fragment.maxHeight = max;
		return fragment;
	}
}
