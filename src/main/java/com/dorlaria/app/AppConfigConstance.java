/*
 * Holds process-wide feature switches as mutable static booleans, each false until other code
 * assigns it; readers simply see the last assigned value, since nothing here persists or
 * synchronizes them.
 */
package com.dorlaria.app;

public class AppConfigConstance {
    //二维码信息中是否切新的图片->统计
    public static boolean isQRCodeImgDroid = false;
    //WIFI是否自动连接
    public static boolean isWifiAutoConnent = false;
    //接受消息时是否显示状态栏
    public static boolean isIncomingToast = false;
    //指纹是否开启
    public static boolean isFingerprintLock = false;
    //是否开通多语言
    public static boolean isMutiLanguage = false;


    //WIFI环境下载资源
    public static boolean isWifiLoadApp = false;

    //是否允许话题
    public static boolean isTopicEnable = false;

    //数据安全开关
    public static boolean isSafeEnable = false;

    //是否允许音视频
    public static boolean isOpenAgora = false;

    //是否许支持聊天文件功能
    public static boolean switchChatFile = false;

    //是否开启语音识别
    public static boolean isVoiceRegnizeEnable = false;

    //是否支持原图功能
    public static boolean switchPicOriginal = false;

    //是否支持消息已读功能
    public static boolean isSingleChatMsgRead = false;
}
