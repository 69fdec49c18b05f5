// Stand-in for the app's server, for local runs and tests: what the app's start and its four tabs ask
// for besides messages: the app shop (25, 26, 101, 77, 78, 201, 340/362/363, 721, 803), friends (66, 305,
// 501, 62, 65, 64, the org search), the user's settings (161, 361, 1161, validate code, privacy) and the
// sie portal (notices, news, FAQ). Op names are listed in stubs/server/README.md.
package stubserver;

import static stubserver.ChatOps.filter;
import static stubserver.ChatOps.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShellOps {
    static final String APP = "com.dorlaria.appmgr.svr.";
    static final String CONTACT = "com.dorlaria.contact.svr.";
    static final String USER = "com.dorlaria.sysmgr.user.";
    static final String PRIVACY = "com.dorlaria.privacy.privacyutils.";
    static final String PORTAL = "com.sie.portal.SqlServerInfo.";
    static final String FAQ = "com.fh.problem.mobileApi.";

    private static final String[] USER_FIELDS = {"userName", "nickName", "avatar", "gender", "telNo", "email", "signature"};
    private static final SecureRandom RANDOM = new SecureRandom();

    private ShellOps() {
    }

    static void register(StubServer s) {
        s.register(APP + "queryApp.biz.ext", false, ShellOps::queryApp);
        s.register(APP + "syncCovers.biz.ext", false, c -> obj("covers", Store.array(bySeqNo(filter(c.server.store.table("covers"),
                cv -> Store.str(cv, "coverType").equals(c.str("coverType"))))), "coverType", c.str("coverType")));
        s.register(APP + "syncApp.biz.ext", false, ShellOps::syncApp);
        s.register(APP + "installApp.biz.ext", false, c -> setInstalled(c, "Y"));
        s.register(APP + "uninstallApp.biz.ext", false, c -> setInstalled(c, "N"));
        s.register(APP + "getAppLastHis.biz.ext", false, ShellOps::getAppLastHis);
        s.register(APP + "getAppLastHisByPackage.biz.ext", false, ShellOps::getAppLastHisByPackage);
        s.register(APP + "queryAppToDoList.biz.ext", false, ShellOps::queryAppToDoList);
        s.register(APP + "updateAppRedPoint.biz.ext", false, ShellOps::queryAppToDoList);
        s.register(CONTACT + "queryNewFriedRequest.biz.ext", false, c -> obj("reqs", Store.array(filter(c.server.store.where("friendRequests",
                "targetUserId", c.userId), r -> Store.time(Store.str(r, "requestDate")) > c.num("lastSyncTime")))));
        s.register(CONTACT + "queryAllFriendsAndGroupsWithPage.biz.ext", false, ShellOps::queryAllFriendsAndGroups);
        s.register(CONTACT + "addFriend.biz.ext", false, ShellOps::addFriend);
        s.register(CONTACT + "acceptAddFriendRequest.biz.ext", false, c -> handleFriendRequest(c, "A"));
        s.register(CONTACT + "rejectAddFriendRequest.biz.ext", false, c -> handleFriendRequest(c, "R"));
        s.register(CONTACT + "isFriend.biz.ext", false, c -> obj("result", isFriend(c.server.store, c.userId, c.num("targetUserId")) ? "Y" : "N"));
        s.register("com.dorlaria.orgmgr.svr.seachDeptAndEmployeeByToken.biz.ext", false, ShellOps::searchDeptAndEmployee);
        s.register(USER + "changePassword.biz.ext", false, ShellOps::changePassword);
        s.register(USER + "updateUserInfo.biz.ext", false, ShellOps::updateUserInfo);
        s.register(USER + "getValidateCode4ChangePWD.biz.ext", false, ShellOps::validateCodeForChangePwd);
        s.register(PRIVACY + "getPrivacySetByUserId.biz.ext", false, ShellOps::getPrivacySet);
        s.register(PRIVACY + "saveUserPrivacy.biz.ext", false, ShellOps::saveUserPrivacy);
        s.register(PORTAL + "getNoticesInfo.biz.ext", false, ShellOps::getNotices);
        s.register(PORTAL + "getInfo.biz.ext", false, c -> portalPage(c, filter(c.server.store.table("news"),
                n -> Store.str(n, "type").equals(c.str("type")) && Store.str(n, "title").contains(c.str("keyWord")))));
        s.register(FAQ + "getAllProblem.biz.ext", false, ShellOps::getAllProblem);
        s.register(FAQ + "getProblemDetailByPid.biz.ext", false, ShellOps::getProblemDetail);
    }

    // ---- app shop ----

    /** 25 {page, moduleType, appName, tagName, includeSetup, stamp}: the module's apps (newest versions) matching, paged; stamp echoed. */
    static JsonObject queryApp(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : filter(latestApps(c.server.store), a -> matches(a, c.str("moduleType")) && !"CLIENT".equals(Store.str(a, "moduleType"))
                && Store.str(a, "appName").contains(c.str("appName")) && Store.str(a, "itemTags").contains(c.str("tagName"))
                && ("Y".equals(c.str("includeSetup")) || !installed(c.server.store, a, c.userId)))) {
            rows.add(appView(c.server, a, c.userId));
        }
        JsonObject reply = obj("stamp", c.str("stamp"));
        reply.add("apps", Store.array(Store.page(rows, c.obj("page"), reply)));
        return reply;
    }

    /** 101 {appHisIds ("1,2"), module}: the user's apps of the module, the asked versions first, then the others' newest versions. */
    static JsonObject syncApp(StubServer.Call c) {
        Store store = c.server.store;
        List<JsonObject> mine = new ArrayList<>();
        for (String id : c.str("appHisIds").split(",")) {
            mine.add(store.find("apps", "appHisId", id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : -1));
        }
        mine.addAll(latestApps(store));
        Map<Long, JsonObject> apps = new LinkedHashMap<>();
        for (JsonObject a : filter(mine, a -> a != null && matches(a, c.str("module")) && installed(store, a, c.userId))) {
            apps.putIfAbsent(Store.num(a, "appId"), appView(c.server, a, c.userId));
        }
        return obj("apps", Store.array(new ArrayList<>(apps.values())));
    }

    /** 77 / 78 {appHisId}: the user installs (Y) or removes (N) that app. */
    static JsonObject setInstalled(StubServer.Call c, String status) {
        Store store = c.server.store;
        JsonObject a = store.find("apps", "appHisId", c.num("appHisId"));
        if (a == null) {
            return Store.error("no such app");
        }
        List<JsonObject> rows = filter(store.where("installs", "userId", c.userId), r -> Store.num(r, "appId") == Store.num(a, "appId"));
        JsonObject row = rows.isEmpty() ? obj("userId", c.userId, "appId", Store.num(a, "appId")) : rows.get(0);
        if (rows.isEmpty()) {
            store.table("installs").add(row);
        }
        if ("Y".equals(status) && !"Y".equals(Store.str(row, "installStatus"))) {
            a.addProperty("downloadCount", Store.num(a, "downloadCount") + 1);
        }
        row.addProperty("appHisId", c.num("appHisId"));
        row.addProperty("installStatus", status);
        return new JsonObject();
    }

    /** 201 {appId, appHisId}: app = the newest version of the app (the install / upgrade download). */
    static JsonObject getAppLastHis(StubServer.Call c) {
        long appId = c.num("appId") > 0 ? c.num("appId") : Store.num(c.server.store.find("apps", "appHisId", c.num("appHisId")), "appId");
        List<JsonObject> found = filter(latestApps(c.server.store), a -> Store.num(a, "appId") == appId);
        return found.isEmpty() ? Store.error("no such app") : obj("app", appView(c.server, found.get(0), c.userId));
    }

    /** 340 / 362 / 363 {osName, pkgName}: his = the newest version with that package name (client upgrade, feedback, QR code). */
    static JsonObject getAppLastHisByPackage(StubServer.Call c) {
        List<JsonObject> found = filter(latestApps(c.server.store), a -> Store.str(a, "packageName").equals(c.str("pkgName"))
                && Store.str(a, "osName").equalsIgnoreCase(c.str("osName")));
        return found.isEmpty() ? Store.error("no app with package " + c.str("pkgName")) : obj("his", appView(c.server, found.get(0), c.userId));
    }

    /** 721 / 803: list = the apps with the user's open to-dos, todoNum counted. */
    static JsonObject queryAppToDoList(StubServer.Call c) {
        Map<Long, JsonObject> apps = new LinkedHashMap<>();
        for (JsonObject t : filter(c.server.store.where("todos", "userId", c.userId), t -> "OPEN".equals(Store.str(t, "status")))) {
            JsonObject a = c.server.store.find("apps", "appId", Store.num(t, "appId"));
            if (a != null) {
                JsonObject v = apps.computeIfAbsent(Store.num(a, "appId"), id -> appView(c.server, a, c.userId));
                v.addProperty("todoNum", Store.num(v, "todoNum") + 1);
            }
        }
        return obj("list", Store.array(new ArrayList<>(apps.values())));
    }

    /** The newest version (highest appHisId) of each app, by seqNo. */
    private static List<JsonObject> latestApps(Store store) {
        Map<Long, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject a : store.table("apps")) {
            latest.merge(Store.num(a, "appId"), a, (x, y) -> Store.num(y, "appHisId") > Store.num(x, "appHisId") ? y : x);
        }
        return bySeqNo(new ArrayList<>(latest.values()));
    }

    private static List<JsonObject> bySeqNo(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong(r -> Store.num(r, "seqNo")));
        return rows;
    }

    /** Whether the user has the app: installed (77), or a default one not removed (78). */
    private static boolean installed(Store store, JsonObject app, long userId) {
        List<JsonObject> rows = filter(store.where("installs", "userId", userId), r -> Store.num(r, "appId") == Store.num(app, "appId"));
        return "Y".equals(Store.str(rows.isEmpty() ? app : rows.get(0), rows.isEmpty() ? "isDefault" : "installStatus"));
    }

    /** An app row as MpAppHisV for the user: lastHisId, installStatus / isSubscribed, and appUrl "/..." made absolute. */
    static JsonObject appView(StubServer s, JsonObject a, long userId) {
        JsonObject v = a.deepCopy();
        for (JsonObject l : filter(latestApps(s.store), l -> Store.num(l, "appId") == Store.num(a, "appId"))) {
            v.addProperty("lastHisId", Store.num(l, "appHisId"));
        }
        v.addProperty("installStatus", installed(s.store, a, userId) ? "Y" : "N");
        v.addProperty("isSubscribed", installed(s.store, a, userId) ? "Y" : "N");
        if (Store.str(a, "appUrl").startsWith("/")) {
            v.addProperty("appUrl", s.baseUrl() + Store.str(a, "appUrl"));
        }
        return v;
    }

    private static boolean matches(JsonObject app, String moduleType) {
        return moduleType.isEmpty() || moduleType.equalsIgnoreCase(Store.str(app, "moduleType"));
    }

    // ---- friends ----

    /** 305 {page, token?}: the user's friends, then groups, whose name holds token (contactId = userId / groupId), paged. */
    static JsonObject queryAllFriendsAndGroups(StubServer.Call c) {
        Store store = c.server.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : friends(store, c.userId)) {
            JsonObject u = store.find("users", "userId", Store.num(f, "contactSourceId"));
            String name = Store.str(f, "remarkName").isEmpty() ? Store.str(u, "userName") : Store.str(f, "remarkName");
            rows.add(obj("contactId", Store.num(u, "userId"), "contactName", name, "contactType", "USER", "avatar", Store.str(u, "avatar")));
        }
        for (JsonObject g : filter(store.table("groups"), g -> "A".equals(Store.str(g, "groupStatus")) && ChatOps.isMember(g, c.userId))) {
            rows.add(obj("contactId", Store.num(g, "groupId"), "contactName", Store.str(g, "groupName"), "contactType", "GROUP",
                    "avatar", Store.str(g, "groupAvatar")));
        }
        JsonObject reply = new JsonObject();
        reply.add("contacts", Store.array(Store.page(filter(rows, r -> Store.str(r, "contactName").contains(c.str("token"))), c.obj("page"), reply)));
        return reply;
    }

    /** 501 {targetUserId, requestRemark}: a friend request (a pending one, of no requestType, is renewed); the target gets a push. */
    static JsonObject addFriend(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject target = store.find("users", "userId", c.num("targetUserId"));
        if (target == null || c.num("targetUserId") == c.userId) {
            return Store.error("no such user");
        } else if (isFriend(store, c.userId, c.num("targetUserId"))) {
            return Store.error("already friends");
        }
        List<JsonObject> pending = filter(store.where("friendRequests", "targetUserId", c.num("targetUserId")),
                r -> Store.num(r, "requestUserId") == c.userId && "P".equals(Store.str(r, "requestStatus")) && Store.str(r, "requestType").isEmpty());
        JsonObject me = store.find("users", "userId", c.userId);
        JsonObject req = !pending.isEmpty() ? pending.get(0) : obj("requestId", store.newId(),
                "targetUserId", c.num("targetUserId"), "targetUserName", Store.str(target, "userName"),
                "targetUserAvatar", Store.str(target, "avatar"),
                "requestUserId", c.userId, "requestUserName", Store.str(me, "userName"), "requestUserAvatar", Store.str(me, "avatar"),
                "requestStatus", "P", "isClosed", "N");
        if (pending.isEmpty()) {
            store.table("friendRequests").add(req);
        }
        req.addProperty("requestDate", Store.now());
        req.addProperty("requestRemark", c.str("requestRemark"));
        c.server.queuePush(c.num("targetUserId"), StubServer.newMessagePayload("NEWFRIEND", Store.num(req, "requestId")));
        return new JsonObject();
    }

    /** 62 (A) / 65 (R) {requestId}: the target answers a pending request; on accept both become friends -> friendInfo, requester pushed. */
    static JsonObject handleFriendRequest(StubServer.Call c, String status) {
        Store store = c.server.store;
        JsonObject req = store.find("friendRequests", "requestId", c.num("requestId"));
        if (req == null || Store.num(req, "targetUserId") != c.userId || !"P".equals(Store.str(req, "requestStatus"))) {
            return Store.error("no such pending request");
        }
        req.addProperty("requestStatus", status);
        req.addProperty("handleDate", Store.now());
        long from = Store.num(req, "requestUserId");
        if (!"A".equals(status)) {
            return new JsonObject();
        }
        for (long[] pair : new long[][]{{c.userId, from}, {from, c.userId}}) {
            if (!isFriend(store, pair[0], pair[1])) {
                store.table("contacts").add(obj("contactId", store.newId(), "ownerId", pair[0], "contactSourceId", pair[1],
                        "contactType", "USER", "contatStatus", "A", "remarkName", "", "lastUpdateDate", Store.now()));
            }
        }
        c.server.queuePush(from, StubServer.newMessagePayload("NEWFRIEND", Store.num(req, "requestId")));
        return obj("friendInfo", UserOps.userView(store, store.find("users", "userId", from)));
    }

    /** seachDeptAndEmployeeByToken {orgId?, token, deptPage, empPage}: departments and employees of the org(s) matching token, paged. */
    static JsonObject searchDeptAndEmployee(StubServer.Call c) {
        Store store = c.server.store;
        List<Long> orgs = new ArrayList<>();
        for (JsonObject o : filter(UserOps.orgsOf(store, c.userId), o -> c.num("orgId") <= 0 || Store.num(o, "orgId") == c.num("orgId"))) {
            orgs.add(Store.num(o, "orgId"));
        }
        String token = c.str("token");
        List<JsonObject> emps = new ArrayList<>();
        for (JsonObject e : filter(store.table("employees"), e -> orgs.contains(Store.num(e, "orgId")))) {
            JsonObject u = store.find("users", "userId", Store.num(e, "userId"));
            if (String.join("\n", Store.str(u, "userName"), Store.str(u, "userCode"), Store.str(u, "telNo"), Store.str(e, "positionName"))
                    .contains(token)) {
                emps.add(UserOps.employeeView(store, e));
            }
        }
        JsonObject pages = new JsonObject();
        JsonObject reply = obj("depts", Store.array(Store.page(filter(store.table("depts"), d -> orgs.contains(Store.num(d, "orgId"))
                && Store.str(d, "deptName").contains(token)), c.obj("deptPage"), pages)), "deptPage", pages.get("page"));
        reply.add("employees", Store.array(Store.page(emps, c.obj("empPage"), pages)));
        reply.add("empPage", pages.get("page"));
        return reply;
    }

    private static List<JsonObject> friends(Store store, long userId) {
        return filter(store.where("contacts", "ownerId", userId),
                r -> "USER".equals(Store.str(r, "contactType")) && "A".equals(Store.str(r, "contatStatus")));
    }

    private static boolean isFriend(Store store, long userId, long otherId) {
        return !filter(friends(store, userId), r -> Store.num(r, "contactSourceId") == otherId).isEmpty();
    }

    // ---- the user's settings ----

    /** 161 {newPwd}: the user's new password. */
    static JsonObject changePassword(StubServer.Call c) {
        if (c.str("newPwd").isEmpty()) {
            return Store.error("new password is empty");
        }
        c.server.store.find("users", "userId", c.userId).addProperty("password", c.str("newPwd"));
        return new JsonObject();
    }

    /** 361 {userInfo}: the user's own name, nick name, avatar, gender, phone, email and signature -> userInfo. */
    static JsonObject updateUserInfo(StubServer.Call c) {
        JsonObject given = c.obj("userInfo");
        if (Store.num(given, "userId") != c.userId) {
            return Store.error("only your own profile can be changed");
        }
        JsonObject user = c.server.store.find("users", "userId", c.userId);
        for (String f : USER_FIELDS) {
            if (given.has(f) && !given.get(f).isJsonNull()) {
                user.addProperty(f, Store.str(given, f));
            }
        }
        return obj("userInfo", UserOps.userView(c.server.store, user));
    }

    /** getValidateCode4ChangePWD {phone}: validateCode (6 digits) when the phone is the user's own. */
    static JsonObject validateCodeForChangePwd(StubServer.Call c) {
        if (c.str("phone").isEmpty() || !c.str("phone").equals(Store.str(c.server.store.find("users", "userId", c.userId), "telNo"))) {
            return Store.error("not your phone number");
        }
        return obj("validateCode", String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** 1161 {orgId}: data = the privacy modules, each with childSet = a JSON text of its settings with the user's values. */
    static JsonObject getPrivacySet(StubServer.Call c) {
        Map<String, JsonObject> modules = new LinkedHashMap<>();
        Map<String, JsonArray> sets = new LinkedHashMap<>();
        for (JsonObject f : c.server.store.table("privacyFields")) {
            String name = Store.str(f, "moduleName");
            modules.putIfAbsent(name, Store.pick(f, "moduleName", "moduleDesc"));
            JsonObject set = Store.pick(f, "fieldCode", "fieldName", "fieldDesc", "fieldKey", "fieldVal");
            for (JsonObject own : privacyValue(c, Store.str(f, "fieldKey"))) {
                set.addProperty("fieldVal", Store.str(own, "fieldVal"));
            }
            sets.computeIfAbsent(name, n -> new JsonArray()).add(set);
        }
        for (Map.Entry<String, JsonObject> m : modules.entrySet()) {
            m.getValue().addProperty("childSet", sets.get(m.getKey()).toString());
        }
        return obj("data", Store.array(new ArrayList<>(modules.values())));
    }

    /** saveUserPrivacy {setList{fieldKey, fieldVal}, orgId}: keeps the user's value (Y / N) of one setting. */
    static JsonObject saveUserPrivacy(StubServer.Call c) {
        String key = Store.str(c.obj("setList"), "fieldKey");
        String val = Store.str(c.obj("setList"), "fieldVal");
        if (filter(c.server.store.table("privacyFields"), f -> Store.str(f, "fieldKey").equals(key)).isEmpty() || !val.matches("[YN]")) {
            return Store.error("no such privacy setting");
        }
        List<JsonObject> own = privacyValue(c, key);
        if (own.isEmpty()) {
            own.add(obj("userId", c.userId, "orgId", c.num("orgId"), "fieldKey", key));
            c.server.store.table("privacy").add(own.get(0));
        }
        own.get(0).addProperty("fieldVal", val);
        return new JsonObject();
    }

    private static List<JsonObject> privacyValue(StubServer.Call c, String key) {
        return filter(c.server.store.where("privacy", "userId", c.userId),
                p -> Store.num(p, "orgId") == c.num("orgId") && Store.str(p, "fieldKey").equals(key));
    }

    // ---- sie portal ----

    /** getNoticesInfo {pageIndex (from 1), pageSize, keyWord}: data = the notices of the user's orgs whose title holds keyWord, newest first. */
    static JsonObject getNotices(StubServer.Call c) {
        List<Long> orgs = new ArrayList<>();
        for (JsonObject o : UserOps.orgsOf(c.server.store, c.userId)) {
            orgs.add(Store.num(o, "orgId"));
        }
        return portalPage(c, filter(c.server.store.table("notices"),
                n -> orgs.contains(Store.num(n, "orgId")) && Store.str(n, "title").contains(c.str("keyWord"))));
    }

    /** A page (pageIndex from 1) of the rows, newest first, as data; getInfo {type NEWS|FHB, keyWord} gives the news of that type. */
    private static JsonObject portalPage(StubServer.Call c, List<JsonObject> rows) {
        rows.sort((a, b) -> Store.str(b, "time").compareTo(Store.str(a, "time")));
        long size = c.num("pageSize") > 0 ? c.num("pageSize") : 20;
        return obj("data", Store.array(slice(rows, (Math.max(c.num("pageIndex"), 1) - 1) * size, size)));
    }

    /** getAllProblem {pageIndex (from 0), pageSize, problemDetail}: total and problemInfo = the valid (status 1) questions holding problemDetail. */
    static JsonObject getAllProblem(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : filter(c.server.store.table("problems"), p -> Store.num(p, "problemStatus") == 1
                && Store.str(p, "problemDetail").contains(c.str("problemDetail")))) {
            rows.add(Store.pick(p, "problemId", "problemDetail", "problemAnswer", "creationDate", "problemStatus"));
        }
        long size = c.num("pageSize") > 0 ? c.num("pageSize") : 20;
        return obj("total", rows.size(), "problemInfo", Store.array(slice(rows, c.num("pageIndex") * size, size)));
    }

    /** getProblemDetailByPid {problemId}: problemInfo = [the question with its pics]. */
    static JsonObject getProblemDetail(StubServer.Call c) {
        JsonObject p = c.server.store.find("problems", "problemId", c.num("problemId"));
        return p == null ? Store.error("no such question") : obj("problemInfo", JsonParser.parseString("[" + p + "]"));
    }

    private static List<JsonObject> slice(List<JsonObject> rows, long begin, long length) {
        return begin >= rows.size() ? new ArrayList<JsonObject>() : rows.subList((int) begin, (int) Math.min(begin + length, rows.size()));
    }
}
