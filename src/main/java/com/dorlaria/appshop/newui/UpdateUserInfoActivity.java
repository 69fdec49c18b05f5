/*
 * Lets the user edit one text field of the MpUsers record passed in the intent. The "sigh" extra
 * chooses the field: name, nickname, signture, email or phone. initView fills in the current
 * value, sets a length cap and shows how many characters remain as the user types. Tapping the
 * done menu item runs saveUpdateInfo, which checks the text, writes it into the shared user object
 * and sends request 361 with the whole record. The reply arrives in updateUserInfoSuccess or
 * updateUserInfoFail, and a reported success makes closeCurrentPage return RESULT_OK to the
 * caller.
 */
package com.dorlaria.appshop.newui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.NetworkUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateUserInfoActivity extends BaseActivity implements TextWatcher{
    /**
     * Edited in place by saveUpdateInfo and sent whole with each save. It stays null when the
     * intent has no "user" extra, and then saving does nothing.
     */
    protected MpUsers user;
    private EditText user_info_ed;
    private TextView leftTv;
    /**
     * The field key comes from the intent and is read only when a "user" extra exists. Without
     * one, the screen gets no title, no prefilled text and no counter.
     */
    private String sigh;
    /**
     * Set once any save reports errCode "S"; closeCurrentPage then returns RESULT_OK.
     */
    protected boolean isEditEnabled = false;
    /**
     * The character cap for the current field is 20 for name, nickname and signture, 40 for email
     * and 11 for phone. It stays 6 only when sigh matches none of these keys.
     */
    private int maxCount = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update_layout);
        // initIntent must run before initView because initView reads sigh and user.
        initIntent();
        initView();
    }

    /**
     * 初始化传递过来的参数
     */
    protected void initIntent(){
        Intent it = getIntent();
        if(it != null && it.hasExtra("user")){
            user = (MpUsers) it.getSerializableExtra("user");
            sigh = it.getStringExtra("sigh");
        }
    }

    private void initView(){
        user_info_ed = findViewById(R.id.user_info_ed);
        leftTv = findViewById(R.id.left_tv);
        // Without a field key nothing is configured and no text listener is attached.
        if(!TextUtils.isEmpty(sigh)){
            String centerText = "";
            String editText = "";
            if ("name".equalsIgnoreCase(sigh)) {
                centerText = getString(R.string.name);
                editText = user.userName;
                maxCount = 20;
                user_info_ed.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxCount)});
                leftTv.setText(maxCount + getString(R.string.word_st));
            }else if ("nickname".equalsIgnoreCase(sigh)) {
                centerText = getString(R.string.nickname);
                editText = user.nickName;
                maxCount = 20;
                user_info_ed.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxCount)});
                leftTv.setText(maxCount + getString(R.string.word_st));
            }else if("signture".equalsIgnoreCase(sigh)){
                centerText = getString(R.string.signture);
                editText = user.signature;
                // Signature is the only branch that forces the counter visible; the other branches
                // keep left_tv's visibility as the layout sets it.
                leftTv.setVisibility(View.VISIBLE);
                maxCount = 20;
                user_info_ed.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxCount)});
                leftTv.setText(maxCount + getString(R.string.word_st));
            }
            else if("email".equalsIgnoreCase(sigh)){
                centerText = getString(R.string.email);
                editText = user.email;
                maxCount = 40;
                user_info_ed.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxCount)});
                leftTv.setText(maxCount + getString(R.string.word_st));
            }else if("phone".equalsIgnoreCase(sigh)){
                centerText = getString(R.string.phone);
                editText = user.telNo;
                maxCount = 11;
                user_info_ed.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(maxCount)});
                leftTv.setText(maxCount + getString(R.string.word_st));
            }
            // The listener is attached before the text is filled in, so the setText below already
            // updates the counter. For a 5-character nickname it shows 15 followed by the word_st
            // text.
            user_info_ed.addTextChangedListener(this);
            user_info_ed.setText(editText);
            createCenterTitle(centerText);
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Ties request id 361 to the names of the success and failure handlers below, using the
        // listener maps inherited from BaseActivity. saveUpdateInfo sends under the same id.
        requestCompleteListener.put(361,"updateUserInfoSuccess");
        requestErrorListener.put(361, "updateUserInfoFail");
    }
    public void updateUserInfoSuccess(HashMap<String, Object> response){
        // The mask shown in saveUpdateInfo is hidden on every reply. A reply without errCode "S"
        // (compared case-insensitively) gives no toast and leaves isEditEnabled unchanged.
        hideMask();
        if(response != null && response.containsKey("errCode") && "S".equalsIgnoreCase(String.valueOf(response.get("errCode")))){
            toast(getString(R.string.update_user_info_success));
            isEditEnabled = true;
        }
    }
    public void updateUserInfoFail(RequestErrorEvent errorEvent){
        hideMask();
        if(errorEvent != null){
            String errMsg = errorEvent.errMsg;
            // A NoConnectionError replaces the server message with the no-network text and also
            // writes that text back onto the event.
            if (errorEvent != null && errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError) {
                errMsg = getString(R.string.request_nonetwork);
                errorEvent.errMsg = errMsg;
            }
            // Falls back to the generic failure text when the event carries no message.
            if (!TextUtils.isEmpty(errMsg)) {
                toast(errMsg);
            }else{
                toast(getString(R.string.update_user_info_fail));
            }
        }else{
            toast(getString(R.string.update_user_info_fail));
        }
    }
    @Override
    protected void closeCurrentPage() {
        super.closeCurrentPage();
        // RESULT_OK with an empty intent is set only after a successful save. Otherwise the page
        // finishes with whatever result was set before, which by default is RESULT_CANCELED.
        if(isEditEnabled){
            Intent it = new Intent();
            setResult(Activity.RESULT_OK, it);
            finish();
        }else {
            finish();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Reuses the shared menu_more layout and retitles its item_more entry as the done action.
        MenuItem item = menu.findItem(R.id.item_more);
        if (item != null) {
            item.setTitle(R.string.done);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 点击顶部完成事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_more) {
            // The done item triggers the save, and the call still falls through to the superclass
            // handler.
            saveUpdateInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveUpdateInfo(){
        // Nothing is saved when the network check fails or no user was passed in.
        boolean isNetWorkAvailable = NetworkUtils.checkNetAndTip(UpdateUserInfoActivity.this, null);
        if(isNetWorkAvailable && user != null){
            // The text is trimmed first, so input made only of spaces counts as empty.
            String editText = user_info_ed.getText().toString().trim();
            // Every field except the signature must be non-empty. The signature branch below
            // accepts an empty string and saves it, clearing the signature.
            if(!TextUtils.isEmpty(editText) && !"signture".equalsIgnoreCase(sigh)){
                if("name".equalsIgnoreCase(sigh)){
                    user.userName = editText;
                }else if("nickname".equalsIgnoreCase(sigh)){
                    user.nickName = editText;
                }else if("signture".equalsIgnoreCase(sigh)){
                    user.signature = editText;
                }else if("email".equalsIgnoreCase(sigh)){
                    if(!TextUtils.isEmpty(editText)){
                        if(!regexData("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}?$", editText)){
                            toast(getString(R.string.input_correct_email));
                            return;
                        }
                    }
                    user.email = editText;
                }else if("phone".equalsIgnoreCase(sigh)){
                    // The length filter caps input at 11, so this check rejects any shorter
                    // number; only the count is checked. For example, "1234" is refused with a
                    // toast.
                    if(editText.length() != 11){
                        toast(getString(R.string.input_correct_phone));
                        return;
                    }
                    user.telNo = editText;
                }
                // The mask stays up until one of the two handlers hides it.
                showMask("", getString(R.string.edit_personal_info));
                // Sends the entire user object under the "userInfo" key, not only the edited
                // field.
                VPClient.sendRequest(361, new Object[]{"userInfo", user});
            }else if ("signture".equalsIgnoreCase(sigh)){
                user.signature = editText;
                showMask("", getString(R.string.edit_personal_info));
                VPClient.sendRequest(361, new Object[]{"userInfo", user});
            }else{
                // Reached when a field other than the signature is left empty.
                toast(getString(R.string.please_input_data));
            }
        }
    }

    /**
     * 正则表达式判断
     */
    protected boolean regexData(String regex,String data){
        // Compiles the pattern on every call; matches() requires the entire input to fit, not just
        // a substring.
        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(data);
        return match.matches();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The remaining count is maxCount minus the current length, refreshed on every change
        // including the initial fill.
        int lenth = s.length();
        if(lenth > -1){
            leftTv.setText((maxCount - lenth) + getString(R.string.word_st));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
