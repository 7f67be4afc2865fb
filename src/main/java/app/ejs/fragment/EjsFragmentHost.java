/*
 * Gives the web loading code access to its hosting page. Getters expose the bean, control, web
 * view, page control, card, progress bar and search bar. The remaining methods drive
 * pull-to-refresh, re-run nav bar setup and add or remove status bar padding.
 */
package app.ejs.fragment;

import android.widget.ProgressBar;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.webview.EJSWebView;

import app.ejs.control.WebLoaderControl;
import ui.base.page.BaseView;
import app.ui.base.control.SearchBar;
import app.ui.widget.card.CardView2;

public interface EjsFragmentHost {
	EJSBean getEJSBean();

	WebLoaderControl getWebloaderControl();

	EJSWebView getEjsWebView();

	BaseView getPageControl();

	CardView2 getCardView();

	ProgressBar getProgressBar();

	SearchBar getSearchBar();

	/**
	 * 设置下拉刷新是否可用
	 */
	void setSwipeRefreshEnable(boolean refreshEnable);

	/**
	 * 设置下拉刷新是否正在刷新中
	 */
	void setSwipeRefreshing(boolean isRefreshing);

	/**
	 * 设置下拉刷新loading条的进度条颜色
	 */
	void setSwipeRefreshColor(int color);

	/**
	 * 初始化导航条
	 */
	void initNavigator();

	/**
	 * 为状态栏预留或取消预留顶部空间
	 */
	void reserveStatusbar(boolean isReserved);
}
