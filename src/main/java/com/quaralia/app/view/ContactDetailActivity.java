/*
 * Shows one contact's detail page. The launchers put a user guid, an optional sequence id and an
 * offline flag into the Intent. onCreate sets the layout, registers with the default EventBus,
 * prepares the nav bar and watermark, and then creates and starts a ContactDetailPresenter. The
 * presenter fills the page through the showMenu and renderHeader callbacks, which hand it the
 * bound views. The presenter also supplies the avatar URL for the photo preview and decides what
 * every back press does.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.arcface.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.FrmFrameLayout;
import com.quaralia.ui.widget.NbImageView;

import app.contract.ContactDetailPresenterContract;
import common.platform.app.contract.ContactDetailView;
import app.message.presenter.ContactDetailPresenter;
import core.event.EventMessage;
import common.platform.ui.widget.WaterMarkDrawable;
import common.platform.ui.widget.photo.PhotoPreview;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class ContactDetailActivity extends FrmBaseActivity implements ContactDetailView
{
    @BindView(R.id.ll_infocontainer)
    public LinearLayout llInfocontainer;

    @BindView(R.id.ll_menucontainer)
    public LinearLayout llMenucontainer;

    @BindView(R.id.iv_head)
    public ImageView ivHead;

    @BindView(R.id.tv_head)
    public TextView tvHead;

    @BindView(R.id.tv_name)
    public DrawableText tvName;

    @BindView(R.id.tv_oujob)
    public DrawableText tvJob;

    @BindView(R.id.infoWater)
    public FrmFrameLayout infoWater;

    /**
     * Created in onCreate after initView. Every view callback, the avatar click and both back
     * paths delegate to it.
     */
    public ContactDetailPresenterContract presenter;

    /**
     * The shortest launcher: the sequence id is null and isOffline is 0.
     */
    public static void go(Context context, String userguid) {
        go(context, userguid, null);
    }

    public static void go(Context context, String userguid, String sequenceid) {
        go(context, userguid, sequenceid, 0);
    }

    /**
     * Every launcher ends here. sequenceid may be null, and isOffline is 0 unless the caller
     * passes another value.
     */
    public static void go(Context context, String userguid, String sequenceid, int isOffline) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("userguid", userguid);
        intent.putExtra("sequenceid", sequenceid);
        intent.putExtra("isOffline", isOffline);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView reads infoWater, so the layout has to be in place before it runs.
        setLayout(com.quaralia.workplatform.dzjy.ytggzy.R.layout.wpl_contact_detail_activity);
        // register(this) here is paired with unregister(this) in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        initView();
        presenter = new ContactDetailPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        // Builds the same round home button as the contact list screen: the first right nav button
        // is circle-cropped by Glide and routes to the main activity.
        NbImageView imageView = pageControl.getNavBar().getViewHolder().rightButtons[0];
        RequestBuilder<Bitmap> requestBuilder = com.bumptech.glide.Glide.with(this).asBitmap();
        requestBuilder.apply(RequestOptions.circleCropTransform());
        requestBuilder.load(com.quaralia.workplatform.dzjy.ytggzy.R.mipmap.contacts_nav_btn_backhome);
        requestBuilder.into(imageView);
        imageView.clearColorFilter();
        imageView.setOnClickListener(view -> PageRouter.getsInstance().build("/activity/mainActivity").withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_right).navigation(getActivity()));
        imageView.setVisibility(View.VISIBLE);
        pageControl.getNavBar().show();

        // The watermark drawable is built with an empty text argument and becomes the background
        // of the info area.
        WaterMarkDrawable background = new WaterMarkDrawable(getContext(), "");
        infoWater.setBackground(background);
    }

    /*
     * 显示菜单
     * */
    @Override
    public void showMenu() {
        // The presenter builds the menu into the given container. onReceiveMsg calls this again,
        // which hands the same container over once more.
        presenter.buildActions(llMenucontainer);
    }

    @Override
    public void renderHeader() {
        // The presenter gets the name, job, avatar image, avatar text and info container, and
        // writes the contact's header into them.
        presenter.bindHeader(tvName, tvJob, ivHead, tvHead, llInfocontainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is torn down after super.onDestroy and before unregister is called.
        presenter.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so it may touch views. Only messages whose type is 24577 are acted
     * on, and they make the presenter build the menu again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        if (24577 == message.type) {
            showMenu();
        }
    }

    @OnClick(R.id.iv_head)
    public void click(View v) {

        // Only the avatar is wired to this method by the binding, so the id check simply repeats
        // that filter.
        int id = v.getId();
        if (id == R.id.iv_head) {
            // A null or empty URL leaves nothing to preview, so the tap does nothing.
            String avatarUrl = presenter.getAvatarUrl();
            if (TextUtils.isEmpty(avatarUrl)) {
                return;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add(avatarUrl);


            // Builds a one-photo preview that starts at index 0. The same fade-in and fade-out
            // pair is given to the builder and used again as the activity transition override.
            PhotoPreview.Builder gpb = PhotoPreview.builder();
            gpb.setPhotos(list);
            gpb.setAnimations(com.quaralia.workplatform.dzjy.ytggzy.R.anim.wpl_fade_in, com.quaralia.workplatform.dzjy.ytggzy.R.anim.wpl_fade_out);
            gpb.setCurrentItem(0);
            Intent intent = gpb.createIntent(pageControl.getActivity());
            pageControl.getContext().startActivity(intent);
            pageControl.getActivity().overridePendingTransition(com.quaralia.workplatform.dzjy.ytggzy.R.anim.wpl_fade_in, com.quaralia.workplatform.dzjy.ytggzy.R.anim.wpl_fade_out);
        }
    }

    /**
     * Both the nav bar back and the system back key end here. super.onBackPressed is never called,
     * so the presenter alone decides the outcome.
     */
    @Override
    public void onNbBack() {
        presenter.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        onNbBack();
    }
}
