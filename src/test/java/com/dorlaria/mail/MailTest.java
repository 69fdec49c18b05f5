/*
 * Walks the mail feature from the home tab. The first visit finds no bound account and opens
 * exactly one bind screen, where binding is checked on the stub server's store. A second visit
 * lists the account's mail. The write screen then takes 李四 as receiver through the contact picker,
 * whose result is handed back by hand.
 */
package com.dorlaria.mail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.mail.activity.MailAddActivity;
import com.dorlaria.mail.activity.MailBindActivity;
import com.dorlaria.mail.activity.MailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dorlaria.netdisk.NetdiskRightsTest.check;
import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailTest extends AppTestBase {

    /** Home tab → 邮件: no account yet, so one bind screen opens (301, the bind screen's own 301 opens no other); binding (302) and opening 邮件 again lists
     * the account's unread mail (306); 写邮件 takes a colleague from the contact picker as the receiver. */
    @Test
    public void bindListAndWrite() throws Exception {
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0).performClick();
        tap(waitView(main, main.getWindow().getDecorView(), "邮件"));
        Activity mails = next(MailsActivity.class);
        Activity bind = next(MailBindActivity.class);
        // The lambda drains every started intent and returns true on a second bind screen;
        // assertFalse demands that none starts within 5 seconds.
        assertFalse("one bind screen", waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (new ComponentName(bind, MailBindActivity.class).equals(i.getComponent())) return true;
            }
            return false;
        }, 5000));
        ((EditText) bind.findViewById(R.id.et_account)).setText("zhangsan@example.com");
        ((EditText) bind.findViewById(R.id.et_pwd)).setText("mail-8421");
        shadowOf(bind).clickMenuItem(R.id.item_bind);
        // User 1 is zhangsan; binding is confirmed by a row in the server's mailBinds.
        assertTrue("bound", waitFor(() -> !server.store.where("mailBinds", "userId", 1).isEmpty(), 15000));
        // Both screens close so that the next tap on 邮件 opens a fresh list, now with an account.
        bind.finish();
        mails.finish();

        tap(waitView(main, main.getWindow().getDecorView(), "邮件"));
        mails = next(MailsActivity.class);
        waitView(mails, mails.getWindow().getDecorView(), "1701");

        shadowOf(mails).clickMenuItem(R.id.item_add);
        Activity write = next(MailAddActivity.class);
        write.findViewById(R.id.img_receiver).performClick();
        Activity picker = next(SelectContactActivity.class);
        tap(waitView(picker, picker.getWindow().getDecorView(), "研发中心"));
        tap(waitView(picker, picker.getWindow().getDecorView(), "移动开发部"));
        check(waitView(picker, picker.getWindow().getDecorView(), "李四"));
        picker.findViewById(R.id.btn_sure).performClick();
        // Robolectric does not pass results back by itself, so the picker's result code and intent
        // are delivered to the write screen here.
        shadowOf(write).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Each chosen receiver is shown as a name followed by "; ".
        assertEquals("李四; ", ((TextView) write.findViewById(R.id.tv_receiver)).getText().toString());
    }
}
