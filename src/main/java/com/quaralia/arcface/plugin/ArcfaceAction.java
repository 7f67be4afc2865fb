/*
 * Dispatches plugin calls by the "method" entry of the data map. Register and detect calls store
 * the caller's callback in a static map keyed by the given uuid, then open FaceDetectTipActivity.
 * Feature retrieval does the same with a fresh random UUID and opens FaceFutureActivity. Query and
 * delete send a FaceApiCall request through SimpleRequest and relay its outcome to the callback.
 * Engine init and teardown run as a Callable on a TaskRunner, and the extraData overload starts a
 * live comparison.
 */
package com.quaralia.arcface.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;

import com.quaralia.arcface.presenter.ArcFacePresenter;
import com.quaralia.arcface.restapi.FaceApiCall;
import com.quaralia.arcface.view.FaceDetectTipActivity;
import com.quaralia.arcface.view.FaceFutureActivity;
import com.quaralia.core.net.SimpleRequest;
import com.google.gson.JsonObject;

import core.net.ResponseCallback;
import app.core.common.framework.callback.TaskCallback;
import app.core.common.framework.task.TaskRunner;
import app.framework.plugin.PluginAction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class ArcfaceAction extends PluginAction {
    /**
     * Method names are compared with equalsIgnoreCase, so their case in the data map does not
     * matter.
     */
    public final static String InitEngine = "initEngine";
    public final static String UnInitEngine = "unInitEngine";
    public final static String StartCompare = "startCompare";

    public final static String RegisterFace = "registerface";
    public final static String DetectFace = "detectface";
    public final static String QueryFace = "queryface";
    public final static String DeleteFace = "deleteface";
    public final static String GetFaceFuture = "getFaceFeature";
    /**
     * Created on the first init or uninit call, then reused for later ones.
     */
    public TaskRunner task;

    @Override
    public void invoke(final Context context, Map<String, String> data, ResponseCallback<JsonObject> callBack) {
        // Returns before any key is read when checkNotNull(data, callBack) returns false.
        if (!checkNotNull(data, callBack)) {
            return;
        }

        String method = data.get("method");
        String uuid = data.get("uuid");
        String name = data.get("name");
        // uuid and name are not validated here; each handler checks only the values it needs.
        if (RegisterFace.equalsIgnoreCase(method)) {//人脸录入
            registerFace(context, uuid, name, callBack);
        } else if (DetectFace.equalsIgnoreCase(method)) {//人脸对比/人脸识别
            detectFace(context, uuid, callBack);
        } else if (GetFaceFuture.equalsIgnoreCase(method)) {//人脸取回
            getFaceFuture(context, callBack);
        } else if (QueryFace.equalsIgnoreCase(method)) {//人脸查询
            queryFace(uuid, callBack);
        } else if (DeleteFace.equalsIgnoreCase(method)) {//人脸删除
            deleteFace(uuid, callBack);
        } else {
            if (task == null) {
                task = new TaskRunner();
            }
            task.execute(new Callable<JsonObject>() {
                @Override
                public JsonObject call() throws Exception {
                    // Reads the captured data map again at the time the task runs.
                    String method = data.get("method");
                    if (InitEngine.equalsIgnoreCase(method)) {//激活引擎
                        JsonObject jsonObject = new JsonObject();
                        // The response carries whatever activeAndInit returns under the key
                        // faceEngineCode.
                        jsonObject.addProperty("faceEngineCode", ArcFacePresenter.getInstance().activeAndInit(context));
                        return jsonObject;
                    } else if (UnInitEngine.equalsIgnoreCase(method)) {//销毁引擎
                        ArcFacePresenter.getInstance().unInit();
                    }
                    // The uninit call and unknown methods both return null, which is the value
                    // that would reach onSuccess.
                    return null;

                }
            }, new TaskCallback<JsonObject>() {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    if (callBack != null) {
                        callBack.onResponse(jsonObject);
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    if (callBack != null) {
                        // The error code is always -1. When the throwable has no message, the
                        // fixed failure text is sent instead.
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            callBack.onFailure(-1, throwable.getMessage(), null);
                        } else {
                            callBack.onFailure(-1, "调用失败", null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void invoke(Context context, Map<String, String> data, Object extraData, ResponseCallback<JsonObject> callBack) {
        if (!checkNotNull(data, callBack)) {
            return;
        }

        String method = data.get("method");
        // Any method other than startCompare is ignored, and the callback is never called.
        if (StartCompare.equalsIgnoreCase(method)) {//人脸比较
            // extraData must be a Map holding a Bitmap under "face" and a TextureView under
            // "view". A wrong type throws ClassCastException, while a missing key passes null on
            // to startCompare.
            Map<String, Object> extraMap = (Map<String, Object>) extraData;
            Bitmap bitmap = (Bitmap) extraMap.get("face");
            TextureView textureView = (TextureView) extraMap.get("view");
            ArcFacePresenter.getInstance().startCompare(bitmap, textureView, callBack);
        }
    }

    /**
     * 录入人脸
     */
    public final static Map<String, ResponseCallback<JsonObject>> REGISTER_CALL_BACK_MAP = new HashMap<>();

    private void registerFace(Context context, String uuid, String name, ResponseCallback<JsonObject> callBack) {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(name)) {
            dataError(callBack);
            return;
        }
        // The map is static and shared by every ArcfaceAction. Registering again with the same
        // uuid replaces the earlier callback.
        REGISTER_CALL_BACK_MAP.put(uuid, callBack);
        FaceDetectTipActivity.go(context, uuid, name, true);
    }


    /**
     * Keyed by uuid, like REGISTER_CALL_BACK_MAP. Repeating a detect call for the same uuid
     * overwrites the stored callback.
     */
    public final static Map<String, ResponseCallback<JsonObject>> DETECT_CALL_BACK_MAP = new HashMap<>();

    /**
     * 人脸检测
     */
    private void detectFace(Context context, String uuid, ResponseCallback<JsonObject> callback) {
        if (TextUtils.isEmpty(uuid)) {
            dataError(callback);
            return;
        }
        DETECT_CALL_BACK_MAP.put(uuid, callback);
        FaceDetectTipActivity.go(context, uuid, null, false);
    }


    /**
     * 人脸取回
     */
    public final static Map<String, ResponseCallback<JsonObject>> FUTURE_CALL_BACK_MAP = new HashMap<>();

    private void getFaceFuture(Context context, ResponseCallback<JsonObject> callBack) {
        // Each call gets its own random key, so concurrent calls never share an entry. The key is
        // passed only to the activity, not back to the caller.
        String uuid = UUID.randomUUID().toString();
        FUTURE_CALL_BACK_MAP.put(uuid, callBack);
        FaceFutureActivity.go(context, uuid);
    }


    /**
     * 删除人脸
     */
    private void deleteFace(String uuid, final ResponseCallback<JsonObject> callBack) {
        if (TextUtils.isEmpty(uuid)) {
            dataError(callBack);
            return;
        }
        // If faceDel returns null, the checkNotNull test below stops the request before it is
        // sent.
        Call<ResponseBody> requestCall = FaceApiCall.faceDel(uuid);
        if (!checkNotNull(requestCall, callBack)) {
            return;
        }
        // The wrapper forwards the code, message and body unchanged, skipping the forward only
        // when callBack is null.
        new SimpleRequest(requestCall, new ResponseCallback<JsonObject>() {

            @Override
            public void onFailure(int code, String msg, JsonObject jsonObject) {
                if (callBack != null) {
                    callBack.onFailure(code, msg, jsonObject);
                }
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (callBack != null) {
                    callBack.onResponse(jsonObject);
                }
            }
        }).call();
    }

    /**
     * 查询人脸
     */
    private void queryFace(String uuid, final ResponseCallback<JsonObject> callBack) {
        if (TextUtils.isEmpty(uuid)) {
            dataError(callBack);
            return;
        }
        Call<ResponseBody> responseCall = FaceApiCall.queryFace(uuid);
        if (!checkNotNull(responseCall, callBack)) {
            return;
        }
        // Relays the query result the same way as deleteFace, forwarding failures with their
        // original code and message.
        new SimpleRequest(responseCall, new ResponseCallback<JsonObject>() {

            @Override
            public void onFailure(int code, String msg, JsonObject jsonObject) {
                if (callBack != null) {
                    callBack.onFailure(code, msg, jsonObject);
                }
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                if (callBack != null) {
                    callBack.onResponse(jsonObject);
                }
            }
        }).call();
    }

}
