/*
 * Provides an inline text box in the input toolbar for sending SMS-type messages. init inflates
 * the layout and wires its exit and send buttons. onClick then swaps the toolbar to that layout
 * and opens the keyboard on the text field. init must run before onClick, or the tap does nothing.
 */
package com.dorlaria.itb.apptype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.chat.bean.ChatConfigParams;
import com.dorlaria.chat.keyboard.interfaces.IITBAppDetail;
import com.dorlaria.chat.keyboard.util.ITBUtils;
import com.dorlaria.utils.StringUtils;

import java.util.List;

public class ITBSMSAppType extends ITBBaseAppType implements IITBAppDetail {

    /**
     * Built once in init and reused on every onClick.
     */
    View smsLayout;
    EditText editSMS;

    @Override
    public void init(Context con, List<ChatConfigParams> configParams) {
        this.configParams = configParams;
        smsLayout = LayoutInflater.from(con).inflate(R.layout.layout_itb_input_sms, null);
        smsLayout.findViewById(R.id.text_inputtoolbar_sms_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit asks the action listener to restore the normal toolbar layout.
                if (mIITBActionClickListener != null) {
                    mIITBActionClickListener.resetLayout();
                }
            }
        });
        editSMS = (EditText) smsLayout.findViewById(R.id.edit_inputtoolbar_sms);
        smsLayout.findViewById(R.id.text_inputtoolbar_sms_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input that is only whitespace trims to empty and is not sent.
                String smsStr = editSMS.getEditableText().toString().trim();
                if (!StringUtils.isNullOrEmpty(smsStr)) {
                    if (mITBActivityInfo != null && mIITBAddMsgListener != null) {
                        mIITBAddMsgListener.sendMsgListener(mITBActivityInfo.getId(), VPClient.getUserId(), mITBActivityInfo.getModuleType()
                                , "SMS", 0, 7, smsStr, VPClient.getInstance().getApplicationContext().getResources().getString(R.string.input_display_sms));
                        // The field is cleared only after a send, so the typed text stays when the
                        // chat info or the listener is missing.
                        editSMS.setText("");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(Context con, View v) {
        // Kept in the inherited field so other code working with this entry sees the latest
        // context.
        mContext = con;
        if (mIITBActionClickListener != null && smsLayout != null){
            mIITBActionClickListener.changeItbLayout(smsLayout, true);
            smsLayout.findViewById(R.id.edit_inputtoolbar_sms).requestFocus();
            ITBUtils.openSoftKeyboard(smsLayout.findViewById(R.id.edit_inputtoolbar_sms));
        }
    }



}
