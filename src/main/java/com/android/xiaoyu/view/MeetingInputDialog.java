/*
 * Dialog that shows a title, a text field and cancel and confirm buttons, and reports the trimmed
 * field text to a listener on confirm. Constructor flags choose the field's mode: editable and
 * empty by default, read-only and prefixed with a string resource when neither editing nor video
 * is set, or filled with info when video is set. The listener is read at click time, so it may be
 * set any time before the user confirms. Cancel only dismisses and does not notify the listener.
 */
package com.android.xiaoyu.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.third_xiaoyusdk.R;

public class MeetingInputDialog extends Dialog {
    /**
     * Null labels leave the layout's default texts in place, because initView only overrides a
     * label when it is non-empty.
     */
    private String infoTitle, cancerStr, sureStr, info;


    private TextView infoTitleTv, cancerTv, sureTv;
    private EditText resonText;
    /**
     * Defaults keep the field editable and empty: with isEdite true and isVedio false, neither
     * branch in initView changes it.
     */
    private boolean isEdite = true;
    private boolean isVedio = false;

    public MeetingInputDialog(Context context) {
        super(context);
    }

    public MeetingInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MeetingInputDialog(Context context, String infoTitle, String info) {
        super(context);
        this.infoTitle = infoTitle;
        this.info = info;

    }

    public MeetingInputDialog(Context context, String infoTitle, String cancerStr, String sureStr) {
        super(context);
        this.infoTitle = infoTitle;
        this.cancerStr = cancerStr;
        this.sureStr = sureStr;

    }

    public MeetingInputDialog(Context context, String infoTitle, String info, boolean isEdite) {
        super(context);
        this.infoTitle = infoTitle;
        this.info = info;
        this.isEdite = isEdite;

    }

    public MeetingInputDialog(Context context, String infoTitle, String info, boolean isEdite, boolean isVedio) {
        super(context);
        this.infoTitle = infoTitle;
        this.info = info;
        this.isEdite = isEdite;
        this.isVedio = isVedio;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects requesting window features after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.meeting_dialog_input);
        initView();

    }

    private void initView() {
        infoTitleTv = (TextView) findViewById(R.id.txt_title_info);
        resonText = (EditText) findViewById(R.id.edit_account);
        cancerTv = (TextView) findViewById(R.id.cancer_tv);
        sureTv = (TextView) findViewById(R.id.sure_tv);

        // Read-only call mode: the field shows the call-phone string resource followed by info,
        // for example that text plus a number passed as info.
        if (!isEdite && !isVedio) {
            resonText.setEnabled(isEdite);
            resonText.setText(getContext().getString(R.string.meeting_call_the_phone_str) + info);

        }
        // Video mode fills the field with info alone; it is editable only if isEdite is also true.
        if (isVedio) {
            resonText.setEnabled(isEdite);
            resonText.setText(info);
        }
        if (!TextUtils.isEmpty(infoTitle)) {
            infoTitleTv.setText(infoTitle);
        }
        if (!TextUtils.isEmpty(cancerStr)) {
            cancerTv.setText(cancerStr);
        }
        if (!TextUtils.isEmpty(sureStr)) {
            sureTv.setText(sureStr);
        }
        cancerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reson = resonText.getText().toString().trim();
                // The toast only shows info as a hint. The listener is still called with the empty
                // string and the dialog still closes, so the listener must handle empty input.
                if (TextUtils.isEmpty(reson) && !TextUtils.isEmpty(info)) {
                    Toast.makeText(getContext(), info, Toast.LENGTH_LONG).show();
                }
                // Without a listener, confirming just closes the dialog and the entered text is
                // discarded.
                if (mOnMeetingInputDialogListner != null) {
                    mOnMeetingInputDialogListner.onSureClick(reson);
                }
                dismiss();
            }
        });

    }

    private OnMeetingInputDialogListner mOnMeetingInputDialogListner;


    public OnMeetingInputDialogListner getmOnMeetingInputDialogListner() {
        return mOnMeetingInputDialogListner;
    }

    public void setmOnMeetingInputDialogListner(OnMeetingInputDialogListner mOnMeetingInputDialogListner) {
        this.mOnMeetingInputDialogListner = mOnMeetingInputDialogListner;
    }

    /**
     * onSureClick receives trimmed text that may be empty; the shown dialog code never calls
     * dismissClick, not even from the cancel button.
     */
    public interface OnMeetingInputDialogListner {
        void onSureClick(String resion);

        void dismissClick();
    }
}
