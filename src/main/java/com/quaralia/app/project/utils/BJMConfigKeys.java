/*
 * Shared constants: string keys for the MQ home, newer MQ home, detail and message settings, and
 * an int type code for choosing to take a photo.
 */
package com.quaralia.app.project.utils;

public class BJMConfigKeys {

    //  MQ配置HOME
    public static final String BJM_MQ_HOME = "";
    //  新MQ配置HOME
    public static final String BJM_AGAIN_MQ_HOME = "";
    //    MQ配置DETAIL
    public static final String BJM_MQ_DETAIL = "";
    //    MQ配置MESSAGE
    public static final String BJM_MQ_MESSAGE = "";

    /*  选择拍照*/
    public static final int TYPE_CHOOSE_CAMERA = 111111;
}
