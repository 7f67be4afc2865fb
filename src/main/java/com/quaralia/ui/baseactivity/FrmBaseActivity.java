/*
 * Base activity for pages with the shared nav bar. onCreate inflates frm_ui_page as the whole
 * content and wraps it in a PageControl whose listener forwards back, left and right taps to
 * overridable onNb methods, while title taps do nothing. Subclasses must call super.onCreate
 * before setLayout, because setLayout, setTitle, toast and the loading helpers all go through
 * pageControl. onDestroy hides any loading indicator before the activity is torn down.
 */
package com.quaralia.ui.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.ui.base.control.NavBarControl;
import app.ui.base.control.NavBarView;
import butterknife.ButterKnife;
import ui.base.page.BaseView;
import ui.base.page.PageControl;

/**
 * Base activity: a page with a nav bar (layout frm_ui_page) whose content is set by setLayout.
 */
public class FrmBaseActivity extends AppCompatActivity {
    public BaseView pageControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content is set, as Android requires of window features.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = getLayoutInflater().inflate(R.layout.frm_ui_page, null);
        // The inflated page frame becomes the whole content view. Page layouts are later added
        // into its content frame by setLayout, which leaves the nav bar in place.
        super.setContentView(root);
        pageControl = new PageControl(this, null, root, new NavBarView.Listener() {
            @Override
            public void onNbBack() {
                FrmBaseActivity.this.onNbBack();
            }

            @Override
            public void onNbLeft(View v) {
                FrmBaseActivity.this.onNbLeft(v);
            }

            @Override
            public void onNbRight(View v, int index) {
                FrmBaseActivity.this.onNbRight(v, index);
            }

            @Override
            public void onNbTitle(View v) {
            }
        });
    }

    /**
     * Inflates the page's layout into the content frame and binds its ButterKnife views.
     */
    public void setLayout(int layoutId) {
        // Inflated straight into the content frame (attach true); ButterKnife then binds against
        // the whole activity, nav bar views included.
        getLayoutInflater().inflate(layoutId, (ViewGroup) pageControl.getContentView(), true);
        ButterKnife.bind(this);
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void toast(String msg) {
        pageControl.showToast(msg);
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

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    /**
     * Nav bar title from a string resource (pages call it with R.string ids).
     */
    @Override
    public void setTitle(int titleId) {
        // Before onCreate has built pageControl, falls back to the platform title so that an early
        // call does not fail.
        if (pageControl == null) {
            super.setTitle(titleId);
            return;
        }
        setTitle(getString(titleId));
    }

    public NavBarControl.ViewHolder getNbViewHolder() {
        // No null check here, unlike hideLoading, so call it only between onCreate and
        // destruction.
        return pageControl.getNavBar().getViewHolder();
    }

    /**
     * Back button of the nav bar: closes the page.
     */
    public void onNbBack() {
        finish();
    }

    public void onNbLeft(View v) {
    }

    public void onNbRight(View v, int index) {
    }

    /**
     * Whether a swipe may close the page; pages override it to say no.
     */
    public boolean enableSlidClose() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy so the indicator goes away with the page; the null check
        // inside covers an onCreate that never built pageControl.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
