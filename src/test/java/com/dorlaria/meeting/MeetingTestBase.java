package com.dorlaria.meeting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlaria.AppTestBase;
import com.dorlaria.R;
import com.dorlaria.meeting.activity.MeetingDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.util.List;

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

    /** In the contact picker the screen opened: ticks the contacts, hands the choice back. */
    static void pick(Activity screen, String... names) {
        Activity picker = next(5000);
        for (String name : names) {
            assertTrue(waitFor(() -> find(root(picker), name) != null, 10000));
            View row = find(root(picker), name);
            while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
            find(row, v -> v instanceof CheckBox).performClick();
        }
        picker.findViewById(R.id.btn_sure).performClick();
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The chat with a colleague, from the contacts tab. */
    static Activity chatWith(Activity main, String name) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        assertTrue(waitFor(() -> find(root(main), name) != null, 15000));
        tap(root(main), name);
        return next(10000);
    }

    /** The meeting app's list, from the apps tab. */
    static Activity meetingList(Activity main) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        assertTrue(waitFor(() -> find(root(main), "会议") != null, 15000));
        tap(root(main), "会议");
        return next(5000);
    }

    /** The meeting app's "+" and the kind of meeting (a string id); returns the booking form. */
    static Activity newMeeting(Activity main, int kind) {
        Activity list = meetingList(main);
        list.findViewById(R.id.send_meeting_img).performClick();
        sheet(list.getString(kind));
        return next(5000);
    }

    /** In the meeting app's list, the 未开始 tab: once the page on screen shows the meeting, opens its detail screen. */
    static MeetingDetailActivity detailOfNotBegun(Activity main, String subject) {
        Activity list = meetingList(main);
        list.findViewById(R.id.not_begin_tv).performClick();
        assertTrue(waitFor(() -> find(root(list), v -> v instanceof TextView && subject.contentEquals(((TextView) v).getText())
                && v.getGlobalVisibleRect(new Rect())) != null, 10000));
        tap(root(list), subject);
        MeetingDetailActivity detail = next(MeetingDetailActivity.class);
        assertTrue(waitFor(() -> subject.equals(((TextView) detail.findViewById(R.id.meeting_detail_title_first)).getText().toString()), 10000));
        return detail;
    }

    /** The owner's menu on the detail screen: its pop-up list. */
    static void menu(Activity detail, int item) {
        shadowOf(detail).clickMenuItem(R.id.meeting_time_item);
        tap(laid(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()), detail.getString(item));
    }

    static void sheet(String item) {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && find(laid(ShadowDialog.getLatestDialog().getWindow().getDecorView()), item) != null, 5000));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** next(), keeping the controller to end the screen's life as the system does after finish(). */
    static ActivityController<? extends Activity> nextController(long millis) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis));
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(started[0], 0).get(0);
        return Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), started[0]).setup();
    }

    /** Ends the lives of screens that finished, as the system does (Robolectric keeps their controllers). */
    static void ended(Activity... screens) {
        for (Activity a : screens) ReflectionHelpers.<ActivityController<?>>getField(shadowOf(a), "controller").close();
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

    /** zhangsan's other phone books a meeting with lisi an hour ahead; returns its id. */
    long book(String subject) throws Exception {
        return as("zhangsan", "com.dorlaria.meeting.svr.sendMeeting.biz.ext", "{\"meeting\":{\"meetingSubject\":\"" + subject + "\",\"beginDate\":"
                + (System.currentTimeMillis() + 3600000) + ",\"duration\":60,\"meetingRemark\":\"APPOINTMENT\"},\"members\":[{\"memberSourceId\":2}]}")
                .getAsJsonObject("meeting").get("meetingId").getAsLong();
    }

    /** The user's other phone signs in, then calls the operation. */
    JsonObject as(String user, String op, String body) throws Exception {
        HttpURLConnection c = post(StubServer.VAPP + "com.dorlaria.login.svr.login.login.ext", null, "{\"user\":{\"userCode\":\"" + user + "\",\"password\":\"123456\"}}");
        JsonParser.parseString(read(c));
        return call(c.getHeaderField("vsessionid"), op, body);
    }
}
