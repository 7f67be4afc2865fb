/*
 * Shows a two-tab message history screen for one message type. `go` passes the type id and name as
 * extras, and `onCreate` reads them back before `initView` builds both tab fragments and a
 * `ViewPager`. Tapping a tab label moves the pager, and the pager's page-selected callback then
 * runs `selectTab`, which slides the indicator and recolours the labels. So the indicator is
 * driven by the pager, not by the clicks directly. The nav bar's first right button opens
 * `MessageSetActivity` for the same type id.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.quaralia.arcface.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import com.quaralia.app.adapter.ContactPagerAdapter;
import app.home.MessageTypeFragment;
import frame.platform.core.util.device.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageHistoryActivity extends FrmBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.view_slide)
    public View viewSlide;
    @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.ll_slide)
    public LinearLayout llSlide;
    @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_unread_msg)
    public TextView tvUnreadMsg;
    @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.tv_all_message)
    public TextView tvAllMessage;
    @BindView(com.quaralia.workplatform.dzjy.ytggzy.R.id.msg_vp)
    public ViewPager pagerContainer;
    public ContactPagerAdapter pagerAdapter;
    /**
     * Horizontal distance in pixels for one tab step of the slider; `selectTab` multiplies it by
     * the tab index.
     */
    public int slideWidth;
    public String typeName;
    public String typeId;
    /**
     * Pager pages in tab order; position 0 pairs with the label tagged 0 and position 1 with the
     * label tagged 1.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    /**
     * The extra keys written here must match the ones `onCreate` reads, or the title and type id
     * arrive as null.
     */
    public static void go(Context context, String typeid, String typeName) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra("typeid", typeid);
        intent.putExtra("typename", typeName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_messagehistory2_activity);
        // Both values are read before `initView`, which uses them for the title and for each
        // fragment.
        typeName = getIntent().getStringExtra("typename");
        typeId = getIntent().getStringExtra("typeid");
        initView();
    }

    @Override
    public void onNbRight(View rightView, int index) {
        super.onNbRight(rightView, index);
        // Only index 0 is handled; any other right-button index does nothing beyond the base class
        // behaviour.
        switch (index) {
            case 0:
                // Opens settings with request code 1 via the Activity overload; the result is not
                // handled in this class.
                MessageSetActivity.go(this, typeId, 1);
                break;
        }
    }

    public void initView() {
        pageControl.getNavBar().getViewHolder().rightButtons[0].setImageResource(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.img_setting_nav_btn);
        pageControl.getNavBar().getViewHolder().rightButtons[0].setVisibility(View.VISIBLE);
        setTitle(typeName);

        // The first page is built with mode 1 and the second with mode 0, so page order is
        // reversed from those arguments.
        fragments.add(MessageTypeFragment.newInstance(1, typeName, typeId));
        fragments.add(MessageTypeFragment.newInstance(0, typeName, typeId));

        // Two equal weights, matching the two tabs, so each label and the slider take half the
        // width.
        llSlide.setWeightSum(2.0f);
        // 设置滑块初始移动距离
        slideWidth = InputMethodUtils.getScreenWidth(getContext()) / 2;
        // The tags hold the pager positions that `onClick` reads back, so they must match the
        // order of `fragments`.
        tvUnreadMsg.setTag(0);
        tvAllMessage.setTag(1);
        // 点击未读
        tvUnreadMsg.setOnClickListener(this);
        // 点击全部
        tvAllMessage.setOnClickListener(this);

        pagerContainer.addOnPageChangeListener(this);
        // With two fragments this is 1, which keeps the other page alive while one is shown, so
        // neither is destroyed on switch.
        pagerContainer.setOffscreenPageLimit(fragments.size() - 1);
        pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager(), fragments);
        pagerContainer.setAdapter(pagerAdapter);
        //设置viewpager默认展示界面
        pagerContainer.setCurrentItem(0, false);
    }

    @Override
    public void onClick(View view) {
        // Only views whose tag is an `Integer` are treated as tabs; any other clicked view is
        // ignored.
        if (view.getTag() instanceof Integer) {
            int index = (int) view.getTag();
            // 设置滑块移动动画
            pagerContainer.setCurrentItem(index, false);
        }
    }

    @Override
    public void onPageSelected(int i) {
        selectTab(i);
    }


    /**
     * Moves the slider to `slideWidth * index` over 200 ms and highlights the chosen label.
     */
    public void selectTab(int index) {
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationX(slideWidth * index).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both labels are disabled while the slider moves so a second tap can't start a
                // competing animation.
                tvUnreadMsg.setEnabled(false);
                tvAllMessage.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvUnreadMsg.setEnabled(true);
                tvAllMessage.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel also re-enables the labels; without this, a cancelled animation would
                // leave both tabs unclickable.
                tvUnreadMsg.setEnabled(true);
                tvAllMessage.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        int color1 = ContextCompat.getColor(pageControl.getContext(), R.color.text_grey);
        int color2 = ContextCompat.getColor(pageControl.getContext(), R.color.text_blue);
        // Both labels are reset to grey first, so exactly one ends up blue for index 0 or 1, and
        // both stay grey for any other index.
        tvUnreadMsg.setTextColor(color1);
        tvAllMessage.setTextColor(color1);
        switch (index) {
            case 0:
                tvUnreadMsg.setTextColor(color2);
                break;
            case 1:
                tvAllMessage.setTextColor(color2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
