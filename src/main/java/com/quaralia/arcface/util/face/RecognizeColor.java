package com.quaralia.arcface.util.face;

import android.graphics.Color;

/**
 * 绘制人脸框的状态
 */
public class RecognizeColor {
    /**
     * 成功匹配的人脸框颜色
     */
    public static final int COLOR_SUCCESS = Color.GREEN;
    /**
     * 匹配失败的人脸框颜色
     */
    public static final int COLOR_FAILED = Color.RED;
    /**
     * 未识别的人脸框颜色
     */
    public static final int COLOR_UNKNOWN = Color.YELLOW;
}
