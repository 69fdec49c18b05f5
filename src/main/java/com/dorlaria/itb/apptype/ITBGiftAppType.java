/*
 * Red-packet (gift) action. A click does nothing until activity info is set. In a "GROUP" chat, it
 * opens gift sending through the contact-selection manager only when the group's status is "A",
 * and otherwise shows a toast. In any other module type, it opens gift sending directly. sendGift
 * turns a chosen gift into JSON and posts it as a GIFT message through the base sendMsg.
 */
package com.dorlaria.itb.apptype;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.util.DbOperationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ITBGiftAppType extends ITBBaseAppType implements IITBAppDetail {

    @Override
    public void onClick(Context con, View v) {
        // 发送红包功能
        if (mITBActivityInfo != null) {
            if ("GROUP".equals(mITBActivityInfo.getModuleType())) {
                // Looks up the group by the activity id, and only the status "A" lets sending go
                // on.
                if ("A".equals(DbOperationUtils.getGroupsByGroupId(mITBActivityInfo.getId()).groupStatus)) {
                    VPClient.getInstance().getSelectContactManager().sendGift(con, configParams, mITBActivityInfo);
                } else {
                    Toast.makeText(con, R.string.toast_group_chat_isnot_member, Toast.LENGTH_SHORT).show();
                }
            } else {
                VPClient.getInstance().getSelectContactManager().sendGift(con, configParams, mITBActivityInfo);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled for results; the call goes to the base no-op.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Content fields are giftId, greeting, targetId and targetName. Like sendMsg, this quietly
     * sends nothing if the info or listener is unset.
     */
    public void sendGift(long giftId, String greeting, long toId, String toName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("giftId", giftId);
            jsonObject.put("greeting", greeting);
            jsonObject.put("targetId", toId);
            jsonObject.put("targetName", toName);
            sendMsg("GIFT",jsonObject.toString(),VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_gift));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
