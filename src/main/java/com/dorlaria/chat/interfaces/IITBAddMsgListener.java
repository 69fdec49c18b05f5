/*
 * Hooks for building, storing and updating chat message records, returning the created
 * AbstractMsgHis.
 */
package com.dorlaria.chat.interfaces;

import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpPhysicalFiles;

public interface IITBAddMsgListener {

    public AbstractMsgHis sendMsgListener(String content, String type, long fromId, long toId, String name, String extra, long time, long sessionId, String topicId, String topic);

    /**
     * This overload takes the same core fields as the one above, without topic data and in a
     * different parameter order, so callers must match argument positions by name.
     */
    public AbstractMsgHis sendMsgListener(long fromId, long toId, String name, String extra, long time, long sessionId, String type, String content);

    /**
     * 本地消息接口
     */
    AbstractMsgHis sendLocalMsgListener(String key, long time, long sessionId, String type, String extra, long unreadCount, long lastRead, String content, String topicId);


    /**
     * Turns a file record into a message record.
     */
    AbstractMsgHis uploadFile(MpPhysicalFiles files);

    void updateMsgListener(AbstractMsgHis his);

}
