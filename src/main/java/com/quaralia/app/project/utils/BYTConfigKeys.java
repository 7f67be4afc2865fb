/*
 * Constant keys and type codes: string keys for login state, face data, portal and role data, URLs
 * and the user phone, plus int codes for login, re-creating an activity, updating and clicking a
 * portal, and an MQ message type.
 */
package com.quaralia.app.project.utils;

public class BYTConfigKeys {

    public static final String IsCenter = "";

    public static final String IsFirst = "isFirst_login";

    public static final String LoginPwd = "Login_pwd";
    //     登录方式
    public static final String LoginType = "login_type";

    public static final String LoginFacePicture = "Login_face_picture";
    //    是否已有面部信息
    public static final String HasFace = "Has_Face";
    //    门户号
    public static final String PortalNum = "portal_num";

    public static final String PortalRoleRelation = "portal_role_relation";

    /**
     * Same value as PortalRoleRelation, so either name refers to the same key.
     */
    public static final String RoleRelation = "portal_role_relation";

    public static final String LoginId = "login_id";

    public static final String DanWeiType = "";

    public static final String BidbindLoginUrl = "bidbind_login_url";

    public static final String BidbindForgetUrl = "ejs_forget_pwd_url";

    public static final String LimitroleName = "limitrole_name";

    public static final String UserPhone = "ejs_user_phone";

    public static final String BidLgoinShowFlag = "bidlogin_show_flag";

    //  MQ配置HOME
    public static final String TYPE_MQ_BJM_HOME = "";

    /**
     * The four int codes here all have different values, so a single comparison can tell them
     * apart.
     */
    public static final int TYPE_SMBY_LOGIN = 130001;
    public static final int TYPE_CREATE_ACTIVITY_AGAIN = 111111;
    public static final int TYPE_UPDATE_PORTAL = 121111;
    public static final int TYPE_CLICK_PORTAL = 131111;

    /* msgType */
    public static final int TYPE_MQ_SJJJ = 20210409;


}
