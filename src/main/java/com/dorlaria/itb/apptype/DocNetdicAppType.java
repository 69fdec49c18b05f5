/*
 * Chat-input action that opens DocNetdicListActivity with request code 1002 and both send flags
 * set. For each DocNetdicBean in the result it posts a WP_FILE message. The message content is
 * JSON holding a fresh client id, the bean's web path, name, size and file id, and it goes to the
 * listener stored in ITBBaseAppType.
 */
package com.dorlaria.itb.apptype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.bean.DocNetdicBean;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.db.ClientIdGen;
import com.dorlaria.view.ui.DocNetdicListActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocNetdicAppType extends ITBBaseAppType implements IITBAppDetail {

    @Override
    public void onClick(Context con, View v) {
        super.onClick(con, v);
        // Uses mContext, which super.onClick has just set, so the super call must come first.
        Intent intent = new Intent(mContext, DocNetdicListActivity.class);
        intent.putExtra("isSendFile", true);
        intent.putExtra("isAllSendFile", true);
        ((Activity)mContext).startActivityForResult(intent, 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1002) {
                // The result is expected to carry a non-null list under "DocNetdicBean". Each
                // entry becomes its own message.
                List<DocNetdicBean> docNetdicBean = (List<DocNetdicBean>) data.getSerializableExtra("DocNetdicBean");
                for (DocNetdicBean info : docNetdicBean) {
                    sendFileMsg(info);
                }
            }
        }
    }

    protected void sendFileMsg(DocNetdicBean docNetdicBean) {
        try {
            JSONObject jo = new JSONObject();
            // A new client id is generated for every file sent.
            String clientId = ClientIdGen.genIdByUserAndPrefix(VPClient.getUserId());
            jo.put("clientId", clientId);
            jo.put("webPath", docNetdicBean.filePath);
            jo.put("fileName", docNetdicBean.fName);
            jo.put("fileSize",docNetdicBean.fileSize);
            jo.put("fileId", docNetdicBean.fId);
            mIITBAddMsgListener.sendMsgListener(docNetdicBean.fId,"fileId", mITBActivityInfo.getId(), VPClient.getUserId(), mITBActivityInfo.getModuleType(), "WP_FILE",
                    0L, 3L, jo.toString(), VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_file));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
