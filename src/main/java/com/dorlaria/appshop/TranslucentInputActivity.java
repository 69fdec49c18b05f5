/*
 * Collects one line of text for the calling screen and finishes. Send returns the text with
 * RESULT_OK, and a tap outside the input closes the screen without a result.
 */
package com.dorlaria.appshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorlaria.R;

/**
 * A see-through screen with only an input line: Send hands the text back as extra "content".
 */
public class TranslucentInputActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translucent_input);
        final EditText edt = (EditText) findViewById(R.id.edt_input);
        findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edt.getText().toString().trim();
                // Blank text, checked after trimming, keeps the screen open and sets no result.
                if (content.length() > 0) {
                    setResult(RESULT_OK, new Intent().putExtra("content", content));
                    finish();
                }
            }
        });
        findViewById(R.id.lyt_translucent_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller sees RESULT_CANCELED and no data.
                finish();
            }
        });
    }
}
