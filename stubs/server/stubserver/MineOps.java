// Stand-in for the app's server, for local runs and tests: what the mine tab's settings ask for besides
// ShellOps' operations: feedback on an app or the client itself (24); and, in place of the Pgyer release
// service, its update check ("/pgyer/apiv2/app/check", form POST {_api_key, appKey}) answered from the
// client's newest ANDROID version in the Store. Op names are listed in stubs/server/README.md.
package stubserver;

import static stubserver.ChatOps.filter;
import static stubserver.ChatOps.obj;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class MineOps {
    static final String PGY_CHECK = "/pgyer/apiv2/app/check";

    private MineOps() {
    }

    static void register(StubServer s, HttpServer http) {
        s.register(ShellOps.APP + "saveAppFeedback.biz.ext", false, MineOps::saveAppFeedback);
        http.createContext(PGY_CHECK, ex -> pgyCheck(s, ex));
    }

    /** 24 {appHisId, issueType, content, osName}: keeps the user's feedback on that app version -> feedbackId. */
    static JsonObject saveAppFeedback(StubServer.Call c) {
        Store store = c.server.store;
        if (store.find("apps", "appHisId", c.num("appHisId")) == null) {
            return Store.error("no such app");
        } else if (c.str("content").trim().isEmpty()) {
            return Store.error("feedback is empty");
        }
        JsonObject row = obj("feedbackId", store.newId(), "userId", c.userId, "appHisId", c.num("appHisId"),
                "issueType", c.str("issueType"), "content", c.str("content"), "osName", c.str("osName"), "creationDate", Store.now());
        store.table("feedbacks").add(row);
        return obj("feedbackId", Store.num(row, "feedbackId"));
    }

    /** Pgyer check {appKey}: code 0, data = the client's newest ANDROID build (number, name, download URL); code 1 without one. */
    static void pgyCheck(StubServer s, HttpExchange ex) throws java.io.IOException {
        JsonObject reply;
        try {
            boolean keyed = false;
            for (String kv : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                keyed |= kv.startsWith("appKey=") && !URLDecoder.decode(kv.substring(7), "UTF-8").isEmpty();
            }
            List<JsonObject> builds;
            synchronized (s.store) {
                builds = filter(s.store.table("apps"), a -> "CLIENT".equals(Store.str(a, "moduleType")) && "ANDROID".equals(Store.str(a, "osName")));
            }
            builds.sort((a, b) -> Long.compare(Store.num(b, "appHisId"), Store.num(a, "appHisId")));
            if (!keyed || builds.isEmpty()) {
                reply = obj("code", 1, "message", keyed ? "no build of this app" : "appKey is required");
            } else {
                JsonObject b = builds.get(0);
                String url = Store.str(b, "appUrl");
                reply = obj("code", 0, "message", "", "data", obj("buildVersion", Store.str(b, "versionName"),
                        "buildVersionNo", Store.str(b, "versionCode"), "buildUpdateDescription", Store.str(b, "distributeDesc"),
                        "downloadURL", url.startsWith("/") ? s.baseUrl() + url : url, "buildShortcutUrl", ""));
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
