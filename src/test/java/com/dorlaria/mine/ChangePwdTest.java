/*
 * Changes zhangsan's password from the mine tab. The test opens the change-password screen, enters
 * the phone number, reads back the code the screen received, and sets a new password. It then
 * expects the login screen, checks the stored password, and signs in again with the new one.
 */
package com.dorlaria.mine;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.fragment.FuHaiMineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest extends AppTestBase {

    /** Mine tab app "修改密码": own phone -> code -> new password (161); signed out, the new one signs in. */
    @Test
    public void changePasswordFromMineTab() {
        MainActivity main = (MainActivity) signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        // The row is clicked only inside the FuHaiMineFragment, found among the fragment manager's
        // fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FuHaiMineFragment) PortalListsTest.clickRow(main, f.getView().findViewById(R.id.recycler_view), "修改密码");
        }
        final ChangePwdActivity change = (ChangePwdActivity) next(ChangePwdActivity.class);
        ((EditText) change.findViewById(R.id.et_phone)).setText("13800000001");
        change.findViewById(R.id.btn_send).performClick();
        // The test reads the activity's validateCode field instead of a message, and waits until
        // the send request has filled it.
        assertTrue(waitFor(() -> change.validateCode != null, 10000));   // the code the user is sent
        ((EditText) change.findViewById(R.id.et_validate_code)).setText(change.validateCode);
        change.findViewById(R.id.btn_next).performClick();
        ((EditText) change.findViewById(R.id.et_new_pwd)).setText("new789");
        ((EditText) change.findViewById(R.id.et_new_pwd_again)).setText("new789");
        change.findViewById(R.id.btn_sure).performClick();

        // Reaching the login screen is taken as the sign that the change signed the user out.
        Activity login = next(LoginActivity.class);
        // The server row must already hold the new password before the sign-in is tried.
        assertEquals("new789", stubserver.Store.str(server.store.find("users", "userId", 1), "password"));
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("new789");
        login.findViewById(R.id.btn_login).performClick();
        // Reaching the main screen is the test's last check, and it passes only if the new
        // password is accepted.
        next(MainActivity.class);
    }
}
