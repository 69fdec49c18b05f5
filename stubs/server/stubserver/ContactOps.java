// Stand-in for the app's server, for local runs and tests: the contact screens' operations that
// UserOps and ShellOps leave out: find a user by account to add as a friend, delete a friend (321 /
// 381), set a friend's remark name (422).
package stubserver;

import com.google.gson.JsonObject;

final class ContactOps {

    private ContactOps() {
    }

    static void register(StubServer s) {
        s.register("com.dorlaria.sysmgr.user.getHideTelNoByUserCode.biz.ext", false, ContactOps::getUserByAccount);
        s.register("com.dorlaria.contact.svr.deleteContact.biz.ext", false, ContactOps::deleteContact);
        s.register("com.dorlaria.contact.svr.updateRemarkName.biz.ext", false, ContactOps::updateRemarkName);
    }

    /** 321 / 381 {fromId, toId}: the two stop being friends; their rows turn "D" so the next contact sync drops them. */
    static JsonObject deleteContact(StubServer.Call c) {
        JsonObject mine = contact(c.server.store, c.userId, c.num("toId"));
        if (mine == null) {
            return Store.error("not a friend");
        }
        for (JsonObject r : new JsonObject[]{mine, contact(c.server.store, c.num("toId"), c.userId)}) {
            if (r != null) {
                r.addProperty("contatStatus", "D");
                r.addProperty("lastUpdateDate", Store.now());
            }
        }
        return new JsonObject();
    }

    /** 422 {ownerUserId, contactUserId, remarkName}: the remark name of the user's own contact row. */
    static JsonObject updateRemarkName(StubServer.Call c) {
        JsonObject r = contact(c.server.store, c.userId, c.num("contactUserId"));
        if (r == null) {
            return Store.error("not a friend");
        }
        r.addProperty("remarkName", c.str("remarkName"));
        r.addProperty("lastUpdateDate", Store.now());
        return new JsonObject();
    }

    /** The owner's active contact row of the other user, or null. */
    private static JsonObject contact(Store store, long ownerId, long otherId) {
        for (JsonObject r : store.where("contacts", "ownerId", ownerId)) {
            if (Store.num(r, "contactSourceId") == otherId && "A".equals(Store.str(r, "contatStatus"))) {
                return r;
            }
        }
        return null;
    }

    /** {account} (userCode, phone or email) -> user, its phone number half hidden. */
    static JsonObject getUserByAccount(StubServer.Call c) {
        JsonObject user = c.server.store.userByAccount(c.str("account"));
        if (user == null) {
            return Store.error("no such user");
        }
        JsonObject v = UserOps.userView(c.server.store, user);
        String tel = Store.str(v, "telNo");
        if (tel.length() > 7) {
            v.addProperty("telNo", tel.substring(0, 3) + "****" + tel.substring(7));
        }
        JsonObject reply = new JsonObject();
        reply.add("user", v);
        return reply;
    }
}
