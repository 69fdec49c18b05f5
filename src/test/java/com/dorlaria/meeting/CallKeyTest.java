/*
 * Checks the key used when zhangsan video-calls 李四 with an app certificate set. The static app id
 * and certificate are set before sign-in. The started call intent must then carry the same token
 * that the stub server signs for zhangsan's channel and uid. lisi's uid on the same channel must
 * give a different token.
 */
package com.dorlaria.meeting;

import android.app.Activity;
import android.content.Intent;

import com.dorlaria.R;
import com.dorlaria.agora.AGConstants;
import com.dorlaria.mine.ActionConstans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallKeyTest extends MeetingTestBase {

    /** With an app certificate set, zhangsan's video call to 李四 joins with the key the server signs for his channel and user. */
    @Test
    public void videoCallJoinsWithTheChannelKey() throws Exception {
        // These static fields are read when the call asks for a key, so they must be set before
        // sign-in.
        AGConstants.AGORA_APP_ID = "vplus-test";
        AGConstants.AGORA_APP_CERTIFICATE = "cert-0001";
        Activity main = signInAs("zhangsan", 1);
        Activity chat = chatWith(main, "李四");
        toolbarApp(chat, R.string.itb_app_video_chat);
        Intent[] call = new Intent[1];
        // The intent is kept in an array so that the lambda can store it while polling.
        assertTrue(waitFor(() -> (call[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        assertEquals(ActionConstans.ACTION_VIDEO_AUDIO_CHAT, call[0].getAction());

        // The request body is left open at the uid field and closed below with each user's uid, 1
        // or 2.
        String key = "{\"channelName\":\"single_2_1\",\"certificate\":\"cert-0001\",\"appId\":\"vplus-test\",\"uid\":";
        String zhangsans = as("zhangsan", "com.dorlaria.agora.svr.getChannelKey.biz.ext", key + "1}").get("token").getAsString();
        // The extra under this key must be zhangsan's signed token.
        assertEquals(zhangsans, call[0].getStringExtra(AGConstants.ACTION_KEY_CHANNEL_NAME));
        // Changing only the uid must change the signed token.
        assertNotEquals(zhangsans, as("lisi", "com.dorlaria.agora.svr.getChannelKey.biz.ext", key + "2}").get("token").getAsString());
    }
}
