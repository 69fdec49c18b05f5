/*
 * Drives the organisation browser from the contacts tab on a Robolectric-run UI. It signs in,
 * opens the organisation screen and drills down two department levels, checking that each level
 * replaces the one before. It then taps a colleague and checks his detail screen. Last, its
 * send-message button must open a single chat carrying his id.
 */
package com.dorlaria.contact;

import android.app.Activity;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.sie.activity.FuHaiOrgActivity;
import com.dorlaria.sie.activity.FuHaiSingleChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrgTest extends ContactTestBase {

    /** Contacts → organisation (70) → department → sub-department → colleague's detail (67) → chat with him. */
    @Test
    public void browseOrgToColleagueAndChat() {
        Activity main = contactTab(signIn("zhangsan", "123456"), 2);
        Activity org = open(main, R.id.rl_contact_org);
        assertTrue(org instanceof FuHaiOrgActivity);
        assertTrue(waitShown(org, "研发中心"));
        assertNotNull(shown(org, "市场部"));
        tapRow(org, "研发中心");
        assertTrue(waitShown(org, "移动开发部"));
        // 市场部 sits beside 研发中心 only at the top level, so its absence here shows that drilling down
        // replaces the list rather than adding to it.
        assertNull(shown(org, "市场部"));
        tapRow(org, "移动开发部");
        assertTrue(waitShown(org, "李四"));
        assertNotNull(shown(org, "王五"));
        tapRow(org, "李四");

        Activity detail = next(5000);
        assertTrue(waitShown(detail, "Android工程师"));
        assertNotNull(shown(detail, "示例科技有限公司"));
        assertNotNull(shown(detail, "13800000002"));
        detail.findViewById(R.id.tv_send_msg).performClick();
        Activity chat = next(5000);
        assertTrue(chat instanceof FuHaiSingleChatActivity);
        // getLongExtra falls back to 0 when "id" is missing, so a chat opened without the extra
        // fails here as 0 rather than throwing.
        assertEquals(2L, chat.getIntent().getLongExtra("id", 0));
    }
}
