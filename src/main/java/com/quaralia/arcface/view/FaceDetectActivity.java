/*
 * Face capture screen that reads the target uuid, the name and a register flag from its intent,
 * then hands each outcome of the inherited detection flow to a follow-up page and closes itself.
 * Successes, engine errors, permission errors, activation errors and registration failures go to
 * FaceDetectResultActivity, and cancel or back go to FaceDetectTipActivity. The captured feature
 * travels as a Base64 string in the result page's resultData extra.
 */
package com.quaralia.arcface.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.quaralia.arcface.R;
import com.quaralia.arcface.faceserver.FaceServer;
import com.quaralia.arcface.view.base_facedetect.BaseFaceDetectWrapperActivity;

/**
 * 自定义人脸识别页面
 */
public class FaceDetectActivity extends BaseFaceDetectWrapperActivity {
    public String uuid;
    public String name;
    public boolean isRegister;

    /**
     * Shortcut that launches with activeCode 0.
     */
    public static void go(Activity frmBaseActivity, String uuid, String name, boolean isRegister) {
        go(frmBaseActivity, 0, uuid, name, isRegister);
    }

    public static void go(Activity frmBaseActivity, int activeCode, String uuid, String name, boolean isRegister) {
        Intent intent = new Intent(frmBaseActivity, FaceDetectActivity.class);
        intent.putExtra("activeCode", activeCode);
        intent.putExtra("uuid", uuid);
        intent.putExtra("name", name);
        intent.putExtra("isRegister", isRegister);
        frmBaseActivity.startActivity(intent);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        isRegister = intent.getBooleanExtra("isRegister", false);
        // registerStatus and activeCode are inherited from the base activity; register mode starts
        // at READY, and plain detection starts at DONE.
        this.registerStatus = isRegister ? REGISTER_STATUS_READY : REGISTER_STATUS_DONE;
        // uuid is only overwritten when the extra exists, so a missing extra leaves it null and
        // the empty check below catches it.
        if (intent.hasExtra("uuid")) {
            this.uuid = intent.getStringExtra("uuid");
        }
        this.name = intent.getStringExtra("name");
        this.activeCode = intent.getIntExtra("activeCode", 0);
        // Without a uuid the page ends at once; resultCode -1 is not above 0, so the result page
        // shows the invalid-args message as a failure.
        if (TextUtils.isEmpty(this.uuid)) {
            FaceDetectResultActivity.go(this, this.uuid, this.name, this.isRegister, -1, getString(R.string.invalid_args));
            finish();
        }
    }

    @Override
    public void onActiveError(int activeCode) {
        // This overload puts no resultCode extra, so the result page takes its init-failure branch
        // and formats activeCode into its message.
        FaceDetectResultActivity.go(this, this.uuid, this.name, this.isRegister, activeCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The tip page is started before the default back handling closes this page.
        FaceDetectTipActivity.go(this, this.uuid, this.name, this.isRegister, -1, getString(R.string.detect_progress_break));
        super.onBackPressed();
    }

    @Override
    public void onClickCancel(View view) {
        FaceDetectTipActivity.go(this, this.uuid, this.name, this.isRegister, -1, getString(R.string.detect_progress_break));
        finish();
    }

    @Override
    public void onGetFaceFuture(byte[] faceFeature) {
        // NO_WRAP keeps the Base64 text on one line with no line breaks inside it.
        String featureStr = Base64.encodeToString(faceFeature, Base64.NO_WRAP);
        // isRegister is forced to false and resultCode is 1, so the result page compares this
        // feature against uuid on the server.
        FaceDetectResultActivity.go(this, this.uuid, this.name, false, 1, getString(R.string.face_detect_success), featureStr);
        finish();
    }

    @Override
    public void onInitEngineError(String errorMsg) {
        FaceDetectResultActivity.go(this, this.uuid, this.name, this.isRegister, -1, errorMsg);
        finish();
    }

    @Override
    public void onRequestPermissionFailed() {
        FaceDetectResultActivity.go(this, this.uuid, this.name, this.isRegister, -1, getString(R.string.toast_no_permission));
        finish();
    }
    @Override
    public void registerLocalFaceFailed() {
        FaceDetectResultActivity.go(this, this.uuid, this.name, this.isRegister, -1, getString(R.string.face_register_failed));
        finish();
    }

    @Override
    public void registerLocalFaceSuccess() {
        // The feature comes from the FaceServer singleton here rather than from a method argument.
        String faceFeatureStr = FaceServer.getInstance().getFaceFeatureStr();
        // isRegister true with code 1 makes the result page send this feature to server
        // registration.
        FaceDetectResultActivity.go(this, this.uuid, this.name, true, 1, "注册人脸", faceFeatureStr);
        finish();
    }
}
