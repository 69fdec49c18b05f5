/*
 * Collects free-text feedback on one app and sends it to the server as request 24, then acts on
 * the reply. The submit button runs submit, which rejects blank input, shows the mask and sends
 * the request. registerRequestHandler routes the outcome either to afterFeedback, which closes the
 * screen, or to onFeedbackError, which keeps it open so the user can retry.
 */
package com.dorlaria.appshop;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

/**
 * Feedback on an app (extra "appId" carries the app's appHisId; "issueType" defaults to
 * APP_SETUP), sent with request 24.
 */
public class AppFeedbackActivity extends BaseActivity {
    private EditText edt_feedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback);
        createCenterTitle(getString(R.string.setting_feedback));
        edt_feedback = (EditText) findViewById(R.id.edt_feedback);
        findViewById(R.id.btn_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String content = edt_feedback.getText().toString().trim();
        // Input is trimmed first, so text made only of spaces counts as empty and sends nothing.
        if (content.length() == 0) {
            toast(getString(R.string.please_input_data));
            return;
        }
        String issueType = getIntent().getStringExtra("issueType");
        showMask();
        // The arguments alternate key and value, five pairs here; a missing "appId" extra is sent
        // as 0.
        VPClient.sendRequest(24, new Object[]{"userId", VPClient.getUserId(),
                "appHisId", getIntent().getLongExtra("appId", 0),
                "issueType", issueType == null ? "APP_SETUP" : issueType,
                "content", content, "osName", "ANDROID"});
    }

    @Override
    protected void registerRequestHandler() {
        // The strings are the names of the two public handler methods below, so renaming either
        // method means changing its string here as well.
        requestCompleteListener.put(24, "afterFeedback");
        requestErrorListener.put(24, "onFeedbackError");
    }

    public void afterFeedback(HashMap<String, Object> response) {
        hideMask();
        toast(getString(R.string.app_feedback_success));
        finish();
    }

    public void onFeedbackError(RequestErrorEvent event) {
        hideMask();
        toast(event.errMsg == null ? getString(R.string.request_error) : event.errMsg);
    }
}
