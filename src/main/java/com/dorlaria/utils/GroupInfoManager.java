/*
 * Looks up group names and avatars by id, caching each MpGroups loaded through DAOUtils in a map
 * so that later lookups skip the database.
 */
package com.dorlaria.utils;

import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.db.DAOUtils;

import java.util.HashMap;
import java.util.Map;

public class GroupInfoManager{
    private Map<Long,MpGroups> groups = new HashMap<>();

    public String getGroupName(long groupId){
        String groupName = "";
        MpGroups group;
        // It is a cache hit only when a non-null entry exists; otherwise the entity is loaded and
        // stored under its own groupId.
        if(groups.containsKey(groupId) && groups.get(groupId) != null){
            group = groups.get(groupId);
            groupName = group.groupName;
        }else{
            Object groupEntity = DAOUtils.getEntity(MpGroups.class, groupId);
            if(groupEntity != null && groupEntity instanceof  MpGroups){
                group = (MpGroups)groupEntity;
                groupName = group.groupName;
                groups.put(group.groupId,group);
            }
        }
        // Returns an empty string when no group is found; misses are not cached, so each one
        // queries the database again.
        return groupName;
    }
    /**
     * Same lookup as getGroupName on the same cache, so a group loaded by either method serves
     * both.
     */
    public String getGroupAvatar(long groupId){
        String groupAvatar = "";
        MpGroups group;
        if(groups.containsKey(groupId) && groups.get(groupId) != null){
            group = groups.get(groupId);
            groupAvatar = group.groupAvatar;
        }else{
            Object groupEntity = DAOUtils.getEntity(MpGroups.class, groupId);
            if(groupEntity != null && groupEntity instanceof  MpGroups){
                group = (MpGroups)groupEntity;
                groupAvatar = group.groupAvatar;
                groups.put(group.groupId,group);
            }
        }
        return groupAvatar;
    }

}
