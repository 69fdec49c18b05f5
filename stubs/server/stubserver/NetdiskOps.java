// Stand-in for the app's server, for local runs and tests: the document cloud (netdisk, request codes
// 1101-1222 of DswRequestEntryPoint, operations com.dorlaria.dswp.*). Folders ("wpFolders"), files
// ("wpFiles"), read/download rights ("wpPowers") and the file managers' roles ("wpRoles") are Store
// tables. A folder or file belongs to a space: folderType/fileType "1" personal (owner = user id), "2"
// department (owner = dept id), "3" unit (owner = org id); "-1" is a space's root folder. The bytes go
// up through /upload first; 1104 then files the returned URL into a folder. 1107/1109 list the cloud files
// sent in a chat (WP_FILE messages). Op names: README.md.
package stubserver;

import static stubserver.ChatOps.filter;
import static stubserver.ChatOps.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class NetdiskOps {
    static final String POWER = "com.dorlaria.dswp.wpPower.";
    static final String FILE = "com.dorlaria.dswp.wpFileUplaod.";
    static final String CHAT = "com.dorlaria.dswp.chatMsg.";

    private NetdiskOps() {
    }

    static void register(StubServer s) {
        s.register(POWER + "queryPowerByUser.biz.ext", false, NetdiskOps::queryPowerByUser);
        s.register(POWER + "queryFileUserPower.biz.ext", false, NetdiskOps::queryFileUserPower);
        s.register(POWER + "queryUserPowerByFile.biz.ext", false, NetdiskOps::queryUserPowerByFile);
        s.register(POWER + "saveFilePowerByUser.biz.ext", false, NetdiskOps::saveFilePowerByUser);
        s.register("com.dorlaria.dswp.fileSpace.queryUserDeptList.biz.ext", false, NetdiskOps::queryUserDeptList);
        s.register(CHAT + "queryChatByFileType.biz.ext", false, NetdiskOps::queryChatByFileType);
        s.register(FILE + "saveWpFolder.biz.ext", false, NetdiskOps::saveWpFolder);
        s.register(FILE + "uplaodFileToServer.biz.ext", false, NetdiskOps::uploadFileToServer);
        s.register(FILE + "updateFileName.biz.ext", false, NetdiskOps::updateFileName);
        s.register(FILE + "deleteFileAndForlder.biz.ext", false, NetdiskOps::deleteFileAndFolder);
        s.register(FILE + "queryPersonalUploadHistory.biz.ext", false, NetdiskOps::queryPersonalUploadHistory);
        s.register(CHAT + "queryPendingFileByUser.biz.ext", false, NetdiskOps::queryPendingFileByUser);
        s.register(FILE + "examineFileOnGroup.biz.ext", false, NetdiskOps::examineFileOnGroup);
        s.register(FILE + "querySingleFile.biz.ext", false, NetdiskOps::queryChatFiles);
        s.register(FILE + "queryManyPeopleFile.biz.ext", false, NetdiskOps::queryChatFiles);
    }

    // ---- rights ----

    /** 1102: the user's department ("deptPower") and unit ("orgPower") file-manager roles. */
    static JsonObject queryPowerByUser(StubServer.Call c) {
        return obj("deptPower", roles(c.server.store, c.userId, "2", -1), "orgPower", roles(c.server.store, c.userId, "3", -1));
    }

    /**
     * 1101 {fileId}: the file, the user's read/download rights on it ("power", also those given to the user's
     * departments or to a folder above it) and the user's manager roles over the file's space.
     */
    static JsonObject queryFileUserPower(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject file = liveFile(store, c.num("fileId"));
        if (file == null || !canRead(store, c.userId, file)) {
            return Store.error("文件不存在或无权查看");
        }
        JsonArray power = new JsonArray();
        for (JsonObject p : powersOf(store, c.userId, file)) {
            power.add(p);
        }
        String type = Store.str(file, "fileType");
        long owner = Store.num(file, "fileUser");
        return obj("file", fileView(file), "power", power, "deptPower", roles(store, c.userId, type.equals("2") ? "2" : "-", owner),
                "orgPower", roles(store, c.userId, type.equals("3") ? "3" : "-", owner));
    }

    /** 1181 {powerType, fileId}: who holds that right on the file or folder: "powers" (users) and "powersExt" (departments). */
    static JsonObject queryUserPowerByFile(StubServer.Call c) {
        Store store = c.server.store;
        JsonArray users = new JsonArray();
        JsonArray depts = new JsonArray();
        for (JsonObject p : filter(store.where("wpPowers", "fileId", c.num("fileId")), p -> Store.str(p, "powerType").equals(c.str("powerType")))) {
            if (Store.num(p, "userId") > 0) {
                JsonObject u = store.find("users", "userId", Store.num(p, "userId"));
                users.add(obj("userId", String.valueOf(Store.num(p, "userId")), "userName", Store.str(u, "userName"), "avatar", Store.str(u, "avatar")));
            } else {
                JsonObject d = store.find("depts", "deptId", Store.num(p, "deptId"));
                depts.add(obj("deptId", String.valueOf(Store.num(p, "deptId")), "deptName", Store.str(d, "deptName")));
            }
        }
        return obj("powers", users, "powersExt", depts);
    }

    /**
     * 1103 {powerType, powerUsers[], powerDepts[], fileIds[], folderIds[]}: the right of that type on each
     * file and folder is held by exactly the given users and departments. Only who may manage the item may.
     */
    static JsonObject saveFilePowerByUser(StubServer.Call c) {
        Store store = c.server.store;
        String type = c.str("powerType");
        List<JsonObject> targets = new ArrayList<>();
        for (long id : ids(c.params.get("fileIds"))) {
            targets.add(liveFile(store, id));
        }
        for (long id : ids(c.params.get("folderIds"))) {
            targets.add(liveFolder(store, id));
        }
        if (!"1".equals(type) && !"2".equals(type) || targets.isEmpty()) {
            return Store.error("参数错误");
        }
        for (JsonObject t : targets) {
            if (t == null || !canManage(store, c.userId, t)) {
                return Store.error("无权修改此文件的权限");
            }
        }
        for (JsonObject t : targets) {
            long id = t.has("fileId") ? Store.num(t, "fileId") : Store.num(t, "folderId");
            String itemType = t.has("fileId") ? "2" : "1";
            store.table("wpPowers").removeIf(p -> Store.num(p, "fileId") == id && type.equals(Store.str(p, "powerType")));
            for (String[] holder : new String[][]{{"userId", "powerUsers"}, {"deptId", "powerDepts"}}) {
                for (long who : ids(c.params.get(holder[1]))) {
                    store.table("wpPowers").add(obj("powerId", store.newId(), "powerType", type, holder[0], who, "fileId", id,
                            "fileType", itemType, "createdBy", c.userId, "createdDate", Store.now()));
                }
            }
        }
        return obj("errMsg", "权限设置成功");
    }

    /** 1141: the departments whose documents the user sees: the user's own and those the user manages. */
    static JsonObject queryUserDeptList(StubServer.Call c) {
        Store store = c.server.store;
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonObject e : store.where("employees", "userId", c.userId)) {
            ids.add(Store.num(e, "deptId"));
        }
        for (JsonObject r : filter(store.where("wpRoles", "userId", c.userId), r -> "2".equals(Store.str(r, "spaceType")))) {
            ids.add(Store.num(r, "owner"));
        }
        JsonArray depts = new JsonArray();
        for (long id : ids) {
            JsonObject d = store.find("depts", "deptId", id);
            if (d != null) {
                depts.add(Store.pick(d, "deptId", "deptName", "orgId", "parentId", "sourceCode"));
            }
        }
        return obj("depts", depts);
    }

    // ---- folders and files ----

    /** 1121 {folderUser, fileType, folderId, page}: the folders, then the approved files, in that folder of that space. */
    static JsonObject queryChatByFileType(StubServer.Call c) {
        Store store = c.server.store;
        String type = c.str("fileType");
        long owner = c.num("folderUser");
        long folder = folderId(c.str("folderId"));
        if (!isMember(store, c.userId, type, owner)) {
            return Store.error("无权查看此文件夹");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : filter(store.table("wpFolders"), f -> inSpace(f, "folder", type, owner) && Store.num(f, "prentFolderId") == folder
                && "0".equals(Store.str(f, "folderStatus")))) {
            rows.add(obj("fId", String.valueOf(Store.num(f, "folderId")), "fName", Store.str(f, "folderName"), "fType", "1",
                    "folderUser", String.valueOf(owner), "lastUpd", Store.str(f, "lastUpd"), "filePath", "", "fileSize", "", "fileHtmlPath", ""));
        }
        for (JsonObject f : filter(store.table("wpFiles"), f -> inSpace(f, "file", type, owner) && Store.num(f, "fileFolderId") == folder
                && "0".equals(Store.str(f, "fileStatus")))) {
            rows.add(obj("fId", String.valueOf(Store.num(f, "fileId")), "fName", Store.str(f, "fileName"), "fType", "2",
                    "folderUser", String.valueOf(owner), "lastUpd", Store.str(f, "lastUpd"), "filePath", Store.str(f, "filePath"),
                    "fileSize", String.valueOf(Store.num(f, "fileSize")), "fileHtmlPath", htmlPath(f)));
        }
        JsonObject reply = new JsonObject();
        reply.add("fileList", Store.array(Store.page(rows, c.obj("page"), reply)));
        return reply;
    }

    /** 1105 {folderName, prentFolderId, folderType, folderUser, folderId}: a new folder (folderId "") or a rename. */
    static JsonObject saveWpFolder(StubServer.Call c) {
        Store store = c.server.store;
        String name = c.str("folderName").trim();
        JsonObject folder;
        if (c.str("folderId").isEmpty()) {
            folder = obj("folderId", store.newId(), "folderType", c.str("folderType"), "folderUser", c.num("folderUser"),
                    "prentFolderId", folderId(c.str("prentFolderId")), "folderStatus", "0", "createdBy", c.userId, "createdDate", Store.now());
            if (Store.num(folder, "prentFolderId") != -1 && !sameSpace(liveFolder(store, Store.num(folder, "prentFolderId")), folder)) {
                return Store.error("上级文件夹不存在");
            }
        } else {
            folder = liveFolder(store, c.num("folderId"));
            if (folder == null) {
                return Store.error("文件夹不存在");
            }
        }
        if (!canManage(store, c.userId, folder)) {
            return Store.error("无权在此创建或修改文件夹");
        }
        if (name.isEmpty()) {
            return Store.error("请输入文件夹名称");
        }
        for (JsonObject f : filter(store.table("wpFolders"), f -> sameSpace(f, folder) && Store.num(f, "prentFolderId") == Store.num(folder, "prentFolderId")
                && "0".equals(Store.str(f, "folderStatus")) && Store.num(f, "folderId") != Store.num(folder, "folderId"))) {
            if (Store.str(f, "folderName").equals(name)) {
                return Store.error("已有同名文件夹");
            }
        }
        folder.addProperty("folderName", name);
        folder.addProperty("lastUpdBy", c.userId);
        folder.addProperty("lastUpd", Store.now());
        if (!store.table("wpFolders").contains(folder)) {
            store.table("wpFolders").add(folder);
        }
        return obj("folder", folder, "errMsg", "保存成功");
    }

    /**
     * 1104 {folderId, fileName, fileExt, fileType, filePath, fileSize, fileRename, fileUser}: files an uploaded
     * file into the folder. A member's upload to a department or unit space waits for a manager (status "1").
     */
    static JsonObject uploadFileToServer(StubServer.Call c) {
        Store store = c.server.store;
        String type = c.str("fileType");
        long owner = c.num("fileUser");
        long folder = folderId(c.str("folderId"));
        JsonObject parent = folder == -1 ? null : liveFolder(store, folder);
        if (!isMember(store, c.userId, type, owner) || folder != -1 && (parent == null || !inSpace(parent, "folder", type, owner))) {
            return Store.error("无权上传到此文件夹");
        }
        if (c.str("filePath").isEmpty() || c.str("fileName").isEmpty()) {
            return Store.error("文件未上传");
        }
        boolean manager = isManager(store, c.userId, type, owner);
        JsonObject file = obj("fileId", store.newId(), "fileName", c.str("fileName"), "fileRename", c.str("fileRename"),
                "fileSuffix", c.str("fileExt"), "fileSize", c.num("fileSize"), "fileUser", owner, "fileType", type, "fileFolderId", folder,
                "filePath", c.str("filePath"), "fileStatus", manager ? "0" : "1", "createdBy", c.userId, "createdDate", Store.now(),
                "lastUpdBy", c.userId, "lastUpd", Store.now());
        store.table("wpFiles").add(file);
        return obj("file", fileView(file), "errMsg", manager ? "上传成功" : "上传成功，等待审核");
    }

    /** 1221 {fileId, fileName}: renames a file the user may manage. */
    static JsonObject updateFileName(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject file = liveFile(store, c.num("fileId"));
        if (file == null || !canManage(store, c.userId, file)) {
            return Store.error("无权修改此文件");
        }
        if (c.str("fileName").trim().isEmpty()) {
            return Store.error("请输入文件名称");
        }
        file.addProperty("fileName", c.str("fileName").trim());
        file.addProperty("lastUpdBy", c.userId);
        file.addProperty("lastUpd", Store.now());
        return obj("file", obj("fileId", Store.num(file, "fileId"), "fileName", Store.str(file, "fileName"),
                "lastUpdBy", String.valueOf(c.userId), "lastUpd", Store.str(file, "lastUpd")), "errMsg", "修改成功");
    }

    /** 1143 {fileIds, folderIds} (a list or one id each): deletes them (status "2" / "1"), a folder with all it holds. */
    static JsonObject deleteFileAndFolder(StubServer.Call c) {
        Store store = c.server.store;
        List<JsonObject> items = new ArrayList<>();
        for (long id : ids(c.params.get("fileIds"))) {
            items.add(liveFile(store, id));
        }
        for (long id : ids(c.params.get("folderIds"))) {
            items.add(liveFolder(store, id));
        }
        if (items.isEmpty()) {
            return Store.error("请选择要删除的文件");
        }
        for (JsonObject item : items) {
            if (item == null || !canManage(store, c.userId, item)) {
                return Store.error("无权删除此文件");
            }
        }
        for (JsonObject item : items) {
            delete(store, item, c.userId);
        }
        return obj("errMsg", "删除成功");
    }

    private static void delete(Store store, JsonObject item, long userId) {
        item.addProperty("lastUpdBy", userId);
        item.addProperty("lastUpd", Store.now());
        if (item.has("fileId")) {
            item.addProperty("fileStatus", "2");
            return;
        }
        item.addProperty("folderStatus", "1");
        long id = Store.num(item, "folderId");
        for (JsonObject f : filter(store.where("wpFiles", "fileFolderId", id), f -> !"2".equals(Store.str(f, "fileStatus")))) {
            delete(store, f, userId);
        }
        for (JsonObject f : filter(store.where("wpFolders", "prentFolderId", id), f -> "0".equals(Store.str(f, "folderStatus")))) {
            delete(store, f, userId);
        }
    }

    // ---- uploads and their review ----

    /** 1108 {page, fileName}: the user's uploads, newest first, with folder and user names. */
    static JsonObject queryPersonalUploadHistory(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : c.server.store.where("wpFiles", "createdBy", c.userId)) {
            if (Store.str(f, "fileName").contains(c.str("fileName"))) {
                rows.add(0, taskView(c.server.store, f));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("wpFilesDatas", Store.array(Store.page(rows, c.obj("page"), reply)));
        return reply;
    }

    /** 1222 {page, fileStatus}: the files in that status in the spaces the user manages. */
    static JsonObject queryPendingFileByUser(StubServer.Call c) {
        Store store = c.server.store;
        String status = c.str("fileStatus").isEmpty() ? "1" : c.str("fileStatus");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : filter(store.table("wpFiles"), f -> status.equals(Store.str(f, "fileStatus"))
                && !"1".equals(Store.str(f, "fileType")) && isManager(store, c.userId, Store.str(f, "fileType"), Store.num(f, "fileUser")))) {
            rows.add(taskView(store, f));
        }
        JsonObject reply = new JsonObject();
        reply.add("fileList", Store.array(Store.page(rows, c.obj("page"), reply)));
        return reply;
    }

    /** 1112 {exStatus "1" pass / "2" reject, exDesc, fileIds}: a manager's decision on pending files. */
    static JsonObject examineFileOnGroup(StubServer.Call c) {
        Store store = c.server.store;
        List<JsonObject> files = new ArrayList<>();
        for (long id : ids(c.params.get("fileIds"))) {
            JsonObject f = store.find("wpFiles", "fileId", id);
            if (f == null || !"1".equals(Store.str(f, "fileStatus")) || !isManager(store, c.userId, Store.str(f, "fileType"), Store.num(f, "fileUser"))) {
                return Store.error("无权审核此文件");
            }
            files.add(f);
        }
        if (files.isEmpty() || !"1".equals(c.str("exStatus")) && !"2".equals(c.str("exStatus"))) {
            return Store.error("参数错误");
        }
        for (JsonObject f : files) {
            f.addProperty("fileStatus", "1".equals(c.str("exStatus")) ? "0" : "3");
            f.addProperty("fileDesc", c.str("exDesc"));
            f.addProperty("lastUpdBy", c.userId);
            f.addProperty("lastUpd", Store.now());
        }
        return obj("errMsg", "审核完成");
    }

    // ---- files sent in chats ----

    /**
     * 1107 {fromId, toId, sendType "2"} (a single chat of the user) / 1109 {toId} (a group of the user), with
     * page and keyword: the document-cloud files (WP_FILE messages) sent there, newest first.
     */
    static JsonObject queryChatFiles(StubServer.Call c) {
        Store store = c.server.store;
        boolean single = "2".equals(c.str("sendType"));
        long from = c.num("fromId");
        long to = c.num("toId");
        JsonObject group = single ? null : store.find("groups", "groupId", to);
        if (single ? from != c.userId && to != c.userId : group == null || !ChatOps.isMember(group, c.userId)) {
            return Store.error("无权查看此会话的文件");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : filter(store.table("messages"), m -> "WP_FILE".equals(Store.str(m, "msgType")) && (single
                ? "SINGLE".equals(Store.str(m, "moduleType")) && (Store.num(m, "fromId") == from && Store.num(m, "toId") == to
                || Store.num(m, "fromId") == to && Store.num(m, "toId") == from)
                : "GROUP".equals(Store.str(m, "moduleType")) && Store.num(m, "groupId") == to))) {
            JsonObject content;
            try {
                content = com.google.gson.JsonParser.parseString(Store.str(m, "messageContent")).getAsJsonObject();
            } catch (RuntimeException e) {
                continue;
            }
            if (Store.str(content, "fileName").contains(c.str("keyword"))) {
                rows.add(0, obj("fileId", Store.str(content, "fileId"), "fileName", Store.str(content, "fileName"),
                        "fileSize", Store.num(content, "fileSize"), "createdDate", Store.str(m, "sendDate") + ".0", "userName", Store.str(m, "fromName")));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("files", Store.array(Store.page(rows, c.obj("page"), reply)));
        return reply;
    }

    // ---- helpers ----

    /** Root "-1" (also for "" or no id), else the folder id. */
    private static long folderId(String id) {
        return id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : -1;
    }

    /** Ids from a JSON array, a "1,2" string or one number. */
    static List<Long> ids(JsonElement e) {
        List<Long> ids = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return ids;
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                ids.addAll(ids(x));
            }
            return ids;
        }
        for (String s : e.getAsString().split(",")) {
            if (s.trim().matches("\\d+")) {
                ids.add(Long.parseLong(s.trim()));
            }
        }
        return ids;
    }

    private static JsonObject liveFile(Store store, long id) {
        JsonObject f = store.find("wpFiles", "fileId", id);
        return f != null && !"2".equals(Store.str(f, "fileStatus")) ? f : null;
    }

    private static JsonObject liveFolder(Store store, long id) {
        JsonObject f = store.find("wpFolders", "folderId", id);
        return f != null && "0".equals(Store.str(f, "folderStatus")) ? f : null;
    }

    /** Space type and owner of a folder or file row: {type, owner}. */
    private static String type(JsonObject item) {
        return item.has("fileId") ? Store.str(item, "fileType") : Store.str(item, "folderType");
    }

    private static long owner(JsonObject item) {
        return item.has("fileId") ? Store.num(item, "fileUser") : Store.num(item, "folderUser");
    }

    private static boolean inSpace(JsonObject item, String kind, String type, long owner) {
        return type.equals(Store.str(item, kind + "Type")) && owner == Store.num(item, kind.equals("file") ? "fileUser" : "folderUser");
    }

    private static boolean sameSpace(JsonObject a, JsonObject b) {
        return a != null && type(a).equals(type(b)) && owner(a) == owner(b);
    }

    /** Whether the user belongs to the space: the personal one is the user's; a department's or unit's employees, or its managers. */
    private static boolean isMember(Store store, long userId, String type, long owner) {
        if ("1".equals(type)) {
            return owner == userId;
        }
        String key = "2".equals(type) ? "deptId" : "3".equals(type) ? "orgId" : null;
        return key != null && (!filter(store.where("employees", "userId", userId), e -> Store.num(e, key) == owner).isEmpty()
                || isManager(store, userId, type, owner));
    }

    /** The personal space's user, or a file manager of the department or unit. */
    private static boolean isManager(Store store, long userId, String type, long owner) {
        return "1".equals(type) ? owner == userId : !roles(store, userId, type, owner).isEmpty();
    }

    /** Who may rename, delete or set rights: the space's manager, or the one who uploaded the file. */
    private static boolean canManage(Store store, long userId, JsonObject item) {
        return isManager(store, userId, type(item), owner(item)) || item.has("fileId") && Store.num(item, "createdBy") == userId;
    }

    private static boolean canRead(Store store, long userId, JsonObject file) {
        return isMember(store, userId, type(file), owner(file)) || Store.num(file, "createdBy") == userId || !powersOf(store, userId, file).isEmpty()
                || sentTo(store, userId, Store.num(file, "fileId"));
    }

    /** Whether the file was sent (a WP_FILE message) to the user or to one of the user's groups. */
    private static boolean sentTo(Store store, long userId, long fileId) {
        for (JsonObject m : filter(store.table("messages"), m -> "WP_FILE".equals(Store.str(m, "msgType"))
                && Store.str(m, "messageContent").matches(".*\"fileId\"\\s*:\\s*\"?" + fileId + "\\b.*"))) {
            JsonObject group = store.find("groups", "groupId", Store.num(m, "groupId"));
            if ("GROUP".equals(Store.str(m, "moduleType")) ? group != null && ChatOps.isMember(group, userId) : Store.num(m, "toId") == userId) {
                return true;
            }
        }
        return false;
    }

    /** The rights given on the file or a folder above it, to the user or one of the user's departments. */
    private static List<JsonObject> powersOf(Store store, long userId, JsonObject file) {
        Set<Long> items = new LinkedHashSet<>();
        items.add(Store.num(file, "fileId"));
        for (JsonObject f = liveFolder(store, Store.num(file, "fileFolderId")); f != null; f = liveFolder(store, Store.num(f, "prentFolderId"))) {
            items.add(Store.num(f, "folderId"));
        }
        Set<Long> depts = new LinkedHashSet<>();
        for (JsonObject e : store.where("employees", "userId", userId)) {
            depts.add(Store.num(e, "deptId"));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : store.table("wpPowers")) {
            if (items.contains(Store.num(p, "fileId")) && (Store.num(p, "userId") == userId || depts.contains(Store.num(p, "deptId")))) {
                found.add(p);
            }
        }
        return found;
    }

    /** The user's manager roles (MpRoleUserV) of a space type ("2" department, "3" unit), of one owner or of all (-1). */
    private static JsonArray roles(Store store, long userId, String type, long owner) {
        JsonArray a = new JsonArray();
        JsonObject user = store.find("users", "userId", userId);
        for (JsonObject r : filter(store.where("wpRoles", "userId", userId), r -> type.equals(Store.str(r, "spaceType"))
                && (owner == -1 || Store.num(r, "owner") == owner))) {
            JsonObject org = store.find("orgs", "orgId", Store.num(r, "orgId"));
            a.add(obj("userId", userId, "userName", Store.str(user, "userName"), "userStatus", "A", "orgId", Store.num(r, "orgId"),
                    "orgName", Store.str(org, "orgName"), "orgType", "ORG", "roleId", Store.num(r, "roleId"), "roleCode", Store.str(r, "roleCode"),
                    "roleName", Store.str(r, "roleName"), "roleStatus", "A", "memberSourceId", Store.num(r, "owner"),
                    "memberType", "2".equals(type) ? "DEPT" : "ORG"));
        }
        return a;
    }

    /** A file as WpFilesData. */
    private static JsonObject fileView(JsonObject f) {
        JsonObject v = Store.pick(f, "fileId", "fileName", "fileRename", "fileSuffix", "fileSize", "fileUser", "fileDesc", "fileStatus",
                "fileType", "filePath", "createdBy", "createdDate", "lastUpdBy", "lastUpd");
        v.addProperty("fileFolderId", Store.num(f, "fileFolderId"));
        v.addProperty("fileHtmlPath", htmlPath(f));
        return v;
    }

    private static JsonObject taskView(Store store, JsonObject f) {
        JsonObject v = fileView(f);
        JsonObject folder = store.find("wpFolders", "folderId", Store.num(f, "fileFolderId"));
        v.addProperty("folderName", folder == null ? "" : Store.str(folder, "folderName"));
        v.addProperty("userName", Store.str(store.find("users", "userId", Store.num(f, "createdBy")), "userName"));
        return v;
    }

    /** Files a web view shows as they are (text, web pages, pictures) are read online from their own URL. */
    private static String htmlPath(JsonObject f) {
        String name = Store.str(f, "fileName").toLowerCase();
        return name.matches(".*\\.(txt|html?|png|jpe?g|gif)") ? Store.str(f, "filePath") : "";
    }
}
