/*
 * Shared constants: string keys for stored settings and login data, and integer type codes carried
 * by events. TYPE_MQ_SJJJ is the type SJJJMqttService stamps on each relayed MQTT message, so
 * subscribers must compare against this same value.
 */
package com.quaralia.app.project.util;

public class BytConfigKeys {

    //登录类型
    public static final String LoginType = "login_type";
    //是否第一次登陆
    public static final String IsFirst = "isFirst_login";
    //是中心组或单位
    public static final String IsCenter = "";
    //单位类型信息
    public static final String DanWeiType = "";
    //portal 个人应用
    public static final String PortalNum = "portal_num";
    //BIDBIND 登录URL配置
    public static final String BidbindLoginUrl = "bidbind_login_url";
    //BIDBIND 忘记密码URL配置
    public static final String BidbindForgetUrl = "ejs_forget_pwd_url";
    //登录是否需要人脸识别
    public static final String HasFace = "Has_Face";
    /**
     * The integer event codes form a separate set from the string keys, and each must differ from
     * the other codes so that handlers can tell events apart.
     */
    public static final int TYPE_SMBY_LOGIN = 130001;
    //登录人脸图标
    public static final String LoginFacePicture = "Login_face_picture";
    //登录账号
    public static final String LoginId = "login_id";
    //登录密码
    public static final String LoginPwd = "Login_pwd";
    //更新portal标识
    public static final int TYPE_UPDATE_PORTAL = 121111;
    //usr个人手机号标识
    public static final String UserPhone = "ejs_user_phone";
    //portal机构角色关系标识
    public static final String PortalRoleRelation = "portal_role_relation";
    //是否显示bid登录
    public static final String BidLgoinShowFlag = "bidlogin_show_flag";
    public static final String LimitroleName = "limitrole_name";
    //再次创建Activity标识
    public static final int TYPE_CREATE_ACTIVITY_AGAIN = 111111;
    //点击portal标识
    public static final int TYPE_CLICK_PORTAL = 131111;
    public static final String TYPE_MQ_BJM_HOME = "";
    public static final int TYPE_MQ_SJJJ = 20210409;
}
