package com.quaralia.arcface.util.face;

/**
 * 活体检测人脸特征状态
 */
public class RequestLivenessStatus {
    /**
     * 活体检测中
     */
    public static final int ANALYZING = 10;
}
