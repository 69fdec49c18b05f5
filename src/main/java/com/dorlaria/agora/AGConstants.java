/*
 * Constants shared by the call code: intent extra keys for launching call screens, the two
 * chat-type strings, the response codes carried in call receipts, and the age limit for an
 * incoming call. dealVideoAudioMsg drops a call older than VALID_TIME and treats any source code
 * other than the two chat types as video.
 */
package com.dorlaria.agora;

public class AGConstants {

    // 声网视频通话相关常量
    public static String AGORA_APP_ID = "";
    public static String AGORA_APP_CERTIFICATE = "";
    // 有效时间 60 秒
    public static final int VALID_TIME = 60 * 1000;

    // 传递参数用到的 key
    public static final String ACTION_KEY_ID = "action_key_id";
    public static final String ACTION_KEY_MODULE_TYPE = "action_key_module_type";
    public static final String ACTION_KEY_GROUP_ID = "action_key_group_id";
    public static final String ACTION_KEY_INITIATIVE = "action_key_initiative";
    public static final String ACTION_KEY_CHAT_NAME = "action_key_chat_name";
    public static final String ACTION_KEY_AGORA_CHAT_TYPE = "action_key_agora_chat_type";
    public static final String ACTION_KEY_CHANNEL_NAME = "action_key_channel_name";

    /**
     * Bundle key used only for group calls, where the whole server message is attached as a
     * Serializable.
     */
    public static final String ACTION_KEY_MPSVRMSGHIS = "action_key_MpSvrMsgHis";

    /**
     * An incoming source code equal to neither of these two values is treated as VIDEO.
     */
    public static final String AGORA_CHAT_TYPE_AUDIO = "AUDIO_ONLY";
    public static final String AGORA_CHAT_TYPE_VIDEO = "VIDEO";

    public static final String APC_PHONE_RESPOND_0 = "0";
    public static final String APC_PHONE_RESPOND_1 = "1"; // 接听方拒接
    public static final String APC_PHONE_RESPOND_2 = "2"; // 接听方忙线中
    public static final String APC_PHONE_RESPOND_3 = "3"; // 拨打方正在通话中
    public static final String APC_PHONE_RESPOND_4 = "4"; // 拨打方已取消
    /**
     * getDisplayPhoneRespondContent treats code 5 as the one code that keeps its own text when
     * isSelf is true.
     */
    public static final String APC_PHONE_RESPOND_5 = "5";


    /**
     * Written into sourceCode on every receipt built by handleRespondMsg. The response code itself
     * goes into sourceId.
     */
    public static final String APC_PHONE_RESPOND_SOURCE_CODE = "REASON";
}
