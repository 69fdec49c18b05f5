// Stand-in for the app's server, for local runs and tests: video meetings (request codes 581, 582, 583,
// 601, 621, 622, 641, 661, 681, 761, 762, 763-769, 770, 771, 1021, 1061), the server time a call invitation is checked against and a call's channel key. Cancelling
// and moving a meeting tell its other members with a MEETINGNOTICE. A meeting is a row of "meetings" (its status follows from
// the clock unless cancelled); its members are rows of "meetingMembers". Invitations and answers reach
// the members as service messages (moduleType PUBLICNO, from the meeting app 301) with a push. A meeting's files
// are rows of "meetingFiles"; rooms (and their groups) are rows of "meetingRooms"; the times the phones
// record of their users in meetings are rows of "meetingPresent".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MeetingOps {
    static final String M = "com.dorlaria.meeting.svr.";
    static final long MEETING_APP = 301;

    private MeetingOps() {
    }

    static void register(StubServer s) {
        s.register(M + "sendMeeting.biz.ext", false, MeetingOps::send);
        s.register(M + "accessMeeting.biz.ext", false, MeetingOps::access);
        s.register(M + "queryMeetingList.biz.ext", false, MeetingOps::list);
        s.register(M + "getMeetingInfo.biz.ext", false, MeetingOps::info);
        s.register(M + "queryMeetingStatus.biz.ext", false, MeetingOps::status);
        s.register(M + "replyMeetingBusy.biz.ext", false, MeetingOps::reply);
        s.register(M + "syncMeetingPresent.biz.ext", false, MeetingOps::present);
        s.register(M + "exitMeeting.biz.ext", false, MeetingOps::exit);
        s.register(M + "cancelMeeting.biz.ext", false, MeetingOps::cancel);
        s.register(M + "updateMeetingInfo.biz.ext", false, MeetingOps::update);
        s.register(M + "queryMeetingTime.biz.ext", false, MeetingOps::time);
        s.register(M + "queryMeetingFile.biz.ext", false, c -> ChatOps.obj("files",
                Store.array(c.server.store.where("meetingFiles", "meetingId", c.num("meetingId")))));
        s.register(M + "queryMeetingRooms.biz.ext", false, MeetingOps::rooms);
        s.register(M + "queryMeetingRoomPresent.biz.ext", false, MeetingOps::roomUse);
        s.register(M + "saveMeetingFile.biz.ext", false, MeetingOps::saveFile);
        s.register(M + "deleteMeetingFile.biz.ext", false, MeetingOps::deleteFile);
        s.register(M + "updateMeetingTime.biz.ext", false, MeetingOps::retime);
        s.register(M + "askForLeave.biz.ext", false, MeetingOps::leave);
        s.register(M + "addMeetingMember.biz.ext", false, c -> members(c, c.params.get("members"), null));
        s.register(M + "deleteMeetingMember.biz.ext", false, c -> members(c, null, c.params.get("members")));
        s.register(M + "saveMeetingMember.biz.ext", false, c -> members(c, c.params.get("insMembers"), c.params.get("delMembers")));
        s.register(M + "urgeMeetingMember.biz.ext", false, MeetingOps::urge);
        s.register("com.dorlaria.agora.svr.getJVMDate.biz.ext", true, c -> ChatOps.obj("sysdate", Store.now())); // server time, for a call's age
        s.register("com.dorlaria.agora.svr.getChannelKey.biz.ext", false, MeetingOps::channelKey);
    }

    /** getChannelKey {uid, channelName, certificate, appId}: the call key of that user in that channel, signed with the app's certificate. */
    static JsonObject channelKey(StubServer.Call c) {
        if (c.str("channelName").isEmpty() || c.str("appId").isEmpty() || c.str("certificate").isEmpty()) {
            return Store.error("没有频道或应用");
        }
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(c.str("certificate").getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] signed = mac.doFinal((c.str("appId") + "/" + c.str("channelName") + "/" + c.num("uid")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return ChatOps.obj("token", java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(signed));
        } catch (java.security.GeneralSecurityException e) {
            return Store.error(e.getMessage());
        }
    }

    /** MEETING, PENDING, COMPLETE or CANCEL: from the clock, unless cancelled. */
    static String state(JsonObject m) {
        long now = System.currentTimeMillis();
        long begin = Store.num(m, "beginDate");
        return "CANCEL".equals(Store.str(m, "meetingStatus")) ? "CANCEL" : now < begin ? "PENDING"
                : now < begin + Store.num(m, "duration") * 60000L ? "MEETING" : "COMPLETE";
    }

    private static JsonObject view(JsonObject m) {
        JsonObject v = m.deepCopy();
        v.addProperty("meetingStatus", state(m));
        return v;
    }

    private static JsonObject member(Store store, long meetingId, long userId) {
        for (JsonObject r : store.where("meetingMembers", "meetingId", meetingId)) {
            if (Store.num(r, "memberSourceId") == userId) {
                return r;
            }
        }
        return null;
    }

    /** 581 {meeting, members[memberSourceId, memberType]}: the user's new meeting; each other member gets a MEETINGCALL. */
    static JsonObject send(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject given = c.obj("meeting");
        JsonArray members = c.params.has("members") ? c.params.getAsJsonArray("members") : new JsonArray();
        if (given == null || members.size() == 0) {
            return Store.error("no meeting or members");
        }
        JsonObject owner = store.find("users", "userId", c.userId);
        long id = store.newId();
        JsonObject m = given.deepCopy();
        long begin = Store.num(given, "beginDate") > 0 ? Store.num(given, "beginDate") : System.currentTimeMillis();
        for (java.util.Map.Entry<String, JsonElement> e : ChatOps.obj("meetingId", id, "sourceMeetingId", String.valueOf(9000000 + id),
                "sourceMeetingPwd", String.valueOf(100000 + (id * 7919) % 900000), "beginDate", begin,
                "endDate", begin + Store.num(given, "duration") * 60000L, "meetingOwner", c.userId, "createdBy", c.userId,
                "ownerName", Store.str(owner, "userName"), "creationDate", Store.now(), "meetingStatus", "").entrySet()) {
            m.add(e.getKey(), e.getValue());
        }
        List<Long> ids = new ArrayList<>();
        ids.add(c.userId);
        for (JsonElement e : members) {
            long uid = Store.num(e.getAsJsonObject(), "memberSourceId");
            if (store.find("users", "userId", uid) != null && !ids.contains(uid)) {
                ids.add(uid);
            }
        }
        m.addProperty("meetingCount", ids.size());
        store.table("meetings").add(m);
        JsonArray rows = new JsonArray();
        for (long uid : ids) {
            JsonObject u = store.find("users", "userId", uid);
            JsonObject r = ChatOps.obj("memberId", store.newId(), "meetingId", id, "memberSourceId", uid, "memberType", "USER",
                    "memberName", Store.str(u, "userName"), "memberAvatar", Store.str(u, "avatar"), "OL", "N",
                    "acceptStatus", uid == c.userId ? "ACCEPT" : "", "createdBy", c.userId);
            store.table("meetingMembers").add(r);
            rows.add(r);
        }
        for (long uid : ids.subList(1, ids.size())) {
            message(c.server, m, uid, "MEETINGCALL", null, 0, Store.str(owner, "userName") + "邀请你参加会议：" + Store.str(m, "meetingSubject"));
        }
        return ChatOps.obj("meeting", view(m), "members", rows);
    }

    /** A service message about the meeting (MessageContent JSON, its leading keys in the order the app reads them), pushed to the user. */
    private static void message(StubServer s, JsonObject m, long to, String type, String response, long responseUser, String text) {
        JsonObject content = Store.pick(m, "sourceMeetingId", "sourceMeetingPwd");
        String[] keys = {"meetingAddress", "meetingSubject", "beginDate", "meetingOwner", "creationType", "info", "creationDate",
                "duration", "meetingTags", "meetingRemark", "meetingStatus", "meetingId"};
        for (String k : keys) {
            content.add(k, "info".equals(k) ? new com.google.gson.JsonPrimitive(text) : "meetingStatus".equals(k)
                    ? new com.google.gson.JsonPrimitive(state(m)) : m.has(k) ? m.get(k) : new com.google.gson.JsonPrimitive(""));
        }
        JsonArray members = new JsonArray();
        for (JsonObject r : s.store.where("meetingMembers", "meetingId", Store.num(m, "meetingId"))) {
            members.add(Store.num(r, "memberSourceId"));
        }
        content.addProperty("members", members.toString());
        content.addProperty("ownerName", Store.str(m, "ownerName"));
        content.addProperty("ownerAvatar", Store.str(s.store.find("users", "userId", Store.num(m, "meetingOwner")), "avatar"));
        if (response != null) {
            content.addProperty("response", response);
            content.addProperty("responseUserId", responseUser);
        }
        long msgId = s.store.newId();
        s.store.table("messages").add(ChatOps.obj("clientId", "M" + msgId, "msgId", msgId, "msgStamp", s.store.newId(),
                "msgType", type, "messageContent", content.toString(), "displayText", text, "fromId", MEETING_APP,
                "fromType", "PUBLICNO", "fromName", "会议", "toId", to, "toType", "USER", "moduleType", "PUBLICNO",
                "sendDate", Store.now(), "sendState", "NORMAL"));
        s.queuePush(to, StubServer.newMessagePayload("PUBLICNO", msgId));
    }

    /** 582 {meetingId}: a member enters a meeting that is on (the owner also one not yet begun). */
    static JsonObject access(StubServer.Call c) {
        JsonObject m = c.server.store.find("meetings", "meetingId", c.num("meetingId"));
        JsonObject r = m == null ? null : member(c.server.store, Store.num(m, "meetingId"), c.userId);
        String st = m == null ? "" : state(m);
        if (r == null || !"MEETING".equals(st) && !("PENDING".equals(st) && Store.num(m, "meetingOwner") == c.userId)) {
            return Store.error(r == null ? "你不是该会议的成员" : "会议已结束或已取消");
        }
        r.addProperty("OL", "Y");
        r.addProperty("joinDate", Store.now());
        return new JsonObject();
    }

    /** 583 {status, page{begin from 1, length}}: the user's meetings in that status, newest first. */
    static JsonObject list(StubServer.Call c) {
        Store store = c.server.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : store.table("meetings")) {
            if (state(m).equals(c.str("status")) && member(store, Store.num(m, "meetingId"), c.userId) != null) {
                rows.add(view(m));
            }
        }
        rows.sort((a, b) -> Long.compare(Store.num(b, "beginDate"), Store.num(a, "beginDate")));
        JsonObject page = c.obj("page") == null ? new JsonObject() : c.obj("page").deepCopy();
        page.addProperty("begin", Math.max(Store.num(page, "begin") - 1, 0));
        JsonObject reply = ChatOps.obj("status", c.str("status"));
        reply.add("meetings", Store.array(Store.page(rows, page, reply)));
        return reply;
    }

    /** 601 {meetingId}: the meeting, its members and status; errCode E (with the meeting) for one the user is not in. */
    static JsonObject info(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject m = store.find("meetings", "meetingId", c.num("meetingId"));
        if (m == null) {
            return Store.error("会议不存在");
        }
        JsonObject reply = ChatOps.obj("meeting", view(m), "meetingStatus", state(m),
                "members", Store.array(store.where("meetingMembers", "meetingId", Store.num(m, "meetingId"))));
        JsonObject room = store.find("meetingRooms", "roomId", Store.num(m, "roomId"));
        if (room != null) {
            reply.add("roomInfo", room);
        }
        if (member(store, Store.num(m, "meetingId"), c.userId) == null) {
            reply.addProperty("errCode", "E");
            reply.addProperty("errMsg", "你已不是该会议的成员");
        }
        return reply;
    }

    /** 621 {meetingId}: the status; needToCall Y while it is on and the user has not answered. */
    static JsonObject status(StubServer.Call c) {
        JsonObject m = c.server.store.find("meetings", "meetingId", c.num("meetingId"));
        if (m == null) {
            return Store.error("会议不存在");
        }
        JsonObject r = member(c.server.store, Store.num(m, "meetingId"), c.userId);
        boolean call = "MEETING".equals(state(m)) && r != null && Store.str(r, "acceptStatus").isEmpty();
        return ChatOps.obj("meetingStatus", state(m), "needToCall", call ? "Y" : "N");
    }

    /** 622 {meetingId, isBusy, response}: the member's answer (BUSY when isBusy is Y), sent to the owner as a MEETINGRESPOND. */
    static JsonObject reply(StubServer.Call c) {
        JsonObject m = c.server.store.find("meetings", "meetingId", c.num("meetingId"));
        JsonObject r = m == null ? null : member(c.server.store, Store.num(m, "meetingId"), c.userId);
        if (r == null) {
            return Store.error("你不是该会议的成员");
        }
        String answer = "Y".equalsIgnoreCase(c.str("isBusy")) ? "BUSY" : c.str("response").isEmpty() ? "REJECT" : c.str("response");
        r.addProperty("acceptStatus", answer);
        message(c.server, m, Store.num(m, "meetingOwner"), "MEETINGRESPOND", answer, c.userId,
                Store.str(r, "memberName") + ("ACCEPT".equals(answer) ? "接受了会议：" : "未能参加会议：") + Store.str(m, "meetingSubject"));
        return new JsonObject();
    }

    /** 681 {meetingId}: the member left the meeting. */
    static JsonObject exit(StubServer.Call c) {
        JsonObject r = member(c.server.store, c.num("meetingId"), c.userId);
        if (r == null) {
            return Store.error("你不是该会议的成员");
        }
        r.addProperty("OL", "N");
        r.addProperty("exitDate", Store.now());
        return new JsonObject();
    }

    /** 661 {present[{meetingId, joinDate, exitDate}]}: the phone's record of the user's times in his meetings is kept; answers all the user's records. */
    static JsonObject present(StubServer.Call c) {
        Store store = c.server.store;
        for (JsonElement e : c.params.has("present") && c.params.get("present").isJsonArray() ? c.params.getAsJsonArray("present") : new JsonArray()) {
            long meetingId = Store.num(e.getAsJsonObject(), "meetingId");
            if (member(store, meetingId, c.userId) != null) {
                JsonObject row = null;
                for (JsonObject r : store.where("meetingPresent", "userId", c.userId)) {
                    if (Store.num(r, "meetingId") == meetingId) {
                        row = r;
                    }
                }
                if (row == null) {
                    store.table("meetingPresent").add(row = ChatOps.obj("presentId", store.newId(), "userId", c.userId, "meetingId", meetingId));
                }
                for (java.util.Map.Entry<String, JsonElement> t : Store.pick(e.getAsJsonObject(), "joinDate", "exitDate").entrySet()) {
                    row.add(t.getKey(), t.getValue());
                }
            }
        }
        return ChatOps.obj("present", Store.array(store.where("meetingPresent", "userId", c.userId)));
    }

    private static JsonObject own(StubServer.Call c, long meetingId) {
        JsonObject m = c.server.store.find("meetings", "meetingId", meetingId);
        return m != null && Store.num(m, "meetingOwner") == c.userId && !"CANCEL".equals(state(m)) && !"COMPLETE".equals(state(m)) ? m : null;
    }

    /** 761 {meetingId}: the owner cancels a meeting not yet over. */
    static JsonObject cancel(StubServer.Call c) {
        JsonObject m = own(c, c.num("meetingId"));
        if (m == null) {
            return Store.error("只有发起人可以取消未结束的会议");
        }
        m.addProperty("meetingStatus", "CANCEL");
        tell(c.server, m, Store.str(m, "ownerName") + "取消了会议：" + Store.str(m, "meetingSubject"));
        return ChatOps.obj("errMsg", "会议已取消");
    }

    /** 762 {meeting{meetingId, meetingSubject, memo}}: the owner changes the subject and remark. */
    static JsonObject update(StubServer.Call c) {
        JsonObject given = c.obj("meeting");
        JsonObject m = own(c, Store.num(given, "meetingId"));
        if (m == null) {
            return Store.error("只有发起人可以修改未结束的会议");
        }
        for (String k : new String[]{"meetingSubject", "memo"}) {
            if (given.has(k)) {
                m.add(k, given.get(k));
            }
        }
        return ChatOps.obj("meeting", view(m));
    }

    /** 1021 {meetingId, beginDate, duration}: the owner moves a meeting not yet over. */
    static JsonObject retime(StubServer.Call c) {
        JsonObject m = own(c, c.num("meetingId"));
        if (m == null || c.num("beginDate") <= 0) {
            return Store.error("只有发起人可以修改未结束的会议");
        }
        m.addProperty("beginDate", c.num("beginDate"));
        m.addProperty("duration", c.num("duration"));
        m.addProperty("endDate", c.num("beginDate") + c.num("duration") * 60000L);
        tell(c.server, m, Store.str(m, "ownerName") + "修改了会议时间：" + Store.str(m, "meetingSubject") + "，"
                + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(c.num("beginDate"))) + "开始，" + c.num("duration") + "分钟");
        return ChatOps.obj("meeting", view(m));
    }

    /** A MEETINGNOTICE with the text to each member but the owner. */
    private static void tell(StubServer s, JsonObject m, String text) {
        for (JsonObject r : s.store.where("meetingMembers", "meetingId", Store.num(m, "meetingId"))) {
            if (Store.num(r, "memberSourceId") != Store.num(m, "meetingOwner")) {
                message(s, m, Store.num(r, "memberSourceId"), "MEETINGNOTICE", null, 0, text);
            }
        }
    }

    /** 641: the rooms (and their groups, isLeaf N) of the user's organisations. */
    static JsonObject rooms(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject e : c.server.store.where("employees", "userId", c.userId)) {
            rows.addAll(c.server.store.where("meetingRooms", "orgId", Store.num(e, "orgId")));
        }
        return ChatOps.obj("rooms", Store.array(rows));
    }

    /** 768 {date, roomIds "12,15"}: the meetings not cancelled in those rooms that day, with their owner's name and phone. */
    static JsonObject roomUse(StubServer.Call c) {
        long day = Store.time(c.str("date"));
        List<String> ids = java.util.Arrays.asList(c.str("roomIds").split(","));
        JsonArray present = new JsonArray();
        for (JsonObject m : c.server.store.table("meetings")) {
            if (ids.contains(String.valueOf(Store.num(m, "roomId"))) && !"CANCEL".equals(state(m))
                    && Store.num(m, "beginDate") < day + 86400000L && Store.num(m, "endDate") > day) {
                JsonObject owner = c.server.store.find("users", "userId", Store.num(m, "meetingOwner"));
                present.add(ChatOps.obj("presentId", Store.num(m, "meetingId"), "meetingId", Store.num(m, "meetingId"),
                        "roomId", Store.num(m, "roomId"), "beginDate", Store.num(m, "beginDate"), "endDate", Store.num(m, "endDate"),
                        "userId", Store.num(owner, "userId"), "userName", Store.str(owner, "userName"), "userTel", Store.str(owner, "telNo")));
            }
        }
        return ChatOps.obj("present", present);
    }

    /** 770 {meetingId, file{clientId, fileName, fileSize, webPath}}: a member adds an uploaded file to a meeting not cancelled. */
    static JsonObject saveFile(StubServer.Call c) {
        JsonObject m = c.server.store.find("meetings", "meetingId", c.num("meetingId"));
        JsonObject f = c.obj("file");
        if (m == null || f == null || member(c.server.store, Store.num(m, "meetingId"), c.userId) == null || "CANCEL".equals(state(m))) {
            return Store.error("不能给该会议添加文件");
        }
        JsonObject row = Store.pick(f, "clientId", "fileName", "fileSize", "webPath");
        row.addProperty("meetingId", Store.num(m, "meetingId"));
        row.addProperty("createdBy", c.userId);
        row.addProperty("creationDate", Store.now());
        c.server.store.table("meetingFiles").add(row);
        return ChatOps.obj("files", row, "errMsg", "文件已保存");
    }

    /** 1061 {meetingId, clientId}: the meeting's owner or the file's uploader deletes the file. */
    static JsonObject deleteFile(StubServer.Call c) {
        JsonObject m = c.server.store.find("meetings", "meetingId", c.num("meetingId"));
        for (JsonObject f : c.server.store.where("meetingFiles", "meetingId", c.num("meetingId"))) {
            if (Store.str(f, "clientId").equals(c.str("clientId"))
                    && (Store.num(m, "meetingOwner") == c.userId || Store.num(f, "createdBy") == c.userId)) {
                c.server.store.table("meetingFiles").remove(f);
                return ChatOps.obj("errMsg", "文件已删除");
            }
        }
        return Store.error("不能删除该文件");
    }

    /** 764 {meetingId, reason}: a member other than the owner asks to stay away. */
    static JsonObject leave(StubServer.Call c) {
        JsonObject m = c.server.store.find("meetings", "meetingId", c.num("meetingId"));
        JsonObject r = m == null ? null : member(c.server.store, Store.num(m, "meetingId"), c.userId);
        if (r == null || Store.num(m, "meetingOwner") == c.userId) {
            return Store.error("不能请假");
        }
        r.addProperty("acceptStatus", "ASK4LEAVE");
        r.addProperty("attribute1", c.str("reason"));
        return ChatOps.obj("errMsg", "已请假");
    }

    /** 765/766/763: the owner adds members (each gets a MEETINGCALL) and removes others, by memberSourceId. */
    static JsonObject members(StubServer.Call c, JsonElement add, JsonElement remove) {
        Store store = c.server.store;
        JsonObject m = own(c, c.num("meetingId"));
        if (m == null) {
            return Store.error("只有发起人可以修改未结束的会议的成员");
        }
        long id = Store.num(m, "meetingId");
        for (JsonElement e : remove != null && remove.isJsonArray() ? remove.getAsJsonArray() : new JsonArray()) {
            JsonObject r = member(store, id, Store.num(e.getAsJsonObject(), "memberSourceId"));
            if (r != null && Store.num(r, "memberSourceId") != c.userId) {
                store.table("meetingMembers").remove(r);
            }
        }
        for (JsonElement e : add != null && add.isJsonArray() ? add.getAsJsonArray() : new JsonArray()) {
            long uid = Store.num(e.getAsJsonObject(), "memberSourceId");
            JsonObject u = store.find("users", "userId", uid);
            if (u != null && member(store, id, uid) == null) {
                store.table("meetingMembers").add(ChatOps.obj("memberId", store.newId(), "meetingId", id, "memberSourceId", uid,
                        "memberType", "USER", "memberName", Store.str(u, "userName"), "memberAvatar", Store.str(u, "avatar"), "OL", "N",
                        "acceptStatus", "", "createdBy", c.userId));
                message(c.server, m, uid, "MEETINGCALL", null, 0, Store.str(m, "ownerName") + "邀请你参加会议：" + Store.str(m, "meetingSubject"));
            }
        }
        m.addProperty("meetingCount", store.where("meetingMembers", "meetingId", id).size());
        return ChatOps.obj("members", Store.array(store.where("meetingMembers", "meetingId", id)), "errMsg", "参会人已更新");
    }

    /** 767 {meetingId, members}: the owner calls the given members again. */
    static JsonObject urge(StubServer.Call c) {
        JsonObject m = own(c, c.num("meetingId"));
        JsonArray given = c.params.has("members") ? c.params.getAsJsonArray("members") : new JsonArray();
        if (m == null) {
            return Store.error("只有发起人可以催促成员");
        }
        for (JsonElement e : given) {
            JsonObject r = member(c.server.store, Store.num(m, "meetingId"), Store.num(e.getAsJsonObject(), "memberSourceId"));
            if (r != null) {
                r.addProperty("acceptStatus", "");
                message(c.server, m, Store.num(r, "memberSourceId"), "MEETINGCALL", null, 0, Store.str(m, "ownerName") + "请你尽快加入会议：" + Store.str(m, "meetingSubject"));
            }
        }
        return new JsonObject();
    }

    /** 769: the user's meeting minutes; without a row in "meetingQuotas" they are unlimited, else used by the user's own meetings. */
    static JsonObject time(StubServer.Call c) {
        JsonObject quota = c.server.store.find("meetingQuotas", "userId", c.userId);
        long used = 0;
        for (JsonObject m : c.server.store.where("meetings", "meetingOwner", c.userId)) {
            used += "CANCEL".equals(state(m)) ? 0 : Store.num(m, "duration");
        }
        long total = Store.num(quota, "totalMins");
        long left = Math.max(total - used, 0);
        return ChatOps.obj("isInfinite", quota == null ? "Y" : "N", "isOver", quota != null && left == 0 ? "Y" : "N",
                "totalLeaveMins", left, "freeLeaveMins", left, "extraLeaveMins", 0);
    }
}
