package com.dorlaria.sie;

import android.app.Activity;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.activity.ForgetPwdActivity;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.sie.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest extends AppTestBase {

    /** The code the server sends (the user reads it from the message); Object, so it comes after the screen's handler. */
    public static class Inbox {
        volatile String code;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(Object event) {
            if (event instanceof RequestCompleteEvent && ((RequestCompleteEvent) event).what == 326) {
                code = (String) ((java.util.Map<?, ?>) ((RequestCompleteEvent) event).response).get("validateCode");
            }
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Job 5: the sign-in screen's link resets the password with the code sent, and the new one signs in. */
    @Test
    public void resetPasswordThenSignInWithIt() {
        launch();
        Activity login = next(10000);
        // an unknown account gets the server's answer
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        Activity unknown = next(5000);
        type(unknown, R.id.edit_forgetpwd_account, "nobody");
        unknown.findViewById(R.id.btn_forgetpwd_send).performClick();
        assertTrue(waitFor(() -> "no such account".equals(ShadowToast.getTextOfLatestToast()), 10000));
        unknown.findViewById(R.id.text_cancel).performClick();

        type(login, R.id.et_login_account, "lisi");
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        Activity forget = next(5000);
        assertTrue(forget instanceof ForgetPwdActivity);
        assertEquals("lisi", ((EditText) forget.findViewById(R.id.edit_forgetpwd_account)).getText().toString());
        Inbox inbox = new Inbox();
        EventBus.getDefault().register(inbox);
        forget.findViewById(R.id.btn_forgetpwd_send).performClick();
        assertTrue(waitFor(() -> inbox.code != null, 10000));
        type(forget, R.id.edit_forgetpwd_new_pwd, "abc789");
        type(forget, R.id.edit_forgetpwd_new_pwd_again, "abc789");
        // a wrong code is refused on the phone
        type(forget, R.id.edit_forgetpwd_validate_code, inbox.code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.btn_forgetpwd_sure).performClick();
        assertEquals(forget.getString(R.string.forgetpwd_validatecode_input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());

        type(forget, R.id.edit_forgetpwd_validate_code, inbox.code);
        forget.findViewById(R.id.btn_forgetpwd_sure).performClick();
        assertTrue(waitFor(forget::isFinishing, 10000));

        type(login, R.id.et_login_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(waitFor(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()), 15000));
        type(login, R.id.et_login_password, "abc789");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(next(15000) instanceof MainActivity);
    }
}
