package com.quaralia.arcface.util.face;

import com.arcsoft.face.FaceFeature;
import com.arcsoft.face.LivenessInfo;

/**
 * 人脸识别各个流程回调接口
 */
public interface FaceListener {
    /**
     * 识别出人脸后的回调
     *
     * @param faceFeature 人脸特征
     * @param requestId   人脸ID
     * @param errorCode   状态码，见 {@link RequestFeatureStatus}
     */
    void onFaceFeatureInfoGet(FaceFeature faceFeature, Integer requestId, Integer errorCode);

    /**
     * 获取活体检测的结果
     *
     * @param livenessInfo 活体检测结果
     * @param requestId    人脸ID
     * @param errorCode    状态码，{@link RequestLivenessStatus#ANALYZING}代表待检测
     */
    void onFaceLivenessInfoGet(LivenessInfo livenessInfo, Integer requestId, Integer errorCode);

    /**
     * 当出现异常时执行
     *
     * @param e 异常信息
     */
    void onFail(Exception e);
}
