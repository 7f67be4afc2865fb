/*
 * Builds the shared top navigation bar for home screens. It shows the current user's avatar and
 * name, and tapping them can toggle a drawer. It also sets a bold title and lays out up to three
 * quick-start icons, with any extra entries moved into a popup list. Quick-start taps and
 * popup-item taps go through the same three-way dispatch: create group, start a scan, or open the
 * entry through UrlOpener. Scan results come back through onActivityResult. Call
 * setNbLeftShowHeader before showDrawParent, because the first clears the click listeners that the
 * second installs.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.quaralia.app.bean.QuickBean;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.NbImageView;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import app.update.ProviderConfig;
import app.update.UrlOpener;
import mobile.platform.app.update.ViewUtil;
import mobile.platform.app.main.DrawerParent;
import platform.mobile.core.application.AppContext;
import core.event.EventMessage;
import core.util.common.UserSession;
import com.framework.core.util.display.DensityUtils;
import base.util.image.AvatarBinder;
import im.bridge.CcimBridge;
import com.quaralia.frame.base.NavigationFragment;
import app.ui.base.control.NavBarControl;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HomeFragment extends NavigationFragment {
    @Deprecated
    public static void createGroup(Context context, String url) {
        Map<String, String> params = new HashMap<>(1);
        params.put("method", "goCreateGroup");

        if (url.contains("?")) {
            String[] urlParams = url.split("\\?");
            if (urlParams.length == 2 && urlParams[1].contains("=")) {
                String[] param = urlParams[1].split("=");
                if (param.length == 2 && TextUtils.equals(param[1], "1")) {
                    params.put("istempgroup", "1");
                }
            }
        }

        CcimBridge.getInstance().invokeProvider(context, ProviderConfig.getInstance().getProviderGuid(), "provider", "openNewPage", params, null);
    }

    public void onReceiveMsg(EventMessage msg) {
        // Only these two message types trigger a refresh; all others are ignored. The avatar is
        // redrawn only when the session user differs from the id held in the image's tag. The
        // title text is reset to the display name on every matching message.
        if (4098 == msg.type || msg.type == 28673) {
            NavBarControl.ViewHolder headerHolder = getNbViewHolder();
            if (headerHolder == null) {
                return;
            }

            ImageView nbImageView = headerHolder.headerImage;
            DrawableText nbTitleTextView = headerHolder.titleText;
            if (nbImageView == null || nbTitleTextView == null) {
                return;
            }

            String oldUserId = nbImageView.getTag().toString();
            String newUserId = UserSession.getInstance().getUserGuid();
            if (!TextUtils.equals(oldUserId, newUserId)) {
                AvatarBinder.refreshAvatar(nbImageView, nbTitleTextView, nbTitleTextView.getText().toString(),
                        newUserId, -1, 0);
            }

            nbTitleTextView.setText(UserSession.getInstance().getUserInfo().optString("displayname"));
        }
    }

    //nb bar top
    public void setNbLeftShowHeader() {
        // Turns the left nav-bar slot into a 32×32 round avatar with 11sp initials text brought in
        // front of the image. The click listeners are cleared here, so a later showDrawParent call
        // is needed to make the avatar tappable again.
        NbImageView headImg = getNbViewHolder().headerImage;
        DrawableText titleTxt = getNbViewHolder().titleText;
        headImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewUtil.setSize(headImg, 32, 32);

        headImg.setVisibility(View.VISIBLE);
        headImg.setRound(true);
        headImg.clearColorFilter();
        headImg.setOnClickListener(null);
        titleTxt.setOnClickListener(null);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleTxt.bringToFront();
        ViewUtil.setSize(titleTxt, 32, 32);
        String userGuid = UserSession.getInstance().getUserGuid();
        AvatarBinder.bind(headImg, titleTxt, UserSession.getInstance().getUserInfo().optString("displayname"), userGuid);

        // Both views get the same start margin through setNbLeftViewMarginLeft, so the initials
        // stay aligned over the avatar.
        setNbLeftViewMarginLeft(22);
    }

    /**
     * Returns null when the fragment is not attached or its activity does not implement
     * DrawerParent. Callers must check for null.
     */
    public DrawerParent getDrawerParent() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DrawerParent) {
            return (DrawerParent) activity;
        }
        return null;
    }

    public void setNbLeftViewMarginLeft(int px) {
        NavBarControl.ViewHolder nbViewHolder = getNbViewHolder();
        NbImageView p2p_avatar = nbViewHolder.headerImage;
        DrawableText p2p_title = nbViewHolder.titleText;
        View[] viewArray = {p2p_avatar, p2p_title};
        for (View view : viewArray) {
            ViewUtil.setHorizontalMargin(view, px, Gravity.START);
        }
    }

    /**
     * Makes the nav bar visible. When the host activity is a drawer parent, the avatar and the
     * title share one listener that closes the drawer if it is open and opens it otherwise.
     */
    public void showDrawParent() {
        pageControl.getNavBar().show();
        pageControl.getNavBarLayout().setVisibility(View.VISIBLE);

        DrawerParent drawerParent = getDrawerParent();
        if (drawerParent != null) {
            NavBarControl.ViewHolder navBarViewHolder = getNbViewHolder();
            View.OnClickListener lis = v -> {
                if (drawerParent.isOpen()) {
                    drawerParent.closeDrawer();
                } else {
                    drawerParent.openDrawer();
                }
            };
            navBarViewHolder.headerImage.setOnClickListener(lis);
            navBarViewHolder.titleText.setOnClickListener(lis);
        }
    }

    //设置加粗的导航title
    public void setFragmentBoldTitle(NavBarControl navBarControl, String title) {
        // A null control is skipped quietly, so pages without a nav bar can still call this.
        if (navBarControl == null) {
            return;
        }
        setFragmentBoldTitle(navBarControl.getViewHolder().titleText, title);
    }

    /**
     * Applies the title style: 16sp, white, bold and not clickable.
     */
    public void setFragmentBoldTitle(TextView tv, String title) {
        tv.setClickable(false);
        tv.setVisibility(View.VISIBLE);
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(ContextCompat.getColor(AppContext.getContext(), com.quaralia.arcface.R.color.white));
        tv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    // 底部向上 右边的小向下箭头
    public void addTitleRightDownIcon(int pos) {
        // Shows the small switch arrow in the right-image slot. pos is the id of the view it
        // should sit beside.
        NbImageView right2 = getNbViewHolder().rightImage;
        right2.setImageResource(R.mipmap.img_nav_btn_change);
        right2.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = right2.getLayoutParams();
        // The anchoring rules only apply when the arrow's parent is a RelativeLayout. Otherwise
        // the arrow is just made visible where it already sits.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layoutParams;
            layoutParams1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int leftMargin = DensityUtils.dp2px(AppContext.getContext(), 7.5f);
            int topMargin = DensityUtils.dp2px(AppContext.getContext(), 2.5f);
            layoutParams1.leftMargin = leftMargin;
            layoutParams1.setMarginStart(leftMargin);
            // The final margins are 7.5dp at the start and 2.5dp at the top. The arrow is placed
            // right of the anchor and aligned to its top and bottom edges.
            layoutParams1.setMargins(leftMargin, topMargin, 0, 0);
            layoutParams1.addRule(RelativeLayout.RIGHT_OF, pos);
            layoutParams1.addRule(RelativeLayout.ALIGN_TOP, pos);
            layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, pos);
            right2.clearColorFilter();
            right2.setLayoutParams(layoutParams1);
        }
    }

    public void initView() {
        NavBarControl navBarControl = pageControl.getNavBar();
        // Does nothing when the page has no nav bar. Otherwise it sets the background, then
        // applies the style and refreshes the layout in that order.
        if (navBarControl == null) {
            return;
        }
        navBarControl.setNbBackground(R.mipmap.img_bg);
        navBarControl.applyStyle();
        navBarControl.updateLayout();
    }

    /**
     * Changes the list the caller passed in: it may remove the create-group entry and insert the
     * show-more entry.
     */
    public void showQuickStart(List<QuickBean> data) {
        QuickBean createGroupQuickBean = null;
        for (QuickBean quickBean : data) {
            if (quickBean.isCreateGroup()) {
                createGroupQuickBean = quickBean;
                break;
            }
        }
        //如果默认设置群助手设置下不能发起群聊
        if (createGroupQuickBean != null && !ProviderConfig.getInstance().canCreateGroup()) {
            data.remove(createGroupQuickBean);
        }
        NbImageView[] quickStartIcons = getNbViewHolder().quickImages;
        List<QuickBean> showMoreData = new ArrayList<>();
        List<QuickBean> quickStartData;
        int quickStart_num = data.size();
        // With more than three entries, the show-more entry is inserted at index 2, so two real
        // entries plus the more button are shown. Everything from index 3 on goes to the popup.
        // For example, [A,B,C,D,E] becomes [A,B,MORE,C,D,E]: the icons show A, B and MORE, and the
        // popup lists C, D and E.
        if (quickStart_num > 3) {
            quickStart_num = 3;
            data.add(2, QuickBean.getSHOW_MORE_BEAN());
            //更多数据
            for (int i = 3; i < data.size(); i++) {
                showMoreData.add(data.get(i));
            }
        }
        quickStartData = data.subList(0, quickStart_num);

        // subList is a view of data, so this reverse also reorders the first entries of the
        // caller's list. In the example above, icon 0 gets MORE and icon 2 gets A.
        Collections.reverse(quickStartData);

        for (int i = 0; i < quickStartData.size(); i++) {
            // Entries beyond the number of icon slots are skipped.
            if (i >= quickStartIcons.length) {
                break;
            }
            NbImageView icon = quickStartIcons[i];
            icon.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            params.height = DensityUtils.dp2px(pageControl.getContext(), 20);
            QuickBean quickBean = quickStartData.get(i);
            // Glide loads the remote image and falls back to the entry's bundled icon resource if
            // loading fails.
            RequestBuilder<Drawable> thumb = Glide.with(this).load(quickBean.getImgurl());
            thumb.apply(RequestOptions.errorOf(quickBean.getIconRes()));
            thumb.into(icon);
            icon.clearColorFilter();
            icon.setOnClickListener(view -> {
                // The show-more entry is recognised by its row guid. It opens the overflow popup
                // under the tapped icon only when the overflow list has items.
                if (TextUtils.equals(quickBean.getRowguid(), "show_more")) {
                    if (!showMoreData.isEmpty()) {
                        QMUIListPopup morePopup = newListPopup(showMoreData);
                        if (morePopup != null) {
                            morePopup.setAnimStyle(3);
                            morePopup.setPreferredDirection(1);
                            morePopup.show(view);
                        }
                    }
                } else {
                    if (quickBean.isCreateGroup()) {
                        createGroup(getContext(), quickBean.getAndroid());
                    } else if (quickBean.isScanCapture()) {
                        UrlOpener.getInstance().startScan(pageControl);
                    } else {
                        // A detached fragment has no context, and the tap is then ignored.
                        Context context = getContext();
                        if (context != null) {
                            UrlOpener.getInstance().open(this, context, quickBean);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null when the fragment has no activity. Otherwise it builds a popup list of entries,
     * each showing an icon and a name.
     */
    public QMUIListPopup newListPopup(List<QuickBean> data) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ArrayAdapter<QuickBean> adapter = new ArrayAdapter<QuickBean>(activity, R.layout.wpl_quick_enter_item, data) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Recycles row views that the list passes back and inflates a new one only
                    // when none is given.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.wpl_quick_enter_item, parent, false);
                    }
                    ImageView iconIv = convertView.findViewById(R.id.iv_icon);
                    TextView nameTv = convertView.findViewById(com.quaralia.arcface.R.id.tv_text);
                    final QuickBean quickBean = getItem(position);
                    if (quickBean != null) {
                        RequestBuilder<Drawable> thumb = Glide.with(activity).load(quickBean.getImgurl());
                        thumb.apply(RequestOptions.errorOf(quickBean.getIconRes()));
                        thumb.into(iconIv);
                        nameTv.setText(quickBean.getName());
                    }
                    return convertView;
                }
            };
            QMUIListPopup popup = new QMUIListPopup(activity, 2, adapter) {
                @Override
                public int getRootLayout() {
                    return R.layout.wpl_popup_layout;
                }
            };
            //设置popupWindow宽度高度；
            popup.create(QMUIDisplayHelper.dp2px(activity, 130), QMUIDisplayHelper.dp2px(activity, 400), (parent, view, position, id) -> {
                QuickBean quickBean = data.get(position);
                if (quickBean.isCreateGroup()) {
                    createGroup(getContext(), quickBean.getAndroid());
                } else if (quickBean.isScanCapture()) {
                    UrlOpener.getInstance().startScan(pageControl);
                } else {
                    UrlOpener.getInstance().open(this, activity, quickBean);
                }
                popup.dismiss();
            });
            return popup;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from the scan screen is handled. The scanned text goes to
        // UrlOpener together with the page's context.
        if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String result = intent.getStringExtra(ScanCaptureActivity.SCAN_RESULT);//获取到扫码的结果
            UrlOpener.getInstance().handleScanResult(pageControl.getContext(), result, true);
        }
    }
}
