package com.dorlaria.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;
import com.dorlaria.sie.activity.FuHaiMineInfoActivity;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request path: VPClient.sendRequest -> dispatcher -> executors from res/xml -> EventBus -> the screen's named methods. */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest extends AppTestBase {

    /** Signs zhangsan in; one left signed in by an earlier test of this class (same statics) signs out first and gives only the password. */
    private static Activity signIn() {
        if (VPClient.getInstance() != null && VPClient.getInstance().getCurrentUser() != null) {
            VPClient.getInstance().getLoginManager().logout();
        }
        launch();
        Activity login = next(10000);
        if (!(login instanceof LoginUserActivity)) {
            ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        }
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        return next(15000);
    }

    /** Signed in as zhangsan, the user opens the Mine tab and taps the own row: the profile screen asks for request 67. */
    private static Activity openProfile(Activity main) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_user_info) != null, 5000));
        main.findViewById(R.id.ll_user_info).performClick();
        return next(10000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void replyReachesNamedMethodAsTypedBeans() {
        Activity profile = openProfile(signIn());
        assertTrue(profile instanceof FuHaiMineInfoActivity);
        JsonObject emp = server.store.find("employees", "userId", 1);
        String orgName = server.store.find("orgs", "orgId", emp.get("orgId").getAsLong()).get("orgName").getAsString();
        assertTrue(waitFor(() -> orgName.equals(text(profile, R.id.et_company)), 15000));
        assertEquals(emp.get("positionName").getAsString(), text(profile, R.id.et_job));
    }

    @Test
    public void serverErrorReachesErrorMethodWithItsMessage() {
        Activity main = signIn();
        server.store.table("users").remove(server.store.find("users", "userId", 1));
        openProfile(main);
        assertTrue(waitFor(() -> "no such user".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    @Test
    public void noNetworkReachesErrorMethod() {
        Activity main = signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        openProfile(main);
        assertTrue(waitFor(() -> "no network!".equals(ShadowToast.getTextOfLatestToast()), 15000));
    }

    /** The server forgets its sessions (a restart): the next request answers authrequired Y and the re-login dialog leads to sign-in. */
    @Test
    public void staleSessionRaisesReloginDialog() throws Exception {
        Activity main = signIn();
        int port = server.port();
        server.stop();
        server = StubServer.start(port);
        Activity profile = openProfile(main);
        String notice = profile.getString(R.string.dialog_notice_login_overstayed);
        Dialog[] relogin = new Dialog[1];
        assertTrue(waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = (TextView) d.findViewById(R.id.public_dialog_content);
                if (d.isShowing() && content != null && notice.equals(content.getText().toString())) relogin[0] = d;
            }
            return relogin[0] != null;
        }, 15000));
        relogin[0].findViewById(R.id.public_dialog_left).performClick();
        assertTrue(next(10000) instanceof LoginUserActivity);
    }
}
