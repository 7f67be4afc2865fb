/*
 * Shows a tip screen before face detection and activates the face engine online in the background
 * while the user reads it. Launch arguments arrive through the intent built by go and are read in
 * initData. The activation result is stored in engineActiveCode, which onClick uses to open
 * detection or the failure result screen. If the user presses continue before activation finishes,
 * ActiveEngineCallback carries on once the result arrives. When the user quits, cancels or goes
 * back, setBackData sends a failure to the caller's callback registered under the uuid.
 */
package com.quaralia.arcface.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.face.ActiveFileInfo;
import com.arcsoft.face.ErrorInfo;
import com.arcsoft.face.FaceEngine;
import com.quaralia.arcface.R;
import com.quaralia.arcface.plugin.ArcfaceAction;
import com.quaralia.arcface.view.base_facedetect.BaseFaceDetectActivity;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import core.util.device.PermissionUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class FaceDetectTipActivity extends FrmBaseActivity implements View.OnClickListener {
    public static final String TAG = "FaceDetectTipActivity";

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so results for other requests are ignored.
     */
    public static final int ACTION_REQUEST_PERMISSIONS = 0x001;

    public String uuid;
    public String name;
    public boolean isRegister;

    /**
     * netErrorCode and tipMessage are not shown on screen here; setBackData only passes them to
     * the waiting callback.
     */
    public int netErrorCode;
    public String tipMessage;

    public TextView tvCancel;
    public Button btnContinue;
    public ImageView ivFaceDetectTip;
    public TextView tvFaceDetectTip;
    public TextView tvFaceDetectSubTip;

    public ActiveEngineCallback activeEngineCallback;
    // 引擎激活结果，-999 表示尚未得到激活结果
    public volatile int engineActiveCode = -999;

    /**
     * Set when continue is pressed, so an activation result that arrives later can navigate by
     * itself instead of waiting for a second click.
     */
    public boolean clickedGoFaceDetect = false;


    public static void go(Context context, String uuid, String name, boolean isRegister) {
        go(context, uuid, name, isRegister, "");
    }

    public static void go(Context context, String uuid, String name, boolean isRegister, String tipMessage) {
        go(context, uuid, name, isRegister, 0, tipMessage);
    }

    /**
     * The name extra is added only for registration; initData reads it anyway, so it is null
     * otherwise.
     */
    public static void go(Context context, String uuid, String name, boolean isRegister, int netErrorCode,
                          String tipMessage) {
        Intent intent = new Intent(context, FaceDetectTipActivity.class);
        intent.putExtra("uuid", uuid);
        if (isRegister) {
            intent.putExtra("name", name);
        }
        intent.putExtra("isRegister", isRegister);
        intent.putExtra("netErrorCode", netErrorCode);
        intent.putExtra("tipMessage", tipMessage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_face_detect_tip);
        initView();
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.face_detect_fade_in, R.anim.face_detect_fade_out);
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }

    public void initView() {
        // The entry uses the same fade pair that finish applies on exit.
        overridePendingTransition(R.anim.face_detect_fade_in, R.anim.face_detect_fade_out);
        getNbViewHolder().nbFlTopbarBack.setVisibility(View.GONE);
        tvCancel = findViewById(R.id.tv_cancel);
        btnContinue = findViewById(R.id.btn_continue);
        ivFaceDetectTip = findViewById(R.id.iv_face_detect_tip);
        tvFaceDetectTip = findViewById(R.id.tv_face_detect_tip);
        tvFaceDetectSubTip = findViewById(R.id.tv_face_detect_sub_tip);
        tvCancel.setOnClickListener(this);

        // Activation can start here, before initData has checked the uuid, because initView runs
        // first in onCreate.
        activeEngineCallback = new ActiveEngineCallback(this);
        //需要的所有权限
        if (!PermissionUtil.hasPermissions(this, BaseFaceDetectActivity.NEEDED_PERMISSIONS)) {
            PermissionUtil.requestPermissions(this, BaseFaceDetectActivity.NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            activeEngine(activeEngineCallback);
        }
        // tipError may later replace this listener, either for invalid arguments or for denied
        // permissions.
        btnContinue.setOnClickListener(this);
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("uuid")) {
            uuid = intent.getStringExtra("uuid");
        }
        name = intent.getStringExtra("name");
        // With a missing or empty uuid the screen turns into an error, and isRegister,
        // netErrorCode and tipMessage keep their defaults (false, 0, null).
        if (TextUtils.isEmpty(uuid)) {
            tipError(getString(R.string.invalid_args));
            return;
        }
        isRegister = intent.getBooleanExtra("isRegister", false);
        netErrorCode = intent.getIntExtra("netErrorCode", 0);
        tipMessage = intent.getStringExtra("tipMessage");
    }

    /**
     * Replaces the continue listener, so the button no longer reaches onClick; pressing it reports
     * a cancellation through setBackData and closes the screen.
     */
    public void tipError(String tipMessage) {
        tvFaceDetectTip.setText(tipMessage);
        btnContinue.setText(R.string.error_btn_tip_quit);
        tvFaceDetectSubTip.setVisibility(View.GONE);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackData();
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            boolean isAllGranted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                // An empty result array counts as not granted, so activation does not proceed.
                isAllGranted &= (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (!isAllGranted) {
                tipError(getString(R.string.toast_no_permission));
            } else {
                activeEngine(activeEngineCallback);
            }
        }
    }

    /**
     * 激活引擎
     */
    public void activeEngine(ResponseCallback callBack) {
        // Observable.just creates the FaceEngine on the calling thread, activeOnline runs on the
        // io scheduler, and the result is handled on the main thread; the disposable is kept so
        // onDestroy can stop delivery.
        disposable = Observable.just(new FaceEngine())
                .map(new Function<FaceEngine, Integer>() {
                    @Override
                    public Integer apply(FaceEngine faceEngine) throws Exception {
                        int activied = FaceEngine.activeOnline(FaceDetectTipActivity.this,
                                getString(R.string.arcface_app_id),
                                getString(R.string.arcface_sdk_key));
                        return activied;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // Stored before the callback runs, because onFailure reads
                        // engineActiveCode and later clicks branch on it.
                        engineActiveCode = result;
                        if (result == ErrorInfo.MOK) {
                            callBack.onResponse(null);
                        } else if (result == ErrorInfo.MERR_ASF_ALREADY_ACTIVATED) {
                            callBack.onResponse(null);
                        } else {
                            // Any other code counts as a failure, and the message is formatted
                            // with that code.
                            callBack.onFailure(-1, getString(R.string.str_active_failed, result), null);
                        }

                        ActiveFileInfo activeFileInfo = new ActiveFileInfo();
                        int res = FaceEngine.getActiveFileInfo(FaceDetectTipActivity.this, activeFileInfo);
                        if (res == ErrorInfo.MOK) {
                            activeFileInfo.toString();
                        }
                    }
                });
    }

    public Disposable disposable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            clickedGoFaceDetect = true;
            // Three states: activated or already activated goes to detection, -999 means still
            // pending and shows a loader, and any other code is a failure.
            if (engineActiveCode == 0 || engineActiveCode == ErrorInfo.MERR_ASF_ALREADY_ACTIVATED) {
                goFaceDetect();
            } else if (engineActiveCode == -999) {
                //引擎正在激活中，等等
                showLoading();
            } else {
                // Failure codes are passed to the result screen, and this screen closes.
                goFailResult(engineActiveCode);
            }
        } else if (v == tvCancel) {
            setBackData();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setBackData();
        super.onBackPressed();
    }

    public void goFaceDetect() {
        FaceDetectActivity.go(this, uuid, name, isRegister);
        finish();
    }

    public void goFailResult(int errorCode) {
        FaceDetectResultActivity.go(this, uuid, name, isRegister, errorCode);
        finish();
    }

    /**
     * Uses the register or detect callback map according to isRegister. For example, with
     * isRegister false and an empty tipMessage, the detect callback gets onFailure(0,
     * detect_progress_break text) and is removed, so a later back press finds nothing and reports
     * nothing again.
     */
    public void setBackData() {
        if (isRegister) {
            ResponseCallback<JsonObject> callback = ArcfaceAction.REGISTER_CALL_BACK_MAP.get(uuid);
            if (callback != null) {
                callback.onFailure(netErrorCode, TextUtils.isEmpty(tipMessage) ? getString(R.string.detect_progress_break) : tipMessage,
                        null);
                ArcfaceAction.REGISTER_CALL_BACK_MAP.remove(uuid);
            }
        } else {
            ResponseCallback<JsonObject> callback = ArcfaceAction.DETECT_CALL_BACK_MAP.get(uuid);
            if (callback != null) {
                callback.onFailure(netErrorCode, TextUtils.isEmpty(tipMessage) ? getString(R.string.detect_progress_break) : tipMessage,
                        null);
                ArcfaceAction.DETECT_CALL_BACK_MAP.remove(uuid);
            }
        }
    }

    /**
     * Static nested class that holds an explicit activity reference and forwards activation
     * results to it.
     */
    public static class ActiveEngineCallback implements ResponseCallback {
        public FaceDetectTipActivity activity;

        public ActiveEngineCallback(FaceDetectTipActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(Object response) {
            activity.hideLoading();
            // Navigates only when the user already pressed continue during activation; otherwise
            // the result waits in engineActiveCode for the next click.
            if (activity.clickedGoFaceDetect) {
                activity.goFaceDetect();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, JsonObject tag) {
            activity.hideLoading();
            if (activity.clickedGoFaceDetect) {
                activity.goFailResult(activity.engineActiveCode);
            }
        }
    }
}
