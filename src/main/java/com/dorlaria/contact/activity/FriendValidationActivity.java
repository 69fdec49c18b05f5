/*
 * Composes and sends a friend request to the user id passed in the intent, then closes without
 * waiting for a reply. The remark box is prefilled from the current user's name. The send item
 * sends request 501 only when the target id is positive and the network check passes.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.NetworkUtils;

import java.util.List;

/**
 * 好友验证：填写验证信息后向 targetUserId 发送加好友请求（501），结果由发起的 UserDetailActivity
 * 的 addFriendSuccess / addFriendFail 提示
 */
public class FriendValidationActivity extends BaseActivity {
    private long targetUserId;
    private EditText etRemark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_friend_validation);
        // A missing extra gives 0, which blocks sending below.
        targetUserId = getIntent().getLongExtra("targetUserId", 0);
        etRemark = (EditText) findViewById(R.id.et_remark);
        MpUsers me = VPClient.getInstance().getCurrentUser();
        if (me != null && !TextUtils.isEmpty(me.userName)) {
            etRemark.setText(getString(R.string.friend_validation_default, me.userName));
            // Puts the cursor after the prefilled text so the user can keep typing.
            etRemark.setSelection(etRemark.getText().length());
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.friend_validation));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If any of the three checks fails, nothing is sent and the screen stays open.
        if (item.getItemId() == R.id.item_send && targetUserId > 0 && NetworkUtils.checkNetAndTip(this, "")) {
            VPClient.sendRequest(501, new Object[]{"targetUserId", targetUserId, "userId", VPClient.getUserId(),
                    "requestRemark", etRemark.getText().toString().trim()});
            // Closes right after sending; this screen registers no handler, so it never sees the
            // reply.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }
}
