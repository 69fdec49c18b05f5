// Stand-in for the app's server, for local runs and tests: the Mudu live rooms that the 直播 app lists (1041)
// and opens (1042). Rooms are rows of "muduLives" (liveId, login, name, createdAt, liveStatus ON / BEFORE /
// OVER, page); at the start each room's page becomes a served file, the address the room is watched at.
// Op names are listed in stubs/server/README.md.
package stubserver;

import static stubserver.ChatOps.filter;
import static stubserver.ChatOps.obj;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class MuduOps {
    static final String MUDU = "com.dorlaria.mudu.svr.";

    private MuduOps() {
    }

    static void register(StubServer s) {
        for (JsonObject room : s.store.table("muduLives")) {
            JsonObject f = s.store.addFile(Store.str(room, "liveId") + ".html", Store.str(room, "page").getBytes(StandardCharsets.UTF_8));
            room.addProperty("liveUrl", "/download/" + Store.num(f, "fileId") + "/" + Store.str(f, "fileName"));
        }
        s.register(MUDU + "getMuduLives.biz.ext", false, MuduOps::getMuduLives);
        s.register(MUDU + "getMuduLiveUrlById.biz.ext", false, MuduOps::getMuduLiveUrlById);
    }

    /** 1041: onlist (live now), beforlist (to come), oldlist (over): the rooms in that status, newest first. */
    static JsonObject getMuduLives(StubServer.Call c) {
        JsonObject reply = new JsonObject();
        for (String[] list : new String[][]{{"onlist", "ON"}, {"beforlist", "BEFORE"}, {"oldlist", "OVER"}}) {
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonObject r : filter(c.server.store.table("muduLives"), r -> list[1].equals(Store.str(r, "liveStatus")))) {
                rooms.add(Store.pick(r, "liveId", "login", "name", "createdAt"));
            }
            rooms.sort((a, b) -> Store.str(b, "createdAt").compareTo(Store.str(a, "createdAt")));
            reply.add(list[0], Store.array(rooms));
        }
        return reply;
    }

    /** 1042 {login, liveId}: liveUrl, the address of that room's page. */
    static JsonObject getMuduLiveUrlById(StubServer.Call c) {
        for (JsonObject r : filter(c.server.store.table("muduLives"), r -> Store.str(r, "liveId").equals(c.str("liveId"))
                && Store.str(r, "login").equals(c.str("login")))) {
            return obj("liveUrl", c.server.baseUrl() + Store.str(r, "liveUrl"));
        }
        return Store.error("no such live room");
    }
}
