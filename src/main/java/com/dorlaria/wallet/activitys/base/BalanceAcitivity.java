/*
 * A base screen for a balance page. It lays out balance text, a recharge button, a withdraw button
 * and a record menu item. The subclass provides all text and target Intents through the abstract
 * methods. The alert text is read during onCreate. The Intents are read only when the user taps.
 * mBalanceTv is left for subclasses to fill.
 */
package com.dorlaria.wallet.activitys.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * 余额页：余额、充值和提现入口，右上角菜单进入记录页。子类给出文字和各入口的 Intent。
 */
public abstract class BalanceAcitivity extends BaseActivity {
    /**
     * Found in bindViews, but never given text here. Subclasses set the balance value.
     */
    protected TextView mBalanceTv;
    protected TextView mAlertTv;
    protected TextView mRechargeTv;
    protected TextView mWithDrawTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        // bindViews runs inside super.onCreate of any subclass, so getAlertTextString must not
        // rely on fields the subclass sets afterwards in its own onCreate.
        bindViews();
    }

    public void bindViews() {
        mAlertTv = (TextView) findViewById(R.id.txt_balance_alert);
        mBalanceTv = (TextView) findViewById(R.id.txt_balance);
        mRechargeTv = (TextView) findViewById(R.id.txt_balance_recharge);
        mWithDrawTv = (TextView) findViewById(R.id.txt_balance_withdraw);
        mAlertTv.setText(getAlertTextString());
        mRechargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is built on each tap, so a subclass can return a different target
                // depending on the current state.
                startActivity(getRechargeIntent());
            }
        });
        mWithDrawTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getWithDrawIntent());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always shown in the action bar. The item id is checked in onOptionsItemSelected.
        menu.add(Menu.NONE, R.id.menu_balance_record, Menu.NONE, getMenuString())
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the base handling, such as home navigation.
        if (item.getItemId() == R.id.menu_balance_record) {
            startActivity(enterRecord());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 右上角记录菜单的文字 */
    public abstract String getMenuString();

    /** 余额上方的说明文字 */
    public abstract String getAlertTextString();

    public abstract Intent getRechargeIntent();

    public abstract Intent getWithDrawIntent();

    /** 记录页 */
    public abstract Intent enterRecord();
}
