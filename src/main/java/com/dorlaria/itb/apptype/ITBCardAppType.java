/*
 * Sends a contact card. A click hands the config params and activity info to the contact-selection
 * manager's sendCard. A result with request code 3001 and RESULT_OK carries a "contact" list, and
 * its first entry is posted as a CARD message whose JSON holds the contact's id, avatar and name.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.contact.beans.SelectedModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ITBCardAppType extends ITBBaseAppType implements IITBAppDetail {

    @Override
    public void onClick(Context con, View v) {
        // Sets mContext itself instead of calling super.onClick, which has the same effect.
        mContext = con;
        VPClient.getInstance().getSelectContactManager().sendCard(con, configParams, mITBActivityInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                // Assumes at least one contact was returned; only the first is sent.
                List<SelectedModel> selectedModelList = (List<SelectedModel>) data.getSerializableExtra("contact");
                SelectedModel model = selectedModelList.get(0);
                sendCardMsg(model.getName(), model.getAvatar(), model.getContactId());
            }
        }
    }

    private void sendCardMsg(String cardName, String avatar, long userId) {
        // Without activity info or a listener, nothing is sent and no message is shown.
        if (mITBActivityInfo != null && mIITBAddMsgListener != null) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("contactId", userId);
                jo.put("contactAvatar", avatar);
                jo.put("contactName", cardName);
                mIITBAddMsgListener.sendMsgListener(mITBActivityInfo.getId(),VPClient.getUserId(), mITBActivityInfo.getModuleType(), "CARD",
                        0L, 3L, jo.toString(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_card));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
