// Stand-in for the app's server, for local runs and tests: messages and groups (request codes 406,
// 407, 408, 409, 410 and the read marks of single chats, 225, 287, 145) and the customer-problem
// groups of the sie part. Messages are rows of the "messages" table with a moduleType (SINGLE, GROUP,
// PUBLICNO, CIRCLE) and a msgStamp that only grows; storing one queues a "new message" push to each
// recipient. Op names are listed in README.md.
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
            "orgId", "groupStatus", "memberPolicy", "needConfirm", "allowApplyJoin", "createdBy", "creationDate", "lastUpdateDate", "attribute2", "attribute3",
            "attribute15"};

    private ChatOps() {
    }

    static void register(StubServer s) {
        s.register(MSG + "syncMessage.biz.ext", false, ChatOps::syncMessage);
        s.register(MSG + "sendMessage.biz.ext", false, ChatOps::sendMessage);
        s.register(MSG + "revokeMessage.biz.ext", false, ChatOps::revokeMessage);
        s.register(MSG + "forwardMsg.biz.ext", false, ChatOps::forwardMsg);
        s.register(MSG + "setReadFlag.biz.ext", false, ChatOps::setReadFlag);
        s.register(MSG + "queryReadSingleMsgFlag.biz.ext", false, ChatOps::queryReadSingleMsgFlag);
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
        JsonObject m = sent.isEmpty() ? keep(c, given) : sent.get(0);
        return m.has("errCode") ? m : obj("msg", Store.pick(m, "clientId", "msgId", "msgStamp", "sendDate"));
    }

    /** Keeps the user's new message to a user or an open group the user is in (new msgId, msgStamp), pushed; else an error. */
    private static JsonObject keep(StubServer.Call c, JsonObject given) {
        Store store = c.server.store;
        String module = Store.str(given, "moduleType");
        JsonObject group = store.find("groups", "groupId", Store.num(given, "groupId"));
        if ("GROUP".equals(module) && (group == null || !"A".equals(Store.str(group, "groupStatus")) || !isMember(group, c.userId))) {
            return Store.error("the group is closed or you are not in it");
        }
        if ("SINGLE".equals(module) && store.find("users", "userId", Store.num(given, "toId")) == null) {
            return Store.error("no such user");
        }
        JsonObject from = store.find("users", "userId", c.userId);
        JsonObject m = given.deepCopy();
        m.remove("isRead");
        for (Map.Entry<String, JsonElement> e : obj("fromId", c.userId, "fromType", "USER", "fromName", Store.str(from, "userName"),
                "fromAvatar", Store.str(from, "avatar"), "msgId", store.newId(), "sendDate", Store.now(), "creationDate", Store.now(),
                "sendState", "NORMAL", "groupName", Store.str(group, "groupName"), "groupAvatar", Store.str(group, "groupAvatar")).entrySet()) {
            m.add(e.getKey(), e.getValue());
        }
        store(c.server, m);
        return m;
    }

    /** 409 {msgId, contacts[{type USER / EMP / GROUP, contactId}]}: a copy of a message the user can see goes to each contact and group -> msgs[]. */
    static JsonObject forwardMsg(StubServer.Call c) {
        JsonObject m = c.server.store.find("messages", "msgId", c.num("msgId"));
        JsonElement contacts = c.params.get("contacts");
        if (m == null || !canSee(c.server.store, m, c.userId) || contacts == null || !contacts.isJsonArray() || contacts.getAsJsonArray().size() == 0) {
            return Store.error(m == null || !canSee(c.server.store, m, c.userId) ? "no such message" : "no contact chosen");
        }
        JsonArray copies = new JsonArray();
        for (JsonElement e : contacts.getAsJsonArray()) {
            long to = Store.num(e.getAsJsonObject(), "contactId");
            boolean group = "GROUP".equalsIgnoreCase(Store.str(e.getAsJsonObject(), "type"));
            JsonObject copy = Store.pick(m, "msgType", "messageContent", "displayText", "specialFlag", "sourceId", "sourceCode");
            for (Map.Entry<String, JsonElement> f : obj("clientId", "F" + c.server.store.newId(), "moduleType", group ? "GROUP" : "SINGLE",
                    "toId", to, "toType", group ? "GROUP" : "USER").entrySet()) {
                copy.add(f.getKey(), f.getValue());
            }
            if (group) {
                copy.addProperty("groupId", to);
            }
            JsonObject kept = keep(c, copy);
            if (kept.has("errCode")) {
                return kept;
            }
            copies.add(Store.pick(kept, "clientId", "msgId", "msgStamp", "toId", "moduleType"));
        }
        return obj("msgs", copies);
    }

    /** 408 {msgId}: the sender (or the group master) turns the message into a WITHDRAWAL notice; recipients sync it again. */
    static JsonObject revokeMessage(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject m = store.find("messages", "msgId", c.num("msgId"));
        JsonObject group = m == null ? null : store.find("groups", "groupId", Store.num(m, "groupId"));
        if (m == null || Store.num(m, "fromId") != c.userId && (group == null || Store.num(group, "groupMaster") != c.userId)) {
            return Store.error("this message can not be revoked");
        }
        withdraw(c.server, m, Store.str(store.find("users", "userId", c.userId), "userName") + "撤回了一条消息");
        return new JsonObject();
    }

    /** The message becomes a WITHDRAWAL notice with the text and a new msgStamp; its recipients sync it again. */
    static void withdraw(StubServer s, JsonObject m, String text) {
        m.addProperty("msgType", "WITHDRAWAL");
        m.addProperty("messageContent", text);
        m.addProperty("displayText", text);
        store(s, m);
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
        if ("SINGLE".equals(c.str("moduleType"))) { // the sender's phone asks for its read marks (queryReadSingleMsgFlag)
            c.server.queuePush(c.num("contactId"), "{\"actionId\":\"MSG\",\"actionCategory\":\"receipt\",\"actionData\":{\"userId\":" + c.userId + "}}");
        }
        return new JsonObject();
    }

    /** queryReadSingleMsgFlag {conversationIds[]}: how far each of those users has read the user's single chat -> maxMsgIds[{maxMsgId, conversation}]. */
    static JsonObject queryReadSingleMsgFlag(StubServer.Call c) {
        JsonArray marks = new JsonArray();
        JsonElement ids = c.params.get("conversationIds");
        for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
            for (JsonObject r : filter(c.server.store.where("readFlags", "userId", id.getAsLong()),
                    f -> "SINGLE".equals(Store.str(f, "moduleType")) && Store.num(f, "contactId") == c.userId)) {
                marks.add(obj("maxMsgId", Store.num(r, "msgStamp"), "conversation", id.getAsLong()));
            }
        }
        return obj("maxMsgIds", marks);
    }

    /** 225 {lastSyncTime} (ms): the user's groups changed since then (to the second), open ones / closed ones / those the master removed the user from (289). */
    static JsonObject updateGroupList(StubServer.Call c) {
        JsonArray groups = new JsonArray();
        JsonArray invalid = new JsonArray();
        JsonArray removed = new JsonArray();
        for (JsonObject g : c.server.store.table("groups")) {
            String changed = Store.str(g, g.has("lastUpdateDate") ? "lastUpdateDate" : "creationDate");
            boolean out = g.has("removedMembers") && g.getAsJsonArray("removedMembers").contains(new JsonPrimitive(c.userId));
            if ((isMember(g, c.userId) || out) && Store.time(changed) >= c.num("lastSyncTime") / 1000 * 1000) {
                (out ? removed : "A".equals(Store.str(g, "groupStatus")) ? groups : invalid).add(groupView(g));
            }
        }
        return obj("groups", groups, "invalideGroups", invalid, "removeGroups", removed, "lastSyncTime", System.currentTimeMillis());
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
        chosen(c, "users", "depts", ids);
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

    /** Adds to ids the users of the request's user list and the employees of its department list (rows {userId} / {deptId}, or plain ids). */
    static void chosen(StubServer.Call c, String usersKey, String deptsKey, List<Long> ids) {
        Store store = c.server.store;
        for (String key : new String[]{usersKey, deptsKey}) {
            JsonElement list = c.params.get(key);
            for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
                long id = e.isJsonObject() ? Store.num(e.getAsJsonObject(), key.equals(usersKey) ? "userId" : "deptId") : e.getAsLong();
                for (JsonObject u : key.equals(usersKey) ? store.where("users", "userId", id) : store.where("employees", "deptId", id)) {
                    if (!ids.contains(Store.num(u, "userId"))) {
                        ids.add(Store.num(u, "userId"));
                    }
                }
            }
        }
    }

    private static JsonObject custGroup(StubServer.Call c, long groupId) {
        JsonObject g = c.server.store.find("groups", "groupId", groupId);
        return g != null && "CUST_PROBEM".equals(Store.str(g, "attribute2")) && isMember(g, c.userId) ? g : null;
    }

    /** Gives the message a new msgStamp, keeps it and queues a push to each recipient. */
    static void store(StubServer s, JsonObject m) {
        m.addProperty("msgStamp", s.store.newId());
        if (!s.store.table("messages").contains(m)) {
            s.store.table("messages").add(m);
        }
        List<Long> to = new ArrayList<>();
        JsonObject g = s.store.find("groups", "groupId", Store.num(m, "groupId"));
        if ("GROUP".equals(Store.str(m, "moduleType")) && g != null) {
            for (JsonElement e : m.has("recipients") ? m.getAsJsonArray("recipients") : g.getAsJsonArray("members")) {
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
        notice(s, g, text, sourceCode, null);
    }

    /** The notice for the given users only (null: the members), who sync it even when they are no longer members. */
    static void notice(StubServer s, JsonObject g, String text, String sourceCode, JsonArray recipients) {
        JsonObject m = obj("clientId", "S" + s.store.newId(), "msgId", s.store.newId(), "moduleType", "GROUP", "msgType", "NOTICE",
                "sourceCode", sourceCode, "messageContent", text, "displayText", text, "fromId", Store.num(g, "groupMaster"),
                "fromType", "SYSTEM", "toId", Store.num(g, "groupId"), "toType", "GROUP", "groupId", Store.num(g, "groupId"),
                "groupName", Store.str(g, "groupName"), "sendDate", Store.now(), "sendState", "NORMAL");
        if (recipients != null) {
            m.add("recipients", recipients);
        }
        store(s, m);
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

    static List<JsonObject> members(Store store, JsonObject g) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("members")) {
            JsonObject u = store.find("users", "userId", e.getAsLong());
            list.add(obj("memberId", e.getAsLong(), "memberName", Store.str(u, "userName"), "memberAvatar", Store.str(u, "avatar"),
                    "sourceCode", "USER", "sourceId", String.valueOf(e.getAsLong())));
        }
        return list;
    }

    /** Whether the message is the user's: a member of its group, or its sender or receiver. */
    private static boolean canSee(Store store, JsonObject m, long userId) {
        if ("GROUP".equals(Store.str(m, "moduleType"))) {
            JsonObject g = store.find("groups", "groupId", Store.num(m, "groupId"));
            return m.has("recipients") ? m.getAsJsonArray("recipients").contains(new JsonPrimitive(userId)) : g != null && isMember(g, userId);
        }
        return Store.num(m, "toId") == userId && !"PUBLICNO".equals(Store.str(m, "toType"))
                || Store.num(m, "fromId") == userId && "USER".equals(Store.str(m, "fromType"));
    }

    /** The message as the user sees it: isRead "Y" for the user's own and those up to the conversation's read flag (410). */
    private static JsonObject messageView(Store store, JsonObject m, long userId) {
        JsonObject v = m.deepCopy();
        v.remove("recipients");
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
