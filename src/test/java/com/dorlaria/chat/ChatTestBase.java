package com.dorlaria.chat;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.StubServer;

/** The messages tab and chat rows as zhangsan sees them; peers talk to the server as other users' phones. */
public abstract class ChatTestBase extends AppTestBase {

    /** Signs zhangsan in, opens the messages tab and taps the conversation named {@code name}; returns the chat. */
    protected Activity openConversation(String name) {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        View[] row = new View[1];
        waitFor(() -> {
            for (Fragment f : ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
                View list = f.getView() == null ? null : f.getView().findViewById(R.id.recycler_view);
                if (list != null && (row[0] = find(main, (RecyclerView) list, name)) != null) return true;
            }
            return false;
        }, 15000);
        row[0].performClick();
        return next(10000);
    }

    /** The row of the list that shows the text, laid out as on a 1080x1920 screen; null when none. */
    protected static View find(Activity a, RecyclerView list, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Long-presses the row's first long-clickable view and taps the menu item with the label. */
    protected static void longPressMenu(View row, String label) {
        View target = longClickable(row);
        target.performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    private static View longClickable(View v) {
        for (int i = 0; !v.isLongClickable() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = longClickable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return v.isLongClickable() ? v : null;
    }

    /** Signs a peer in on its phone (push client id "<account>-phone"); returns its session id. */
    protected String peer(String account) throws Exception {
        HttpURLConnection c = post(StubServer.VAPP + "com.dorlaria.login.svr.login.login.ext", null,
                "{\"user\":{\"userCode\":\"" + account + "\",\"password\":\"123456\",\"pushChannelId\":\"" + account + "-phone\"}}");
        return c.getHeaderField("vsessionid");
    }

    /** Posts an operation as the session's user. */
    protected JsonObject call(String session, String op, String body) throws Exception {
        return JsonParser.parseString(read(post(StubServer.VAPP + op, session, body))).getAsJsonObject();
    }

    /** The peer's 406 sync from the start. */
    protected JsonObject sync(String session) throws Exception {
        return call(session, "com.dorlaria.msg.svr.syncMessage.biz.ext", "{\"page\":{\"length\":50}}");
    }

    /** The push payloads waiting for the peer's phone. */
    protected String pushes(String account) throws Exception {
        return read(post("/push/poll", null, "{\"clientId\":\"" + account + "-phone\"}"));
    }

    private HttpURLConnection post(String path, String session, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (session != null) c.setRequestProperty("vsessionid", session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
