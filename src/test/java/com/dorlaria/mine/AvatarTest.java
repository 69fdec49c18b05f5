/*
 * Opens the profile, picks an image for the avatar, then polls until the server's user 1 has a
 * download-style avatar path. It next polls until the app's current user holds the same value.
 */
package com.dorlaria.mine;

import android.app.Activity;

import com.chinasie.vchatplus.project028.R;
import com.dorlaria.AppTestBase;
import com.dorlaria.app.VPClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest extends AppTestBase {

    /** Profile -> avatar row -> a picked picture: uploaded, then sent as the avatar (361) and becomes the current user's. */
    @Test
    public void pickedAvatarIsUploadedAndSent() throws Exception {
        Activity info = MineInfoTest.openProfile();
        info.findViewById(R.id.rl_avatar).performClick();
        pickImage(info, "me.png");
        // The pattern needs a numeric segment before the file name, which only a path produced by
        // an upload would carry.
        assertTrue("uploaded and sent", waitFor(() -> Store.str(server.store.find("users", "userId", 1), "avatar").matches(".*/download/\\d+/me\\.png"), 20000));
        // Compares the stored value with the in-memory user, so the app must refresh that user
        // after the change.
        assertTrue("the current user's", waitFor(() -> Store.str(server.store.find("users", "userId", 1), "avatar").equals(VPClient.getInstance().getCurrentUser().avatar), 5000));
    }
}
