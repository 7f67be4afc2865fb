/*
 * Narrows a list of tracked ArcSoft faces in place to the one with the widest box. It also treats
 * two FaceInfo entries with equal face ids as the same person.
 */
package com.quaralia.arcface.util;

import com.arcsoft.face.FaceInfo;

import java.util.List;

public class TrackUtil
{

    /**
     * 只保留列表中人脸框最宽的一个人脸
     */
    public static void keepMaxFace(List<FaceInfo> ftFaceList) {
        if (ftFaceList == null || ftFaceList.size() <= 1) {
            return;
        }
        else {
            // Only a strictly wider box replaces the current pick, so ties keep the earlier face.
            // For example, widths 80, 120 and 120 keep the second entry.
            FaceInfo maxFaceInfo = ftFaceList.get(0);
            for (FaceInfo faceInfo : ftFaceList) {
                if (faceInfo.getRect().width() > maxFaceInfo.getRect().width()) {
                    maxFaceInfo = faceInfo;
                }
            }
            ftFaceList.clear();
            ftFaceList.add(maxFaceInfo);
        }
    }

    /**
     * 针对当前的检测策略，FaceInfo中的faceId相同时，可判定为是同一个人
     * 
     * @param faceInfo1
     *            人脸1缓存信息
     * @param faceInfo2
     *            人脸2缓存信息
     * @return true 表示是同一个人
     */
    public static boolean isSameFace(FaceInfo faceInfo1, FaceInfo faceInfo2) {
        return faceInfo1.getFaceId() == faceInfo2.getFaceId();
    }
}
