// Stand-in for the app's server, for local runs and tests (loopback only, JDK HTTP server + Gson).
// Answers MP_HOST ("http://127.0.0.1:<port>/vapp/") + "<operation>.biz.ext" JSON POSTs from a map of
// operations, takes MP_UPLOAD_URL ("/upload") uploads, serves them under "/download/", and hands
// queued push payloads to the push stand-in ("/push/poll"). Every answer is computed from the Store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StubServer {

    /** One operation: reads the call's params and answers a JSON object ("errCode" "S" is added when absent). */
    public interface Op {
        JsonObject run(Call call) throws Exception;
    }

    /** One request to an operation. userId is the session's user (0 for an operation open without session). */
    public static class Call {
        public final StubServer server;
        public final JsonObject params;
        public final long userId;
        final Headers replyHeaders;

        Call(StubServer server, JsonObject params, long userId, Headers replyHeaders) {
            this.server = server;
            this.params = params;
            this.userId = userId;
            this.replyHeaders = replyHeaders;
        }

        public long num(String key) {
            return Store.num(params, key);
        }

        public String str(String key) {
            return Store.str(params, key);
        }

        public JsonObject obj(String key) {
            JsonElement e = params.get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }
    }

    public static final String VAPP = "/vapp/";
    static final long SESSION_MS = 12 * 3600 * 1000L;

    public final Store store;
    private final HttpServer http;
    private final Map<String, Op> ops = new HashMap<>();
    private final Set<String> openOps = new HashSet<>();
    private final Map<String, long[]> sessions = new HashMap<>(); // vsessionid -> {userId, expiry ms}

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StubServer s = new StubServer(http, Store.fromSeed());
        UserOps.register(s);
        ShellOps.register(s);
        ChatOps.register(s);
        MineOps.register(s, http);
        ContactOps.register(s);
        ChatAreaOps.register(s);
        NetdiskOps.register(s);
        MeetingOps.register(s);
        AppShopOps.register(s);
        WalletOps.register(s);
        MailOps.register(s);
        MuduOps.register(s);
        http.createContext(VAPP, ex -> s.serve(ex, s::operation));
        http.createContext("/upload", ex -> s.serve(ex, s::upload));
        http.createContext("/download/", ex -> s.serve(ex, s::download));
        http.createContext("/push/poll", ex -> s.serve(ex, s::pollPush));
        http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.getInteger("stub.server.port", 18080));
        System.out.println("stub server: " + s.baseUrl() + VAPP);
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Adds an operation by its full name (the part after /vapp/); open ones need no session. */
    public void register(String name, boolean open, Op op) {
        ops.put(name, op);
        if (open) {
            openOps.add(name);
        }
    }

    /** Queues a push payload for the user's push client ids, to be collected once by each. */
    public void queuePush(long userId, String payload) {
        synchronized (store) {
            store.queuePush(userId, payload);
        }
    }

    /** Opens a session for the user and sets the vsessionid / vexpire reply headers. */
    public void openSession(long userId, Call call) {
        String id = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + SESSION_MS;
        sessions.put(id, new long[]{userId, expiry});
        call.replyHeaders.set("vsessionid", id);
        call.replyHeaders.set("vexpire", String.valueOf(expiry));
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    private void serve(HttpExchange ex, Handler h) throws IOException {
        try {
            h.handle(ex);
        } catch (Exception e) {
            send(ex, 500, Store.error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void operation(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring(VAPP.length());
        Op op = ops.get(name);
        if (op == null) {
            send(ex, 404, Store.error("unknown operation " + name));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        JsonElement parsed = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        JsonObject params = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        JsonObject reply;
        synchronized (store) {
            long userId = 0;
            if (!openOps.contains(name)) {
                long[] session = sessions.get(ex.getRequestHeaders().getFirst("vsessionid"));
                if (session == null || session[1] < System.currentTimeMillis()) {
                    ex.getResponseHeaders().set("authrequired", "Y");
                    send(ex, 200, Store.error("session expired, please sign in again"));
                    return;
                }
                userId = session[0];
            }
            reply = op.run(new Call(this, params, userId, ex.getResponseHeaders()));
        }
        if (!reply.has("errCode")) {
            reply.addProperty("errCode", "S");
        }
        send(ex, 200, reply);
    }

    /** Multipart POST; the file is the "fileInfo" part. Replies status 1 with the stored file's id and URL. */
    private void upload(HttpExchange ex) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            send(ex, 400, Store.error("multipart POST expected"));
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        Object[] part = fileInfoPart(readAll(ex.getRequestBody()), ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        if (part == null) {
            send(ex, 400, Store.error("no fileInfo part"));
            return;
        }
        JsonObject file;
        synchronized (store) {
            file = store.addFile((String) part[0], (byte[]) part[1]);
        }
        String url = baseUrl() + "/download/" + Store.num(file, "fileId") + "/"
                + URLEncoder.encode(Store.str(file, "fileName"), "UTF-8").replace("+", "%20");
        JsonObject reply = file.deepCopy();
        reply.addProperty("status", 1);
        reply.addProperty("errCode", "S");
        reply.addProperty("filePath", url);
        reply.addProperty("webPath", url);
        send(ex, 200, reply);
    }

    /** {name, bytes} of the "fileInfo" part (or else the first part carrying a file name), null when none. */
    private static Object[] fileInfoPart(byte[] body, byte[] delim) {
        Object[] found = null;
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // after the delimiter's CRLF
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (fileName != null && (found == null || "fileInfo".equals(name))) {
                byte[] content = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                found = new Object[]{fileName, content};
                if ("fileInfo".equals(name)) {
                    break;
                }
            }
            at = next;
        }
        return found;
    }

    private static String headerParam(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 4;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET /download/<fileId>/<name>: the stored bytes; a "Range: bytes=a-b" header gives that part (206). */
    private void download(HttpExchange ex) throws Exception {
        String[] path = ex.getRequestURI().getPath().substring("/download/".length()).split("/");
        JsonObject file;
        byte[] data;
        synchronized (store) {
            long id = path[0].matches("\\d+") ? Long.parseLong(path[0]) : -1;
            file = store.find("files", "fileId", id);
            data = store.fileBytes(id);
        }
        if (file == null || data == null) {
            send(ex, 404, Store.error("no such file"));
            return;
        }
        String name = Store.str(file, "fileName");
        String mime = URLConnection.guessContentTypeFromName(name);
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", mime == null ? "application/octet-stream" : mime);
        h.set("Accept-Ranges", "bytes");
        int from = 0;
        int to = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=") && data.length > 0) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? 0 : Integer.parseInt(r[0].trim());
            to = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(Integer.parseInt(r[1].trim()), to) : to;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            status = 206;
        }
        int length = Math.max(to - from + 1, 0);
        ex.sendResponseHeaders(status, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, from, length);
            }
        }
    }

    /** POST {"clientId":"..."} -> {"payloads":[...]}: the payloads queued for that client id, each given once. */
    private void pollPush(HttpExchange ex) throws Exception {
        JsonElement body = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        String clientId = body != null && body.isJsonObject() ? Store.str(body.getAsJsonObject(), "clientId") : "";
        JsonArray payloads = new JsonArray();
        synchronized (store) {
            for (String p : store.pollPush(clientId)) {
                payloads.add(p);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("payloads", payloads);
        send(ex, 200, reply);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Payload the app's push service takes as "new message": not CLEAN, not a receipt, so it syncs (406). */
    public static String newMessagePayload(String kind, long id) {
        JsonObject p = new JsonObject();
        p.addProperty("action", "new_message");
        p.addProperty("actionId", kind);
        p.addProperty("actionCategory", "new");
        p.addProperty("actionData", "id=" + id);
        return p.toString();
    }
}
