/*
 * An abstract camera screen that activates the FaceEngine online when needed and then, for each
 * preview frame after a start delay, tracks faces, may register one face locally, and requests
 * liveness and feature extraction per track. Results come back through the FaceListener, and a
 * face's feature bytes reach the subclass through onGetFaceFuture only once liveness for that
 * track id is ALIVE. The shared maps livenessMap, requestFeatureStatusMap and the retry counters
 * hold per-track state between frames and callbacks. registerStatus starts as DONE, so a
 * registration happens only after something sets it to READY.
 */
package com.quaralia.arcface.view.base_facedetect;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.arcsoft.face.ActiveFileInfo;
import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.LivenessInfo;
import com.quaralia.arcface.R;
import com.quaralia.arcface.faceserver.FaceServer;
import com.quaralia.arcface.model.FacePreviewInfo;
import com.quaralia.arcface.util.face.FaceListener;
import com.quaralia.arcface.util.face.LivenessType;
import com.quaralia.arcface.util.face.RequestFeatureStatus;
import com.quaralia.arcface.util.face.RequestLivenessStatus;
import com.quaralia.arcface.widget.CycleShine;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;
import core.net.ResponseCallback;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseFaceDetectWrapperActivity extends
        BaseFaceDetectActivity implements View.OnClickListener {

    public static final String TAG = "FaceDetectActivity";

    /**
     * These are registration states. READY lets the next frame with at least one face start a
     * registration, PROCESSING holds while it runs on the io scheduler, and DONE is set after
     * success, failure or error.
     */
    public static final int REGISTER_STATUS_READY = 0;

    public static final int REGISTER_STATUS_PROCESSING = 1;

    public static final int REGISTER_STATUS_DONE = 2;

    public TextView tvFaceDetectTip;

    /**
     * The rotating animation starts in onCameraOpened and is hidden once a live feature is found
     * or a registration begins.
     */
    public CycleShine cycleShine;

    public int registerStatus = REGISTER_STATUS_DONE;

    /**
     * This holds the code from the last activeOnline call. initEngine reads it to decide whether
     * activation is still needed.
     */
    public int activeCode;

    /**
     * This is the elapsedRealtime of the first preview frame, and 0 means no frame yet. Nothing
     * shown resets it, so the start delay applies once per instance.
     */
    public long firstTime = 0;

    /**
     * It collects the activation and registration subscriptions and is disposed in onDestroy, so
     * their main-thread callbacks stop after destruction.
     */
    public CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * This can be called off the main thread; the 100 ms timer retry in the listener runs on
     * RxJava's computation scheduler.
     */
    public abstract void onGetFaceFuture(byte[] faceFuture);

    /**
     * It receives the failing activation code when activation started from initEngine fails.
     */
    public abstract void onActiveError(int activeCode);

    /**
     * Both registration callbacks run on the main thread, before registerStatus returns to DONE.
     */
    public abstract void registerLocalFaceSuccess();

    public abstract void registerLocalFaceFailed();

    public TextView tvCancel;

    /**
     * 修改屏幕亮度
     *
     * @param activity
     * @param brightness:范围0-255
     */
    public static void setBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // This maps 0-255 onto the window's 0-1 range: 255 gives 1.0 and 128 gives about 0.502. It
        // affects only this activity's window.
        lp.screenBrightness = (float) brightness * (1f / 255f);
        window.setAttributes(lp);
    }
    
    /**
     * The engine is activated on the io scheduler with the app id and key from resources, and the
     * result is delivered on the main thread. MOK and already-activated both count as success and
     * call onResponse(null); any other code calls onFailure(-1, message containing the code).
     */
    public void activeEngine(ResponseCallback callBack) {
        // 在线激活引擎
        final Disposable disposable = Observable
                .just(new FaceEngine())
                .map(faceEngine -> faceEngine.activeOnline(BaseFaceDetectWrapperActivity.this,
                        getString(R.string.arcface_app_id),
                        getString(R.string.arcface_sdk_key)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(faceEngineCode -> {
                    // This is stored before the callback runs, because onResponse re-enters
                    // initEngine, which must now see a successful code and skip activation.
                    activeCode = faceEngineCode;
                    if (faceEngineCode == ErrorInfo.MOK) {
                        callBack.onResponse(null);
                    }
                    else if (faceEngineCode == ErrorInfo.MERR_ASF_ALREADY_ACTIVATED) {
                        callBack.onResponse(null);
                    }
                    else {
                        callBack.onFailure(-1,
                                getString(R.string.str_init_failed, faceEngineCode),
                                null);
                    }
    
                    ActiveFileInfo activeFileInfo = new ActiveFileInfo();
                    int res = FaceEngine.getActiveFileInfo(this, activeFileInfo);
                    if (res == ErrorInfo.MOK) {
                        String str = activeFileInfo.toString();
                    }
                });
        compositeDisposable.add(disposable);
        
    }
    
    @Override
    public void finish() {
        super.finish();
        // The fade transition applies when leaving, the same pair initView applies on entry.
        overridePendingTransition(R.anim.face_detect_fade_in, R.anim.face_detect_fade_out);
    }
    
    @Override
    public FaceListener getFaceListener() {
        // A new listener is built on each call; the two callbacks share per-track state through
        // the maps keyed by requestId.
        return new FaceListener() {
            @Override
            public void onFaceFeatureInfoGet(FaceFeature faceFeature, Integer requestId, Integer errorCode) {
                //FR success.
                if (faceFeature != null) {
                    // A feature is only passed on when liveness for the same requestId is ALIVE. A
                    // null entry, UNKNOWN, NOT_ALIVE or the in-progress marker ANALYZING all take the
                    // else branch.
                    Integer liveness = livenessMap.get(requestId);
                    if (liveness != null && liveness == LivenessInfo.ALIVE) {
                        runOnUiThread(() -> {
                            cycleShine.getRotationAnim().cancel();
                            cycleShine.setVisibility(View.GONE);
                        });
                        onGetFaceFuture(faceFeature.getFeatureData());
                    } else {
                        runOnUiThread(() -> {
                            tvFaceDetectTip.setText(R.string.face_not_alive);
                        });
                        // While the track still has a feature status entry, the same feature is
                        // re-checked every 100 ms. A feature that arrives before liveness is known
                        // is therefore held until liveness turns ALIVE.
                        if (requestFeatureStatusMap.containsKey(requestId)) {
                            Disposable delayFaceTaskDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                                    .subscribe(o -> onFaceFeatureInfoGet(faceFeature, requestId, errorCode));
                            getFeatureDelayedDisposables.add(delayFaceTaskDisposable);
                        }
                    }
                } else {
                    // After the fourth failed extraction (count above 3), the counter resets and
                    // the face is marked FAILED. Earlier failures mark it TO_RETRY, so the next preview frame
                    // requests extraction again.
                    if (increaseAndGetValue(extractErrorRetryMap, requestId) > 3) {
                        // Example: increaseAndGetValue returns 1, 2 and 3 on the first three
                        // failures, giving TO_RETRY, and the fourth returns 4 > 3, giving FAILED.
                        // The reset lets a later round start again from zero.
                        extractErrorRetryMap.put(requestId, 0);
                        
                        String msg;
                        if (errorCode != null && errorCode == ErrorInfo.MERR_FSDK_FACEFEATURE_LOW_CONFIDENCE_LEVEL) {
                            msg = getString(R.string.low_confidence_level);
                        } else {
                            msg = "ExtractCode:" + errorCode;
                        }
                        // The failure reason goes onto the track's name through faceHelper. A
                        // low-confidence code gets its own text, and any other code is shown raw,
                        // including null.
                        faceHelper.setName(requestId, getString(R.string.recognize_failed_notice, msg));
                        // 在尝试最大次数后，特征提取失败，则认为该人脸不通过
                        requestFeatureStatusMap.put(requestId, RequestFeatureStatus.FAILED);
                        retryRecognizeDelayed(requestId);
                    } else {
                        // 待重试
                        requestFeatureStatusMap.put(requestId, RequestFeatureStatus.TO_RETRY);
                    }
                }
            }
            
            @Override
            public void onFaceLivenessInfoGet(LivenessInfo livenessInfo, Integer requestId, Integer errorCode) {
                if (livenessInfo != null) {
                    int liveness = livenessInfo.getLiveness();
                    // This result replaces the in-progress marker ANALYZING set in onCameraPreview.
                    livenessMap.put(requestId, liveness);
                    // 非活体，重试
                    if (liveness == LivenessInfo.NOT_ALIVE) {
                        faceHelper.setName(requestId, getString(R.string.recognize_failed_notice, "NOT_ALIVE"));
                        retryLivenessDetectDelayed(requestId);
                    }
                } else {
                    // As with extraction, the fourth consecutive null result resets the counter
                    // and schedules a delayed liveness retry.
                    if (increaseAndGetValue(livenessErrorRetryMap, requestId) > 3) {
                        livenessErrorRetryMap.put(requestId, 0);
                        String msg;
                        if (errorCode != null && errorCode == ErrorInfo.MERR_FSDK_FACEFEATURE_LOW_CONFIDENCE_LEVEL) {
                            msg = getString(R.string.low_confidence_level);
                        } else {
                            msg = "ProcessCode:" + errorCode;
                        }
                        faceHelper.setName(requestId, getString(R.string.recognize_failed_notice, msg));
                        retryLivenessDetectDelayed(requestId);
                    } else {
                        // UNKNOWN is not among the values onCameraPreview skips, so the next frame
                        // requests liveness again for this track.
                        livenessMap.put(requestId, LivenessInfo.UNKNOWN);
                    }
                }
            }
            
            @Override
            public void onFail(Exception e) {
                String str = "onFail:"+e.getMessage();
            }
        };
    }

    @Override
    public void initEngine() {
        // When activation is needed, a successful activation calls initEngine again, which then
        // takes the first branch because activeCode was set. A failure passes the stored code to
        // onActiveError.
        if (activeCode == ErrorInfo.MOK || activeCode == ErrorInfo.MERR_ASF_ALREADY_ACTIVATED) {
            super.initEngine();
        } else {
            activeEngine(new ResponseCallback() {
                @Override
                public void onFailure(int code, String error, JsonObject extraData) {
                    onActiveError(activeCode);
                }

                @Override
                public void onResponse(Object data) {
                    BaseFaceDetectWrapperActivity.this.initEngine();
                }
            });
            
            
        }
    }
    
    @Override
    public void initView() {
        overridePendingTransition(R.anim.face_detect_fade_in, R.anim.face_detect_fade_out);
        previewView = findViewById(R.id.single_camera_texture_preview);
        // The navigation bar root and the page control's bar are both hidden for this full-screen
        // camera view.
        getNbViewHolder().nbRoot.setVisibility(View.GONE);
        pageControl.showNbBar(false);
        tvFaceDetectTip = findViewById(R.id.tv_face_detect_tip);
        cycleShine = findViewById(R.id.cycle_shine);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
    }
    
    /**
     * This is an empty hook that subclasses can override; onCreate calls it right after initView.
     */
    public void initData() {
    }
    
    @Override
    public void onCameraOpened() {
        super.onCameraOpened();
        tvFaceDetectTip.setText(getString(R.string.face_detect_tip));
        // The tip text and the animation start only once the camera is open.
        cycleShine.startAnim(1500);
    }
    
    @Override
    public void onCameraPreview(byte[] nv21, Camera camera) {
        // Example: if face_detect_delay were 1000, the first frame only records the time and
        // frames up to 1000 ms later are dropped. A frame at 1001 ms is the first one processed.
        long curr = SystemClock.elapsedRealtime();
        if (firstTime == 0) {
            firstTime = curr;
            return;
        }
        // 首帧之后等待 face_detect_delay 毫秒再开始检测
        if (curr - firstTime <= getResources().getInteger(R.integer.face_detect_delay)) {
            return;
        }
        
        // Frames that arrive before faceHelper exists are ignored.
        if (faceHelper == null) {
            return;
        }
        List<FacePreviewInfo> facePreviewInfoList = faceHelper.onPreviewFrame(nv21);
        clearLeftFace(facePreviewInfoList);
        
        // Registration is tried before the PROCESSING check, so the frame that starts a
        // registration also skips the liveness and feature requests.
        registerFace(nv21, facePreviewInfoList);
        // While a registration runs in the background, its result decides the screen.
        if (registerStatus == REGISTER_STATUS_PROCESSING) {
            return;
        }
        
        // previewSize must be known because every request passes its width and height with the
        // NV21 frame.
        if (facePreviewInfoList != null && facePreviewInfoList.size() > 0 && previewSize != null) {
            for (int i = 0; i < facePreviewInfoList.size(); i++) {
                // 获取该人脸状态
                Integer status = requestFeatureStatusMap.get(facePreviewInfoList.get(i).getTrackId());
                /**
                 * 活体检测开启且该人脸未识别成功时，若活体状态尚未确定且未在检测中，则请求活体检测
                 */
                if (livenessDetect && (status == null || status != RequestFeatureStatus.SUCCEED)) {
                    Integer liveness = livenessMap.get(facePreviewInfoList.get(i).getTrackId());
                    // The marker ANALYZING is set before the request, so later frames do not start a
                    // second liveness check while one is pending.
                    if (liveness == null || (liveness != LivenessInfo.ALIVE && liveness != LivenessInfo.NOT_ALIVE
                            && liveness != RequestLivenessStatus.ANALYZING)) {
                        livenessMap.put(facePreviewInfoList.get(i).getTrackId(), RequestLivenessStatus.ANALYZING);
                        faceHelper.requestFaceLiveness(nv21, facePreviewInfoList.get(i).getFaceInfo(), previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21, facePreviewInfoList.get(i).getTrackId(), LivenessType.RGB);
                    }
                }
    
                // 对于每个人脸，若状态为空或者为待重试，则请求特征提取，结果在{@link FaceListener#onFaceFeatureInfoGet}中回传
                if (status == null || status == RequestFeatureStatus.TO_RETRY) {
                    // SEARCHING is set before the request, so later frames, which only request on
                    // null or TO_RETRY, do not send a duplicate extraction for this track.
                    requestFeatureStatusMap.put(facePreviewInfoList.get(i).getTrackId(), RequestFeatureStatus.SEARCHING);
                    faceHelper.requestFaceFeature(nv21, facePreviewInfoList.get(i).getFaceInfo(),
                            previewSize.width, previewSize.height, FaceEngine.CP_PAF_NV21,
                            facePreviewInfoList.get(i).getTrackId());
                }
            }
        }

    }
    
    @Override
    public void onClick(View v) {
        // Only the cancel text is handled; subclasses can override onClickCancel to change what
        // cancel does.
        if (v == tvCancel) {
            onClickCancel(v);
        }
        
    }
    
    public void onClickCancel(View v) {
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initData runs after those
        // views exist.
        setLayout(R.layout.activity_face_detect);
        initView();
        initData();
        //在布局结束后才做初始化操作
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // 调整亮度
        setBrightness(this, 255);
    }
    
    @Override
    public void onDestroy() {
        // The animation is stopped and the subscriptions disposed before the base class tears
        // down.
        cycleShine.onDestroy();
        compositeDisposable.dispose();
        super.onDestroy();
    }
    
    /**
     * Only the first face in the list is registered, under the name "registered " plus the tracked
     * face count. nv21.clone() gives the background task its own copy of the frame bytes, and
     * every outcome returns registerStatus to DONE, so each READY allows one registration.
     */
    public void registerFace(final byte[] nv21, final List<FacePreviewInfo> facePreviewInfoList) {
        if (registerStatus == REGISTER_STATUS_READY && facePreviewInfoList != null && facePreviewInfoList.size() > 0) {
            registerStatus = REGISTER_STATUS_PROCESSING;
            cycleShine.getRotationAnim().cancel();
            cycleShine.setVisibility(View.GONE);
            // The true value from just() is ignored; it only starts the chain so registerNv21 runs
            // on the io scheduler.
            Disposable disposable = Observable.just(true)
                    .map(success -> FaceServer.getInstance()
                            .registerNv21(BaseFaceDetectWrapperActivity.this, nv21.clone(),
                                    previewSize.width, previewSize.height,
                                    facePreviewInfoList.get(0).getFaceInfo(), "registered " + faceHelper.getTrackedFaceCount())
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(registerStatus -> {
                        // The lambda parameter shadows the field; it is the Boolean result of
                        // registerNv21, while this.registerStatus below updates the field.
                        if (registerStatus) {
                            registerLocalFaceSuccess();
                        } else {
                            registerLocalFaceFailed();
                        }
                        this.registerStatus = REGISTER_STATUS_DONE;
                    }, throwable -> {
                        registerLocalFaceFailed();
                        this.registerStatus = REGISTER_STATUS_DONE;
                    });
            compositeDisposable.add(
                    disposable);
        }
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }
}
