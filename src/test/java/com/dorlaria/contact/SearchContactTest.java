/*
 * Searches the contacts from the contacts tab. A single word must narrow the list to the matching
 * people, and a hit must open that person's own detail.
 */
package com.dorlaria.contact;

import android.app.Activity;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.contact.activity.OrgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchContactTest extends ContactTestBase {

    /** Contacts → search: the org's people matching the words (seachDeptAndEmployeeByToken); a hit opens the detail. */
    @Test
    public void searchFindsColleagues() {
        Activity main = contactTab(signIn("zhangsan", "123456"), 2);
        Activity search = open(main, R.id.rl_search);
        // Comparing classes with == demands exactly OrgActivity; a subclass would fail here,
        // unlike the instanceof check in OrgTest.
        assertTrue(search.getClass() == OrgActivity.class);
        assertTrue(waitShown(search, "研发中心"));
        search(search, "工程师");
        assertTrue(waitShown(search, "王五"));
        // Both engineers match the word, while the department row and 赵六 drop out of the filtered
        // list.
        assertTrue(shown(search, "李四") != null && shown(search, "研发中心") == null && shown(search, "赵六") == null);
        tapRow(search, "王五");
        Activity detail = next(5000);
        assertTrue(waitShown(detail, "测试工程师"));
        assertNull(shown(detail, "Android工程师"));
    }
}
