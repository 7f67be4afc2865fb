/*
 * Runs face detection through the base wrapper and returns the face feature bytes to a caller as a
 * Base64 string under "faceFeature". The caller's callback is taken from
 * ArcfaceAction.FUTURE_CALL_BACK_MAP by uuid when the screen starts. Success, failure and
 * cancellation each end the screen. When no callback was found, every outcome shows a toast
 * instead.
 */
package com.quaralia.arcface.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.quaralia.arcface.R;
import com.quaralia.arcface.plugin.ArcfaceAction;
import com.quaralia.arcface.view.base_facedetect.BaseFaceDetectWrapperActivity;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;

/**
 * 获取人脸特征码，以 Base64 形式返回给回调
 */
public class FaceFutureActivity extends BaseFaceDetectWrapperActivity {
    /**
     * Stays null when the uuid is empty or nothing is registered under it, which sends each
     * outcome to the toast branch.
     */
    public ResponseCallback<JsonObject> callBack = null;

    public static void go(Context context, String uuid) {
        Intent intent = new Intent(context, FaceFutureActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        activeCode = -1;
        String uuid = intent.getStringExtra("uuid");
        if (!TextUtils.isEmpty(uuid)) {
            // remove takes the callback out of the shared map, so only this activity can answer
            // it.
            callBack = ArcfaceAction.FUTURE_CALL_BACK_MAP.remove(uuid);
        }
    }

    @Override
    public void onGetFaceFuture(byte[] futureBytes) {
        // NO_WRAP produces the encoding on a single line with no line breaks.
        String face64 = Base64.encodeToString(futureBytes, Base64.NO_WRAP);
        if (callBack != null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("faceFeature", face64);
            callBack.onResponse(jsonObject);
        } else {
            toast(getString(R.string.face_detect_success));
        }
        finish();
    }

    @Override
    public void registerLocalFaceFailed() {
        // Unused
    }

    @Override
    public void registerLocalFaceSuccess() {
        // Unused
    }

    @Override
    public void onRequestPermissionFailed() {
        if (callBack != null) {
            callBack.onFailure(-1, getString(R.string.toast_no_permission), null);
        } else {
            toast(getString(R.string.toast_no_permission));
        }
        finish();
    }

    @Override
    public void onActiveError(int errorCode) {
        if (callBack != null) {
            callBack.onFailure(-1, getString(R.string.str_init_failed, errorCode), null);
        } else {
            toast(getString(R.string.str_init_failed, errorCode));
        }
        finish();
    }

    @Override
    public void onInitEngineError(String errorMsg) {
        if (callBack != null) {
            callBack.onFailure(-1, errorMsg, null);
        } else {
            toast(errorMsg);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        notifyCancelled();
        super.onBackPressed();
    }

    @Override
    public void onClickCancel(View v) {
        notifyCancelled();
        super.onClickCancel(v);
    }

    private void notifyCancelled() {
        // Clearing callBack before calling it keeps back plus cancel from reporting twice. The
        // isFinishing check stops a cancel failure after onGetFaceFuture has already answered and
        // called finish.
        if (callBack != null && !isFinishing()) {
            ResponseCallback<JsonObject> cb = callBack;
            callBack = null;
            cb.onFailure(-1, getString(R.string.detect_progress_break), null);
        }
    }
}
