/*
 * Welcome guide shown as pages in a ViewPager. initView goes full screen, hides the nav bar and
 * calls setupViewPager, which attaches a GuidePagerAdapter only when guidePages holds at least one
 * entry. Tapping the last page closes the guide for a signed-in user or opens the account login
 * screen otherwise.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import e.framework.app.adapter.GuidePagerAdapter;
import core.util.common.UserSession;
import e.framework.core.util.device.WindowUtils;

/**
 * app欢迎引导界面
 */
public class IntroActivity extends FrmBaseActivity implements GuidePagerAdapter.OnGuideClickListener {

    public String[] guidePages;
    @BindView(R.id.vp)
    public ViewPager vp;

    /**
     * 跳转到本界面
     */
    public static void go(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);
    }

    public void setupViewPager() {
        if (guidePages != null && guidePages.length > 0) {
            GuidePagerAdapter adapter = new GuidePagerAdapter(pageControl.getContext(), guidePages);
            adapter.setOnPageClickListener(this);
            vp.setAdapter(adapter);
        }
    }

    @Override
    public void onGuideClick(View view, int position) {
        // Taps on earlier pages do nothing; guidePages is non-null here because the adapter that
        // reports taps is only created when it was set.
        if (position == guidePages.length - 1) {
            if (UserSession.getInstance().isLogin()) {
                finish();
            } else {
                // Unlike the signed-in case, the guide is not finished here and stays beneath the
                // login screen.
                PageRouter.getsInstance().build("/activity/loginaccount")
                        .withBoolean("needCheckUpdate", true).navigation();
            }
        }
    }

    public void initView() {
        WindowUtils.setFullScreen(this, false);
        pageControl.getNavBar().hide();
        setupViewPager();
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_intro_activity);
        initView();
    }
}
