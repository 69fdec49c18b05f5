// Stand-in for the app's server, for local runs and tests: the app shop's detail, comment, subscribe and
// web-environment operations (23, 181, 22, 27, 76, 223, 403), the public-account articles' comments, praise and
// read counts (441, 462, 446, 444, 445, 448, 449, 463), and the pages of the H5 apps: at the start
// each app's rows of "appPages" become a served file (WEB: the page, appUrl its /download/ address;
// HYBRID: a zip of the pages, appUrl the zip's address). Op names are listed in stubs/server/README.md.
package stubserver;

import static stubserver.ChatOps.filter;
import static stubserver.ChatOps.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AppShopOps {
    private static final String APP = ShellOps.APP;

    private AppShopOps() {
    }

    static void register(StubServer s) throws IOException {
        s.register(APP + "getAppHisDetail.biz.ext", false, c -> detail(c, c.server.store.find("apps", "appHisId", c.num("appHisId"))));
        s.register(APP + "getAppDetail.biz.ext", false, c -> detail(c, latest(c.server.store, c.num("appId"))));
        s.register(APP + "saveAppComment.biz.ext", false, AppShopOps::saveComment);
        s.register(APP + "subscribeApp.biz.ext", false, c -> subscribe(c, c.num("appId"), "Y"));
        s.register(APP + "unSubscribeApp.biz.ext", false, c -> subscribe(c, c.num("appId"), "N"));
        s.register(APP + "unFollowService.biz.ext", false, c -> subscribe(c, c.num("serivceId"), "N"));
        s.register(APP + "getAppWebEvn.biz.ext", false, AppShopOps::webEnv);
        String news = "com.dorlaria.newsmgr.reply.";
        s.register(news + "loadCommentAndReply.biz.ext", false, AppShopOps::loadReplies);
        s.register(news + "queryReplySummary.biz.ext", false, c -> summary(c, obj()));
        s.register(news + "reply.biz.ext", false, AppShopOps::reply);
        s.register(news + "praise.biz.ext", false, c -> praise(c, 0, true));
        s.register(news + "cancelPraise.biz.ext", false, c -> praise(c, 0, false));
        s.register(news + "praiseItem.biz.ext", false, c -> praise(c, c.num("replyId"), true));
        s.register(news + "cancelPraiseItem.biz.ext", false, c -> praise(c, c.num("replyId"), false));
        s.register(news + "setReadFlag.biz.ext", false, AppShopOps::setRead);
        servePages(s.store);
    }

    /** Makes the H5 apps' pages files of the server and points the apps' appUrl at them. */
    private static void servePages(Store store) throws IOException {
        for (JsonObject a : store.table("apps")) {
            List<JsonObject> pages = filter(store.table("appPages"), p -> Store.num(p, "appId") == Store.num(a, "appId"));
            if (pages.isEmpty()) {
                continue;
            }
            JsonObject f;
            if ("HYBRID".equals(Store.str(a, "appType"))) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    for (JsonObject p : pages) {
                        out.putNextEntry(new ZipEntry(Store.str(p, "fileName")));
                        out.write(Store.str(p, "content").getBytes(StandardCharsets.UTF_8));
                    }
                }
                f = store.addFile(Store.num(a, "appHisId") + ".zip", zip.toByteArray());
            } else {
                f = store.addFile(Store.str(pages.get(0), "fileName"), Store.str(pages.get(0), "content").getBytes(StandardCharsets.UTF_8));
            }
            a.addProperty("appUrl", "/download/" + Store.num(f, "fileId") + "/" + Store.str(f, "fileName"));
        }
    }

    private static JsonObject latest(Store store, long appId) {
        JsonObject found = null;
        for (JsonObject a : store.where("apps", "appId", appId)) {
            found = found == null || Store.num(a, "appHisId") > Store.num(found, "appHisId") ? a : found;
        }
        return found;
    }

    /** 23 {appHisId} / 181 {appId}: app, imgs, comments (newest first), praiseCount (score 3 and up), gagCount, commentCount, cfg. */
    static JsonObject detail(StubServer.Call c, JsonObject a) {
        if (a == null) {
            return Store.error("no such app");
        }
        Store store = c.server.store;
        List<JsonObject> comments = new ArrayList<>();
        long praise = 0;
        for (JsonObject cm : store.where("appComments", "appId", Store.num(a, "appId"))) {
            comments.add(0, commentView(store, cm));
            praise += score(cm) >= 3 ? 1 : 0;
        }
        JsonArray imgs = new JsonArray();
        for (JsonObject i : store.where("appImages", "appId", Store.num(a, "appId"))) {
            imgs.add(Store.pick(i, "appId", "filePath"));
        }
        JsonObject reply = obj("app", ShellOps.appView(c.server, a, c.userId), "imgs", imgs, "comments", Store.array(comments),
                "praiseCount", praise, "gagCount", comments.size() - praise, "commentCount", comments.size());
        reply.addProperty("cfg", Store.str(a, "appConfig"));
        return reply;
    }

    private static float score(JsonObject comment) {
        String s = Store.str(comment, "commentScore");
        return s.matches("\\d+(\\.\\d*)?") ? Float.parseFloat(s) : -1;
    }

    private static JsonObject commentView(Store store, JsonObject cm) {
        JsonObject v = cm.deepCopy();
        JsonObject u = store.find("users", "userId", Store.num(cm, "userId"));
        v.addProperty("userName", Store.str(u, "userName"));
        v.addProperty("avatar", Store.str(u, "avatar"));
        return v;
    }

    /** 22 {comment{appHisId, appId, commentContent, commentScore}}: the user's comment on the app -> comment. */
    static JsonObject saveComment(StubServer.Call c) {
        Store store = c.server.store;
        JsonObject given = c.obj("comment");
        JsonObject a = given == null ? null : store.find("apps", "appHisId", Store.num(given, "appHisId"));
        if (a == null) {
            return Store.error("no such app");
        }
        float score = score(given);
        if (score < 0 || score > 5) {
            return Store.error("score out of range");
        }
        JsonObject cm = obj("commentId", store.newId(), "appId", Store.num(a, "appId"), "appHisId", Store.num(a, "appHisId"),
                "userId", c.userId, "createdBy", c.userId, "commentContent", Store.str(given, "commentContent"),
                "commentScore", score, "commentDate", Store.now());
        store.table("appComments").add(cm);
        return obj("comment", commentView(store, cm));
    }

    /** 27 (Y) {appId}: the user follows a public number -> contact; 76 / 223 (N) {appId / serivceId}: no longer. */
    static JsonObject subscribe(StubServer.Call c, long appId, String status) {
        Store store = c.server.store;
        JsonObject a = latest(store, appId);
        if (a == null) {
            return Store.error("no such app");
        }
        List<JsonObject> rows = filter(store.where("installs", "userId", c.userId), r -> Store.num(r, "appId") == appId);
        JsonObject row = rows.isEmpty() ? obj("userId", c.userId, "appId", appId) : rows.get(0);
        if (rows.isEmpty()) {
            store.table("installs").add(row);
        }
        row.addProperty("appHisId", Store.num(a, "appHisId"));
        row.addProperty("installStatus", status);
        return "N".equals(status) ? new JsonObject() : obj("contact", obj("contactId", appId, "ownerId", c.userId, "contactSourceId", appId,
                "contactName", Store.str(a, "appName"), "contactAvatar", Store.str(a, "appLogo"), "contactType", "PUBLICNO",
                "contatStatus", "A", "lastUpdateDate", Store.now()));
    }

    /** 403 {appId, targetUrl}: cfg = the headers and cookies the app's pages get. */
    static JsonObject webEnv(StubServer.Call c) {
        JsonArray headers = new JsonArray();
        JsonArray cookies = new JsonArray();
        for (JsonObject e : c.server.store.where("appWebEnv", "appId", c.num("appId"))) {
            JsonObject item = obj("key", Store.str(e, "key"), "value", Store.str(e, "value"));
            ("COOKIE".equals(Store.str(e, "kind")) ? cookies : headers).add(item);
        }
        return obj("cfg", obj("headers", headers, "cookies", cookies));
    }

    // ---- public-account articles (materialId + itemId; 441 / 462 send "materailId") ----

    private static long material(StubServer.Call c) {
        return c.params.has("materailId") ? c.num("materailId") : c.num("materialId");
    }

    /** The rows of a table that belong to the asked article. */
    private static List<JsonObject> ofArticle(StubServer.Call c, String table) {
        return filter(c.server.store.table(table), r -> Store.num(r, "materialId") == material(c) && Store.str(r, "itemId").equals(c.str("itemId")));
    }

    /** 462 {materailId, itemId}: praiseCount (of the article), readCount, commentCount (all replies). */
    static JsonObject summary(StubServer.Call c, JsonObject reply) {
        reply.addProperty("praiseCount", filter(ofArticle(c, "articlePraises"), p -> Store.num(p, "replyId") == 0).size());
        reply.addProperty("readCount", ofArticle(c, "articleReads").size());
        reply.addProperty("commentCount", ofArticle(c, "articleReplies").size());
        return reply;
    }

    /** 441 {page, materailId, itemId}: reply = the top-level replies, newest first, paged, each with its replies and praiseCount;
     * users = their authors; svr = the public account; and the summary counts. */
    static JsonObject loadReplies(StubServer.Call c) {
        Store store = c.server.store;
        List<JsonObject> all = ofArticle(c, "articleReplies");
        List<JsonObject> top = new ArrayList<>();
        JsonArray users = new JsonArray();
        List<Long> userIds = new ArrayList<>();
        for (JsonObject r : all) {
            if (!userIds.contains(Store.num(r, "replyBy"))) {
                userIds.add(Store.num(r, "replyBy"));
                users.add(UserOps.userView(store, store.find("users", "userId", Store.num(r, "replyBy"))));
            }
            if (Store.num(r, "parentReplyId") == 0) {
                JsonArray children = new JsonArray();
                for (JsonObject child : filter(all, x -> Store.num(x, "parentReplyId") == Store.num(r, "replyId"))) {
                    children.add(replyView(c, child));
                }
                JsonObject v = replyView(c, r);
                v.add("replies", children);
                top.add(0, v);
            }
        }
        JsonObject reply = obj("users", users);
        reply.add("reply", Store.array(Store.page(top, c.obj("page"), reply)));
        List<JsonObject> article = ofArticle(c, "articles");
        if (!article.isEmpty()) {
            reply.add("svr", ShellOps.appView(c.server, latest(store, Store.num(article.get(0), "appId")), c.userId));
        }
        return summary(c, reply);
    }

    private static JsonObject replyView(StubServer.Call c, JsonObject r) {
        JsonObject v = r.deepCopy();
        v.addProperty("praiseCount", filter(c.server.store.table("articlePraises"), p -> Store.num(p, "replyId") == Store.num(r, "replyId")).size());
        return v;
    }

    /** 446 {content, materialId, itemId[, parentReplyId, linkReplyId]}: the user's reply -> reply. */
    static JsonObject reply(StubServer.Call c) {
        if (ofArticle(c, "articles").isEmpty() || c.str("content").trim().isEmpty()) {
            return Store.error(c.str("content").trim().isEmpty() ? "content is empty" : "no such article");
        }
        JsonObject r = obj("replyId", c.server.store.newId(), "materialId", material(c), "itemId", c.str("itemId"),
                "parentReplyId", c.num("parentReplyId"), "linkReplyId", c.num("linkReplyId"), "replyBy", c.userId, "replyByType", "SUBSCRIBER",
                "replyContent", c.str("content"), "replyDate", Store.now());
        c.server.store.table("articleReplies").add(r);
        return obj("reply", replyView(c, r));
    }

    /** 444 / 445 {materialId, itemId} and 448 / 449 {replyId}: the user praises (once) or no longer praises the article or a reply. */
    static JsonObject praise(StubServer.Call c, long replyId, boolean on) {
        List<JsonObject> rows = c.server.store.table("articlePraises");
        JsonObject target = replyId > 0 ? c.server.store.find("articleReplies", "replyId", replyId) : null;
        long materialId = target == null ? material(c) : Store.num(target, "materialId");
        String itemId = target == null ? c.str("itemId") : Store.str(target, "itemId");
        rows.removeIf(p -> Store.num(p, "userId") == c.userId && Store.num(p, "replyId") == replyId
                && Store.num(p, "materialId") == materialId && Store.str(p, "itemId").equals(itemId));
        if (on) {
            rows.add(obj("userId", c.userId, "replyId", replyId, "materialId", materialId, "itemId", itemId));
        }
        return new JsonObject();
    }

    /** 463 {materialId, itemId}: the user has read the article (counted once). */
    static JsonObject setRead(StubServer.Call c) {
        if (filter(ofArticle(c, "articleReads"), r -> Store.num(r, "userId") == c.userId).isEmpty()) {
            c.server.store.table("articleReads").add(obj("userId", c.userId, "materialId", material(c), "itemId", c.str("itemId")));
        }
        return new JsonObject();
    }
}
