/*
 * Shows the host and upload URL from UrlConstants, plus an ARR line, as labelled lines in one text
 * view. It sends no requests, so the handler registration is empty.
 */
package com.dorlaria.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.request.UrlConstants;

public class AppInfoActivity extends BaseActivity{
    TextView mInfoTv;
    @Override
    protected void registerRequestHandler() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        mInfoTv = (TextView) findViewById(R.id.txt_info);
        // Must run after mInfoTv is bound, because InfoText writes into it.
        InfoText();
    }
    public void InfoText(){
        String Host = UrlConstants.MP_HOST;
        String Url = UrlConstants.MP_UPLOAD_URL;
        String AArr="";
        String Info = "HOST:"+Host+"\n"
                +"URL:"+Url+"\n"
                +"ARR:"+AArr;
        mInfoTv.setText(Info);
    }
}
