package com.dorlaria.appshop;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.activity.FormImageShowActivity;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.request.UrlConstants;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5AppTest extends AppTestBase {

    /** Home tab: tapping the WEB app opens the Cordova H5 container on the app's page, whose plug-ins answer through config.xml. */
    @Test
    public void webAppOpensItsPageWithWorkingPlugins() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        TextView tile = waitForText(main, "报销");
        assertTrue("the installed WEB app is on the home grid", tile != null);
        tile.performClick();
        H5Activity h5 = (H5Activity) next(10000);
        CordovaWebView web = appView(h5);
        String url = shadowOf((WebView) web.getView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/download/"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("报销单"));
        }
        // cordova.exec('DataSavePlugin', 'saveData' / 'getData', ...) kept in MP_PLUGIN_V
        PluginResult saved = exec(web, "DataSavePlugin", "saveData", "[{\"dataId\":\"draft\",\"content\":\"差旅费 300\"}]");
        assertEquals(PluginResult.Status.OK.ordinal(), saved.getStatus());
        PluginResult got = exec(web, "DataSavePlugin", "getData", "[{\"dataId\":\"draft\"}]");
        assertEquals("{\"params\":\"[差旅费 300]\"}", got.getMessage());
        assertEquals(UrlConstants.MP_HOST, exec(web, "CommPlugin", "envserver", "[\"APP\"]").getStrMessage());

        // CameraPlugin selectFileAndUpload: the file picked is uploaded and the page gets its server path
        File receipt = new File(Environment.getExternalStorageDirectory(), "receipt.txt");
        Files.write(receipt.toPath(), "车票 120".getBytes("UTF-8"));
        PluginResult[] uploaded = execLater(web, "CameraPlugin", "selectFileAndUpload", "[{}]");
        Activity picker = next(FilePickerActivity.class);
        tap(waitView(picker, picker.getWindow().getDecorView(), "receipt.txt"));
        shadowOf(h5).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("the page is answered", waitFor(() -> uploaded[0] != null, 20000));
        String path = new JSONArray(uploaded[0].getMessage()).getJSONObject(0).getString("serverPath");
        assertTrue(path, path.startsWith(server.baseUrl() + "/download/") && path.endsWith("/receipt.txt"));
    }

    /** A WEB app's page asks ActivityPlugin to browse its images: the image screen opens on them. */
    @Test
    public void pageBrowsesItsImages() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        waitForText(main, "报销").performClick();
        CordovaWebView web = appView((H5Activity) next(10000));
        execLater(web, "ActivityPlugin", "browseImages", "[{\"title\":\"票据\",\"images\":[{\"fileId\":\"F1\",\"filePath\":\"/sdcard/ticket.jpg\",\"itemName\":\"车票\"}]}]");
        assertEquals("车票", next(FormImageShowActivity.class).getTitle().toString());
    }

    static CordovaWebView appView(CordovaActivity activity) throws Exception {
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        return (CordovaWebView) f.get(activity);
    }

    /** Runs a plug-in action as the page's cordova.exec does and returns the first result it sends. */
    static PluginResult exec(CordovaWebView web, String service, String action, String args) throws Exception {
        final PluginResult[] first = execLater(web, service, action, args);
        waitFor(() -> first[0] != null, 5000);
        return first[0];
    }

    /** Runs a plug-in action as the page's cordova.exec does; the first result it sends goes into the array. */
    static PluginResult[] execLater(CordovaWebView web, String service, String action, String args) throws Exception {
        final PluginResult[] first = new PluginResult[1];
        CordovaPlugin plugin = web.getPluginManager().getPlugin(service);
        plugin.execute(action, new JSONArray(args), new CallbackContext(service + action, web) {
            @Override
            public void sendPluginResult(PluginResult result) {
                if (first[0] == null) first[0] = result;
            }
        });
        return first;
    }

    /** Waits until a visible TextView shows the text (the screen laid out as drawn); null if none. */
    static TextView waitForText(final Activity activity, final String text) {
        return (TextView) waitShown(activity, activity.getWindow().getDecorView(), text, 15000);
    }
}
