/*
 * Builds unique client keys as "prefix-userId-seq". The sequence number is kept in
 * SharedPreferences, so it keeps counting across restarts. Both methods are static synchronized
 * and share one lock.
 */
package com.dorlaria.db;

import com.dorlaria.utils.SharedPreferencesUtils;

/**
 * 客户端唯一键（消息、文件、任务的 clientId）生成器。
 * 键由登录时服务器下发的前缀 clientIdPrefix、用户 id 和本机递增序号组成，如 "1024-42-7"；
 * 前缀与序号都存入 SharedPreferences，重启后序号接着递增，键不会重复。
 */
public class ClientIdGen {
    private static final String KEY_PREFIX = "CLIENT_ID_PREFIX";
    private static final String KEY_SEQ = "CLIENT_ID_SEQ";

    /** 内存中的当前序号，首次使用时从存储中读出 */
    private static long seq = -1;

    public static synchronized void saveIdPrefix(long prefix) {
        SharedPreferencesUtils.setLong(KEY_PREFIX, prefix);
    }

    public static synchronized String genIdByUserAndPrefix(long userId) {
        // -1 means the sequence has not been loaded yet, so it is read from storage only once per
        // process.
        if (seq < 0) {
            seq = SharedPreferencesUtils.getLong(KEY_SEQ, 0);
        }
        seq++;
        // The new value is stored before the key is returned, so a restart cannot hand out the
        // same number again. For example, with stored 6, prefix 1024 and user 42, the result is
        // "1024-42-7". With no saved prefix, the prefix part is 0.
        SharedPreferencesUtils.setLong(KEY_SEQ, seq);
        return SharedPreferencesUtils.getLong(KEY_PREFIX, 0) + "-" + userId + "-" + seq;
    }
}
