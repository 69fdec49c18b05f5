// Stand-in for the app's server, for local runs and tests: the chat screens' other operations — the
// group-chat info screen's (request codes 226 rename, 146 exit, 304 disband, 418 / 417 the user's
// preferences in a group, 244 / 289 add and remove members, 324 the group's config and notice,
// 227 allow a user in, 243 membership), withdrawing a topic (54061), a check-in (1081, rows of
// "activitySigns") and a public number's menus (411, rows of "serviceMenus" by serviceId).
// Groups are the "groups" rows of ChatOps (members = user ids; "removedMembers" those the master
// removed); preferences are rows of "groupPreferences" {groupId, ownerUserId, preferenceItem,
// preferenceValue}; members a non-master asks to add to a group that needs the master's consent are
// rows of "groupApplies" {groupId, userId, applicantId}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class ChatAreaOps {

    private ChatAreaOps() {
    }

    static void register(StubServer s) {
        s.register(ChatOps.GROUP + "renameGroup.biz.ext", false, ChatAreaOps::rename);
        s.register(ChatOps.GROUP + "exitGroup.biz.ext", false, ChatAreaOps::exit);
        s.register(ChatOps.GROUP + "disbandGroup.biz.ext", false, ChatAreaOps::disband);
        s.register(ChatOps.GROUP + "queryUserGroupPreferences.biz.ext", false, ChatAreaOps::preferences);
        s.register(ChatOps.GROUP + "updateUserPreferences.biz.ext", false, ChatAreaOps::updatePreferences);
        s.register(ChatOps.GROUP + "addDeptAndUserMembers.biz.ext", false, ChatAreaOps::addMembers);
        s.register(ChatOps.GROUP + "removeFromGroupBatch.biz.ext", false, ChatAreaOps::removeMembers);
        s.register(ChatOps.GROUP + "updateGroupConfig.biz.ext", false, ChatAreaOps::updateConfig);
        s.register(ChatOps.GROUP + "allowJoinGroup.biz.ext", false, ChatAreaOps::allowJoin);
        s.register(ChatOps.GROUP + "checkUserIsMember.biz.ext", false, ChatAreaOps::checkMember);
        s.register(ChatOps.GROUP + "repealTopic.biz.ext", false, ChatAreaOps::repealTopic);
        s.register("com.dorlaria.plugin.sign.saveActivitySign.biz.ext", false, ChatAreaOps::saveSign);
        s.register("com.dorlaria.appmgr.svr.queryServiceMenus.biz.ext", false,
                c -> ChatOps.obj("menus", Store.array(c.server.store.where("serviceMenus", "serviceId", c.num("appId")))));
    }

    /** The open group the user is in, or null. */
    private static JsonObject group(StubServer.Call c) {
        JsonObject g = c.server.store.find("groups", "groupId", c.num("groupId"));
        return g != null && "A".equals(Store.str(g, "groupStatus")) && ChatOps.isMember(g, c.userId) ? g : null;
    }

    private static String userName(StubServer.Call c) {
        return Store.str(c.server.store.find("users", "userId", c.userId), "userName");
    }

    /** 226 {groupId, newName}: a member renames the group; the members get a CHANGENAME notice. */
    static JsonObject rename(StubServer.Call c) {
        JsonObject g = group(c);
        String name = c.str("newName").trim();
        if (g == null || name.isEmpty()) {
            return Store.error(g == null ? "not a member of this group" : "the name is empty");
        }
        g.addProperty("groupName", name);
        g.addProperty("lastUpdateDate", Store.now());
        ChatOps.notice(c.server, g, userName(c) + "修改群名为“" + name + "”", "CHANGENAME");
        return new JsonObject();
    }

    /** 146 {groupId}: a member other than the master leaves the group. */
    static JsonObject exit(StubServer.Call c) {
        JsonObject g = group(c);
        if (g == null || Store.num(g, "groupMaster") == c.userId) {
            return Store.error(g == null ? "not a member of this group" : "the master disbands the group instead");
        }
        g.getAsJsonArray("members").remove(new JsonPrimitive(c.userId));
        g.addProperty("lastUpdateDate", Store.now());
        return new JsonObject();
    }

    /** 304 {groupId}: the master closes the group (groupStatus I); the members get a DISBANDGROUP notice. */
    static JsonObject disband(StubServer.Call c) {
        JsonObject g = group(c);
        if (g == null || Store.num(g, "groupMaster") != c.userId) {
            return Store.error("only the group master can disband it");
        }
        ChatOps.notice(c.server, g, userName(c) + "解散了群聊", "DISBANDGROUP");
        g.addProperty("groupStatus", "I");
        g.addProperty("lastUpdateDate", Store.now());
        return new JsonObject();
    }

    /** 418 {groupId[, key]}: the user's preferences in the group (only the key's when given). */
    static JsonObject preferences(StubServer.Call c) {
        List<JsonObject> rows = ChatOps.filter(c.server.store.where("groupPreferences", "ownerUserId", c.userId),
                p -> Store.num(p, "groupId") == c.num("groupId") && (c.str("key").isEmpty() || c.str("key").equals(Store.str(p, "preferenceItem"))));
        return ChatOps.obj("preferences", Store.array(rows));
    }

    /** 417 {groupId, preferences{preferenceItem, preferenceValue}}: keeps the user's preference -> all of them in the group. */
    static JsonObject updatePreferences(StubServer.Call c) {
        JsonObject given = c.obj("preferences");
        String item = Store.str(given, "preferenceItem");
        if (group(c) == null || item.isEmpty()) {
            return Store.error(item.isEmpty() ? "no preference" : "not a member of this group");
        }
        List<JsonObject> same = ChatOps.filter(c.server.store.where("groupPreferences", "ownerUserId", c.userId),
                p -> Store.num(p, "groupId") == c.num("groupId") && item.equals(Store.str(p, "preferenceItem")));
        JsonObject row = same.isEmpty() ? null : same.get(0);
        if (row == null) {
            row = ChatOps.obj("clientId", "P" + c.server.store.newId(), "groupId", c.num("groupId"), "ownerUserId", c.userId, "preferenceItem", item);
            c.server.store.table("groupPreferences").add(row);
        }
        row.addProperty("preferenceValue", Store.str(given, "preferenceValue"));
        return preferences(c);
    }

    /** The user's name, or the user id's. */
    private static String name(StubServer.Call c, long userId) {
        return Store.str(c.server.store.find("users", "userId", userId), "userName");
    }

    /** Adds the users to the group's members (no longer removed); the members get a NEWMEMBER notice. */
    private static void join(StubServer.Call c, JsonObject g, List<Long> ids) {
        List<String> names = new ArrayList<>();
        for (long id : ids) {
            g.getAsJsonArray("members").add(id);
            if (g.has("removedMembers")) {
                g.getAsJsonArray("removedMembers").remove(new JsonPrimitive(id));
            }
            c.server.store.table("groupApplies").removeIf(a -> Store.num(a, "groupId") == Store.num(g, "groupId") && Store.num(a, "userId") == id);
            names.add(name(c, id));
        }
        g.addProperty("lastUpdateDate", Store.now());
        ChatOps.notice(c.server, g, userName(c) + "邀请" + String.join("、", names) + "加入了群聊", "NEWMEMBER");
    }

    /**
     * 244 {groupId, users[{userId}], depts[{deptId}]}: the users and the departments' employees join the group (any member when
     * memberPolicy is ALL, else the master). A non-master's choice in a group that needs the master's consent (needConfirm Y) is
     * kept as applications, and the group gets a GROUPJOINAPPLY notice.
     */
    static JsonObject addMembers(StubServer.Call c) {
        JsonObject g = group(c);
        boolean master = g != null && Store.num(g, "groupMaster") == c.userId;
        if (g == null || !master && !"ALL".equals(Store.str(g, "memberPolicy"))) {
            return Store.error(g == null ? "not a member of this group" : "only the group master can add members");
        }
        List<Long> ids = new ArrayList<>();
        ChatOps.chosen(c, "users", "depts", ids);
        ids.removeIf(id -> ChatOps.isMember(g, id));
        if (ids.isEmpty()) {
            return Store.error("no new members chosen");
        }
        if (master || !"Y".equals(Store.str(g, "needConfirm"))) {
            join(c, g, ids);
            return new JsonObject();
        }
        List<String> names = new ArrayList<>();
        for (long id : ids) {
            c.server.store.table("groupApplies").add(ChatOps.obj("groupId", Store.num(g, "groupId"), "userId", id, "applicantId", c.userId));
            names.add(name(c, id));
        }
        ChatOps.notice(c.server, g, userName(c) + "申请邀请" + String.join("、", names) + "加入群聊", "GROUPJOINAPPLY");
        return new JsonObject();
    }

    /** 289 {groupId, userIds[], deptIds[]}: the master removes those users and the departments' employees; the removed get a REMOVEFROMGROUP notice (their group sync, 225, drops the group), the members who stay the line as a NEWMEMBER notice. */
    static JsonObject removeMembers(StubServer.Call c) {
        JsonObject g = group(c);
        if (g == null || Store.num(g, "groupMaster") != c.userId) {
            return Store.error("only the group master can remove members");
        }
        List<Long> ids = new ArrayList<>();
        ChatOps.chosen(c, "userIds", "deptIds", ids);
        ids.removeIf(id -> id == c.userId || !ChatOps.isMember(g, id));
        if (ids.isEmpty()) {
            return Store.error("no members chosen");
        }
        if (!g.has("removedMembers")) {
            g.add("removedMembers", new JsonArray());
        }
        List<String> names = new ArrayList<>();
        JsonArray removed = new JsonArray();
        for (long id : ids) {
            g.getAsJsonArray("members").remove(new JsonPrimitive(id));
            g.getAsJsonArray("removedMembers").add(id);
            removed.add(id);
            names.add(name(c, id));
        }
        g.addProperty("lastUpdateDate", Store.now());
        String text = userName(c) + "将" + String.join("、", names) + "移出了群聊";
        ChatOps.notice(c.server, g, text, "REMOVEFROMGROUP", removed);
        ChatOps.notice(c.server, g, text, "NEWMEMBER");
        return new JsonObject();
    }

    /** 324 {groupId[, allowJion, memberPolicy, needConfirm, attribute15 (the notice)]}: the master changes those given -> group; the members get a GROUPCFGCHANGE notice. */
    static JsonObject updateConfig(StubServer.Call c) {
        JsonObject g = group(c);
        if (g == null || Store.num(g, "groupMaster") != c.userId) {
            return Store.error("only the group master can change the group");
        }
        String[][] keys = {{"allowJion", "allowApplyJoin"}, {"memberPolicy", "memberPolicy"}, {"needConfirm", "needConfirm"}, {"attribute15", "attribute15"}};
        for (String[] k : keys) {
            if (c.params.has(k[0]) && !c.params.get(k[0]).isJsonNull()) {
                g.addProperty(k[1], c.str(k[0]));
            }
        }
        g.addProperty("lastUpdateDate", Store.now());
        String text = c.params.has("attribute15") ? userName(c) + "发布了群公告：" + c.str("attribute15") : userName(c) + "修改了群设置";
        ChatOps.notice(c.server, g, text, "GROUPCFGCHANGE");
        return ChatOps.obj("group", ChatOps.groupView(g));
    }

    /** 227 {userId, groupId}: the master lets the user into the group, or the user joins one that allows it (allowApplyJoin Y) -> group, members. */
    static JsonObject allowJoin(StubServer.Call c) {
        JsonObject g = c.server.store.find("groups", "groupId", c.num("groupId"));
        long id = c.num("userId");
        boolean open = g != null && "A".equals(Store.str(g, "groupStatus"));
        if (!open || c.server.store.find("users", "userId", id) == null || !(Store.num(g, "groupMaster") == c.userId
                || id == c.userId && "Y".equals(Store.str(g, "allowApplyJoin")) && !"Y".equals(Store.str(g, "needConfirm")))) {
            return Store.error(open ? "you may not let this user in" : "no such group");
        }
        if (!ChatOps.isMember(g, id)) {
            List<Long> ids = new ArrayList<>();
            ids.add(id);
            join(c, g, ids);
        }
        return ChatOps.obj("group", ChatOps.groupView(g), "members", Store.array(ChatOps.members(c.server.store, g)));
    }

    /** 243 {userId, groupId}: memberStatus A (a member of the open group), I (the group is closed) or N (not a member). */
    static JsonObject checkMember(StubServer.Call c) {
        JsonObject g = c.server.store.find("groups", "groupId", c.num("groupId"));
        if (g == null) {
            return Store.error("no such group");
        }
        String status = !ChatOps.isMember(g, c.num("userId")) ? "N" : "A".equals(Store.str(g, "groupStatus")) ? "A" : "I";
        return ChatOps.obj("memberStatus", status);
    }

    /** 54061 {groupId, sourceId (the topic's clientId)}: its sender or the group master withdraws a topic; the members sync it as WITHDRAWAL. */
    static JsonObject repealTopic(StubServer.Call c) {
        JsonObject g = group(c);
        List<JsonObject> topics = ChatOps.filter(c.server.store.table("messages"), m -> c.str("sourceId").equals(Store.str(m, "clientId"))
                && "TOPIC".equals(Store.str(m, "msgType")) && Store.num(m, "groupId") == c.num("groupId"));
        if (g == null || topics.isEmpty() || Store.num(topics.get(0), "fromId") != c.userId && Store.num(g, "groupMaster") != c.userId) {
            return Store.error(g == null ? "not a member of this group" : "this topic can not be withdrawn");
        }
        ChatOps.withdraw(c.server, topics.get(0), userName(c) + "撤回了一个话题");
        return new JsonObject();
    }

    /** 1081 {activityId, mpSign{latitude, longitude, signAddress}}: keeps the user's sign for the activity with its position -> errMsg. */
    static JsonObject saveSign(StubServer.Call c) {
        JsonObject sign = c.obj("mpSign");
        if (c.num("activityId") == 0 || Store.str(sign, "latitude").isEmpty() || Store.str(sign, "longitude").isEmpty()) {
            return Store.error(c.num("activityId") == 0 ? "no activity" : "no position");
        }
        List<JsonObject> signs = c.server.store.table("activitySigns");
        signs.removeIf(r -> Store.num(r, "activityId") == c.num("activityId") && Store.num(r, "userId") == c.userId);
        signs.add(ChatOps.obj("signId", c.server.store.newId(), "activityId", c.num("activityId"), "userId", c.userId,
                "latitude", Store.str(sign, "latitude"), "longitude", Store.str(sign, "longitude"),
                "signAddress", Store.str(sign, "signAddress"), "signTime", Store.now()));
        return ChatOps.obj("errMsg", "签到成功");
    }
}
