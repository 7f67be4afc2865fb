/*
 * Implements BaseView over one page view that has already been inflated. The constructor wraps
 * that view in a NavBarView and styles it. After that, each method does one of three things: looks
 * up a child of rootView by id, delegates to the nav bar, or changes the host activity's window.
 * The same class serves activity pages, where fragment is null, and fragment pages. getContext and
 * getActivity ask the fragment first, so their results follow its attachment. statusPage is the
 * only mutable field; it is only stored and handed back.
 */
package ui.base.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.ui.base.control.NavBarControl;
import app.ui.base.control.NavBarView;
import base.framework.ui.page.control.PageControlHelper;
import core.util.common.ToastUtil;
import e.framework.core.util.device.WindowUtils;

/**
 * The BaseView of a page built on layout frm_ui_page, for an activity or a fragment.
 */
public class PageControl implements BaseView {
    private final Activity activity;
    private final Fragment fragment;
    private final View rootView;
    private final NavBarView navBar;
    private PageControlHelper statusPage;

    /**
     * rootView must already contain the nav bar and the frm_ui_loading, root_layout and
     * baseContent views that the lookups below expect. The nav bar style is applied once here.
     */
    public PageControl(Activity activity, Fragment fragment, View rootView, NavBarView.Listener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.rootView = rootView;
        this.navBar = new NavBarView(rootView, listener);
        navBar.applyStyle();
    }

    @Override
    public Context getContext() {
        // A fragment that is not attached gives a null context. Falling back to the root view's
        // context means showToast and getStatusBarHeight still get a usable context.
        Context context = fragment != null ? fragment.getContext() : activity;
        return context != null ? context : rootView.getContext();
    }

    @Override
    public Activity getActivity() {
        // For a fragment page this is null while the fragment is detached, which is why
        // setStatusBarDark and setStatusBarVisible check for null.
        return fragment != null ? fragment.getActivity() : activity;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public Resources getResources() {
        return rootView.getResources();
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void showLoading(String msg) {
        TextView text = rootView.findViewById(R.id.frm_ui_loading_text);
        // A null or empty msg, as passed by showLoading(), shows the default loading string
        // instead.
        text.setText(TextUtils.isEmpty(msg) ? rootView.getContext().getString(R.string.frm_ui_loading) : msg);
        rootView.findViewById(R.id.frm_ui_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Only the overlay is hidden. The text set by the last showLoading stays until the next
        // call replaces it.
        rootView.findViewById(R.id.frm_ui_loading).setVisibility(View.GONE);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    @Override
    public NavBarControl getNavBar() {
        return navBar;
    }

    @Override
    public View getNavBarLayout() {
        return navBar.getView();
    }

    @Override
    public void setStatusBarDark(boolean dark) {
        Activity a = getActivity();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M). On older devices, or when no
        // activity is attached, the call does nothing.
        if (a == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = a.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes; every other visibility flag is kept. For example,
        // flags 0x0100 with dark true become 0x2100, and with dark false they go back to 0x0100.
        // dark true means dark status bar text.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public PageControlHelper getStatusPage() {
        return statusPage;
    }

    @Override
    public void setStatusPage(PageControlHelper statusPage) {
        this.statusPage = statusPage;
    }

    @Override
    public View getRootLayout() {
        return rootView.findViewById(R.id.root_layout);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public View getContentView() {
        return rootView.findViewById(R.id.baseContent);
    }

    @Override
    public int getStatusBarHeight() {
        return WindowUtils.getStatusBarHeight(getContext());
    }

    /**
     * Pages are laid out below the status bar, never under it.
     */
    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public void setTitle(String title) {
        navBar.getViewHolder().tvTitle.setText(title);
    }

    @Override
    public void setStatusBarVisible(boolean visible) {
        Activity a = getActivity();
        if (a != null) {
            // Hiding the status bar is done by going full screen, hence the negation.
            WindowUtils.setFullScreen(a, !visible);
        }
    }

    @Override
    public void setTitleVisible(boolean visible) {
        navBar.getViewHolder().tvTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDividerVisible(boolean visible) {
        navBar.getView().findViewById(R.id.frm_ui_nb_line).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNavBarEnabled(boolean enabled) {
        // Enabling the nav bar simply shows it, and disabling hides it. There is no separate
        // disabled state.
        showNbBar(enabled);
    }

    /**
     * Pages have no swipe-to-close gesture, so there is nothing to switch.
     */
    @Override
    public void setSlidable(boolean slidable) {
    }

    @Override
    public void showNbBar(boolean show) {
        if (show) {
            navBar.show();
        } else {
            navBar.hide();
        }
    }

    @Override
    public void hideNbBar() {
        navBar.hide();
    }

    /**
     * Shows the bar again and re-applies its style, which undoes any earlier hide or recolouring
     * by the page.
     */
    @Override
    public void initPage() {
        navBar.show();
        navBar.applyStyle();
    }

    @Override
    public void applyStyle(boolean darkFont) {
        setStatusBarDark(darkFont);
    }
}
