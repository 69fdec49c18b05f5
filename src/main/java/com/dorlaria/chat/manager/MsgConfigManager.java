/*
 * Keeps the pinned ("top") and silenced flags for each contact in an MpMsgConfig record, with an
 * in-memory map in front of the MpMsgConfig table. The getters read the map first; on a miss they
 * load the row by CLIENT_ID and cache it if one exists. For groups, the silence getter also reads
 * the user's IS_SILENCE group preference and lets it override the stored flag. The update methods
 * reuse or create a record, set one flag, cache it and push it to DBSyncHandler. When a record has
 * to be created, each update method calls the other flag's getter so the new record carries both
 * values.
 */
package com.dorlaria.chat.manager;

import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpConversationHis;
import com.dorlaria.beans.gen.MpGroupPreference;
import com.dorlaria.beans.gen.MpMsgConfig;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.utils.StringUtils;

import java.sql.SQLException;
import java.util.HashMap;

public class MsgConfigManager {
    /**
     * Cache keyed by contactType + "_" + id (for example "GROUP_42"), the same string stored in
     * CLIENT_ID; a key mapped to null is treated as a miss.
     */
    private HashMap<String, MpMsgConfig> map = new HashMap<>();

    public boolean getIsTop(long id, String type) {
        boolean isTop = false;
        // A zero id or a null type never reaches the map or the database and reads as not pinned.
        if (id == 0 || type == null) {
            return false;
        }
        String cId = type + "_" + id;
        // On a miss only a row that is found gets cached, so a contact with no row queries the
        // table again on every call and reads as false.
        if (!map.containsKey(cId) || map.get(cId) == null) {
            try {
                MpMsgConfig config = (MpMsgConfig) VPClient.getDao(MpMsgConfig.class).queryBuilder().where().eq("CLIENT_ID", cId).queryForFirst();
                if (config != null) {
                    if (config.isTop != null && config.isTop.equals("Y")) {
                        isTop = true;
                    } else {
                        isTop = false;
                    }
                    map.put(cId, config);
                }
            } catch (Exception e) {
                // A query failure is only printed, and the contact reads as not pinned.
                e.printStackTrace();
            }
        } else {
            MpMsgConfig c = map.get(cId);
            // Only the exact string "Y" counts as pinned; "N", null or lowercase "y" all give
            // false.
            if (c.isTop != null && c.isTop.equals("Y")) {
                isTop = true;
            }
        }
        return isTop;
    }

    public boolean getIsSilence(long id, String contactType) {
        boolean isSilence = false;
        // The check at 53 always passes here, because this line already returned for an empty type
        // or a zero id.
        if (StringUtils.isNullOrEmpty(contactType) || id == 0) {
            return isSilence;
        }
        if (id != 0 && contactType != null) {
            String cId = contactType + "_" + id;
            // A cached record answers directly, so a group preference changed after caching is not
            // re-read until the entry is replaced.
            if (map.containsKey(cId) && map.get(cId) != null) {
                MpMsgConfig c = map.get(cId);
                if (c.banNotice != null && c.banNotice.equals("Y")) {
                    isSilence = true;
                }
            } else {
                if (contactType.equals("GROUP")) {
                    // For groups, the current user's IS_SILENCE preference is read first and
                    // becomes the provisional answer when present.
                    MpGroupPreference preference = DbOperationUtils.getMpGroupPreference(id, "IS_SILENCE", VPClient.getUserId());
                    if (preference != null) {
                        if (preference.preferenceValue != null && preference.preferenceValue.equals("Y")) {
                            isSilence = true;
                        } else {
                            isSilence = false;
                        }
                    }
                    try {
                        //同步到 config 表中
                        MpMsgConfig config = (MpMsgConfig) VPClient.getDao(MpMsgConfig.class).queryBuilder().where().eq("CLIENT_ID", cId).queryForFirst();
                        if (config != null) {
                            // With no preference, the stored banNotice decides, compared
                            // case-insensitively here, unlike the exact match used for cached and
                            // non-group records.
                            if (preference == null) {
                                //数据为空  则config 中的数据为 同步数据
                                if (!StringUtils.isNullOrEmpty(config.banNotice) && config.banNotice.equalsIgnoreCase("Y")) {
                                    isSilence = true;
                                } else {
                                    isSilence = false;
                                }
                            } else {
                                //数据不为空  则把preference中的数据同步到config 中 ，以preference为准
                                if (!StringUtils.isNullOrEmpty(config.banNotice) && !StringUtils.isNullOrEmpty(preference.preferenceValue)
                                        && !preference.preferenceValue.equalsIgnoreCase(config.banNotice)) {
                                    config.banNotice = isSilence ? "Y" : "N";
                                    DAOUtils.saveEntity(config, 2);
                                }
                                config.banNotice = isSilence ? "Y" : "N";
                            }
                            // The record is cached only when a row exists; with no row, the answer
                            // rests on the preference alone, or false if that is missing too.
                            map.put(cId, config);
                        }
                    } catch (java.sql.SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Types other than GROUP use only the stored banNotice, with the same
                        // caching rule as getIsTop.
                        MpMsgConfig config = (MpMsgConfig) VPClient.getDao(MpMsgConfig.class).queryBuilder().where().eq("CLIENT_ID", cId).queryForFirst();
                        if (config != null) {
                            if (config.banNotice != null && config.banNotice.equals("Y")) {
                                isSilence = true;
                            } else {
                                isSilence = false;
                            }
                            map.put(cId, config);
                        }
                    } catch (java.sql.SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isSilence;
    }

    public void updateContactTop(long id, String type, boolean isTop) {
        // Lets the overload below look up the conversation history itself.
        updateContactTop(id, type, isTop, null);
    }

    public void updateContactTop(long id, String type, boolean isTop, MpConversationHis his) {
        if (type == null || id == 0) {
            return;
        }
        String cId = type + "_" + id;
        // Re-creates the cache if it is null.
        if (map == null) {
            map = new HashMap<>();
        }
        MpMsgConfig config = null;
        if (!map.containsKey(cId) || map.get(cId) == null) {
            try {
                config = (MpMsgConfig) VPClient.getDao(MpMsgConfig.class).queryBuilder().where().eq("CLIENT_ID", cId).queryForFirst();
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        } else {
            // A cached record is reused only when its isTop is "N". A cached "Y" or null leaves
            // config null, so a new record is built below and replaces the cached one.
            if (map.get(cId).isTop != null && map.get(cId).isTop.equals("N")) {
                config = map.get(cId);
            }
        }

        if (config == null) {
            config = new MpMsgConfig();
            config.clientId = cId;
            config.contactId = id;
            config.contactType = type;
            config.banNotice = getIsSilence(id, type) ? "Y" : "N";
        }
        config.isTop = isTop ? "Y" : "N";
        map.put(cId, config);
        // The config record and the history record below are both queued to DBSyncHandler with the
        // same code 8.
        DBSyncHandler.push(8, config);
        if (his == null) {
            // With no history passed in, it is looked up by type and id. If none exists, only the
            // config record changes.
            his = DbOperationUtils.getMpConversationHisByCId(type, id);
        }
        if (his != null) {
            his.isTop = isTop ? "Y" : "N";
            DBSyncHandler.push(8, his);
        }
    }


    public void updateContactSilence(long id, String contactType, boolean isSilence) {
        if (contactType == null || id == 0) {
            return;
        }
        String cId = contactType + "_" + id;
        if (map == null) {
            map = new HashMap<>();
        }
        MpMsgConfig config = null;
        if (!map.containsKey(cId) || map.get(cId) == null) {
            try {
                config = (MpMsgConfig) VPClient.getDao(MpMsgConfig.class).queryBuilder().where().eq("CLIENT_ID", cId).queryForFirst();
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }
        } else {
            // A cached record is reused only if its banNotice is set; otherwise a new record is
            // built and replaces it.
            if(map.get(cId).banNotice != null) {
                config = map.get(cId);
            }
        }
        if (config == null) {
            config = new MpMsgConfig();
            config.clientId = cId;
            config.contactId = id;
            config.contactType = contactType;
            // A new record keeps the current pin state via getIsTop, which may query the table
            // before this record is cached.
            config.isTop = getIsTop(id, contactType) ? "Y" : "N";
        }
        config.banNotice = isSilence ? "Y" : "N";
        map.put(cId, config);
        DBSyncHandler.push(8, config);
    }

}
