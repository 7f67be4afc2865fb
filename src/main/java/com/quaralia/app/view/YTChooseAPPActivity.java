/*
 * Shows a chooser screen with two entry tiles and two download links, all handled by the one
 * onClick in this activity. onCreate sets the layout, then calls initView. initView hides the nav
 * bar, registers this activity as listener on the four @BindView fields and underlines the
 * app-download text, so those fields must already be bound when it runs. One tile hands off to an
 * external app through a custom URI scheme, or shows a toast when nothing can handle it. The other
 * starts InitActivity, and the two links open fixed addresses through UrlOpener.
 */
package com.quaralia.app.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.update.UrlOpener;
import core.util.common.ToastUtil;

public class YTChooseAPPActivity extends FrmBaseActivity implements View.OnClickListener {
    @BindView(R.id.rl_gcjs)
    public RelativeLayout rlgcjs;
    @BindView(R.id.rl_zfcg)
    public RelativeLayout rlzfcg;
    @BindView(R.id.tv_app_download)
    public TextView tvAppDownload;
    @BindView(R.id.tv_Textbooks_download)
    public TextView tvTextbooksDownload;

    public final void initView() {
        this.pageControl.getNavBar().hide();
        this.rlgcjs.setOnClickListener(this);
        this.rlzfcg.setOnClickListener(this);
        this.tvAppDownload.setOnClickListener(this);
        this.tvTextbooksDownload.setOnClickListener(this);
        // Added to the existing flags so anti-aliasing stays
        this.tvAppDownload.getPaint().setFlags(this.tvAppDownload.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by identity against the bound fields; a click from any other view
        // falls through and does nothing.
        if (v == this.rlgcjs) {
            Uri uri = Uri.parse("flyedtca://FlyMobileCA?page=TutorialPage");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clearing component and selector keeps the intent implicit, so only the URI decides
            // which activity receives it.
            intent.setComponent(null);
            intent.setSelector(null);
            // Checking for a handler first lets the toast explain a missing app. The catch covers
            // a start that fails despite a match: the error is only printed, and no toast is
            // shown.
            if (!getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                try {
                    startActivity(intent);
                    // The chooser closes only after a successful handoff; on the toast path it
                    // stays open.
                    finish();
                    return;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            ToastUtil.show(getContext(), getString(R.string.yt_chooseapp_fl_tips));
        } else if (v == this.rlzfcg) {
            // Unlike the first tile, this branch leaves the chooser open behind the started
            // activity.
            startActivity(new Intent(this.pageControl.getActivity(), InitActivity.class));
        } else if (v == this.tvAppDownload) {
            UrlOpener.getInstance().openUrl(this.pageControl.getContext(), "http://app-download.example/", false);
        } else if (v == this.tvTextbooksDownload) {
            UrlOpener.getInstance().openUrl(this.pageControl.getContext(), "http://portal.example:9095/DownLoad/\u516c\u5171\u8d44\u6e90\u64cd\u4f5c\u624b\u518c.pdf", false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.yt_chooseapp_layout);
        initView();
    }
}
