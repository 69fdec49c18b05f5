package com.dorlaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.activity.ImageSelectorActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as Android would, against stubs/server on the port the build points the app at. */
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.server.port", 18080));
        // the user grants what the app asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // the app keeps its files on external storage, as on a phone: each test gets its own
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The app's statics (its kept preferences among them) outlive a test of the same class: an earlier test's user is signed out and forgotten, so each test starts at the sign-in screen. */
    @Before
    public void forgetEarlierUser() {
        if (VPClient.getInstance() == null) return;
        if (VPClient.getInstance().getCurrentUser() != null) VPClient.getInstance().getLoginManager().logout();
        SharedPreferencesUtils.setString("LAST_USER_ACCOUNT", "");
    }

    static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE", "android.permission.RECORD_AUDIO", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA", "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS"};

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper and the app's background work run until the condition holds. */
    protected static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                if (Boolean.TRUE.equals(condition.call())) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the manifest's LAUNCHER activity. */
    protected static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(main);
    }

    /** Starts the activity an intent resolves to, as the system would. */
    protected static Activity start(Intent intent) {
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next activity the app starts and starts it. */
    protected static Activity next(long millis) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        if (started[0] == null) throw new AssertionError("no activity was started");
        return start(started[0]);
    }

    /** Waits for the app to start an activity of that class and starts it (others it starts meanwhile are dropped). */
    protected static <T extends Activity> T next(Class<T> cls) {
        final Intent[] found = new Intent[1];
        assertTrue(cls.getName(), waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                ComponentName c = i.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
                if (c != null && c.getClassName().equals(cls.getName())) return (found[0] = i) != null;
            }
            return false;
        }, 15000));
        return cls.cast(start(found[0]));
    }

    /** From the launcher, signs in on the sign-in screen and returns the screen that follows. */
    protected static Activity signIn(String account, String password) {
        launch();
        Activity login = next(10000);
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(15000);
    }

    /** Answers the image selector the activity has just started with a new picture named {@code name}; returns its file. */
    protected static File pickImage(Activity a, String name) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File png = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(png.getAbsolutePath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", images));
        return png;
    }

    /** Saves what the activity shows as a PNG. */
    protected static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lays the view out as on a 1080x1920 screen and returns it. */
    protected static View laid(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    /** The activity's window, laid out as drawn. */
    protected static View root(Activity a) {
        return laid(a.getWindow().getDecorView());
    }

    /** The first visible text view under v showing exactly the text, or null. */
    protected static View find(View v, String text) {
        return find(v, t -> t instanceof TextView && text.contentEquals(((TextView) t).getText()));
    }

    /** The first visible view under v (v included) that the test picks, or null. */
    protected static View find(View v, Predicate<View> which) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (which.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), which);
            if (found != null) return found;
        }
        return null;
    }

    /** Lays the activity out as drawn and returns the visible text view showing the text, or null. */
    protected static View shown(Activity a, String text) {
        return find(root(a), text);
    }

    /** Lays the activity out as drawn and returns the visible text view inside {@code in} showing the text, or null. */
    protected static View shown(Activity a, View in, String text) {
        root(a);
        return find(in, text);
    }

    /** Waits until a visible text view inside {@code in} shows the text (the activity laid out as drawn); null if none. */
    protected static View waitShown(Activity a, View in, String text, long millis) {
        final View[] found = new View[1];
        waitFor(() -> (found[0] = shown(a, in, text)) != null, millis);
        return found[0];
    }

    /** Taps the view as a finger would: the nearest clickable view, or the list row holding it. */
    protected static void tap(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable()) {
                p.performClick();
                return;
            }
            if (p.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                int pos = list.getPositionForView(p);
                list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        throw new AssertionError("nothing to tap");
    }

    /** Taps the text as a finger would: the nearest view taking the click, or the list row holding it. */
    protected static void tap(View root, String text) {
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

    /** A plug-in of the chat's input bar. */
    protected static void toolbarApp(Activity chat, int title) {
        chat.findViewById(R.id.itb_btn_more).performClick();
        AdapterView<?> grid = (AdapterView<?>) chat.findViewById(R.id.itb_grid_apps);
        for (int i = 0; shown(chat, grid, chat.getString(title)) == null && i < grid.getCount(); i++) {
            grid.setSelection(i); // scrolls down to it
        }
        tap(grid, chat.getString(title));
    }

    /** Taps the positive button of the alert dialog shown last. */
    protected static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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

    /** The push payloads waiting for the peer's phone. */
    protected String pushes(String account) throws Exception {
        return read(post("/push/poll", null, "{\"clientId\":\"" + account + "-phone\"}"));
    }

    /** Posts the body to the server's path, as the session's user when there is one. */
    protected HttpURLConnection post(String path, String session, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (session != null) c.setRequestProperty("vsessionid", session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    protected static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
