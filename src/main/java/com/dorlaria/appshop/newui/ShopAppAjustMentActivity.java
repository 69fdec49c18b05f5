package com.dorlaria.appshop.newui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpAppCommentsV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopAppAjustMentActivity extends Activity implements View.OnClickListener{

    private RatingBar rating_score;
    private EditText ajustment_ed;
    private TextView sure_tv,cancel_tv;
    private long appId,appHisId;

    /**
     * Creates a dialog-style Activity where the user rates an app and writes a comment. It sends
     * the comment as request 22 and closes when a reply carrying the saved comment arrives through
     * EventBus. The Activity registers with EventBus in onCreate and unregisters in onDestroy, so
     * replies reach it only while it exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity 上面的标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Hides a platform title view, if one is still present, so only the custom layout shows.
        View titleView = findViewById(android.R.id.title);
        if(titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        setContentView(R.layout.activity_dialog_shop_layout);
        // Registering here lets onEventMainThread receive the request reply.
        EventBus.getDefault().register(this);
        // Missing extras default to 0, and those values go into the comment unchanged.
        appId = getIntent().getLongExtra("appId",0);
        appHisId = getIntent().getLongExtra("appHisId",0);
        init();
        initView();
    }

    private void initView() {
        rating_score = (RatingBar) findViewById(R.id.rating_score);
        ajustment_ed=(EditText)findViewById(R.id.ajustment_ed);
        sure_tv=(TextView) findViewById(R.id.sure_tv);
        cancel_tv=(TextView)findViewById(R.id.cancel_tv);
        sure_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
    }

    /**
     * Sizes the window relative to the display. For example, a 1080x1920 display gives a 756x768
     * window, centred with no background dimming because dimAmount is 0.
     */
    private void init(){
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int)(d.getHeight()*0.4);
        p.width = (int)(d.getWidth()*0.7);
        p.alpha = 1.0f;
        p.dimAmount = 0.0f;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sure_tv) {
            submitComments();
        } else if (id == R.id.cancel_tv) {
            this.finish();
        }
    }

    /**
     * A zero rating shows a toast and sends nothing. Otherwise a comment object is built and sent
     * under the key "comment" with request code 22. The same code is used to match the reply.
     */
    private void submitComments() {
        float f= rating_score.getRating();
        String tk=null;
        if(!StringUtils.isNullOrEmpty(ajustment_ed.getText())) {
            tk= ajustment_ed.getText().toString();
        }
        if(f==0)
        {
            Toast.makeText(this, R.string.app_comment_error_star_null, Toast.LENGTH_SHORT)
                    .show();
        } else if ((f<0.000001)&&(tk==null)) {
            Toast.makeText(this, R.string.app_comment_error_content_null, Toast.LENGTH_SHORT)
                    .show();

        } else {
            MpAppCommentsV cmt=new MpAppCommentsV();
            cmt.appHisId=appHisId;
            cmt.appId=appId;
            // Comment text is set only when the field is non-empty. Otherwise that field of the
            // object is left at its default.
            if(!StringUtils.isNullOrEmpty(ajustment_ed.getText())) {
                cmt.commentContent = ajustment_ed.getText().toString();
            }
            cmt.commentScore= rating_score.getRating();
            // The current user is recorded as both creator and owner of the comment.
            cmt.createdBy= VPClient.getUserId();
            cmt.userId=VPClient.getUserId();

            VPClient.sendRequest(22, new Object[] { "comment", cmt });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            // Only replies tagged 22 are handled, because the same subscriber receives every
            // request-complete event.
            if(evt.what== 22) {
                HashMap<String, Object> response = (HashMap<String, Object>) evt.response;

                // Success needs both the "comment" key and a non-null value. If the key is present
                // with a null value, neither toast shows and the dialog stays open.
                if(response!=null &&response.containsKey("comment")) {
                    MpAppCommentsV cmt = (MpAppCommentsV) response.get("comment");
                    if(cmt != null) {
                        Toast.makeText(this, R.string.app_comment_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(this, R.string.app_comment_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
