/*
 * Shows a two-choice gender picker for the MpUsers record passed in the intent, marking the
 * current choice with a check image. onCreate sets the title, looks up the row and image views,
 * then reads the intent. That order matters because initIntent changes the images that initView
 * found. The done menu item leads to saveUpdateInfo, which performs the network check.
 */
package com.dorlaria.appshop.newui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.NetworkUtils;

public class UserSexUpdateActivity extends BaseActivity{
    protected RelativeLayout boyLl;
    protected RelativeLayout girlLl;
    protected ImageView boyImg;
    protected ImageView girlImg;
    protected MpUsers user;
    /**
     * Holds "M" when the gender passed in is M in any case; it stays empty for any other value.
     */
    private String gender = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sex_update_layout);
        createCenterTitle(getString(R.string.gender));
        initView();
        // Must follow initView, because initIntent changes the visibility of boyImg and girlImg,
        // which are still null before initView runs.
        initIntent();
    }

    private void initView(){
        boyLl = findViewById(R.id.man_ll);
        girlLl = findViewById(R.id.girl_ll);
        boyImg = findViewById(R.id.man_img);
        girlImg = findViewById(R.id.girl_img);
    }
    /**
     * 初始化传递过来的参数
     */
    protected void initIntent() {
        Intent it = getIntent();
        if (it != null && it.hasExtra("user")) {
            user = (MpUsers) it.getSerializableExtra("user");
            if(user != null && !TextUtils.isEmpty(user.gender)){
                // Only "M" selects the boy image, and any other non-empty value selects the girl
                // image. An empty or missing gender leaves both images as the layout defines them.
                if("M".equalsIgnoreCase(user.gender)){
                    boyImg.setVisibility(View.VISIBLE);
                    girlImg.setVisibility(View.GONE);
                    gender = "M";
                }else{
                    boyImg.setVisibility(View.GONE);
                    girlImg.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    protected void registerRequestHandler() {

    }
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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
            saveUpdateInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveUpdateInfo(){
        boolean isNetWorkAvailable = NetworkUtils.checkNetAndTip(UserSexUpdateActivity.this, null);
        if(isNetWorkAvailable){
        }
    }
}
