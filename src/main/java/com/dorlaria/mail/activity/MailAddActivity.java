/*
 * Lets the user pick mail recipients and copy recipients. Each of two icons opens a contact picker
 * with its own request code. onActivityResult matches that code back to the receiver or cc text
 * area and appends the picked names, keyed by contact id. Both areas refuse typed text, so entries
 * arrive only through the picker; the add and delete listeners only show a toast or log the key.
 */
package com.dorlaria.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.mail.widget.QCEmailTextArea;

import java.util.List;

public class MailAddActivity extends BaseActivity implements View.OnClickListener {
    //选择人员
    final int SELECT_RECEIVER_CODE = 1001;
    /**
     * Must differ from SELECT_RECEIVER_CODE, since onActivityResult uses the code alone to choose
     * the target area.
     */
    final int SELECT_CC_CODE = 1002;

    QCEmailTextArea tv_receiver;
    QCEmailTextArea tv_cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mails_add);
        bindView();
    }

    void bindView() {
        findViewById(R.id.img_receiver).setOnClickListener(this);
        findViewById(R.id.img_cc).setOnClickListener(this);
        //收件人
        tv_receiver = (QCEmailTextArea) findViewById(R.id.tv_receiver);
        // Free typing is turned off so that every entry carries a contact key from the picker.
        tv_receiver.setAllowInputText(false);
        tv_receiver.setOnDeleteObjListener(new QCEmailTextArea.OnDeleteObjListener() {
            @Override
            public void delete(String key) {
                // Only logs the removed key; no other list is kept in step with the text area.
                Log.i("My", "delete = " + key);
            }
        });

        tv_receiver.setOnAddObjListener(new QCEmailTextArea.OnAddObjListener() {
            @Override
            public void add(String objName, String outKey) {

                // Shows the added name as a toast; outKey is not used here.
                Toast.makeText(MailAddActivity.this, objName, Toast.LENGTH_SHORT).show();
            }
        });
        //抄送人
        tv_cc = (QCEmailTextArea) findViewById(R.id.tv_cc);
        tv_cc.setAllowInputText(false);
        tv_cc.setOnDeleteObjListener(new QCEmailTextArea.OnDeleteObjListener() {
            @Override
            public void delete(String key) {
                Log.i("My", "delete = " + key);
            }
        });

        tv_cc.setOnAddObjListener(new QCEmailTextArea.OnAddObjListener() {
            @Override
            public void add(String objName, String outKey) {

                Toast.makeText(MailAddActivity.this, objName, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Clicks from any other view id fall through and do nothing.
        switch (vId) {
            case R.id.img_receiver:
                showSelectContact(SELECT_RECEIVER_CODE);
                break;
            case R.id.img_cc:
                showSelectContact(SELECT_CC_CODE);
                break;
        }
    }

    void showSelectContact(int reqCode) {
        // reqCode comes back as requestCode in onActivityResult, which is how the result finds its
        // text area.
        VPClient.getInstance().getSelectContactManager().sendEmail(this, reqCode);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and unknown request codes leave both areas unchanged.
        if (requestCode == SELECT_RECEIVER_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("contact")) {
                // Unchecked cast: the "contact" extra is assumed to hold a List of SelectedModel.
                List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
                if (list != null) {
                    System.out.print("aaa");
                    // names and keys are parallel arrays, so index i in each describes the same
                    // contact; contact id 42 becomes key "42".
                    String names[] = new String[list.size()];
                    String keys[] = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        names[i] = list.get(i).getName();
                        keys[i] = String.valueOf(list.get(i).getContactId());
                    }
                    tv_receiver.appendContent(names, keys);
                }
            }
        } else if (requestCode == SELECT_CC_CODE && resultCode == Activity.RESULT_OK) {
            // Same steps as the receiver branch, but the result goes into the cc area.
            if (data != null && data.hasExtra("contact")) {
                List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
                if (list != null) {
                    System.out.print("aaa");
                    String names[] = new String[list.size()];
                    String keys[] = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        names[i] = list.get(i).getName();
                        keys[i] = String.valueOf(list.get(i).getContactId());
                    }
                    tv_cc.appendContent(names, keys);
                }
            }
        }
    }

}
