/*
 * Click and action hooks that a message item calls for a given message, such as topic, resend,
 * revoke, delete, save, forward and collect.
 */
package com.dorlaria.chat.interfaces;

import com.dorlaria.beans.gen.AbstractMsgHis;

public interface IMsgTypeCallBack {

    void onTopicClickListener(AbstractMsgHis msg);

    void onReSendClickListener(AbstractMsgHis msg);

    void onVoiceToText(AbstractMsgHis his);

    /**
     * The plain revoke hook and the 4Edit variant are separate calls; deleting a message uses
     * onDeleteMsgHis instead.
     */
    void onRevokeMessageClickListener(AbstractMsgHis msg);
    void onRevokeMessage4EditClickListener(AbstractMsgHis msg);
    void onDeleteMsgHis(AbstractMsgHis msg);

    void onSaveImageClickListener(AbstractMsgHis msg);
    void onAvatarLongClickListener(AbstractMsgHis msg);

    //转发、收藏
    void onForwardMsgClickListener(AbstractMsgHis msg);
    void onCollectClickListener(AbstractMsgHis msg);
}
