// Stand-in for the app's server, for local runs and tests: sign-in, users and organisations,
// contacts, forgotten password and push registration (request codes 2/542, 67, 69, 70, 1, 326,
// 328, 48, 1281). Op names are listed in stubs/server/README.md.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class UserOps {
    static final String LOGIN = "com.dorlaria.login.svr.login.login.ext";
    static final String SEND_VALIDATE_CODE = "com.dorlaria.sysmgr.user.sendValidateCodeToAccount.biz.ext"; // 326
    static final String CHANGE_PASSWORD_BY_ACCOUNT = "com.dorlaria.sysmgr.user.changePasswordByAccount.biz.ext"; // 328
    static final String GET_USER_DETAIL = "com.dorlaria.sysmgr.user.getUserDetail.biz.ext"; // 67
    static final String QUERY_USER_ORGS = "com.dorlaria.orgmgr.svr.queryUserOrgs.biz.ext"; // 69
    static final String QUERY_DEPT_AND_EMPLOYEE_TREE = "com.dorlaria.orgmgr.svr.queryDeptAndEmployeeTree.biz.ext"; // 70
    static final String SYNC_CONTACT_LIST = "com.dorlaria.contact.svr.syncContactList.biz.ext"; // 1
    static final String UPDATE_PUSH_CHANNEL = "com.dorlaria.sysmgr.user.updatePushChannelId.biz.ext"; // 48
    static final String CLEAR_USER_DATA = "com.dorlaria.sysmgr.user.clearUserData.biz.ext"; // 1281

    private static final String[] DEVICE_FIELDS = {"uuid", "phoneModel", "phoneVendor", "sysVersion", "osVersion", "osName"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserOps() {
    }

    static void register(StubServer s) {
        s.register(LOGIN, true, UserOps::login);
        s.register(SEND_VALIDATE_CODE, true, UserOps::sendValidateCode);
        s.register(CHANGE_PASSWORD_BY_ACCOUNT, true, UserOps::changePasswordByAccount);
        s.register(GET_USER_DETAIL, false, UserOps::getUserDetail);
        s.register(QUERY_USER_ORGS, false, UserOps::queryUserOrgs);
        s.register(QUERY_DEPT_AND_EMPLOYEE_TREE, false, UserOps::queryDeptAndEmployeeTree);
        s.register(SYNC_CONTACT_LIST, false, UserOps::syncContactList);
        s.register(UPDATE_PUSH_CHANNEL, false, UserOps::updatePushChannel);
        s.register(CLEAR_USER_DATA, false, UserOps::clearUserData);
        s.register(TEL_CONTACTS, false, c -> telContacts(c, null));
        s.register(TEL_CONTACTS_BY_NO, false, c -> telContacts(c, c.str("telNo")));
        s.register("com.dorlaria.sysmgr.behavior.saveUserBehavior.biz.ext", false, c -> {
            for (com.google.gson.JsonElement a : c.params.has("actions") ? c.params.getAsJsonArray("actions") : new com.google.gson.JsonArray()) {
                c.server.store.table("behaviors").add(a.getAsJsonObject());
            }
            return new JsonObject();
        });
    }

    static final String TEL_CONTACTS = "com.dorlaria.plugin.tool.svr.queryAllTelContactsInfo.biz.ext";
    static final String TEL_CONTACTS_BY_NO = "com.dorlaria.plugin.tool.svr.queryAllTelContactsInfoByTelNo.biz.ext";

    /** Colleagues in the caller's organisations with a phone number (one number when telNo is given): contacts[{telNo, userName, deptName, orgName, avatar}], paged. */
    static JsonObject telContacts(StubServer.Call c, String telNo) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject org : orgsOf(c.server.store, c.userId)) {
            for (JsonObject e : c.server.store.where("employees", "orgId", Store.num(org, "orgId"))) {
                JsonObject u = c.server.store.find("users", "userId", Store.num(e, "userId"));
                String no = Store.str(u, "telNo");
                if (!no.isEmpty() && (telNo == null || no.equals(telNo))) {
                    JsonObject v = employeeView(c.server.store, e);
                    JsonObject t = new JsonObject();
                    for (String k : new String[]{"userName", "deptName", "orgName", "avatar"}) t.add(k, v.get(k));
                    t.addProperty("telNo", no);
                    rows.add(t);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("contacts", Store.array(telNo == null ? Store.page(rows, c.params.has("page") ? c.params.getAsJsonObject("page") : new JsonObject(), reply) : rows));
        return reply;
    }

    /** {user:{userCode,password,pushChannelId,device fields}} -> user, emp, orgs, clientIdPrefix + session headers. */
    static JsonObject login(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject given = c.obj("user");
        JsonObject user = store.userByAccount(Store.str(given, "userCode"));
        if (user == null || !Store.str(user, "password").equals(Store.str(given, "password"))) {
            return Store.error("wrong account or password");
        }
        long userId = Store.num(user, "userId");
        for (String f : DEVICE_FIELDS) {
            if (!Store.str(given, f).isEmpty()) {
                user.addProperty(f, Store.str(given, f));
            }
        }
        store.registerPushChannel(Store.str(given, "pushChannelId"), userId);
        c.server.openSession(userId, c);
        JsonObject reply = new JsonObject();
        reply.add("user", userView(store, user));
        JsonArray emp = new JsonArray();
        for (JsonObject e : store.where("employees", "userId", userId)) {
            emp.add(employeeView(store, e));
        }
        reply.add("emp", emp);
        reply.add("orgs", Store.array(orgsOf(store, userId)));
        reply.addProperty("clientIdPrefix", store.newId());
        return reply;
    }

    /** 326 {account} -> validateCode (the app compares it with what the user types). */
    static JsonObject sendValidateCode(StubServer.Call c) {
        if (c.server.store.userByAccount(c.str("account")) == null) {
            return Store.error("no such account");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("validateCode", String.format("%06d", RANDOM.nextInt(1000000)));
        return reply;
    }

    /** 328 {account,newPwd}. */
    static JsonObject changePasswordByAccount(StubServer.Call c) {
        JsonObject user = c.server.store.userByAccount(c.str("account"));
        if (user == null) {
            return Store.error("no such account");
        }
        if (c.str("newPwd").isEmpty()) {
            return Store.error("new password is empty");
        }
        user.addProperty("password", c.str("newPwd"));
        return new JsonObject();
    }

    /** 67 {targetUserId,userId[,orgId]} -> userInfo, employee[{orgId,orgName,deptName,positionName}], branchOffice. */
    static JsonObject getUserDetail(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject user = store.find("users", "userId", c.num("targetUserId"));
        if (user == null) {
            return Store.error("no such user");
        }
        long orgId = c.num("orgId");
        JsonArray employee = new JsonArray();
        String branchOffice = null;
        for (JsonObject e : store.where("employees", "userId", c.num("targetUserId"))) {
            if (orgId > 0 && Store.num(e, "orgId") != orgId) {
                continue;
            }
            JsonObject v = Store.pick(employeeView(store, e), "orgId", "orgName", "deptName", "positionName");
            employee.add(v);
            if (branchOffice == null) {
                JsonObject top = store.find("depts", "deptId", Store.num(e, "deptId"));
                while (top != null && Store.num(top, "parentId") > 0) {
                    top = store.find("depts", "deptId", Store.num(top, "parentId"));
                }
                branchOffice = top == null ? "" : Store.str(top, "deptName");
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("userInfo", userView(store, user));
        reply.add("employee", employee);
        reply.addProperty("branchOffice", branchOffice == null ? "" : branchOffice);
        return reply;
    }

    /** 69 {userId} -> orgs[{orgId,orgName,orgType,parentId}]. */
    static JsonObject queryUserOrgs(StubServer.Call c) {
        JsonObject reply = new JsonObject();
        reply.add("orgs", Store.array(orgsOf(c.server.store, c.num("userId"))));
        return reply;
    }

    /**
     * 70 {userId,orgId,parentDept?{deptId},page{begin,length}} -> depts (children of parentDept, or the
     * org's top level; only on the first page), employees (of that department, paged), page.
     */
    static JsonObject queryDeptAndEmployeeTree(StubServer.Call c) {
        Store store = c.server.store;
        long orgId = c.num("orgId");
        long deptId = Store.num(c.obj("parentDept"), "deptId");
        JsonObject reply = new JsonObject();
        List<JsonObject> emps = new ArrayList<>();
        for (JsonObject e : store.where("employees", "orgId", orgId)) {
            if (Store.num(e, "deptId") == deptId) {
                emps.add(employeeView(store, e));
            }
        }
        List<JsonObject> page = Store.page(emps, c.obj("page"), reply);
        List<JsonObject> depts = new ArrayList<>();
        if (Store.num(c.obj("page"), "begin") <= 0) {
            for (JsonObject d : store.where("depts", "orgId", orgId)) {
                if (Store.num(d, "parentId") == deptId) {
                    depts.add(d);
                }
            }
        }
        reply.add("depts", Store.array(depts));
        reply.add("employees", Store.array(page));
        return reply;
    }

    /** 1 {userId,page,lastSyncTime?} -> contacts (changed after lastSyncTime, epoch ms), page. */
    static JsonObject syncContactList(StubServer.Call c) {
        Store store = c.server.store;
        long since = c.num("lastSyncTime");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : store.where("contacts", "ownerId", c.num("userId"))) {
            if (since > 0 && Store.time(Store.str(r, "lastUpdateDate")) <= since) {
                continue;
            }
            JsonObject v = r.deepCopy();
            JsonObject u = store.find("users", "userId", Store.num(r, "contactSourceId"));
            v.addProperty("contactName", Store.str(u, "userName"));
            v.addProperty("contactAvatar", Store.str(u, "avatar"));
            rows.add(v);
        }
        JsonObject reply = new JsonObject();
        reply.add("contacts", Store.array(Store.page(rows, c.obj("page"), reply)));
        return reply;
    }

    /** 48 {userId,pushChannelId}: pushes for the user go to this client id. */
    static JsonObject updatePushChannel(StubServer.Call c) {
        c.server.store.registerPushChannel(c.str("pushChannelId"), c.num("userId"));
        return new JsonObject();
    }

    /** 1281 {pushChannelId,userId}: the user's other push client ids get the CLEAN payload (wipe that device's data). */
    static JsonObject clearUserData(StubServer.Call c) {
        Store store = c.server.store;
        long userId = c.num("userId");
        store.registerPushChannel(c.str("pushChannelId"), userId);
        JsonObject clean = new JsonObject();
        clean.addProperty("actionId", "CLEAN");
        clean.addProperty("actionCategory", "CLEAN_DATA");
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        clean.add("actionData", data);
        for (String id : store.pushChannels(userId)) {
            if (!id.equals(c.str("pushChannelId"))) {
                store.queuePush(id, clean.toString());
            }
        }
        return new JsonObject();
    }

    /** The user row without its password; orgId is the first organisation the user works in. */
    static JsonObject userView(Store store, JsonObject user) {
        JsonObject v = user.deepCopy();
        v.remove("password");
        List<JsonObject> orgs = orgsOf(store, Store.num(user, "userId"));
        if (!v.has("orgId") && !orgs.isEmpty()) {
            v.addProperty("orgId", Store.num(orgs.get(0), "orgId"));
        }
        return v;
    }

    /** An employee row as the app's employee/user view: employeeId, userId, userName, avatar, org and dept names. */
    static JsonObject employeeView(Store store, JsonObject e) {
        JsonObject v = e.deepCopy();
        JsonObject u = store.find("users", "userId", Store.num(e, "userId"));
        v.addProperty("userName", Store.str(u, "userName"));
        v.addProperty("avatar", Store.str(u, "avatar"));
        v.addProperty("orgName", Store.str(store.find("orgs", "orgId", Store.num(e, "orgId")), "orgName"));
        v.addProperty("deptName", Store.str(store.find("depts", "deptId", Store.num(e, "deptId")), "deptName"));
        return v;
    }

    /** The organisations the user works in, each once. */
    static List<JsonObject> orgsOf(Store store, long userId) {
        List<JsonObject> orgs = new ArrayList<>();
        for (JsonObject e : store.where("employees", "userId", userId)) {
            JsonObject o = store.find("orgs", "orgId", Store.num(e, "orgId"));
            if (o != null && !orgs.contains(o)) {
                orgs.add(o);
            }
        }
        return orgs;
    }
}
