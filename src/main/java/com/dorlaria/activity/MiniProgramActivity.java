/*
 * Lets the user type a mini program's id and an optional page path, pick one of three build types,
 * and launch it through the WeChat OpenSDK. initView wires the three type toggles and the open
 * button to onClick, which sends type taps to miniprogramTypeOnClick and open taps to
 * openMiniProgram. miniprogramTypeOnClick restyles the toggles and stores the chosen type in
 * miniprogramType, and openMiniProgram reads that field when it builds the launch request. The
 * launch first checks that the app is installed, then that an id was entered.
 */
package com.dorlaria.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorlaria.R;
import com.dorlaria.utils.AlertUtils;
import com.dorlaria.utils.CheckUtils;
import com.dorlaria.wallet.utils.WeChatPayWrapper;

import java.util.ArrayList;
import java.util.List;

public class MiniProgramActivity extends BaseActivity implements View.OnClickListener {

    protected EditText etId;
    protected EditText etPath;
    protected TextView tvRelease;
    protected TextView tvTest;
    protected TextView tvPreview;
    protected TextView tvOpen;
    /**
     * Defaults to 0, but no toggle is highlighted until the user taps one.
     */
    protected int miniprogramType = 0;
    /**
     * Holds only the three type toggles that miniprogramTypeOnClick restyles; tvOpen is left out,
     * so its look never changes.
     */
    protected List<TextView> list = new ArrayList<>();

    // 线上版本：0，开发版：1，体验版：2

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_program);
        initView();
    }


    protected void initView() {
        etId = (EditText) findViewById(R.id.et_id);
        etPath = (EditText) findViewById(R.id.et_path);
        tvRelease = (TextView) findViewById(R.id.tv_release);
        tvTest = (TextView) findViewById(R.id.tv_test);
        tvPreview = (TextView) findViewById(R.id.tv_preview);
        tvOpen = (TextView) findViewById(R.id.tv_open);

        tvRelease.setOnClickListener(this);
        tvTest.setOnClickListener(this);
        tvPreview.setOnClickListener(this);
        tvOpen.setOnClickListener(this);

        list.add(tvRelease);
        list.add(tvTest);
        list.add(tvPreview);
    }


    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.miniprogram_demo));
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onClick(View v) {
        // The three type toggles share one handler keyed by view id; a click from any other view
        // than tv_open is ignored.
        if (v.getId() == R.id.tv_test || v.getId() == R.id.tv_release || v.getId() == R.id.tv_preview) {
            miniprogramTypeOnClick(v.getId());
        } else if (v.getId() == R.id.tv_open) {
            openMiniProgram();
        }
    }

    protected void openMiniProgram() {
        // A missing app gets a dialog whose only button dismisses it, and no request is built.
        if (!CheckUtils.isWeixinAvilible(MiniProgramActivity.this)) {
            AlertUtils.alertDialogWithConfirm(MiniProgramActivity.this, getString(R.string.no_install_weixin_tip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // Trimming makes whitespace-only input count as empty, so it gets the prompt toast
            // instead of a request.
            String originalId = etId.getText().toString().trim();
            if (TextUtils.isEmpty(originalId)) {
                toast(getString(R.string.input_original_id));
            } else {
                // A new API handle is created on every launch, using the app id held in
                // WeChatPayWrapper.
                IWXAPI api = WXAPIFactory.createWXAPI(MiniProgramActivity.this, WeChatPayWrapper.APP_ID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = originalId; // 填小程序原始id
                // An empty path is passed through as is after trimming.
                String path = etPath.getText().toString().trim();
                req.path = path;////拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            }
        }
    }

    /**
     * Highlights the tapped toggle, dims the others, then maps its id to a type. For example,
     * tapping tv_test gives tvTest white text on title_background, gives the other two
     * title_background text on transparent, and sets miniprogramType to 1.
     */
    protected void miniprogramTypeOnClick(int viewId) {
        for (TextView text : list) {
            if (text.getId() == viewId) {
                text.setTextColor(getResources().getColor(R.color.white));
                text.setBackgroundResource(R.color.title_background);
            } else {
                text.setTextColor(getResources().getColor(R.color.title_background));
                text.setBackgroundResource(R.color.transparent);
            }
        }
        // An id outside the three toggles leaves the previous type unchanged.
        if (viewId == R.id.tv_release) {
            miniprogramType = 0;
        } else if (viewId == R.id.tv_test) {
            miniprogramType = 1;
        } else if (viewId == R.id.tv_preview) {
            miniprogramType = 2;
        }
    }
}
