/*
 * Wraps the Android calendar provider through the given Context's ContentResolver.
 * checkPermissions asks for calendar read and write access. addCalendarEvent writes an event, plus
 * an alert reminder when alarms is not NOT_ALARMS, into the calendar chosen by getCalendarId.
 * searchAllCalendarEvent turns two date strings into millisecond bounds and returns the matching
 * events as JSON. deleteCalendarEvent removes events by exact title. Nothing is cached between
 * calls, so getCalendarId queries the provider again on every add.
 */
package com.dorlaria.appshop.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Events in the phone's calendar (DateManagerPlugin): add with a reminder, list a period,
 * delete by title. Events go to the first calendar, or to a local one created on first use.
 */
public class CalendarReminderUtils {
    /** alarms value meaning "no reminder" */
    public static final int NOT_ALARMS = -1;
    /**
     * Used as the calendar name, account name, display name and owner when a local calendar has to
     * be created.
     */
    private static final String CALENDAR_NAME = "vplus";
    /**
     * Shared by parsing the search bounds and formatting the returned dates; HH is the 24-hour
     * clock, so 9 pm is written as 21.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Request code passed to requestPermissions; the grant result reaches the activity's
     * permission callback with this code.
     */
    private static final int REQUEST_CALENDAR = 3001;

    /**
     * Requests both permissions together when either one is missing. The request is asynchronous,
     * so provider calls made before the user answers can still fail with SecurityException.
     */
    public static void checkPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, REQUEST_CALENDAR);
        }
    }

    /**
     * SimpleDateFormat uses the device's default locale and time zone, so the same string gives
     * different milliseconds on devices in different zones. Text that does not match the pattern
     * throws ParseException.
     */
    public static long stringToLong(String date, String format) throws ParseException {
        Date d = new SimpleDateFormat(format).parse(date);
        return d == null ? 0 : d.getTime();
    }

    /** id of the first calendar, or of a new local one; -1 when there is none */
    private static long getCalendarId(Context context) {
        // Takes the first row the query returns, with no sort order, so which existing calendar
        // receives events depends on the provider.
        Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                // Closing in finally also covers the early return of the id above.
                c.close();
            }
        }
        // Reached when the query gave null or no rows: builds a visible local calendar with owner
        // access in the device's default time zone.
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_NAME);
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        v.put(CalendarContract.Calendars.VISIBLE, 1);
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        v.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_NAME);
        v.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        v.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The provider only lets a sync adapter create calendars, so the uri marks the caller as
        // one and names the local account it writes under.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        Uri created = context.getContentResolver().insert(uri, v);
        // parseId reads the new row id from the end of the returned uri.
        return created == null ? -1 : ContentUris.parseId(created);
    }

    /**
     * Adds an event; alarms is the reminder in minutes before the start (NOT_ALARMS: none).
     * @return the event's uri, null when it could not be written
     */
    public static Uri addCalendarEvent(Context context, String title, String description, long begin, long end, int alarms) {
        try {
            // A SecurityException from the lookup, the event insert or the reminder insert is
            // caught below and turns into a null return.
            long calId = getCalendarId(context);
            if (calId < 0) {
                return null;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.CALENDAR_ID, calId);
            event.put(CalendarContract.Events.DTSTART, begin);
            event.put(CalendarContract.Events.DTEND, end);
            // HAS_ALARM is 1 for any alarms value other than -1, including 0, which asks for a
            // reminder at the start time itself.
            event.put(CalendarContract.Events.HAS_ALARM, alarms == NOT_ALARMS ? 0 : 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            // The reminder needs the new event's id, so it is written only after the event insert
            // returned a uri. The reminder insert's own result is not checked; the event uri is
            // returned either way.
            if (uri != null && alarms != NOT_ALARMS) {
                ContentValues reminder = new ContentValues();
                reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
                reminder.put(CalendarContract.Reminders.MINUTES, alarms);
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            }
            return uri;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Events starting between the two dates ("yyyy-MM-dd HH:mm:ss"):
     * {events:[{id,title,notes,startDate,endDate}]}
     */
    public static JSONObject searchAllCalendarEvent(Context context, String startDate, String endDate)
            throws ParseException, JSONException {
        // Both bounds are inclusive and are compared only with DTSTART. An event that began before
        // startDate but is still running is therefore not returned.
        long begin = stringToLong(startDate, DATE_FORMAT);
        long end = stringToLong(endDate, DATE_FORMAT);
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
        JSONArray events = new JSONArray();
        // The bounds go in as string selection arguments, and the rows come back ordered by start
        // time.
        Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
                        CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND},
                CalendarContract.Events.DTSTART + ">=? AND " + CalendarContract.Events.DTSTART + "<=?",
                new String[]{String.valueOf(begin), String.valueOf(end)}, CalendarContract.Events.DTSTART);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    JSONObject e = new JSONObject();
                    e.put("id", c.getLong(0));
                    e.put("title", c.getString(1));
                    e.put("notes", c.getString(2));
                    // Start and end are formatted back into the same pattern in the device's time
                    // zone.
                    e.put("startDate", fmt.format(new Date(c.getLong(3))));
                    e.put("endDate", fmt.format(new Date(c.getLong(4))));
                    events.put(e);
                }
            } finally {
                c.close();
            }
        }
        // With a null cursor or no matches the result is still an object holding an empty events
        // array.
        JSONObject result = new JSONObject();
        result.put("events", events);
        return result;
    }

    /**
     * Deletes the events with this title.
     * @return the number deleted, -1 on failure
     */
    public static int deleteCalendarEvent(Context context, String title) {
        // Matches title equality in every calendar on the device, not only in the one this class
        // may create.
        try {
            return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + "=?", new String[]{title});
        } catch (Exception e) {
            // Any exception, including a missing permission, becomes -1. A return of 0 therefore
            // means the call worked but no event had that title.
            e.printStackTrace();
            return -1;
        }
    }
}
