package com.dorlaria.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlaria.AppTestBase;
import com.dorlaria.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taps on the meeting screens, and what the other user's phone asks of the server. */
abstract class MeetingTestBase extends AppTestBase {

    /** Signs in, waits for the push client; drops the gesture-lock offer of a first sign-in. */
    Activity signInAs(String user, long userId) {
        Activity main = signIn(user, "123456");
        assertTrue(waitFor(() -> {
            synchronized (server.store) {
                return !server.store.pushChannels(userId).isEmpty();
            }
        }, 15000));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** In the contact picker the screen opened: ticks the contact, hands the choice back. */
    static void pick(Activity screen, String name) {
        Activity picker = next(5000);
        assertTrue(waitFor(() -> find(root(picker), name) != null, 10000));
        View row = find(root(picker), name);
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        find(row, v -> v instanceof CheckBox).performClick();
        picker.findViewById(R.id.btn_sure).performClick();
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static void sheet(String item) {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && find(laid(ShadowDialog.getLatestDialog().getWindow().getDecorView()), item) != null, 5000));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** A plug-in of the chat's input bar. */
    static void toolbarApp(Activity chat, int title) {
        chat.findViewById(R.id.itb_btn_more).performClick();
        root(chat);
        tap(chat.findViewById(R.id.itb_grid_apps), chat.getString(title));
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** next(), keeping the controller to end the screen's life as the system does after finish(). */
    static ActivityController<? extends Activity> nextController(long millis) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis));
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(started[0], 0).get(0);
        return Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), started[0]).setup();
    }

    static View root(Activity a) {
        return laid(a.getWindow().getDecorView());
    }

    static View laid(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    static View find(View v, String text) {
        return find(v, t -> t instanceof TextView && text.contentEquals(((TextView) t).getText()));
    }

    static View find(View v, Predicate<View> which) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (which.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), which);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the text as a finger would: the nearest view taking the click, or the list row holding it. */
    static void tap(View root, String text) {
        for (View v = find(root, text); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), 0);
                return;
            }
        }
        throw new AssertionError("no tap on " + text);
    }

    JsonObject lastMeeting() {
        List<JsonObject> rows = server.store.table("meetings");
        return rows.get(rows.size() - 1);
    }

    JsonObject member(long meetingId, long userId) {
        for (JsonObject r : server.store.where("meetingMembers", "meetingId", meetingId)) {
            if (Store.num(r, "memberSourceId") == userId) return r;
        }
        return null;
    }

    /** The user's other phone signs in, then calls the operation. */
    JsonObject as(String user, String op, String body) throws Exception {
        String session = null;
        JsonObject reply = null;
        for (String[] call : new String[][]{{"com.dorlaria.login.svr.login.login.ext", "{\"user\":{\"userCode\":\"" + user + "\",\"password\":\"123456\"}}"}, {op, body}}) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + StubServer.VAPP + call[0]).openConnection();
            c.setDoOutput(true);
            if (session != null) c.setRequestProperty("vsessionid", session);
            try (OutputStream out = c.getOutputStream()) {
                out.write(call[1].getBytes("UTF-8"));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                reply = JsonParser.parseString(in.next()).getAsJsonObject();
            }
            session = c.getHeaderField("vsessionid");
        }
        return reply;
    }
}
