// Stand-in for the app's server, for local runs and tests: the data it keeps, in memory.
// Tables of JSON rows (users, orgs, depts, employees, contacts, groups, messages, apps, meetings,
// files, ...) start from /stubserver/seed.json; uploaded bytes and push queues live beside them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<Long, byte[]> fileData = new HashMap<>();
    private final Map<String, Long> pushChannels = new HashMap<>();      // push client id -> user id
    private final Map<String, List<String>> pushQueues = new HashMap<>(); // push client id -> payloads
    private final Map<Long, List<String>> pendingPushes = new HashMap<>(); // user without client id -> payloads
    private long nextId = 100000;

    static Store fromSeed() throws java.io.IOException {
        Store s = new Store();
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(r).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
                if (!t.getValue().isJsonArray()) {
                    continue; // "_comment"
                }
                for (JsonElement row : t.getValue().getAsJsonArray()) {
                    s.table(t.getKey()).add(row.getAsJsonObject());
                }
            }
        }
        return s;
    }

    /** The rows of a table (created empty on first use). */
    public List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    public JsonObject find(String table, String key, long value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<JsonObject> where(String table, String key, long value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && num(row, key) == value) {
                found.add(row);
            }
        }
        return found;
    }

    /** A fresh id for a new row. */
    public long newId() {
        return nextId++;
    }

    /** The user whose userCode, telNo or email is the account, or null. */
    public JsonObject userByAccount(String account) {
        for (JsonObject u : table("users")) {
            if (!account.isEmpty() && (account.equals(str(u, "userCode")) || account.equals(str(u, "telNo"))
                    || account.equals(str(u, "email")))) {
                return u;
            }
        }
        return null;
    }

    JsonObject addFile(String fileName, byte[] data) {
        JsonObject f = new JsonObject();
        long id = newId();
        f.addProperty("fileId", id);
        f.addProperty("fileName", fileName);
        int dot = fileName.lastIndexOf('.');
        f.addProperty("extName", dot < 0 ? "" : fileName.substring(dot + 1));
        f.addProperty("fileSize", data.length);
        f.addProperty("creationDate", now());
        table("files").add(f);
        fileData.put(id, data);
        return f;
    }

    public byte[] fileBytes(long fileId) {
        return fileData.get(fileId);
    }

    /** Binds a push client id to a user (a client id serves one user at a time) and hands it what waited. */
    public void registerPushChannel(String clientId, long userId) {
        if (clientId == null || clientId.isEmpty()) {
            return;
        }
        Long old = pushChannels.put(clientId, userId);
        if (old == null || old != userId) {
            pushQueues.remove(clientId);
        }
        List<String> waiting = pendingPushes.remove(userId);
        if (waiting != null) {
            queue(clientId).addAll(waiting);
        }
    }

    /** The push client ids bound to the user. */
    public List<String> pushChannels(long userId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Long> e : pushChannels.entrySet()) {
            if (e.getValue() == userId) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    void queuePush(long userId, String payload) {
        List<String> ids = pushChannels(userId);
        if (ids.isEmpty()) {
            List<String> waiting = pendingPushes.get(userId);
            if (waiting == null) {
                waiting = new ArrayList<>();
                pendingPushes.put(userId, waiting);
            }
            waiting.add(payload);
        }
        for (String id : ids) {
            queue(id).add(payload);
        }
    }

    void queuePush(String clientId, String payload) {
        queue(clientId).add(payload);
    }

    List<String> pollPush(String clientId) {
        List<String> q = pushQueues.remove(clientId);
        return q == null ? Collections.<String>emptyList() : q;
    }

    private List<String> queue(String clientId) {
        List<String> q = pushQueues.get(clientId);
        if (q == null) {
            q = new ArrayList<>();
            pushQueues.put(clientId, q);
        }
        return q;
    }

    // ---- JSON helpers shared by the operations ----

    public static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return 0;
        }
        String s = e.getAsString().trim();
        return s.matches("-?\\d+") ? Long.parseLong(s) : 0;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** A copy of the row with only the given keys (those it has). */
    public static JsonObject pick(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (row.has(k)) {
                o.add(k, row.get(k).deepCopy());
            }
        }
        return o;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }

    public static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", "E");
        o.addProperty("errMsg", msg);
        return o;
    }

    public static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /** Epoch ms of a "yyyy-MM-dd HH:mm:ss" date, 0 when empty or unreadable. */
    public static long time(String date) {
        try {
            return date.isEmpty() ? 0 : new SimpleDateFormat(DATE_FORMAT).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * One page of rows for a request's page {begin, length} (length 20 when absent) and the reply's
     * page: begin, length, size (rows in this page), count (echoed), currentPage, totalPage, eof.
     */
    public static List<JsonObject> page(List<JsonObject> rows, JsonObject reqPage, JsonObject reply) {
        int begin = (int) Math.max(num(reqPage, "begin"), 0);
        int length = num(reqPage, "length") > 0 ? (int) num(reqPage, "length") : 20;
        List<JsonObject> slice = begin >= rows.size() ? new ArrayList<JsonObject>()
                : new ArrayList<>(rows.subList(begin, Math.min(begin + length, rows.size())));
        JsonObject p = new JsonObject();
        p.addProperty("begin", begin);
        p.addProperty("length", length);
        p.addProperty("size", slice.size());
        p.addProperty("count", "true".equals(str(reqPage, "count")));
        p.addProperty("currentPage", begin / length + 1);
        p.addProperty("totalPage", (rows.size() + length - 1) / length);
        p.addProperty("eof", begin + slice.size() >= rows.size());
        reply.add("page", p);
        return slice;
    }
}
