/*
 * Fragment base for pages that carry their own nav bar. onCreateView inflates frm_ui_page and
 * wraps it in a PageControl whose nav bar listener forwards back, left, right and title taps to
 * this fragment's overridable onNb methods; subclasses then put their content in with setLayout.
 * The title, loading and toast helpers all go through pageControl, which exists only from
 * onCreateView until onDestroy. hideLoading and getNbViewHolder check for its absence, the other
 * helpers do not, so call them only inside that window.
 */
package com.quaralia.frame.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.ui.base.control.NavBarControl;
import app.ui.base.control.NavBarView;
import butterknife.ButterKnife;
import ui.base.page.BaseView;
import ui.base.page.PageControl;

/**
 * Base fragment: a page with its own nav bar (layout frm_ui_page) whose content is set by setLayout.
 */
public class NavigationFragment extends Fragment {
    public BaseView pageControl;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frm_ui_page, container, false);
        // The activity slot gets null and the fragment slot gets this, the reverse of
        // FrmBaseActivity's call; the root view inflated just above is handed over as the page.
        pageControl = new PageControl(null, this, rootView, new NavBarView.Listener() {
            @Override
            public void onNbBack() {
                NavigationFragment.this.onNbBack();
            }

            @Override
            public void onNbLeft(View v) {
                NavigationFragment.this.onNbLeft(v);
            }

            @Override
            public void onNbRight(View v, int index) {
                NavigationFragment.this.onNbRight(v, index);
            }

            @Override
            public void onNbTitle(View v) {
                NavigationFragment.this.onNbTitle(v);
            }
        });
        return rootView;
    }

    /**
     * Inflates the page's layout into the content frame and binds its ButterKnife views.
     */
    public void setLayout(int layoutId) {
        // The content frame is given as parent only so the layout params resolve (attach false);
        // the other overload does the actual adding.
        setLayout(getLayoutInflater().inflate(layoutId, (ViewGroup) pageControl.getContentView(), false));
    }

    public void setLayout(View view) {
        ((ViewGroup) pageControl.getContentView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Bound against rootView after the add, so ButterKnife sees the nav bar page and the new
        // content together; each setLayout call binds again.
        ButterKnife.bind(this, rootView);
    }

    /**
     * Searches the fragment's own root and returns null before onCreateView has run.
     */
    public <T extends View> T findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public NavBarControl.ViewHolder getNbViewHolder() {
        return pageControl == null ? null : pageControl.getNavBar().getViewHolder();
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void showLoading(String msg) {
        pageControl.showLoading(msg);
    }

    public void hideLoading() {
        if (pageControl != null) {
            pageControl.hideLoading();
        }
    }

    public void toast(String msg) {
        pageControl.showToast(msg);
    }

    /**
     * Back button of the nav bar: closes the hosting activity.
     */
    public void onNbBack() {
        // getActivity returns null once the fragment is detached, so a late tap on back does
        // nothing.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void onNbLeft(View v) {
    }

    public void onNbRight(View v, int index) {
    }

    public void onNbSearch(String keyword) {
    }

    public void onNbSearchClear() {
    }

    public void onNbTitle(View v) {
    }

    public void initView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this only hideLoading and getNbViewHolder stay harmless; setTitle, showLoading and
        // toast dereference pageControl without a check.
        pageControl = null;
    }
}
