/*
 * Caches user base-info records in memory, keyed by user id, and falls back to the database when a
 * record is missing, to answer avatar, name and id-by-name lookups. Each successful database
 * lookup stores its record in the cache. The update methods put records into the cache before
 * handing them to persistence. The two conversion methods translate mentions between a
 * tab-terminated "@name" form and a bracketed "@[id!name] " form. The first of them resolves names
 * through the same cache-then-database lookup.
 */
package com.dorlaria.chat.manager;

import android.content.Context;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUserBaseIinfo;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.utils.StringUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserBaseInfoManager {

    private Context mContext;
    /**
     * Cache of records by user id. Only non-null records from queries or updates are stored, so a
     * user the database does not have is queried again on every lookup.
     */
    private HashMap<Long, MpUserBaseIinfo> map = new HashMap<Long, MpUserBaseIinfo>();

    public UserBaseInfoManager(Context con){
        mContext = con;
        map = new HashMap<Long, MpUserBaseIinfo>();
    }

    /**
     * Returns null when id is 0 or no record exists for it, unlike getName, which falls back to an
     * empty string.
     */
    public String getAvatar(long id) {
        String avatar = null;
        if (id != 0) {
            if (map.containsKey(id) && map.get(id)!= null) {
                avatar = map.get(id).avatar;
            } else {
                try {
                    MpUserBaseIinfo info = (MpUserBaseIinfo) VPClient.getDao(MpUserBaseIinfo.class).queryBuilder().where().eq("USER_ID", id).queryForFirst();
                    if (info != null) {
                        avatar = info.avatar;
                        map.put(id, info);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return avatar;
    }

    public String getName(long id) {
        String name = null;
        if (id != 0) {
            if (map.containsKey(id) && map.get(id) != null) {
                name =  map.get(id).userName;
            } else {
                try {
                    MpUserBaseIinfo info = (MpUserBaseIinfo) VPClient.getDao(MpUserBaseIinfo.class).queryBuilder().where().eq("USER_ID", id).queryForFirst();
                    if (info != null) {
                        name =  info.userName;
                        map.put(id, info);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing name becomes an empty string, so callers never get null from this method.
        if (name == null){
            name = "";
        }
        return name;
    }

    /**
     * Returns 0 when name is null or empty or no user matches. The cache scan compares names
     * ignoring case and takes the first hit in HashMap iteration order. The database is queried on
     * USER_NAME only when the cache has no match.
     */
    public long getIdByName(String name) {
        long id = 0;
        if (!StringUtils.isNullOrEmpty(name)) {
            boolean isExist = false;

            for (long uid : map.keySet()) {
                if (name.equalsIgnoreCase(map.get(uid).userName)) {
                    isExist = true;
                    id = uid;
                    break;
                }
            }
            if (!isExist) {
                try {
                    MpUserBaseIinfo info = (MpUserBaseIinfo) VPClient.getDao(MpUserBaseIinfo.class).queryBuilder().where().eq("USER_NAME", name).queryForFirst();
                    if (info != null) {
                        id = info.userId;
                        map.put(id, info);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    //update baseinfo
    public void updateUserBaseInfo(List<MpUserBaseIinfo> list){
        if (list != null && list.size() != 0){
            if (map == null){
                map = new HashMap<Long, MpUserBaseIinfo>();
            }

            for (MpUserBaseIinfo mpUserBaseIinfo : list){
                if (mpUserBaseIinfo != null){
                    map.put(mpUserBaseIinfo.userId, mpUserBaseIinfo);
                }
            }
            
            // The whole list, as passed in, is handed to the database save after the cache is
            // filled.
            DbOperationUtils.saveListData2DataBase(list);
        }
    }

    public void updateUserBaseInfo(MpUserBaseIinfo userBaseIinfo){
        // Records with userId 0 are ignored, matching the lookups that treat id 0 as no user.
        if (userBaseIinfo != null && userBaseIinfo.userId != 0){
            if (map == null){
                map = new HashMap<Long, MpUserBaseIinfo>();
            }
            map.put(userBaseIinfo.userId, userBaseIinfo);
            DBSyncHandler.push(8,userBaseIinfo);
        }
    }

    public String changeAtIdStr(String str){
        if (!StringUtils.isNullOrEmpty(str)) {
            // Matches an @ followed by letters, digits, underscore, hyphen or CJK ideographs and
            // ended by a tab. A name followed by a space or by the end of the text is left
            // unchanged.
            Pattern p = Pattern.compile("@[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+\t");
            Matcher atIdMatcher = p.matcher(str);
            while (atIdMatcher.find()) {
                String hit = atIdMatcher.group();
                String name = hit.substring(hit.indexOf("@") + 1, hit.lastIndexOf("\t"));
                long id = getIdByName(name);

                // The localized at-all text is tested first and becomes @[0!...] with id 0. For
                // example, "@bob\t" with bob stored under id 42 becomes "@[42!bob] ", and an
                // unknown name keeps its tab form. replace changes every occurrence of hit, not
                // just the one found.
                if (mContext.getApplicationContext().getString(R.string.message_group_at_all).equals(name)){
                    str = str.replace(hit, "@[0!"+mContext.getApplicationContext().getString(R.string.message_group_at_all)+"] ");
                }else if (id != 0) {
                    str = str.replace(hit, "@[" + id + "!" + name + "] ");
                }
            }
        }

        return str;
    }

    public String changeAtNameStr(String str){
        if (!StringUtils.isNullOrEmpty(str)){
            // Matches the bracketed form written by changeAtIdStr: 1 to 32 digits, then up to 64
            // characters that are not ], !, tab or line breaks, closed by "] ".
            Pattern p = Pattern.compile("(@\\[)+([0-9]){1,32}(\\!)+([^\\]\\r\\n\\t!]){0,64}(\\] )+");
            Matcher atNameMatcher = p.matcher(str);

            while (atNameMatcher.find()) {
                String hit = atNameMatcher.group();
                // The name runs from after the first ! up to the ] just before the final space.
                // For "@[42!bob] " this yields bob, and the text becomes "@bob\t".
                String name = hit.substring(hit.indexOf("!") + 1, hit.lastIndexOf(" ")-1);
                str = str.replace(hit, "@"+name + "\t");
            }
        }

        return str;
    }

}
