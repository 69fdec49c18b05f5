// Stand-in for the app's server, for local runs and tests: messages and groups (request codes 406,
// 407, 408, 410, 225, 287, 145) and the customer-problem groups of the sie part. Messages are rows of
// the "messages" table with a moduleType (SINGLE, GROUP, PUBLICNO, CIRCLE) and a msgStamp that only
// grows; storing one queues a "new message" push to each recipient. Op names are listed in README.md.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class ChatOps {
    static final String MSG = "com.dorlaria.msg.svr.";
    static final String GROUP = "com.dorlaria.chat.group.";
    static final String CUST = "com.dorlaria.sie.fh.custProblem.";

    /** Reply key, module type and the request's stamp key of each message list of 406. */
    private static final Gson GSON = new Gson();
    private static final String[][] LISTS = {{"singleMsg", "SINGLE", "maxSingleMsgId"}, {"groupMsg", "GROUP", "maxGroupMsgId"},
            {"svrMsg", "PUBLICNO", "maxSvrMsgId"}, {"circleMsg", "CIRCLE", "maxCircleMsgId"}};
    private static final String[] GROUP_FIELDS = {"groupId", "groupName", "groupDesc", "groupAvatar", "groupType", "groupMaster",
            "orgId", "groupStatus", "memberPolicy", "needConfirm", "createdBy", "creationDate", "lastUpdateDate", "attribute2", "attribute3"};

    private ChatOps() {
    }

    static void register(StubServer s) {
        s.register(MSG + "syncMessage.biz.ext", false, ChatOps::syncMessage);
        s.register(MSG + "sendMessage.biz.ext", false, ChatOps::sendMessage);
        s.register(MSG + "revokeMessage.biz.ext", false, ChatOps::revokeMessage);
        s.register(MSG + "setReadFlag.biz.ext", false, ChatOps::setReadFlag);
        s.register(GROUP + "updateGroupList.biz.ext", false, ChatOps::updateGroupList);
        s.register(GROUP + "queryGroupMembers.biz.ext", false, ChatOps::queryGroupMembers);
        s.register(GROUP + "createGroupWithUsers.biz.ext", false, ChatOps::createGroup);
        s.register(CUST + "createCustProblemGroup.biz.ext", false, ChatOps::createCustProblemGroup);
        s.register(CUST + "closeCustProblemGroup.biz.ext", false, ChatOps::closeCustProblemGroup);
        s.register(CUST + "ReplysendGroupChat.biz.ext", false, ChatOps::replySendGroupChat);
    }

    /** 406: per kind, the user's messages above the given msgStamp, oldest first, page.length at most; hasMore "Y" when a kind has more. */
    static JsonObject syncMessage(StubServer.Call c) {
        Store store = c.server.store;
        long length = Store.num(c.obj("page"), "length") > 0 ? Store.num(c.obj("page"), "length") : 50;
        JsonObject reply = new JsonObject();
        Map<Long, JsonObject> users = new LinkedHashMap<>();
        Map<Long, JsonObject> groups = new LinkedHashMap<>();
        Map<Long, JsonObject> apps = new LinkedHashMap<>();
        boolean more = false;
        for (String[] kind : LISTS) {
            List<JsonObject> rows = filter(store.table("messages"), m -> kind[1].equals(Store.str(m, "moduleType"))
                    && Store.num(m, "msgStamp") > c.num(kind[2]) && canSee(store, m, c.userId));
            rows.sort((a, b) -> Long.compare(Store.num(a, "msgStamp"), Store.num(b, "msgStamp")));
            more |= rows.size() > length;
            JsonArray list = new JsonArray();
            for (JsonObject m : rows.subList(0, (int) Math.min(length, rows.size()))) {
                list.add(messageView(store, m, c.userId));
                for (String k : new String[]{"from", "to"}) {
                    JsonObject u = "USER".equals(Store.str(m, k + "Type")) ? store.find("users", "userId", Store.num(m, k + "Id")) : null;
                    if (u != null) {
                        users.put(Store.num(u, "userId"), Store.pick(u, "userId", "userName", "nickName", "avatar"));
                    }
                }
                JsonObject g = "GROUP".equals(kind[1]) ? store.find("groups", "groupId", Store.num(m, "groupId")) : null;
                if (g != null) {
                    groups.put(Store.num(g, "groupId"), groupView(g));
                }
                JsonObject app = "PUBLICNO".equals(kind[1]) ? store.find("apps", "appId",
                        Store.num(m, "PUBLICNO".equals(Store.str(m, "toType")) ? "toId" : "fromId")) : null;
                if (app != null) {
                    apps.put(Store.num(app, "appId"), ShellOps.appView(c.server, app, c.userId));
                }
            }
            reply.add(kind[0], list);
        }
        reply.add("userInfo", Store.array(new ArrayList<>(users.values())));
        reply.add("groups", Store.array(new ArrayList<>(groups.values())));
        reply.add("publicNos", Store.array(new ArrayList<>(apps.values())));
        reply.addProperty("hasMore", more ? "Y" : "N");
        return reply;
    }

    /** 407 {msg}: keeps the user's message once per clientId (new msgId, msgStamp), pushes to its recipients -> msg {msgId, msgStamp, ...}. */
    static JsonObject sendMessage(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject given = c.obj("msg");
        String clientId = Store.str(given, "clientId");
        if (clientId.isEmpty()) {
            return Store.error("no message");
        }
        List<JsonObject> sent = filter(store.table("messages"), r -> clientId.equals(Store.str(r, "clientId"))); // sent again: kept already
        JsonObject m = sent.isEmpty() ? null : sent.get(0);
        if (m == null) {
            String module = Store.str(given, "moduleType");
            JsonObject group = store.find("groups", "groupId", Store.num(given, "groupId"));
            if ("GROUP".equals(module) && (group == null || !"A".equals(Store.str(group, "groupStatus")) || !isMember(group, c.userId))) {
                return Store.error("the group is closed or you are not in it");
            }
            if ("SINGLE".equals(module) && store.find("users", "userId", Store.num(given, "toId")) == null) {
                return Store.error("no such user");
            }
            JsonObject from = store.find("users", "userId", c.userId);
            m = given.deepCopy();
            m.remove("isRead");
            for (Map.Entry<String, JsonElement> e : obj("fromId", c.userId, "fromType", "USER", "fromName", Store.str(from, "userName"),
                    "fromAvatar", Store.str(from, "avatar"), "msgId", store.newId(), "sendDate", Store.now(), "creationDate", Store.now(),
                    "sendState", "NORMAL", "groupName", Store.str(group, "groupName"), "groupAvatar", Store.str(group, "groupAvatar")).entrySet()) {
                m.add(e.getKey(), e.getValue());
            }
            store(c.server, m);
        }
        return obj("msg", Store.pick(m, "clientId", "msgId", "msgStamp", "sendDate"));
    }

    /** 408 {msgId}: the sender (or the group master) turns the message into a WITHDRAWAL notice; recipients sync it again. */
    static JsonObject revokeMessage(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject m = store.find("messages", "msgId", c.num("msgId"));
        JsonObject group = m == null ? null : store.find("groups", "groupId", Store.num(m, "groupId"));
        if (m == null || Store.num(m, "fromId") != c.userId && (group == null || Store.num(group, "groupMaster") != c.userId)) {
            return Store.error("this message can not be revoked");
        }
        String text = Store.str(store.find("users", "userId", c.userId), "userName") + "撤回了一条消息";
        m.addProperty("msgType", "WITHDRAWAL");
        m.addProperty("messageContent", text);
        m.addProperty("displayText", text);
        store(c.server, m);
        return new JsonObject();
    }

    /** 410 {msgStamp, moduleType, contactId}: the user has read that conversation up to msgStamp. */
    static JsonObject setReadFlag(StubServer.Call c) {
        List<JsonObject> flags = filter(c.server.store.where("readFlags", "userId", c.userId),
                r -> Store.num(r, "contactId") == c.num("contactId") && Store.str(r, "moduleType").equals(c.str("moduleType")));
        if (flags.isEmpty()) {
            flags.add(obj("userId", c.userId, "moduleType", c.str("moduleType"), "contactId", c.num("contactId")));
            c.server.store.table("readFlags").add(flags.get(0));
        }
        JsonObject read = flags.get(0);
        read.addProperty("msgStamp", Math.max(Store.num(read, "msgStamp"), c.num("msgStamp")));
        return new JsonObject();
    }

    /** 225 {lastSyncTime} (ms): the user's groups changed since then (to the second), open ones / closed ones; no op here removes members. */
    static JsonObject updateGroupList(StubServer.Call c) {
        JsonArray groups = new JsonArray();
        JsonArray invalid = new JsonArray();
        for (JsonObject g : c.server.store.table("groups")) {
            String changed = Store.str(g, g.has("lastUpdateDate") ? "lastUpdateDate" : "creationDate");
            if (isMember(g, c.userId) && Store.time(changed) >= c.num("lastSyncTime") / 1000 * 1000) {
                ("A".equals(Store.str(g, "groupStatus")) ? groups : invalid).add(groupView(g));
            }
        }
        return obj("groups", groups, "invalideGroups", invalid, "removeGroups", new JsonArray(), "lastSyncTime", System.currentTimeMillis());
    }

    /** 287 {groupId, page}: the group's members (memberId = userId, name, avatar), paged; for members only. */
    static JsonObject queryGroupMembers(StubServer.Call c) {
        JsonObject g = c.server.store.find("groups", "groupId", c.num("groupId"));
        if (g == null || !isMember(g, c.userId)) {
            return Store.error("not a member of this group");
        }
        JsonObject reply = new JsonObject();
        reply.add("members", Store.array(Store.page(members(c.server.store, g), c.obj("page"), reply)));
        return reply;
    }

    /** 145 {users[{userId}], depts[{deptId}], groupType, groupName, orgId}: a group of the user (master), the users and the depts' employees. */
    static JsonObject createGroup(StubServer.Call c) {
        Store store = c.server.store;
        List<Long> ids = new ArrayList<>();
        ids.add(c.userId);
        for (String key : new String[]{"users", "depts"}) {
            JsonElement list = c.params.get(key);
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                for (JsonObject u : key.equals("users") ? store.where("users", "userId", Store.num(e.getAsJsonObject(), "userId"))
                        : store.where("employees", "deptId", Store.num(e.getAsJsonObject(), "deptId"))) {
                    if (!ids.contains(Store.num(u, "userId"))) {
                        ids.add(Store.num(u, "userId"));
                    }
                }
            }
        }
        if (ids.size() < 2) {
            return Store.error("no members chosen");
        }
        JsonObject g = newGroup(store, c.str("groupName"), c.str("groupType"), c.num("orgId"), c.userId, ids);
        notice(c.server, g, Store.str(store.find("users", "userId", c.userId), "userName") + "创建了群聊", "NEWMEMBER");
        return obj("group", groupView(g), "members", Store.array(members(store, g)));
    }

    /** {custId}: the user's open question group with the customer's service user (master; attribute2 CUST_PROBEM, attribute3 custId). */
    static JsonObject createCustProblemGroup(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject cust = store.find("custs", "custId", c.num("custId"));
        if (cust == null) {
            return Store.error("no such customer");
        }
        List<JsonObject> open = filter(store.table("groups"), g -> "CUST_PROBEM".equals(Store.str(g, "attribute2"))
                && Store.num(g, "attribute3") == c.num("custId") && "A".equals(Store.str(g, "groupStatus")) && isMember(g, c.userId));
        JsonObject group = open.isEmpty() ? null : open.get(0);
        if (group == null) {
            List<Long> ids = new ArrayList<>();
            ids.add(Store.num(cust, "userId"));
            ids.add(c.userId);
            String user = Store.str(store.find("users", "userId", c.userId), "userName");
            group = newGroup(store, Store.str(cust, "custName") + "-" + user, "PERSONAL", 0, Store.num(cust, "userId"), ids);
            group.addProperty("attribute2", "CUST_PROBEM");
            group.addProperty("attribute3", String.valueOf(c.num("custId")));
            notice(c.server, group, user + "发起了咨询", "NEWMEMBER");
        }
        return obj("cust", cust.deepCopy(), "group", Store.pick(group, "groupId", "groupName", "groupMaster"));
    }

    /** closeCustProblemGroup {groupId}: a member closes the question group (groupStatus I); the members are told. */
    static JsonObject closeCustProblemGroup(StubServer.Call c) {
        JsonObject g = custGroup(c, c.num("groupId"));
        if (g == null) {
            return Store.error("no such question group");
        }
        g.addProperty("groupStatus", "I");
        g.addProperty("lastUpdateDate", Store.now());
        notice(c.server, g, "会话关闭，咨询已结束", "DISBANDGROUP");
        return new JsonObject();
    }

    /** ReplysendGroupChat {msg}: keeps the question group's latest message (attribute4, time in attribute5) as the one to answer. */
    static JsonObject replySendGroupChat(StubServer.Call c) {
        JsonObject g = custGroup(c, Store.num(c.obj("msg"), "groupId"));
        if (g == null) {
            return Store.error("no such question group");
        }
        g.addProperty("attribute4", Store.str(c.obj("msg"), "clientId"));
        g.addProperty("attribute5", Store.now());
        return new JsonObject();
    }

    // ---- helpers ----

    /** A JSON object of key / value pairs (JsonElement, Number, String or Boolean values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    /** The rows the test keeps, in order. */
    static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> test) {
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject r : rows) {
            if (test.test(r)) {
                kept.add(r);
            }
        }
        return kept;
    }

    private static JsonObject custGroup(StubServer.Call c, long groupId) {
        JsonObject g = c.server.store.find("groups", "groupId", groupId);
        return g != null && "CUST_PROBEM".equals(Store.str(g, "attribute2")) && isMember(g, c.userId) ? g : null;
    }

    /** Gives the message a new msgStamp, keeps it and queues a push to each recipient. */
    private static void store(StubServer s, JsonObject m) {
        m.addProperty("msgStamp", s.store.newId());
        if (!s.store.table("messages").contains(m)) {
            s.store.table("messages").add(m);
        }
        List<Long> to = new ArrayList<>();
        JsonObject g = s.store.find("groups", "groupId", Store.num(m, "groupId"));
        if ("GROUP".equals(Store.str(m, "moduleType")) && g != null) {
            for (JsonElement e : g.getAsJsonArray("members")) {
                to.add(e.getAsLong());
            }
        } else if (!"PUBLICNO".equals(Store.str(m, "toType"))) {
            to.add(Store.num(m, "toId"));
        }
        for (long id : to) {
            if (id != Store.num(m, "fromId") || !"USER".equals(Store.str(m, "fromType"))) {
                s.queuePush(id, StubServer.newMessagePayload(Store.str(m, "moduleType"), Store.num(m, "msgId")));
            }
        }
    }

    /** A group notice (msgType NOTICE, sourceCode e.g. NEWMEMBER) from the group's master, pushed to all members. */
    static void notice(StubServer s, JsonObject g, String text, String sourceCode) {
        store(s, obj("clientId", "S" + s.store.newId(), "msgId", s.store.newId(), "moduleType", "GROUP", "msgType", "NOTICE",
                "sourceCode", sourceCode, "messageContent", text, "displayText", text, "fromId", Store.num(g, "groupMaster"),
                "fromType", "SYSTEM", "toId", Store.num(g, "groupId"), "toType", "GROUP", "groupId", Store.num(g, "groupId"),
                "groupName", Store.str(g, "groupName"), "sendDate", Store.now(), "sendState", "NORMAL"));
    }

    private static JsonObject newGroup(Store store, String name, String type, long orgId, long master, List<Long> ids) {
        JsonArray members = new JsonArray();
        for (long id : ids) {
            members.add(id);
        }
        JsonObject g = obj("groupId", store.newId(), "groupName", name, "groupType", type.isEmpty() ? "PERSONAL" : type,
                "groupMaster", master, "orgId", orgId, "groupStatus", "A", "memberPolicy", "ALL", "needConfirm", "N",
                "createdBy", master, "creationDate", Store.now(), "lastUpdateDate", Store.now(), "members", members);
        store.table("groups").add(g);
        return g;
    }

    static boolean isMember(JsonObject group, long userId) {
        return group.getAsJsonArray("members").contains(new JsonPrimitive(userId));
    }

    /** A group row as MpGroups (memberCount counted, no member list). */
    static JsonObject groupView(JsonObject g) {
        JsonObject v = Store.pick(g, GROUP_FIELDS);
        v.addProperty("memberCount", g.getAsJsonArray("members").size());
        return v;
    }

    private static List<JsonObject> members(Store store, JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("members")) {
            JsonObject u = store.find("users", "userId", e.getAsLong());
            list.add(obj("memberId", e.getAsLong(), "memberName", Store.str(u, "userName"), "memberAvatar", Store.str(u, "avatar")));
        }
        return list;
    }

    /** Whether the message is the user's: a member of its group, or its sender or receiver. */
    private static boolean canSee(Store store, JsonObject m, long userId) {
        if ("GROUP".equals(Store.str(m, "moduleType"))) {
            JsonObject g = store.find("groups", "groupId", Store.num(m, "groupId"));
            return g != null && isMember(g, userId);
        }
        return Store.num(m, "toId") == userId && !"PUBLICNO".equals(Store.str(m, "toType"))
                || Store.num(m, "fromId") == userId && "USER".equals(Store.str(m, "fromType"));
    }

    /** The message as the user sees it: isRead "Y" for the user's own and those up to the conversation's read flag (410). */
    private static JsonObject messageView(Store store, JsonObject m, long userId) {
        JsonObject v = m.deepCopy();
        String module = Store.str(m, "moduleType");
        long contact = "GROUP".equals(module) ? Store.num(m, "groupId") : Store.num(m, "fromId");
        boolean read = Store.num(m, "fromId") == userId && "USER".equals(Store.str(m, "fromType"));
        for (JsonObject r : store.where("readFlags", "userId", userId)) {
            read |= Store.num(r, "contactId") == contact && module.equals(Store.str(r, "moduleType"))
                    && Store.num(m, "msgStamp") <= Store.num(r, "msgStamp");
        }
        v.addProperty("isRead", read ? "Y" : "N");
        return v;
    }
}
