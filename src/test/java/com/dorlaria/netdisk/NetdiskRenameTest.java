/*
 * Renames a cloud-disk file whose base name contains a dot. A file row is inserted into the store
 * for user 1. zhangsan opens the disk from the first tab and opens the file row's menu at its
 * rename entry, and the dialog's title is checked. Entering a new base name and confirming must
 * show v13.txt in the list and change the stored fileName, with the suffix kept.
 */
package com.dorlaria.netdisk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlaria.AppTestBase;
import com.dorlaria.netdisc.R;
import com.dorlaria.view.ui.DocNetdicListActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.dorlaria.netdisk.NetdiskTest.menu;
import static com.dorlaria.netdisk.NetdiskTest.waitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetdiskRenameTest extends AppTestBase {

    /** A file whose base name holds a dot opens the rename dialog from its menu (the name filter empties the field), and takes a new name. */
    @Test
    public void renameFileWithDotInName() throws Exception {
        // Inserted before sign-in, so the disk's first listing already includes it.
        synchronized (server.store) { // a file of zhangsan's own space whose base name holds a dot
            server.store.table("wpFiles").add(JsonParser.parseString("{\"fileId\":1591,\"fileName\":\"v1.2.txt\",\"fileSuffix\":\"txt\",\"fileSize\":16,"
                    + "\"fileType\":\"1\",\"fileUser\":1,\"fileFolderId\":-1,\"filePath\":\"\",\"fileStatus\":\"0\",\"createdBy\":1,"
                    + "\"createdDate\":\"2024-02-05 09:00:00\",\"lastUpdBy\":1,\"lastUpd\":\"2024-02-05 09:00:00\"}").getAsJsonObject());
        }
        Activity main = signIn("zhangsan", "123456");
        ((ViewGroup) main.findViewById(com.chinasie.vchatplus.project028.R.id.main_tabs)).getChildAt(0).performClick();
        tap(waitView(main, main.getWindow().getDecorView(), "网盘"));
        DocNetdicListActivity cloud = next(DocNetdicListActivity.class);
        // The rows are searched under the first fragment's view, where the file list is shown.
        View page = cloud.getSupportFragmentManager().getFragments().get(0).getView();

        menu(waitView(cloud, page, "v1.2.txt"), R.id.pop_re_name_tv);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("rename dialog shown", d != null && d.isShowing());
        assertEquals(cloud.getString(R.string.netdic_bottom_pop_re_name), ((TextView) d.findViewById(R.id.netdic_dialog_name_tv)).getText().toString());
        ((EditText) d.findViewById(R.id.netdic_ed_name)).setText("v13");
        d.findViewById(R.id.dialog_sure_tv).performClick();
        waitView(cloud, page, "v13.txt");
        // The store row with fileId 1591 must hold the new full name.
        assertEquals("v13.txt", server.store.find("wpFiles", "fileId", 1591).get("fileName").getAsString());
    }
}
