/*
 * Result page for one capture attempt, with two launch forms. With a resultCode extra above 0 it
 * starts a scan-line animation and posts the Base64 feature to the server for comparison or
 * registration; with no resultCode it shows an activation failure. A server success swaps in a
 * check mark after 2 s. It then hands the response to the callback stored under uuid in
 * ArcfaceAction's maps, after 5 s or when the button is tapped. A failure shows a retry button
 * that relaunches capture. tipMessage and netErrorCode are shared by the request callbacks and
 * goTipActivity, and every RxJava timer sits in compositeDisposable, which onDestroy disposes.
 */
package com.quaralia.arcface.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaralia.arcface.R;
import com.quaralia.arcface.plugin.ArcfaceAction;
import com.quaralia.arcface.restapi.FaceApiCall;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import core.util.common.ColorUtils;
import com.framework.core.util.display.DensityUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;
/**
 * 自定义识别结果页面
 */
public class FaceDetectResultActivity extends FrmBaseActivity implements View.OnClickListener {
    public TextView tvResultTip;
    public ImageView ivCheck;
    public ImageView ivScanLine;
    public ImageView ivResult;
    public Button btnRetry;
    public TextView tvCancel;

    /**
     * Created lazily on the first scan start and reused afterwards; null means the scan never
     * started.
     */
    public ObjectAnimator scanAnim;
    /**
     * Created on the first scaleShow call and reused afterwards.
     */
    public ObjectAnimator scaleShowAnim;
    /**
     * Pending delay before the scan line appears; failure disposes it so a late timer cannot show
     * the line over a failed result.
     */
    public Disposable startScanDisposable;
    public String uuid;
    public String name;
    /**
     * Base64 feature string from the capture page; "" when none was passed.
     */
    public String resultData;
    /**
     * Latest status text, written by every outcome path and forwarded to the tip page.
     */
    public String tipMessage;
    /**
     * Stays 0 on the resultCode path; it only carries a value when launched after an activation
     * error, and retry passes it back to the capture page.
     */
    public int activeCode;
    public boolean isRegister;

    /**
     * Only registration failures set this, to the HTTP status code; otherwise the tip page gets 0.
     */
    public int netErrorCode = 0;
    /**
     * Holds all timers so onDestroy can stop them together.
     */
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * No resultCode extra is put, which sends initData into its activation-failure branch.
     */
    public static void go(Activity activity, String uuid, String name, boolean isRegister, int activeCode) {
        Intent intent = new Intent(activity, FaceDetectResultActivity.class);
        intent.putExtra("activeCode", activeCode);
        intent.putExtra("uuid", uuid);
        intent.putExtra("name", name);
        intent.putExtra("isRegister", isRegister);
        activity.startActivity(intent);
    }

    /**
     * Delegates with resultData "".
     */
    public static void go(Activity activity, String uuid, String name, boolean isRegister, int resultCode, String resultMsg) {
        go(activity, uuid, name, isRegister, resultCode, resultMsg, "");
    }

    public static void go(Activity activity, String uuid, String name, boolean isRegister, int resultCode, String resultMsg, String resultData) {
        Intent intent = new Intent(activity, FaceDetectResultActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("name", name);
        intent.putExtra("isRegister", isRegister);
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("resultMsg", resultMsg);
        intent.putExtra("resultData", resultData);
        activity.startActivity(intent);
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }

    /**
     * Must run after initView, because both outcomes write to the views it looks up.
     */
    public void initData() {
        Intent intent = getIntent();
        boolean flag = false;
        if (intent.hasExtra("resultCode")) {
            activeCode = 0;
            // The extra is known to be present here, so the value decides the outcome: 1 starts
            // the server call, while 0 or -1 shows the failure.
            flag = intent.getIntExtra("resultCode", 1) > 0;
            tipMessage = intent.getStringExtra("resultMsg");
            resultData = intent.getStringExtra("resultData");
        } else {
            // This local shadows the field and is copied into it below.
            int activeCode = intent.getIntExtra("activeCode", 0);
            flag = false;
            // The activation code is formatted into the init-failed string resource.
            tipMessage = getString(R.string.str_init_failed, activeCode);
            this.activeCode = activeCode;
        }
        isRegister = intent.getBooleanExtra("isRegister", false);
        uuid = intent.getStringExtra("uuid");
        name = intent.getStringExtra("name");
        if (flag) {
            // The scan line appears 800 ms after the request starts.
            startScanAnim(ivScanLine, 800);
            if (isRegister) {
                registerFaceByServer();
            } else {
                compareFaceByServer();
            }
        } else {
            faceDetectFailed(tipMessage);
        }
    }

    public void initView() {
        overridePendingTransition(R.anim.face_detect_fade_in, R.anim.face_detect_fade_out);
        getNbViewHolder().navBarView.setVisibility(View.GONE);
        pageControl.setSlidable(false);
        tvResultTip = findViewById(R.id.tv_result_tip);
        ivCheck = findViewById(R.id.iv_check);
        ivScanLine = findViewById(R.id.iv_scan_line);
        btnRetry = findViewById(R.id.btn_retry);
        ivResult = findViewById(R.id.iv_result);
        tvCancel = findViewById(R.id.tv_cancel);
        btnRetry.setVisibility(View.GONE);
        btnRetry.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; a success message is replaced so the tip page
        // reports an interrupted flow instead of success.
        if (TextUtils.isEmpty(tipMessage) || TextUtils.equals(tipMessage, getString(R.string.face_detect_success))) {
            tipMessage = getString(R.string.detect_progress_break);
        }
        goTipActivity();
    }

    @Override
    public void onClick(View v) {
        // Before success this relaunches capture with the same arguments; after success the button
        // gets a new listener, so this branch no longer runs.
        if (v == btnRetry) {
            FaceDetectActivity.go(this, activeCode, uuid, name, isRegister);
            finish();
        } else if (v == tvCancel) {
            goTipActivity();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_face_detect_result);
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        // Disposing first stops any pending 800, 2000 or 5000 ms timer from touching views or
        // calling callbacks after destruction.
        compositeDisposable.dispose();
        if (scanAnim != null) {
            scanAnim.cancel();
        }
        if (scaleShowAnim != null) {
            scaleShowAnim.cancel();
        }
        super.onDestroy();
    }

    /**
     * A null or empty message falls back to the generic failure text.
     */
    public void faceDetectFailed(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.face_detect_failed);
        }
        tvResultTip.setText(message);
        if (scanAnim != null) {
            scanAnim.cancel();
        }
        // Disposing the delayed start keeps the scan line hidden when failure comes within 800 ms
        // of the request.
        if (startScanDisposable != null && !startScanDisposable.isDisposed()) {
            startScanDisposable.dispose();
        }
        ivScanLine.setVisibility(View.GONE);
        ivResult.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.img_failed_btn));
        btnRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Two independent timers run from the same moment: at 2000 ms the UI switches to success, and
     * at 5000 ms the result is delivered and the page closes if the button was not used first.
     */
    public void faceDetectSuccess(final boolean isRegister, final String message, final JsonObject jsonObject) {
        Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any timer error turns into the failure view with the throwable's message.
                faceDetectFailed(throwable.getMessage());
            }
        };

        Disposable disposable = Observable.timer(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        tvResultTip.setText(message);
                        if (scanAnim != null) {
                            scanAnim.cancel();
                        }
                        ivResult.setImageResource(R.mipmap.img_tx_btn);
                        ivScanLine.setVisibility(View.GONE);
                        btnRetry.setVisibility(View.VISIBLE);
                        btnRetry.setText(R.string.detect_success_btn_tip);
                        // The retry listener is replaced, so the button now delivers the result
                        // and closes instead of relaunching capture.
                        btnRetry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callBackResultData(isRegister, message, jsonObject);
                                finish();
                            }
                        });
                        ivCheck.setVisibility(View.VISIBLE);
                        scaleShow(ivCheck);
                    }
                }, errorConsumer);
        // The 2000 ms timer above is held here so onDestroy can cancel it.
        compositeDisposable.add(disposable);

        Disposable disposable1 = Observable.timer(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // If the button already delivered, the callback entry is gone and this
                        // second call finds nothing to invoke.
                        callBackResultData(isRegister, message, jsonObject);
                        finish();
                    }
                }, errorConsumer);
        compositeDisposable.add(disposable1);
    }

    @Override
    public void finish() {
        // Every close, including the ones from timers and buttons, plays the fade animation.
        super.finish();
        overridePendingTransition(R.anim.face_detect_fade_in, R.anim.face_detect_fade_out);
    }

    public void goTipActivity() {
        // An empty message falls back to the interrupted-flow text.
        if (TextUtils.isEmpty(tipMessage)) {
            tipMessage = getString(R.string.detect_progress_break);
        }
        FaceDetectTipActivity.go(this, uuid, name, isRegister, netErrorCode, tipMessage);
    }

    public void scaleShow(View view) {
        // The animator is bound to the view from the first call; later calls restart that same
        // animator.
        if (scaleShowAnim == null) {
            scaleShowAnim = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 1f))
                    .setDuration(500);
        }
        scaleShowAnim.start();
    }

    public void startScanAnim(final View view, final long delayTimeMillis) {
        // Calling again replaces the stored disposable, while the earlier timer stays in
        // compositeDisposable.
        startScanDisposable = Observable.timer(delayTimeMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (scanAnim == null) {
                            // Over one 2000 ms linear cycle the line moves 0 → -63 dp → 0 → +63 dp
                            // → 0, covering 63 dp every 500 ms, while its width narrows to 30 % at
                            // each middle point; it repeats until cancelled.
                            PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.3f, 1f, 0.3f, 1f),
                                    holder2 = PropertyValuesHolder.ofFloat("translationY", 0f, -DensityUtils.dp2px(FaceDetectResultActivity.this, 63f), 0f,
                                            DensityUtils.dp2px(FaceDetectResultActivity.this, 63f), 0f);
                            scanAnim = ObjectAnimator.ofPropertyValuesHolder(view, holder1, holder2);
                            scanAnim.setRepeatCount(ValueAnimator.INFINITE);
                            scanAnim.setInterpolator(new LinearInterpolator());
                            scanAnim.setDuration(2000);
                        }
                        view.setVisibility(View.VISIBLE);
                        scanAnim.start();
                    }
                });
        compositeDisposable.add(startScanDisposable);
    }

    private void compareFaceByServer() {
        // Without a feature string, or below when the API call cannot be built, no request is sent
        // and failure shows at once.
        if (TextUtils.isEmpty(resultData)) {
            tipMessage = getString(R.string.face_detect_failed);
            faceDetectFailed(tipMessage);
            return;
        }

        final Call<ResponseBody> call = FaceApiCall.faceCompare(resultData, uuid);
        if (call == null) {
            tipMessage = getString(R.string.face_detect_failed);
            faceDetectFailed(tipMessage);
            return;
        }
        SimpleRequest simpleRequest = new SimpleRequest(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int statusCode, String error_msg, JsonObject errData) {
                // netErrorCode is not set on this path, so the tip page gets 0 for comparison
                // errors.
                tipMessage = TextUtils.isEmpty(error_msg) ? getString(R.string.face_detect_failed) : error_msg;
                faceDetectFailed(tipMessage);
            }

            @Override
            public void onResponse(JsonObject response) {
                // A null response or a missing "result" gives "", which fails to parse and scores
                // 0, so the comparison fails.
                String similar = response == null || !response.has("result") ? "" : response.get("result").getAsString();
                double compareResult;
                try {
                    // The score is checked against the face_threshold resource divided by 100,
                    // with a fallback of 85 when it does not parse. For example, 85 gives 0.85, so
                    // "0.9" passes while "0.85" fails because the test is strictly greater. The
                    // server score must therefore be on a 0 to 1 scale.
                    compareResult = Double.parseDouble(similar);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    compareResult = 0;
                }
                // 阈值按百分比配置，默认 85
                if (compareResult > ((double) ColorUtils.parseInt(getString(R.string.face_threshold), 85) / 100)) {
                    tipMessage = getString(R.string.face_detect_success);
                    faceDetectSuccess(isRegister, tipMessage, response);
                } else {
                    tipMessage = getString(R.string.face_detect_failed);
                    faceDetectFailed(tipMessage);
                }
            }
        });
        simpleRequest.call();
    }

    private void registerFaceByServer() {
        // The same guards as the comparison path, using the registration failure text.
        if (TextUtils.isEmpty(resultData)) {
            tipMessage = getString(R.string.face_register_failed);
            faceDetectFailed(tipMessage);
            return;
        }

        // Sends the feature with the name and uuid.
        final Call<ResponseBody> call = FaceApiCall.faceAddFuture(resultData, name, uuid);
        if (call == null) {
            tipMessage = getString(R.string.face_register_failed);
            faceDetectFailed(tipMessage);
            return;
        }
        SimpleRequest simpleRequest = new SimpleRequest(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(int statusCode, String error_msg, JsonObject errData) {
                tipMessage = TextUtils.isEmpty(error_msg) ? getString(R.string.face_register_failed) : error_msg;
                // Kept so goTipActivity can pass the status to the tip page.
                netErrorCode = statusCode;
                faceDetectFailed(tipMessage);
            }

            @Override
            public void onResponse(JsonObject response) {
                // Registration only counts as a success when the response has a non-empty "result"
                // value.
                String id = response == null || !response.has("result") ? "" : response.get("result").getAsString();
                if (TextUtils.isEmpty(id)) {
                    tipMessage = getString(R.string.face_register_failed);
                    faceDetectFailed(tipMessage);
                } else {
                    tipMessage = getString(R.string.face_register_success);
                    faceDetectSuccess(isRegister, tipMessage, response);
                }
            }
        });
        simpleRequest.call();
    }

    /**
     * Picks the register or detect callback map by the flag and calls the callback stored under
     * uuid at most once. The entry is removed after use, and nothing happens when no callback was
     * stored.
     */
    private void callBackResultData(boolean isRegister, String message, JsonObject data) {
        if (isRegister) {
            ResponseCallback<JsonObject> responseCallback = ArcfaceAction.REGISTER_CALL_BACK_MAP.get(uuid);
            if (responseCallback != null) {
                responseCallback.onResponse(data);
                ArcfaceAction.REGISTER_CALL_BACK_MAP.remove(uuid);
            }
        } else {
            ResponseCallback<JsonObject> responseCallback = ArcfaceAction.DETECT_CALL_BACK_MAP.get(uuid);
            if (responseCallback != null) {
                responseCallback.onResponse(data);
                ArcfaceAction.DETECT_CALL_BACK_MAP.remove(uuid);
            }
        }
    }

}
