package com.dorlaria.contact;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.chinasie.vchatplus.project028.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest extends ContactTestBase {

    /** The first sync (1) of more contacts than one page of 20 stores them all: the tab counts all 25 without a pull. */
    @Test
    public void firstSyncStoresEveryPage() {
        synchronized (server.store) { // 23 more friends of 张三 besides 李四 and 王五, each changed on another day
            for (int i = 1; i <= 23; i++) {
                server.store.table("users").add(JsonParser.parseString("{\"userId\":" + (600 + i) + ",\"userCode\":\"u" + i
                        + "\",\"userName\":\"同事" + i + "\",\"avatar\":\"\"}").getAsJsonObject());
                server.store.table("contacts").add(JsonParser.parseString("{\"contactId\":" + (700 + i) + ",\"ownerId\":1,\"contactSourceId\":"
                        + (600 + i) + ",\"contactType\":\"USER\",\"contatStatus\":\"A\",\"remarkName\":\"\",\"lastUpdateDate\":\"2024-02-"
                        + String.format("%02d", i) + " 09:00:00\"}").getAsJsonObject());
            }
        }
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        ListView list = (ListView) main.findViewById(R.id.list_contact);
        assertTrue(waitFor(() -> { // scrolled to the list's end, where the total stands
            list.setSelection(list.getCount() - 1);
            return shown(main, "25位联系人") != null;
        }, 15000));
    }
}
