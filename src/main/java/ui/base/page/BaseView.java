package ui.base.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.base.control.NavBarControl;
import base.framework.ui.page.control.PageControlHelper;

/**
 * Page control: what a page (FrmBaseActivity or NavigationFragment) offers its presenters.
 */
public interface BaseView {
    Context getContext();

    Activity getActivity();

    /**
     * The fragment of a fragment page, null for an activity page.
     */
    Fragment getFragment();

    Resources getResources();

    void showLoading();

    void showLoading(String msg);

    void hideLoading();

    void showToast(String msg);

    NavBarControl getNavBar();

    /**
     * The title bar: the nav bar (its view hides while a page shows full-screen video).
     */
    default NavBarControl getTitleBar() {
        return getNavBar();
    }

    /**
     * The nav bar's view.
     */
    View getNavBarLayout();

    void setStatusBarDark(boolean dark);

    /**
     * The page's status page (empty, error), null until one is set.
     */
    PageControlHelper getStatusPage();

    void setStatusPage(PageControlHelper statusPage);

    /**
     * The layout holding nav bar and content.
     */
    View getRootLayout();

    /**
     * The whole page view (nav bar, content, status page, loading).
     */
    View getRootView();

    /**
     * The frame the page's own layout is put in.
     */
    View getContentView();

    int getStatusBarHeight();

    boolean isImmersive();

    void setTitle(String title);

    void setStatusBarVisible(boolean visible);

    void setTitleVisible(boolean visible);

    void setDividerVisible(boolean visible);

    void setNavBarEnabled(boolean enabled);

    void setSlidable(boolean slidable);

    void showNbBar(boolean show);

    void hideNbBar();

    /**
     * Puts the nav bar back to the app theme.
     */
    void initPage();

    /**
     * Status bar text colour: dark (true) or light.
     */
    void applyStyle(boolean darkFont);
}
