// Stand-in for the app's server, for local runs and tests: the contact screens' operations that
// UserOps and ShellOps leave out: find a user by account to add as a friend, delete a friend (321 /
// 381), set a friend's remark name (422), answer an invitation to join an organisation (1163 / 1164).
package stubserver;

import com.google.gson.JsonObject;

final class ContactOps {

    private ContactOps() {
    }

    static void register(StubServer s) {
        s.register("com.dorlaria.sysmgr.user.getHideTelNoByUserCode.biz.ext", false, ContactOps::getUserByAccount);
        s.register("com.dorlaria.contact.svr.deleteContact.biz.ext", false, ContactOps::deleteContact);
        s.register("com.dorlaria.contact.svr.updateRemarkName.biz.ext", false, ContactOps::updateRemarkName);
        s.register("com.dorlaria.orgmgr.svr.acceptJoinOrgRequest.biz.ext", false, c -> answerJoinOrg(c, "A"));
        s.register("com.dorlaria.orgmgr.svr.rejectJoinOrgRequest.biz.ext", false, c -> answerJoinOrg(c, "R"));
    }

    /**
     * 1163 (A) / 1164 (R) {requestId}: the invited user answers a pending request that has a requestType (JOINORG:
     * attribute1 the organisation's id); on accept the user works there from then on (top level) -> friendInfo, the inviter.
     */
    static JsonObject answerJoinOrg(StubServer.Call c, String status) {
        Store store = c.server.store;
        JsonObject req = store.find("friendRequests", "requestId", c.num("requestId"));
        if (req == null || Store.num(req, "targetUserId") != c.userId || !"P".equals(Store.str(req, "requestStatus"))
                || Store.str(req, "requestType").isEmpty()) {
            return Store.error("no such pending invitation");
        }
        JsonObject org = store.find("orgs", "orgId", Store.num(req, "attribute1"));
        if ("A".equals(status) && org == null) {
            return Store.error("no such organisation");
        }
        req.addProperty("requestStatus", status);
        req.addProperty("handleDate", Store.now());
        JsonObject reply = new JsonObject();
        if ("A".equals(status)) {
            if (!UserOps.orgsOf(store, c.userId).contains(org)) {
                JsonObject e = new JsonObject();
                e.addProperty("employeeId", store.newId());
                e.addProperty("userId", c.userId);
                e.addProperty("orgId", Store.num(org, "orgId"));
                e.addProperty("deptId", 0);
                e.addProperty("positionName", "");
                store.table("employees").add(e);
            }
            JsonObject inviter = store.find("users", "userId", Store.num(req, "requestUserId"));
            if (inviter != null) {
                reply.add("friendInfo", UserOps.userView(store, inviter));
            }
        }
        return reply;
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
