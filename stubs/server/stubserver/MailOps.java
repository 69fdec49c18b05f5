// Stand-in for the app's server, for local runs and tests: the 邮件 app's mail account and mails (301, 302,
// 306). "mailboxes" stands in for the mail server's accounts (address, password) and "mails" for the mails
// in them (mailId, address, fromAddress, subject, sendDate, isRead); the account each user binds is kept in
// "mailBinds". Op names are listed in stubs/server/README.md.
package stubserver;

import static stubserver.ChatOps.filter;
import static stubserver.ChatOps.obj;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MailOps {
    static final String MAIL = "com.dorlaria.mail.svr.";

    private MailOps() {
    }

    static void register(StubServer s) {
        s.register(MAIL + "getUserMail.biz.ext", false, MailOps::getUserMail);
        s.register(MAIL + "bindMail.biz.ext", false, MailOps::bindMail);
        s.register(MAIL + "syncUnreadMail.biz.ext", false, MailOps::syncUnreadMail);
    }

    /** 301: binded Y / N, and mailInfo {mailAddress, password}, the account the user bound. */
    static JsonObject getUserMail(StubServer.Call c) {
        JsonObject bind = bind(c);
        JsonObject reply = obj("binded", bind == null ? "N" : "Y");
        if (bind != null) {
            reply.add("mailInfo", Store.pick(bind, "mailAddress", "password"));
        }
        return reply;
    }

    /** 302 {address, password}: a mail account with that password becomes the user's -> mainInfo {mailAddress, password}. */
    static JsonObject bindMail(StubServer.Call c) {
        if (filter(c.server.store.table("mailboxes"), m -> Store.str(m, "address").equalsIgnoreCase(c.str("address"))
                && Store.str(m, "password").equals(c.str("password"))).isEmpty()) {
            return Store.error("wrong mail account or password");
        }
        JsonObject bind = bind(c);
        if (bind == null) {
            bind = obj("userId", c.userId);
            c.server.store.table("mailBinds").add(bind);
        }
        bind.addProperty("mailAddress", c.str("address"));
        bind.addProperty("password", c.str("password"));
        return obj("mainInfo", Store.pick(bind, "mailAddress", "password"));
    }

    /** 306: mails[] the unread mails of the user's account (none before one is bound), newest first, ownerId the user. */
    static JsonObject syncUnreadMail(StubServer.Call c) {
        JsonObject bind = bind(c);
        List<JsonObject> mails = new ArrayList<>();
        for (JsonObject m : filter(c.server.store.table("mails"), m -> bind != null && "N".equals(Store.str(m, "isRead"))
                && Store.str(m, "address").equalsIgnoreCase(Store.str(bind, "mailAddress")))) {
            JsonObject v = m.deepCopy();
            v.addProperty("ownerId", c.userId);
            mails.add(v);
        }
        mails.sort((a, b) -> Store.str(b, "sendDate").compareTo(Store.str(a, "sendDate")));
        return obj("mails", Store.array(mails));
    }

    /** The user's bound account, or null. */
    private static JsonObject bind(StubServer.Call c) {
        List<JsonObject> binds = c.server.store.where("mailBinds", "userId", c.userId);
        return binds.isEmpty() ? null : binds.get(0);
    }
}
