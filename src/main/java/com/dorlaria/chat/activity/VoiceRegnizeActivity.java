/*
 * Shows a recognized speech text, passed in the "Result" intent extra, under a result title.
 */
package com.dorlaria.chat.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.speech.EventManager;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

public class VoiceRegnizeActivity extends BaseActivity {
    private TextView tvResult;
    private EventManager asr ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_regnize);
        createCenterTitle(getString(R.string.regnize_result));

        // A missing extra gives null, which leaves the text view empty.
        String result = getIntent().getStringExtra("Result");

        tvResult = (TextView)findViewById(R.id.tvResult);

        tvResult.setText(result);
    }

    @Override
    protected void registerRequestHandler() {

    }
}
