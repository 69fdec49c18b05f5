/*
 * Binds a mail account to the current user. On create, request 301 loads any existing binding, and
 * a "binded" value of "Y" fills the address and password fields. The bind menu item checks both
 * trimmed fields and sends request 302. registerRequestHandler maps each request code's success
 * and failure to handler methods by name, and each handler hides the mask first.
 */
package com.dorlaria.mail.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.VPClient;
import com.dorlaria.beans.gen.MpMailBind;
import com.dorlaria.request.RequestErrorEvent;

import java.util.HashMap;

public class MailBindActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mails_account_binding);
        checkBind();
    }

    /**
     * Inflates the menu that holds the bind item handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mails_bind, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The bind item reports true as handled; any other item takes the result from super.
        boolean result = true;
        switch (id) {
            case R.id.item_bind:
                mailBind();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    void mailBind() {
        EditText et_account = (EditText) findViewById(R.id.et_account);
        EditText et_pwd = (EditText) findViewById(R.id.et_pwd);
        String account = et_account.getEditableText().toString().trim();
        String pwd = et_pwd.getEditableText().toString().trim();

        // The account is checked before the password, so at most one toast appears and nothing is
        // sent.
        if (account.length() == 0) {
            Toast.makeText(this, R.string.bind_mails_address_isnull, Toast.LENGTH_SHORT).show();
        } else if (pwd.length() == 0) {
            Toast.makeText(this, R.string.bind_mails_pwd_isnull, Toast.LENGTH_SHORT).show();
        } else {
            // After the request code, the arguments are alternating key and value pairs.
            VPClient.sendRequest(302, "userId", VPClient.getUserId(), "address", account, "password", pwd);
        }
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are given as method-name strings, so they must stay in step with the public
        // method names below.
        requestCompleteListener.put(302, "bindMailSuccess");
        requestErrorListener.put(302, "bindMailFail");
        requestCompleteListener.put(301, "getUserMailSuccess");
        requestErrorListener.put(301, "getUserMailFail");
    }

    public void getUserMailSuccess(HashMap<String, Object> response) {
        hideMask();
        if (response != null) {
            MpMailBind mail = (MpMailBind) response.get("mailInfo");
            String binded = (String) response.get("binded");
            // The constant comes first, so a missing "binded" value counts as not bound.
            if ("Y".equals(binded)) {
                EditText et_account = (EditText) findViewById(R.id.et_account);
                EditText et_pwd = (EditText) findViewById(R.id.et_pwd);
                et_account.setText(mail.mailAddress);
                et_pwd.setText(mail.password);
            }
        }
    }

    public void getUserMailFail(RequestErrorEvent errorEvent) {
        hideMask();
    }

    public void bindMailSuccess(HashMap<String, Object> response) {
        hideMask();
        if (response != null) {
            MpMailBind mail = (MpMailBind) response.get("mainInfo");
            System.out.print(mail.toString());
            Toast.makeText(this, R.string.bind_mails_success, Toast.LENGTH_SHORT).show();
        }
    }

    public void bindMailFail(RequestErrorEvent errorEvent) {
        hideMask();
        Toast.makeText(this, R.string.bind_mails_fail, Toast.LENGTH_SHORT).show();
    }

    void checkBind() {
        // Called from onCreate; the fields are only filled once the 301 response arrives.
        VPClient.sendRequest(301, "userId", VPClient.getUserId());
    }
}
