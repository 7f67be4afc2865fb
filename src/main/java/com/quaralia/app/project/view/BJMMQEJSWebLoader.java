/*
 * Shows an EJS web page with a draggable floating video window that plays the camera streams of
 * one section. onCreate inflates the layout, puts the player inside the DragView, wires the
 * small-window cut, close and full-screen buttons, reads the intent extras and asks for the camera
 * list. The response fills monitorsBeanList, and playWithURL starts the first enabled camera.
 * EventBus messages are passed to the page's JavaScript onReceiveMsg, and they also switch cameras
 * on or off. The config key "now_show_url" records which stream is on screen across these paths.
 * The lifecycle overrides pause, resume and release the player, except while it is in float mode.
 */
package com.quaralia.app.project.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.project.bean.BJMMonitorBean;
import com.quaralia.app.project.restapi.BJMApiCall;
import com.quaralia.app.project.widget.BJMMonitorDialog;
import com.quaralia.app.project.widget.move.DragView;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.workplatform.dzjy.ytggzy.R;
import com.google.gson.JsonObject;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.player.WindowPlayer;

import com.quaralia.base.event.MessageEvent;
import core.config.AppConfig;
import core.net.ResponseCallback;
import app.ejs.control.WebLoaderControl;
import core.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Implements the player view callback so that full-screen and float-window changes can hide or
 * show the navigation bar.
 */
public class BJMMQEJSWebLoader extends EJSWebLoader implements SuperPlayerView.OnSuperPlayerViewCallback {

    @BindView(R.id.frm_layout)
    public FrameLayout frmLayout;

    @BindView(R.id.activity_play)
    public RelativeLayout rlActivityPlay;

    /**
     * Not bound by ButterKnife. onCreate looks it up inside the DragView's subview, so it is null
     * until that has run.
     */
    public SuperPlayerView mSuperPlayerView;

    /**
     * Copied from the intent extra pageUrl. It stays empty when the extra is absent.
     */
    public String url = "";

    //标段guid
    public String biaoduanguid = "";
    //播放页面id
    public String currentRowguid = "";
    /**
     * Cameras of the current section. Each successful getCameraList response replaces the whole
     * list, and LiveControl messages flip each camera's enabled flag.
     */
    public List<BJMMonitorBean> monitorsBeanList = new ArrayList<>();
    /**
     * A new dialog is built on every cut-button click, over the current list and player.
     */
    public BJMMonitorDialog cameraDialog;

    @BindView(R.id.sp)
    public Spinner sp;

    @BindView(R.id.tv_mq)
    public TextView tvMq;

    @BindView(R.id.dragview)
    public DragView mDragView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onReceiveMsg runs on the main thread
        // for the activity's whole life.
        EventBus.getDefault().register(this);
        // The DragView and player lookups below use views from this layout, so they must come
        // after it.
        setLayout(R.layout.bjm_mq_ejswebloader);
        pageControl.getNavBar().show();
        // Adds the player layout as a draggable subview at 0,0 sized 700 by 420. Closing full
        // screen restores the same size.
        mDragView.addDragView(R.layout.bjm_my_self_view, 0, 0, 700, 420, true,
                false);

        mSuperPlayerView = (SuperPlayerView) mDragView.dragSubView
                .findViewById(R.id.main_super_player_view);

        mSuperPlayerView.setPlayerViewCallback(this);
        mSuperPlayerView.setClickable(true);
        // The cut button opens a camera picker dialog over monitorsBeanList.
        mSuperPlayerView.mWindowPlayer.setOnItemClickLitener(
                new WindowPlayer.OnCutClickListener() {
                    @Override
                    public void OnCutClickListener() {
                        cameraDialog = new BJMMonitorDialog(getContext(), monitorsBeanList, mSuperPlayerView);
                        cameraDialog.show();
                    }
                });
        mSuperPlayerView.mWindowPlayer.setOnItemClickLitener1(
                new WindowPlayer.OnCloseClickListener() {

                    @Override
                    public void OnCloseClickListener() {

                        // Close only pauses playback and hides the container and the player. It
                        // does not release the player, so showPlayer can bring it back.
                        mSuperPlayerView.onPause();
                        BJMMQEJSWebLoader.this.mDragView.setVisibility(View.GONE);
                        mSuperPlayerView.setVisibility(View.GONE);
                    }
                });
        mSuperPlayerView.mWindowPlayer.setOnItemClickFullScreenLitener(
                new WindowPlayer.OnClickFullScreen() {
                    @Override
                    public void OnClickFullScreen() {
                        //获取宽高
                        DisplayMetrics dm = new DisplayMetrics();
                        // Grows the drag layout to the display's pixel size. For example, a 1080
                        // by 2340 screen gives setMoveLayout(1080, 2340).
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenHeight = dm.heightPixels;
                        int screenWidth = dm.widthPixels;
                        mDragView.setMoveLayout(screenWidth, screenHeight);
                    }
                });

        mSuperPlayerView.mFullScreenPlayer.setOnItemClickCloseLitener(new WindowPlayer.OnCloseClickListener() {
            @Override
            public void OnCloseClickListener() {
                // Goes back to the 700 by 420 size passed to addDragView.
                mDragView.setMoveLayout(700, 420);
            }
        });

        if (getIntent().hasExtra("biaoduanguid")) {
            // get(...).toString() accepts an extra of any type, so a numeric guid is also read as
            // text.
            biaoduanguid = getIntent().getExtras().get("biaoduanguid").toString();
        }
        if (getIntent().hasExtra("pageUrl")) {
            url = getIntent().getStringExtra("pageUrl");
        }
        // No guid means no request, so the player window keeps the state the layout gives it.
        if (!TextUtils.isEmpty(biaoduanguid)) {
            getCameraList(biaoduanguid);
        }
        // addFragment always creates a BJMEjsPageFragment, so this cast holds. The title reported
        // by the page becomes the activity title.
        if (fragment != null) {
            ((BJMEjsPageFragment) fragment).setOnListener(new BJMEjsPageFragment.onListener() {
                @Override
                public void getTitle(String title) {
                    setTitle(title);
                }
            });
        }
    }

    //接收信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Both values are JSON-quoted before they go into the javascript: URL, so quotes in the
        // payload cannot break the call. For example, {"a":1} becomes "{\"a\":1}".
        if (TextUtils.equals("20210506", event.type)) {
            if (event.data != null) {
                // requireNonNull throws NullPointerException if either key is missing.
                String topic = Objects.requireNonNull(event.data.get("topic")).toString();
                String message = Objects.requireNonNull(event.data.get("message")).toString();
                fragment.getEjsWebView().loadUrl("javascript:onReceiveMsg(" + JSONObject.quote(message) + "," + JSONObject.quote(topic) + ")");
            }
        } else if (TextUtils.equals("LiveControl", event.type)) {
            //监控mq
            try {
                // The camera-control message first goes to the page the same way, and is then
                // parsed below.
                String topic = Objects.requireNonNull(event.data.get("topic")).toString();
                String message = Objects.requireNonNull(event.data.get("message")).toString();
                fragment.getEjsWebView().loadUrl("javascript:onReceiveMsg(" + JSONObject.quote(message) + "," + JSONObject.quote(topic) + ")");
                // Expected shape: data.message is a JSON string whose content object holds subType
                // and state, e.g. {"content":{"subType":"c2","state":1}}.
                JSONObject jsonObject = new JSONObject(event.data);
                String newMessage = jsonObject.optString("message");
                JSONObject jsonObject2 = new JSONObject(newMessage);
                JSONObject jsonObject3 = jsonObject2.optJSONObject("content");
                String subType = jsonObject3.optString("subType");
                // optInt gives 0 when state is absent, which falls into the switch-off case.
                int state = jsonObject3.optInt("state");
                // Every camera with a matching subType is updated. With state 1, each match
                // restarts playback, so the last match is the one left playing.
                for (int i = 0; i < monitorsBeanList.size(); i++) {
                    if (TextUtils.equals(monitorsBeanList.get(i).getSubType(), subType)) {
                        if (state == 0) {
                            monitorsBeanList.get(i).setEnabled(false);
                            //关闭当前正在播放的摄像头
                            if (TextUtils.equals(AppConfig.getString("now_show_url"), monitorsBeanList.get(i).getPlayUrl())) {
                                // Hides the window only when the camera being switched off is the
                                // stream recorded as showing.
                                hidePlayer();
                            }
                        } else if (state == 1) {
                            // showPlayer, called next, checks the enabled flags, so this camera
                            // being enabled guarantees the window is shown.
                            monitorsBeanList.get(i).setEnabled(true);
                            //如果有一个状态为已开启的，则开启播放窗口
                            showPlayer();
                            mSuperPlayerView.resetPlayer();
                            mSuperPlayerView.play(monitorsBeanList.get(i).getPlayUrl());
                            // Records the new stream so that a later state 0 for this camera can
                            // hide it.
                            AppConfig.setConfigValue("now_show_url", monitorsBeanList.get(i).getPlayUrl());
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed payload is only logged. It has already been forwarded to the page
                // above.
                e.printStackTrace();
            }
        } else if (TextUtils.equals("", event.type)) {
            tvMq.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示播放器
     */
    public void showPlayer() {
        // Finds the first enabled camera. If none is enabled, i ends equal to the list size.
        mSuperPlayerView.showPlayer();
        int i = 0;
        //是否有开启的播放器
        for (i = 0; i < monitorsBeanList.size(); i++) {
            if (monitorsBeanList.get(i).isEnabled()) {
                break;
            }
        }
        // For example, two disabled cameras leave i at 2. The recorded URL is then cleared and a
        // toast is shown instead of the window.
        if (i >= monitorsBeanList.size()) {
            //一个都没开
            AppConfig.setConfigValue("now_show_url", "");
            toast(getResources().getString(R.string.bjm_you_have_no_pre));
        } else {
            mSuperPlayerView.onResume();
            mDragView.setVisibility(View.VISIBLE);
            mSuperPlayerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭播放器
     */
    public void hidePlayer() {
        // Undoes both the player's own shown state and the visibility of the container.
        mSuperPlayerView.hidePlayer();
        mSuperPlayerView.onPause();
        mDragView.setVisibility(View.GONE);
        mSuperPlayerView.setVisibility(View.GONE);
    }

    /**
     * 获取标段摄像头列表
     */
    public void getCameraList(String biaoduanguid) {
        // If the call is null, no request is made and the current list stays as it is.
        Call<ResponseBody> call = BJMApiCall.getMonitors(biaoduanguid);
        if (call != null) {
            new SimpleRequest(call, new ResponseCallback<List<BJMMonitorBean>>() {

                @Override
                public void onFailure(int failStatus, String failString, JsonObject failObj) {
                    // The loading indicator is hidden on both the failure path and the success
                    // path.
                    hideLoading();
                    ToastUtil.show(getActivity(), failStatus + failString);
                }

                @Override
                public void onResponse(List<BJMMonitorBean> list) {
                    hideLoading();
                    monitorsBeanList.clear();
                    // A null response becomes an empty list, which makes playWithURL hide the
                    // window.
                    monitorsBeanList = list == null ? new ArrayList<>() : list;
                    playWithURL();
                }

            }).call();
        }
    }

    /**
     * Starts the first enabled camera and records its URL and monitor guid. Hides the window when
     * the list is empty or no camera is enabled.
     */
    public void playWithURL() {
        //初始化播放器窗口小视频信息
        int i = 0;
        if (monitorsBeanList.size() == 0) {
            //无摄像头播放时隐藏播放窗口
            mSuperPlayerView.onPause();
            mDragView.setVisibility(View.GONE);
            mSuperPlayerView.setVisibility(View.GONE);
        } else {
            for (i = 0; i < monitorsBeanList.size(); i++) {
                if (monitorsBeanList.get(i).isEnabled()) {
                    String playUrl = monitorsBeanList.get(i).getPlayUrl();
                    //保存当前播放地址
                    AppConfig.setConfigValue("now_show_url", playUrl);
                    //留存当前摄像头标识
                    currentRowguid = monitorsBeanList.get(i).getMonitorGuid();
                    SuperPlayerModel model = new SuperPlayerModel();
                    // Only the URL is set on the model, and the break below makes sure only one
                    // stream starts.
                    model.url = playUrl;
                    mSuperPlayerView.playWithModel(model);
                    break;
                }
            }
            //是否有激活的摄像头，如果全是隐藏的，则隐藏播放窗口
            if (i >= monitorsBeanList.size()) {
                mSuperPlayerView.onPause();
                mDragView.setVisibility(View.GONE);
                mSuperPlayerView.setVisibility(View.GONE);
            } else {
                mDragView.setVisibility(View.VISIBLE);
                mSuperPlayerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void addFragment(int containerId) {
        // Always placed in frm_layout whatever containerId is passed. onCreate's title listener
        // cast depends on this being a BJMEjsPageFragment.
        fragment = BJMEjsPageFragment.newInstance(bean);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frm_layout, fragment);
        ft.commit();
    }

    @Override
    public void onStartFullScreenPlay() {
        // Full screen hides both the navigation bar's root view and the bar.
        getNbViewHolder().rootView.setVisibility(View.GONE);
        pageControl.getNavBar().hide();
    }

    @Override
    public void onStopFullScreenPlay() {
        pageControl.getNavBar().show();
    }

    @Override
    public void onClickSmallReturnBtn() {
    }

    /**
     * Sets the player's shared global config: float window enabled at 100,100 with size 810 by
     * 540, one cache item, and hardware acceleration.
     */
    private void initConfig() {
        final SuperPlayerGlobalConfig trackConfig = SuperPlayerGlobalConfig.getInstance();
        //设置悬浮窗的开关
        trackConfig.enableFloatWindow = true;
        //设置悬浮窗的初始位置和宽高
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();
        rect.x = 100;
        rect.y = 100;
        rect.width = 810;
        rect.height = 540;
        trackConfig.floatViewRect = rect;
        // 设置播放器缓存策略
        trackConfig.maxCacheItem = 1;

        trackConfig.enableHWAcceleration = true;
        trackConfig.renderMode = 1;
    }

    @Override
    public void onNbBack() {
        // The page handles back itself if it registered OnClickBack, otherwise the fragment goes
        // back. Only when there is no web loader control does the activity go back and release the
        // player.
        WebLoaderControl wbControl = fragment.getWebloaderControl();
        if (wbControl != null) {
            if (wbControl.eventHandler.isRegistered("OnClickBack")) {
                wbControl.eventHandler.onClickBack();
            } else {
                fragment.onDoBack();
            }
        } else {
            super.onNbBack();
            mSuperPlayerView.onPause();
            mSuperPlayerView.release();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before teardown so that no message reaches views that are being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        mSuperPlayerView.release();
        // The player is released, then also reset unless it is in float mode.
        if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            mSuperPlayerView.resetPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only a player that was playing. A player in float mode is moved back into the
        // window.
        if (mSuperPlayerView.getPlayerState() == SuperPlayerDef.PlayerState.PLAYING) {
            mSuperPlayerView.onResume();
            if (mSuperPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FLOAT) {
                mSuperPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A player in float mode keeps playing while the activity is paused.
        if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            mSuperPlayerView.onPause();
        }

    }

    /**
     * Uses the same rule as onPause: float mode is left running.
     */
    public void stopPlay() {
        if (mSuperPlayerView.getPlayerMode() != SuperPlayerDef.PlayerMode.FLOAT) {
            mSuperPlayerView.onPause();
        }
    }

    public String getCurrentRowguid() {
        // Monitor guid of the camera last started by playWithURL. It is empty until then.
        return currentRowguid;
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }

    @Override
    public void onClickFloatCloseBtn() {
        // Closing the float window resets the player and ends the activity.
        mSuperPlayerView.resetPlayer();
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onStartFloatWindowPlay() {
    }

    @OnClick(R.id.tv_mq)
    public void onClick(View view) {
        if (view.getId() == R.id.tv_mq) {
            // Asks the page to restart its MQ, posts a MessageEvent to other subscribers, then
            // hides tv_mq.
            fragment.getEjsWebView().loadUrl("javascript:onRestartMq()");
            EventBus.getDefault().post(new MessageEvent(""));
            tvMq.setVisibility(View.GONE);
        }
    }

}
