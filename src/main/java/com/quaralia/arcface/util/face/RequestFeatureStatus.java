package com.quaralia.arcface.util.face;

/**
 * 请求人脸特征人脸特征状态
 */
public class RequestFeatureStatus {
    /**
     * 解析人脸
     */
    public static final int SEARCHING = 0;
    /**
     * 解析人脸成功
     */
    public static final int SUCCEED = 1;
    /**
     * 解析人脸失败
     */
    public static final int FAILED = 2;
    /**
     * 待重试
     */
    public static final int TO_RETRY = 3;
}
