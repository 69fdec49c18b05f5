// Stand-in for the app's server, for local runs and tests: the points ("赛元") economy. Each user's points
// are the sum of that user's rows of "pointRecords" (recharges, gifts, lucky money, withdrawals); every
// operation that moves points goes through move(). Gifts (521, 522), lucky money (533, 534, the status 0,
// records 531 / 532) and the wallet (492, 493, 781, 841, 488). A sent gift or lucky money becomes a GIFT /
// LUCKYMONEY chat message kept and pushed as 407 does. At the start each gift of the seed gets a served GIF
// of its colour. Op names are listed in stubs/server/README.md.
package stubserver;

import static stubserver.ChatOps.filter;
import static stubserver.ChatOps.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

final class WalletOps {
    static final String WALLET = "com.dorlaria.wallet.svr.";
    static final String GIFT = "com.dorlaria.gift.svr.";
    static final String LM = "com.dorlaria.luckymoney.svr.";
    private static final Random RANDOM = new Random();

    private WalletOps() {
    }

    static void register(StubServer s) throws IOException {
        s.register(WALLET + "queryPointBalance.biz.ext", false, c -> obj("availableAmount", balance(c.server.store, c.userId)));
        s.register(WALLET + "queryPointRecords.biz.ext", false, WalletOps::queryRecords);
        s.register(WALLET + "queryChargeRate.biz.ext", false, c -> obj("data", Store.pick(c.server.store.table("chargeRates").get(0), "sourceRate", "destRate")));
        s.register(WALLET + "bindWeChat.biz.ext", false, WalletOps::bindWeChat);
        s.register(WALLET + "withdraw.biz.ext", false, WalletOps::withdraw);
        s.register(GIFT + "queryGifts.biz.ext", false, WalletOps::queryGifts);
        s.register(GIFT + "sendGift.biz.ext", false, WalletOps::sendGift);
        s.register(LM + "sendLuckyMoney.biz.ext", false, WalletOps::sendLuckyMoney);
        s.register(LM + "receiveLuckyMoney.biz.ext", false, WalletOps::receiveLuckyMoney);
        s.register(LM + "getLuckyMoneyStatus.biz.ext", false, WalletOps::luckyMoneyStatus);
        s.register(LM + "queryReceivedLuckyMoney.biz.ext", false, WalletOps::receivedLuckyMoney);
        s.register(LM + "querySentLuckyMoney.biz.ext", false, c -> obj("records", Store.array(
                newestFirst(c.server.store.where("luckyMoney", "createdBy", c.userId)))));
        for (JsonObject g : s.store.table("gifts")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D pen = img.createGraphics();
            pen.setColor(Color.decode(Store.str(g, "giftColor")));
            pen.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream gif = new ByteArrayOutputStream();
            ImageIO.write(img, "gif", gif);
            JsonObject f = s.store.addFile(Store.num(g, "giftId") + ".gif", gif.toByteArray());
            g.addProperty("gifUrl", "/download/" + Store.num(f, "fileId") + "/" + Store.str(f, "fileName"));
        }
    }

    // ---- the points ----

    static long balance(Store store, long userId) {
        long sum = 0;
        for (JsonObject r : store.where("pointRecords", "userId", userId)) {
            sum += Store.num(r, "amount");
        }
        return sum;
    }

    /** Adds amount (negative: takes it) to the user's points with a record; false, and nothing kept, when the user has too few. */
    static boolean move(Store store, long userId, long amount, String recordType, String remark) {
        if (balance(store, userId) + amount < 0) {
            return false;
        }
        store.table("pointRecords").add(obj("recordId", store.newId(), "userId", userId, "amount", amount,
                "recordType", recordType, "remark", remark, "creationDate", Store.now()));
        return true;
    }

    /** 493 {recordTypes?}: the user's point records (of those types when given), newest first. */
    static JsonObject queryRecords(StubServer.Call c) {
        JsonElement types = c.params.get("recordTypes");
        List<JsonObject> rows = filter(c.server.store.where("pointRecords", "userId", c.userId), r -> types == null
                || !types.isJsonArray() || types.getAsJsonArray().contains(r.get("recordType")));
        return obj("records", Store.array(newestFirst(rows)));
    }

    /** 841 {code}: WeChat's authorisation code binds the user's WeChat account (one per user). */
    static JsonObject bindWeChat(StubServer.Call c) {
        if (c.str("code").isEmpty()) {
            return Store.error("no WeChat authorisation code");
        }
        Store store = c.server.store;
        store.table("wechatBinds").removeAll(store.where("wechatBinds", "userId", c.userId));
        store.table("wechatBinds").add(obj("userId", c.userId, "code", c.str("code"), "bindDate", Store.now()));
        return new JsonObject();
    }

    /** 488 {withdraw{withdrawType, integralAmount}}: points to the bound WeChat account at the charge rate. */
    static JsonObject withdraw(StubServer.Call c) {
        Store store = c.server.store;
        long points = Store.num(c.obj("withdraw"), "integralAmount");
        if (store.find("wechatBinds", "userId", c.userId) == null) {
            return Store.error("请先绑定微信");
        }
        JsonObject rate = store.table("chargeRates").get(0);
        BigDecimal yuan = BigDecimal.valueOf(points * Store.num(rate, "sourceRate")).divide(BigDecimal.valueOf(Store.num(rate, "destRate")), 2, RoundingMode.HALF_UP);
        if (yuan.signum() <= 0 || !move(store, c.userId, -points, "WITHDRAW", "提现到微信 " + yuan + " 元")) {
            return Store.error(yuan.signum() <= 0 ? "提现赛元数太少" : "赛元不足");
        }
        return obj("withdraw", obj("userId", c.userId, "withdrawType", Store.str(c.obj("withdraw"), "withdrawType"), "integralAmount", points));
    }

    // ---- gifts ----

    /** 521: the gifts, their pictures' full addresses. */
    static JsonObject queryGifts(StubServer.Call c) {
        List<JsonObject> gifts = new ArrayList<>();
        for (JsonObject g : c.server.store.table("gifts")) {
            JsonObject v = Store.pick(g, "giftId", "giftName", "giftPrice");
            v.addProperty("gifUrl", c.server.baseUrl() + Store.str(g, "gifUrl"));
            v.addProperty("giftThumbnail", c.server.baseUrl() + Store.str(g, "gifUrl"));
            gifts.add(v);
        }
        return obj("gifts", Store.array(gifts));
    }

    /** 522 {toUserId, groupId, giftId, moduleType}: the gift's price goes from the user to the target; a GIFT message tells the chat. */
    static JsonObject sendGift(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject gift = store.find("gifts", "giftId", c.num("giftId"));
        JsonObject to = store.find("users", "userId", c.num("toUserId"));
        boolean inGroup = "GROUP".equals(c.str("moduleType"));
        JsonObject msg = chatMessage(c, c.str("moduleType"), inGroup ? c.num("groupId") : c.num("toUserId"));
        if (gift == null || to == null || msg == null || c.num("toUserId") == c.userId
                || inGroup && !ChatOps.isMember(store.find("groups", "groupId", c.num("groupId")), c.num("toUserId"))) {
            return Store.error("no such gift, or no such receiver in this chat");
        }
        long price = Store.num(gift, "giftPrice");
        String name = Store.str(gift, "giftName");
        if (!move(store, c.userId, -price, "GIFT", "送给" + Store.str(to, "userName") + "：" + name)) {
            return Store.error("赛元不足");
        }
        move(store, Store.num(to, "userId"), price, "GIFT", "收到" + Store.str(msg, "fromName") + "的礼物：" + name);
        msg.addProperty("msgType", "GIFT");
        msg.addProperty("attribute1", String.valueOf(Store.num(gift, "giftId")));
        msg.addProperty("tagId", String.valueOf(Store.num(to, "userId")));
        msg.addProperty("messageContent", obj("giftId", Store.num(gift, "giftId"), "targetId", Store.num(to, "userId"),
                "targetName", Store.str(to, "userName")).toString());
        msg.addProperty("displayText", "[礼物]" + name);
        deliver(c, msg);
        return obj("his", obj("sendId", store.newId()));
    }

    // ---- lucky money ----

    /** 533 {targetId, type (1 single, 2 group), moneyType NORMAL / RANDOM, totalAmount, totalCount, leaveMsg}: the points are held in shares; a LUCKYMONEY message (sourceId the lucky money's id). */
    static JsonObject sendLuckyMoney(StubServer.Call c) {
        Store store = c.server.store;
        String module = c.num("type") == 2 ? "GROUP" : "SINGLE";
        long total = c.num("totalAmount");
        long count = "SINGLE".equals(module) ? 1 : c.num("totalCount");
        boolean random = "RANDOM".equals(c.str("moneyType"));
        JsonObject msg = chatMessage(c, module, c.num("targetId"));
        if (msg == null || count < 1 || total < count || !random && total % count != 0) {
            return Store.error(msg == null ? "no such chat" : "红包个数或金额不对");
        }
        long id = store.newId();
        if (!move(store, c.userId, -total, "LUCKYMONEY", "发出红包")) {
            return Store.error("赛元不足");
        }
        JsonArray shares = new JsonArray();
        List<Long> cuts = new ArrayList<>();
        for (long i = 1; i < count; i++) {
            long cut = random ? 0 : total / count * i;
            while (random && (cut == 0 || cuts.contains(cut))) {
                cut = 1 + RANDOM.nextInt((int) total - 1);
            }
            cuts.add(cut);
        }
        Collections.sort(cuts);
        cuts.add(total);
        long last = 0;
        for (long cut : cuts) {
            shares.add(cut - last);
            last = cut;
        }
        String leaveMsg = c.str("leaveMsg");
        JsonObject lm = obj("moneyId", id, "createdBy", c.userId, "moduleType", module, "targetId", c.num("targetId"),
                "moneyType", random ? "RANDOM" : "NORMAL", "totalAmount", total, "totalCount", count, "leaveMsg", leaveMsg,
                "creationDate", Store.now(), "shares", shares);
        store.table("luckyMoney").add(lm);
        msg.addProperty("msgType", "LUCKYMONEY");
        msg.addProperty("sourceId", String.valueOf(id));
        msg.addProperty("messageContent", leaveMsg);
        msg.addProperty("displayText", "[红包]" + leaveMsg);
        deliver(c, msg);
        return obj("lm", luckyMoneyView(lm));
    }

    /** 534 {moneyId}: one share for a user of the chat other than a single chat's sender, once each. */
    static JsonObject receiveLuckyMoney(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject lm = store.find("luckyMoney", "moneyId", c.num("moneyId"));
        if (lm == null || !inChat(store, lm, c.userId) || "SINGLE".equals(Store.str(lm, "moduleType")) && Store.num(lm, "createdBy") == c.userId) {
            return Store.error("这个红包不是给你的");
        } else if (received(store, lm, c.userId) != null) {
            return Store.error("你已领过这个红包");
        }
        JsonArray shares = lm.getAsJsonArray("shares");
        if (shares.size() == 0) {
            return Store.error("红包已领完");
        }
        long amount = shares.remove(0).getAsLong();
        String from = Store.str(store.find("users", "userId", Store.num(lm, "createdBy")), "userName");
        move(store, c.userId, amount, "LUCKYMONEY", "领取" + from + "的红包");
        store.table("luckyMoneyReceives").add(obj("moneyId", Store.num(lm, "moneyId"), "userId", c.userId,
                "fromUserName", from, "receiveAmount", amount, "receiveDate", Store.now()));
        if (shares.size() == 0) {
            lm.addProperty("completeDate", Store.now());
        }
        return obj("receiveAmount", amount);
    }

    /** The status {moneyId} (request 0): lm, receives[] (userName, receiveAmount, receiveDate), hasTakeAmount, hasTakeCount, received (the user's, when taken), status RECEIVED / EMPTY / AVAILABLE. */
    static JsonObject luckyMoneyStatus(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject lm = store.find("luckyMoney", "moneyId", c.num("moneyId"));
        if (lm == null || !inChat(store, lm, c.userId)) {
            return Store.error("no such lucky money");
        }
        List<JsonObject> receives = new ArrayList<>();
        long taken = 0;
        for (JsonObject r : store.where("luckyMoneyReceives", "moneyId", Store.num(lm, "moneyId"))) {
            JsonObject v = Store.pick(r, "receiveAmount", "receiveDate");
            v.addProperty("userName", Store.str(store.find("users", "userId", Store.num(r, "userId")), "userName"));
            receives.add(v);
            taken += Store.num(r, "receiveAmount");
        }
        JsonObject mine = received(store, lm, c.userId);
        JsonObject reply = obj("lm", luckyMoneyView(lm), "receives", Store.array(receives), "hasTakeAmount", taken,
                "hasTakeCount", receives.size(), "status", mine != null ? "RECEIVED" : lm.getAsJsonArray("shares").size() == 0 ? "EMPTY" : "AVAILABLE");
        if (mine != null) {
            reply.addProperty("received", Store.num(mine, "receiveAmount"));
        }
        return reply;
    }

    /** 531: the lucky money the user received (fromUserName, receiveAmount, receiveDate), newest first. */
    static JsonObject receivedLuckyMoney(StubServer.Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.server.store.where("luckyMoneyReceives", "userId", c.userId)) {
            rows.add(0, Store.pick(r, "fromUserName", "receiveAmount", "receiveDate"));
        }
        return obj("records", Store.array(rows));
    }

    // ---- helpers ----

    /** A new message of the user to the chat (SINGLE: a user; GROUP: an open group the user is in), not yet kept; null when there is no such chat. */
    private static JsonObject chatMessage(StubServer.Call c, String module, long toId) {
        Store store = c.server.store;
        JsonObject group = store.find("groups", "groupId", toId);
        boolean inGroup = "GROUP".equals(module);
        if (inGroup ? group == null || !"A".equals(Store.str(group, "groupStatus")) || !ChatOps.isMember(group, c.userId)
                : !"SINGLE".equals(module) || store.find("users", "userId", toId) == null) {
            return null;
        }
        JsonObject from = store.find("users", "userId", c.userId);
        JsonObject m = obj("clientId", "S" + store.newId(), "msgId", store.newId(), "moduleType", module, "fromId", c.userId,
                "fromType", "USER", "fromName", Store.str(from, "userName"), "fromAvatar", Store.str(from, "avatar"), "toId", toId,
                "toType", inGroup ? "GROUP" : "USER", "sendDate", Store.now(), "creationDate", Store.now(), "sendState", "NORMAL");
        if (inGroup) {
            m.addProperty("groupId", toId);
            m.addProperty("groupName", Store.str(group, "groupName"));
        }
        return m;
    }

    /** Keeps the message and pushes it to its recipients, and to the sender's phones, which did not send it themselves. */
    private static void deliver(StubServer.Call c, JsonObject msg) {
        ChatOps.store(c.server, msg);
        c.server.queuePush(c.userId, StubServer.newMessagePayload(Store.str(msg, "moduleType"), Store.num(msg, "msgId")));
    }

    private static boolean inChat(Store store, JsonObject lm, long userId) {
        if ("GROUP".equals(Store.str(lm, "moduleType"))) {
            JsonObject g = store.find("groups", "groupId", Store.num(lm, "targetId"));
            return g != null && ChatOps.isMember(g, userId);
        }
        return Store.num(lm, "createdBy") == userId || Store.num(lm, "targetId") == userId;
    }

    private static JsonObject received(Store store, JsonObject lm, long userId) {
        List<JsonObject> mine = filter(store.where("luckyMoneyReceives", "moneyId", Store.num(lm, "moneyId")), r -> Store.num(r, "userId") == userId);
        return mine.isEmpty() ? null : mine.get(0);
    }

    private static JsonObject luckyMoneyView(JsonObject lm) {
        return Store.pick(lm, "moneyId", "moneyType", "totalAmount", "totalCount", "leaveMsg", "creationDate", "completeDate");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rows) {
            list.add(0, r.deepCopy());
        }
        for (JsonObject r : list) {
            r.remove("shares");
        }
        return list;
    }
}
