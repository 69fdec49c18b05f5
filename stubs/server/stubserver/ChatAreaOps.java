// Stand-in for the app's server, for local runs and tests: the chat screens' other operations — the
// group-chat info screen's (request codes 226 rename, 146 exit, 304 disband, 418 / 417 the user's
// preferences in a group) and a public number's menus (411, rows of "serviceMenus" by serviceId).
// Groups are the "groups" rows of ChatOps (members = user ids); preferences are rows of
// "groupPreferences" {groupId, ownerUserId, preferenceItem, preferenceValue}.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
}
