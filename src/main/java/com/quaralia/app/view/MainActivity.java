/*
 * Hosts the main screen: a pager of tab fragments that cannot be swiped, a bottom tab bar when
 * there is more than one tab, a left drawer holding a settings fragment, an optional token
 * single-sign-on page and a big card overlay. onCreate lays out and wires the views, then creates
 * the presenter, hands it the tabs and default index, and starts it; the activity implements host
 * callbacks such as onTabsLoaded, openDrawer and showPasswordPrompt. Tab selections go out on
 * EventBus and EventBus messages come back through onReceiveMsg. Once phone permissions are held
 * it initialises a mobile key, and it relays certificate results from the key library to the
 * static certCallback.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.quaralia.app.bean.TabsBean;
import com.quaralia.app.bzt.util.BztCommomUtil;
import com.quaralia.app.bzt.util.CertUitl;
import com.quaralia.app.bzt.util.MobileshieldSDKUtil;
import com.quaralia.app.bzt.util.SHA1Util;
import com.quaralia.app.service.PhoneService;
import com.quaralia.app.widget.card.BigCardView;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.workplatform.dzjy.ytggzy.R;

import app.sof.constant.ResultCode;
import shared.frame.app.adapter.TabBar;
import shared.frame.app.adapter.TabsPagerAdapter;
import app.databinding.MineBinding;
import app.contract.MainContract;
import shared.frame.app.contract.MessageHostCallback;
import app.message.presenter.MainPresenter;
import lib.framework.app.helper.UpdateHelper;
import androidx.core.content.ContextCompat;
import app.home.MineFragment;
import core.config.AppConfig;
import platform.frame.core.storage.ConfigKeys;
import core.event.EventMessage;
import com.quaralia.app.bzt.util.DisplayUtil;
import core.util.device.PermissionUtil;
import core.util.common.UserSession;
import shared.frame.ejs.miniapp.util.MiniAppManager;
import com.quaralia.app.mini.MiniAppUtil;
import app.ejs.fragment.EjsFragment;
import frame.base.security.EncryptUtil;
import ui.widget.dialog.DialogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends FrmBaseActivity implements MessageHostCallback, InitializeCallBack, ApplyEnterpriseCertCallBack, UpdateCertCallBack, DelayCertCallBack, ReApplyEnterpriseCertCallBack, ApplyUserCertCallBack, ReApplyUserCertCallBack {
    /**
     * Points at the most recently created instance; it is set at the end of onCreate and is
     * static, so it outlives that instance.
     */
    public static Activity currentActivity;
    public MKeyWithPin mKeyWithPin;
    @BindView(R.id.ll_bottom)
    public LinearLayout llTabParent;
    @BindView(com.quaralia.arcface.R.id.vp)
    public EpointViewPager pagerContainer;
    public MainContract presenter;
    /**
     * Groups the drawer views found under the page root; constructing it binds dlContainer and
     * flLeftDrawerContainer through MainActivity$DrawerViewHolder_ViewBinding.
     */
    public static class DrawerViewHolder {
        @BindView(R.id.dl_container)
        public DrawerLayout dlContainer;
        @BindView(R.id.fl_left_drawer_container)
        public FrameLayout flLeftDrawerContainer;

        public DrawerViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    public DrawerViewHolder drawerViewHolder;
    /**
     * Lets onStart run the first-login check once per activity instance, however often the
     * activity is restarted.
     */
    public boolean firstStart = true;
    @BindView(R.id.card_view_big_card_container_root)
    public BigCardView bcv;
    /**
     * Static receiver for every certificate callback below; it has to be set through
     * setCertCallback before a certificate result arrives.
     */
    public static Callback certCallback;
    public TabsPagerAdapter pagerAdapter;
    public TabBar tabBar;

    public static TabBar getTabBar(MainActivity activity) {
        return activity.tabBar;
    }

    public static void setCertCallback(Callback callback) {
        certCallback = callback;
    }

    public BigCardView getBigCardView() {
        return bcv;
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }

    /**
     * Asks the presenter for the tabs and records in mainTabIndex the first tab flagged as main
     * default. Example: flags [0, 1, 1] give mainTabIndex 1, as break_sign blocks later matches;
     * with no flagged tab the field keeps its current value, 0 on first use.
     */
    public final List<TabsBean> loadTabs() {
        List<TabsBean> tabs = presenter.getTabs();
        boolean break_sign = false;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).ismaindefault == 1) {
                if (!break_sign) {
                    mainTabIndex = i;
                    break_sign = true;
                }
            }
        }
        return tabs;
    }

    /**
     * Written by loadTabs and read in onCreate right after it.
     */
    public int mainTabIndex = 0;

    public MainContract getPresenter() {
        return presenter;
    }

    /**
     * Initialises the key with the MD5 of the logged-in user's guid as business user name, the
     * configured business number, and a SHA-1 signature over the string
     * busiNo=…&businessUserName=…&key=…, built from the same values plus the configured business
     * key.
     */
    public final void initMKey() {
        mKeyWithPin = MKeyFactory.getMKeyWithPinInstance();
        JSONObject object = UserSession.getInstance().getUserInfo();
        String userGuid = object.optString("userguid");
        mKeyWithPin.setContext(getContext()).initialize(BztCommomUtil.EncoderByMd5(userGuid), AppConfig.getString("businessno"), SHA1Util.sha1("busiNo=" + AppConfig.getString("businessno") + "&businessUserName=" + BztCommomUtil.EncoderByMd5(userGuid) + "&key=" + AppConfig.getString("businesskey")));
    }

    public final void setupPager(List<TabsBean> tabs, int def_index) {
        // Falls back to the first page for an index out of range. Example: with 3 tabs, 5 or -1
        // both become 0.
        if (def_index < 0 || def_index > tabs.size() - 1) def_index = 0;
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabs);
        pagerContainer.setAdapter(pagerAdapter);
        // false switches pages without the scroll animation.
        pagerContainer.setCurrentItem(def_index, false);
    }

    public final void setupTabBar(final List<TabsBean> tabs, int def_index) {
        llTabParent.setVisibility(View.VISIBLE);
        tabBar = new TabBar(getContext());
        tabBar.setData(tabs);
        // Tab taps drive the pager; the pager's own listener in initView drives the bar back, so
        // both stay on the same index.
        tabBar.bindTabs(llTabParent, tabs, new TabBar.OnTabSelectListener() {
            @Override
            public void onSelect(int index) {
                TabsBean tabsBean = tabs.get(index);
                // Broadcasts the chosen tab's bartxtcolor and android values to EventBus
                // subscribers before the page changes.
                EventMessage message = new EventMessage(4097);
                Map<String, Object> map = new HashMap<>();
                map.put("bartxtcolor", tabsBean.bartxtcolor);
                map.put("android", tabsBean.android);
                message.data = map;
                EventBus.getDefault().post(message);
                pagerContainer.setCurrentItem(index, false);
            }
        });
        // Highlights the default tab so the bar matches the page setupPager already showed.
        tabBar.selectTab(def_index);
    }

    @Override
    public void closeDrawer() {
        drawerViewHolder.dlContainer.closeDrawer(Gravity.START);
    }

    public final void loadSsoFragment() {
        // The SSO page is loaded only for sso type "token" with a non-empty URL; otherwise fl_sso
        // is left untouched.
        if (TextUtils.equals("token", UserSession.getInstance().getSsoType())) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getSsoUrl())) {
                EJSBean ejsBean = new EJSBean();
                ejsBean.pageUrl = UserSession.getInstance().getSsoUrl();
                EjsFragment ejsFragment = EjsFragment.newInstance(ejsBean);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_sso, ejsFragment);
                transaction.commit();
            }
        }
    }

    /**
     * Opens the pending mini-app intention stored in config, if one parses, and returns whether it
     * did. The stored value is blanked on every call, so one intention opens at most once; onStart
     * calls this on every start.
     */
    public boolean handleEpth5Intention() {
        boolean res = false;
        // Concatenating "" turns a null config value into the string "null", so parse never gets
        // null.
        Epth5UriBean bean = Epth5UriBean.parse(AppConfig.getString("epth5_intention") + "");
        if (bean != null) {
            MiniAppUtil.open(this, bean, true);
            res = true;
        }
        AppConfig.setConfigValue("epth5_intention", "");
        return res;
    }

    /**
     * Moves MobileshieldSDKUtil.temporarycache into config: a six-character value is encrypted and
     * stored under the logged-in user's guid as key; the static is then blanked whatever its
     * length, so the value is used once.
     */
    public void persistTemporaryCache() {
        String temporarycache = MobileshieldSDKUtil.temporarycache;
        if (!TextUtils.isEmpty(temporarycache)) {
            if (temporarycache.length() == 6) {
                // Splitting at 2 and joining again gives back the same string, e.g. "abcdef"
                // becomes "ab" + "cdef" = "abcdef".
                String hex = temporarycache.substring(0, 2) + "" + temporarycache.substring(2, 6);
                hex = EncryptUtil.encrypt(hex);
                AppConfig.setConfigValue(UserSession.getInstance().getUserInfo().optString("userguid") + "", hex);
            }
        }
        MobileshieldSDKUtil.temporarycache = "";
    }

    @Override
    public void showPasswordPrompt(String msg, boolean isCanCancel) {
        String cancelStr = null;
        if (!isCanCancel) {
            cancelStr = getString(com.quaralia.arcface.R.string.cancel);
        }
        DialogUtil.showConfirmDialog(pageControl.getContext(), getString(com.quaralia.arcface.R.string.prompt), msg, !isCanCancel, getString(com.quaralia.arcface.R.string.confirm), cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                ChangePwdActivity.go(pageControl.getContext(), isCanCancel);
            }
        }, null);
    }

    @Override
    public void applyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            persistTemporaryCache();
            certCallback.applySuccess();
        } else {
            certCallback.applyFail(applyCertResultVo.getResultCode() + "");
        }
    }

    @Override
    public void applyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            persistTemporaryCache();
            certCallback.applySuccess();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("code", applyCertResultVo.getResultCode() + "");
            certCallback.apply(0, applyCertResultVo.getResultDesc(), map);
        }
    }

    @Override
    public void delayCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            certCallback.applySuccess();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("code", applyCertResultVo.getResultCode() + "");
            certCallback.apply(0, applyCertResultVo.getResultDesc(), map);
        }
    }

    /**
     * Must run after setLayout has bound the views, and before the presenter is created in
     * onCreate, since drawerViewHolder is built here.
     */
    public void initView() {
        pageControl.getNavBar().hide();
        drawerViewHolder = new DrawerViewHolder(pageControl.getRootView());
        // Swiping is off, so pages change only through the tab bar or code.
        pagerContainer.setCanSlide(false);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // tabBar stays null while there is at most one tab, since setupTabBar is then
                // skipped.
                if (getTabBar(MainActivity.this)!=null)
                    getTabBar(MainActivity.this).selectTab(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        int drawerWidth = DisplayUtil.getScreenWidth(this);
        ViewGroup.LayoutParams lp = drawerViewHolder.flLeftDrawerContainer.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Integer division truncates first. Example: a 1080 px screen gives 1080 / 7 = 154, times
        // 5 = 770 px rather than 771.
        lp.width = drawerWidth / 7 * 5;
        drawerViewHolder.flLeftDrawerContainer.setLayoutParams(lp);
        drawerViewHolder.dlContainer.setScrimColor(ContextCompat.getColor(this, R.color.white_drawer_bg));
        // Locked closed stops the user from swiping the drawer open; openDrawer can still open it
        // in code.
        drawerViewHolder.dlContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        PageRouter router = PageRouter.getsInstance();
        // The routed page goes into the drawer only if it is a MineFragment; otherwise the drawer
        // stays empty and left is null.
        Object page = router.build("/fragment/mainsetting").withBoolean("show_logout", true).navigation();
        MineFragment mineFragment = null;
        if ((page instanceof MineFragment)) {
            mineFragment = (MineFragment) page;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_left_drawer_container, mineFragment);
            transaction.commit();
        }
        final MineFragment left = mineFragment;
        drawerViewHolder.dlContainer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (left != null) {
                    MineBinding b = left.getBinding();
                    if (b != null) {
                        // Collapses the fragment's OU list if it was left open, so the drawer
                        // reopens with it hidden.
                        if (b.flOuList.getVisibility() == View.VISIBLE) {
                            left.toggleOuList();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initializeCallBack(ResultVo vo) {
        if (vo.getResultCode() == ResultCode.SAR_OK.getCode()) {
            CertUitl.mKeyWithoutPinCache = mKeyWithPin;
        }
    }

    @Override
    public boolean isOpen() {
        return drawerViewHolder.dlContainer.isDrawerOpen(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        if (isOpen()) {
            closeDrawer();
        } else {
            if (bcv != null && bcv.getShowing()) {
                bcv.dismiss();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.setNavBarEnabled(false);
        EventBus.getDefault().register(this);
        // The layout is set before initView, which reads the bound views and the root view.
        setLayout(R.layout.wpl_main_activity);
        (getWindow()).setBackgroundDrawable(null);
        initView();
        UserSession.getInstance().setMainTaskId(getTaskId());
        presenter = new MainPresenter(this, pageControl, this);
        // Java evaluates arguments left to right, so loadTabs sets mainTabIndex before its value
        // is passed.
        presenter.saveTabs(loadTabs(), mainTabIndex);
        presenter.start();
        loadSsoFragment();
        UpdateHelper.checkUpdate(this);
        UpdateHelper.checkUpdate("0");
        currentActivity = this;

        // The key is initialised either here, when phone permissions are already held, or in
        // onRequestPermissionsResult after they are granted.
        if (PermissionUtil.hasPermissions(getContext(), PermissionUtil.PHONE_PERMISSIONS)) {
            initMKey();
        } else {
            PermissionUtil.requestPermissions(getContext(), PermissionUtil.PHONE_PERMISSIONS, PermissionUtil.PHONE_REQUEST_CODE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserSession.getInstance().setMainPageShown(false);
        if (bcv != null) {
            bcv.release();
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        if (eventMessage.type == 111111) {
            this.finish();
            startActivity(getIntent());
        } else {
            presenter.onMessage(eventMessage);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.PHONE_REQUEST_CODE) {
            if (PermissionUtil.hasPermissions(getContext(), PermissionUtil.PHONE_PERMISSIONS)) {
                initMKey();
            } else {
                DialogUtil.showConfirmDialog(getContext(), getString(R.string.contact_phone), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.openAppSettings(getActivity());
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().isLogin()) {
            presenter.checkDataWipe();
            UpdateHelper.checkUpdate(getContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            presenter.checkFirstLoginTip();
            firstStart = false;
        }
        // The phone service is enabled only when the configured value is exactly "1"; anything
        // else, including a missing value, disables it.
        PhoneService.setEnabled(getApplicationContext(), TextUtils.equals("1", AppConfig.getString(ConfigKeys.phoneServiceKey())));
        MiniAppManager.initMiniApps();
        MiniAppManager.loadMiniApps();
        handleEpth5Intention();
    }

    @Override
    public void onFragmentSelected(Fragment nextFragment, int position) {
        if (tabBar != null) {
            tabBar.updateTab(pagerAdapter.getItems(), position);
        }
    }

    @Override
    public void reApplyEnterpriseCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            persistTemporaryCache();
            certCallback.applySuccess();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("code", applyCertResultVo.getResultCode() + "");
            certCallback.apply(0, applyCertResultVo.getResultDesc(), map);
        }
    }

    @Override
    public void reApplyUserCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            persistTemporaryCache();
            certCallback.applySuccess();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("code", applyCertResultVo.getResultCode() + "");
            certCallback.apply(0, applyCertResultVo.getResultDesc(), map);
        }
    }

    @Override
    public void openDrawer() {
        drawerViewHolder.flLeftDrawerContainer.setVisibility(View.VISIBLE);
        drawerViewHolder.dlContainer.openDrawer(Gravity.START);
    }

    @Override
    public void updateCertCallBack(ApplyCertResultVo applyCertResultVo) {
        if (applyCertResultVo.getResultCode() == 0) {
            certCallback.applySuccess();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("code", applyCertResultVo.getResultCode() + "");
            certCallback.apply(0, applyCertResultVo.getResultDesc(), map);
        }
    }

    @Override
    public void onTabsLoaded(List<TabsBean> tabs, int def_index) {
        if (tabs != null && tabs.size() > 0) {
            // Keeps every tab's fragment alive. Example: 4 tabs give a limit of 3, so no page is
            // destroyed when switching.
            pagerContainer.setOffscreenPageLimit(tabs.size() - 1);
            setupPager(tabs, def_index);
            if (tabs.size() > 1) {
                setupTabBar(tabs, def_index);
            }
        } else {
            PageRouter router = PageRouter.getsInstance();
            Object fragment = router.build("/fragment/mainstatus").withInt("status", 1).navigation();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_status, (Fragment) fragment);
            findViewById(R.id.fl_status).setVisibility(View.VISIBLE);
            transaction.commit();
        }
    }
}
