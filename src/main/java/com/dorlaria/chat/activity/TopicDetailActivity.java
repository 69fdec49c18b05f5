/*
 * Shows one group topic message, passed in the "MpGroupMsgHis" extra, and lets its sender or the
 * group owner withdraw it. The message record is kept across recreation through the saved-state
 * bundle. initView loads the group row, takes the "topic" field from the message's JSON content,
 * converts @-names and emoji, and puts the result in the text view. Choosing withdraw sends
 * request 54061, and registerRequestHandler routes its outcome to repealTopicSuccess, which
 * finishes the screen, or to repealTopicFail, which shows a toast.
 */
package com.dorlaria.chat.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.keyboard.util.EmojiUtil;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity {
    private TextView editNotice;

    /**
     * Loaded in initView from the message's group id. Its groupMaster, together with the message
     * sender, decides who may withdraw the topic.
     */
    private MpGroups mpGroups;
    private long userId;
    private MpGroupMsgHis mGroupHis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_topic);
        if(savedInstanceState != null){
            mGroupHis = (MpGroupMsgHis)savedInstanceState.getSerializable("MpGroupMsgHis");
        }else{
            mGroupHis = (MpGroupMsgHis)getIntent().getSerializableExtra("MpGroupMsgHis");
        }
        // Must be set before the menu is built, because onCreateOptionsMenu compares it with the
        // sender and the group owner.
        userId = VPClient.getUserId();
        initView();
    }

    private void initView() {
        createCenterTitle(getString(R.string.group_topic));
        editNotice = (TextView) findViewById(R.id.edit_group_notice);

        if(mGroupHis != null){
            mpGroups = DbOperationUtils.getGroupsByGroupId(mGroupHis.groupId);
            if(!TextUtils.isEmpty(mGroupHis.messageContent)){
                String message = "";
                // If the content is not JSON or has no "topic" key, the exception is swallowed and
                // message stays empty.
                try{
                    JSONObject obj = new JSONObject(mGroupHis.messageContent);
                    message = obj.getString("topic");
                }catch (Exception e){

                }
                // This paint is used only as the argument EmojiUtil takes when it builds the emoji
                // text.
                Paint mPaint = new Paint();
                mPaint.setStyle(Paint.Style.STROKE);// 设置空心
                mPaint.setColor(Color.BLACK);
                mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
                mPaint.setTextSize(18);
                message = VPClient.getInstance().getUserInfoManager().changeAtNameStr(message);
                if(!StringUtils.isNullOrEmpty(message)){
                    if(editNotice != null){
                        CharSequence mTempStr = EmojiUtil.getEmojiText(message.toString(), mPaint);
                        editNotice.setText(mTempStr);
                    }

                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(mGroupHis != null){
            savedInstanceState.putSerializable("MpGroupMsgHis", mGroupHis);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mGroupHis = (MpGroupMsgHis)savedInstanceState.getSerializable("MpGroupMsgHis");
        userId = VPClient.getUserId();
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    private Menu optionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Only the group owner or the topic's sender gets the menu item; anyone else gets an empty
        // menu. Returning true displays the menu in either case.
        if ((mpGroups != null && mpGroups.groupMaster == userId)
                || (mGroupHis != null && mGroupHis.fromId == userId)){
            getMenuInflater().inflate(R.menu.image_selected, menu);
            if(menu != null){
                MenuItem item = menu.findItem(R.id.action_image_selected);
                // Reuses the image_selected menu and retitles its action item as withdraw.
                item.setTitle(getString(R.string.topic_withdraw));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        int id = item.getItemId();
        if (id == R.id.action_image_selected) {
            // The permission check is repeated here. The item is reported as handled even when the
            // user may not withdraw.
            if((mGroupHis != null && mGroupHis.fromId == userId)
                    || (mpGroups != null && mpGroups.groupMaster == userId)){
                revokeMessage();
            }
            flag = true;
        }else{
            flag = super.onOptionsItemSelected(item);
        }

        return  flag;
    }

    private void revokeMessage() {
        // Identifies the message by its clientId, sent as sourceId. The reply arrives through the
        // handlers registered for 54061.
        VPClient.sendRequest(54061,
                "groupId", mGroupHis.groupId, "userId",  VPClient.getUserId(), "sourceId", mGroupHis.clientId);
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(54061, "repealTopicSuccess");
        requestErrorListener.put(54061,"repealTopicFail");
    }



    public void repealTopicFail(RequestErrorEvent error){
        hideMask();
        // A missing connection gets the no-network text, and any other empty message falls back to
        // the generic request error.
        if(error != null && error.exception != null && error.exception instanceof NoConnectionError){
            error.errMsg = VPClient.getInstance().getApplicationContext().getString(R.string.request_nonetwork);
        }
        if(TextUtils.isEmpty(error.errMsg)){
            error.errMsg = getString(R.string.request_error);
        }

        Toast.makeText(this, error.errMsg, Toast.LENGTH_SHORT).show();
    }

    public void repealTopicSuccess(HashMap<String, Object> result){
        hideMask();
        Toast.makeText(this, getString(R.string.revoke_topic_success), Toast.LENGTH_SHORT).show();
        finish();
    }

}
