/*
 * Two liveness detection sources, RGB and IR, with no extra data.
 */
package com.quaralia.arcface.util.face;

/**
 * 活体类型支持RGB和IR
 */
public enum LivenessType {
    RGB, IR;

    private LivenessType() {
    }
}
