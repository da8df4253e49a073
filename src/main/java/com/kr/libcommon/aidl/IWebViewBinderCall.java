/*
 * Shared keys for the Intent extras used to launch and configure a web page, plus a callback
 * interface that the page side uses to report actions back. Each string constant's value is
 * identical to its own name. The INTENT_TYPE_* values sit alongside INTENT_TYPE, and the other
 * keys name the extras that carry web info, pay data, fonts, network and config fields.
 */
package com.kr.libcommon.aidl;

public interface IWebViewBinderCall
{
    /**
     * Comma separator exposed to every implementer as an implicit static final constant.
     */
    String splitStr = ",";


    public static final String INTENT_TYPE = "INTENT_TYPE";    //intent中要启动WebView的字段

    /**
     * 正常跳转类型
     */
    public static final String INTENT_TYPE_NORMAL = "INTENT_TYPE_NORMAL"; //正常跳转
    public static final String INTENT_TYPE_PAY = "INTENT_TYPE_PAY"; //充值跳转
    public static final String INTENT_TYPE_REAL_NAME = "INTENT_TYPE_REAL_NAME"; //实名认证跳转
    public static final String INTENT_TYPE_AGREEMENT = "INTENT_TYPE_AGREEMENT"; //协议加载
    public static final String INTENT_TYPE_PERSONAL = "INTENT_TYPE_PERSONAL"; //个人中心跳转
    public static final String INTENT_TYPE_SDK_NORMAL = "INTENT_TYPE_SDK_NORMAL"; //游戏SDK跳转
    public static final String INTENT_TYPE_CUSTOM = "INTENT_TYPE_CUSTOM"; //自定义跳转
    public static final String INTENT_TYPE_ANNOUNCEMENT = "INTENT_TYPE_ANNOUNCEMENT";//公告

    public static final String INTENT_ACCESS_TOKEN_INFO = "INTENT_ACCESS_TOKEN_INFO";

    //端侧
    public static final String INTENT_WEB_INFO = "INTENT_WEB_INFO";     //intent获取WEB info
    public static final String INTENT_WEB_CUSTOM = "INTENT_WEB_CUSTOM"; //intent获取WEB CUSTOM字段
    public static final String INTENT_WEB_PAY = "INTENT_WEB_PAY";         //intent获取WEB PAY字段


    public static final String INTENT_FONT_PATH = "INTENT_FONT_PATH";     //字体路径
    public static final String INTENT_FONT_PATH_TYPE = "INTENT_FONT_PATH_TYPE";     //字体类型

    public static final String INTENT_HTTP_INFO = "INTENT_HTTP_INFO";     //获取请求网络需要的字段集
    public static final String INTENT_WEB_CONFIG = "INTENT_WEB_CONFIG";   //获取WEB的通用配置字段

    /**
     * 交互关闭的字段
     */
    public static final String WEB_IS_ERROR = "WEB_IS_ERROR";

    /**
     *打开新页面
     * @param json
     */
    void newOpenPage(String json);

    /**
     *游戏邮件
     * @param email
     */
    void onEmailReturn(String email);

    /**
     * 登出
     */
    void logout();

    /**
     * 绑定账号
     */
    void bindAccount(String type);


    /**
     * Receives the redIds data as a JSON string.
     */
    void updateAnnouncementContentWithRedIds(String redIdsJson);
}
