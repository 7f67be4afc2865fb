/*
 * Holds one face entry's bitmap, age, gender code and similarity score as public fields with plain
 * getters and setters. toString turns the gender code into a readable label.
 */
package com.quaralia.arcface.model;

import android.graphics.Bitmap;

/**
 * 被注册的人脸信息
 */
public class ItemShowInfo {
    public Bitmap bitmap;
    public int age;
    public int gender;
    public float similar;

    public ItemShowInfo() {
    }

    public ItemShowInfo(Bitmap bitmap, int age, int gender, float similar) {
        this.bitmap = bitmap;
        this.age = age;
        this.gender = gender;
        this.similar = similar;
    }

    public int getAge() {
        return age;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getGender() {
        return gender;
    }

    public float getSimilar() {
        return similar;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setSimilar(float similar) {
        this.similar = similar;
    }

    @Override
    public String toString() {
        String genderStr;
        // Gender codes map as follows: 0 prints MALE, 1 prints FEMALE, and any other value, such
        // as -1 or 2, prints UNKNOWN.
        if (gender == 0) {
            genderStr = "MALE";
        } else if (gender == 1) {
            genderStr = "FEMALE";
        } else {
            genderStr = "UNKNOWN";
        }
        return " age=" + age +
                ", gender=" + genderStr +
                ", similar=" + similar;
    }
}
